/*
 * Shared base for the request managers. It checks a reply's JSON code field and shows the server
 * message as a toast on failure. It also builds the MD5 enc signature sent with requests.
 */
package com.evvotro.gov.bizz;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.evvotro.gov.ui.BaseApplication;
import com.taigu.framework.utils.ToastUtils;
import com.taigu.framework.volley.ResponseObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 业务处理基类：校验返回结果，计算请求签名
 */
public class BaseManager {

    /**
     * 返回结果的 code 为 "0" 时成功；否则提示返回的 message，返回 false
     */
    protected boolean validateHttpString(String response) {
        ResponseObject result = null;
        try {
            // Malformed JSON is logged and leaves result null, which then falls through to the
            // failure toast below.
            result = new Gson().fromJson(response, ResponseObject.class);
        } catch (Exception e) {
            LogUtils.e("返回结果格式化出错 " + e.getMessage());
        }
        if (result != null && "0".equals(result.getCode())) {
            return true;
        }
        // Falls back to a fixed message when the reply could not be parsed or carries no message.
        ToastUtils.showToast(BaseApplication.mContext,
                result == null || result.getMessage() == null ? "服务器返回数据有误" : result.getMessage());
        return false;
    }

    /**
     * 请求签名 enc：按给定顺序把各参数值（null 记为空串）直接相连，取其 UTF-8 字节的 MD5，
     * 以 32 位小写十六进制表示。服务端按同样顺序重新计算并校验。
     */
    protected String getEnc(String... values) {
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            // Values are joined with no separator, so getEnc("ab","c") and getEnc("a","bc") give
            // the same signature, and a call with no arguments hashes the empty string.
            sb.append(value == null ? "" : value);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(sb.toString().getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0..255, so -1 prints as ff rather than a
                // sign-extended value; %02x pads 0x05 to 05, giving 32 characters for the 16
                // digest bytes.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this branch is not expected and is rethrown
            // unchecked.
            throw new IllegalStateException(e);
        }
    }
}

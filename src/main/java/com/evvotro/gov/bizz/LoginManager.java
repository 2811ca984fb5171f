/*
 * Holds the login session and sends the two login requests. Each login posts a form, saves the
 * userkey segment of any Set-Cookie header under the "cookie" preference while the response is
 * parsed, and, when validateHttpString accepts the body, stores the raw JSON under "loginResponse"
 * and hands the parsed data to the callback. getUserInfo and isYLevel later rebuild the user from
 * that stored JSON, and other managers read getCookie to send the session with their requests. One
 * shared instance is created when the class loads and is reached through getInstance.
 */
package com.evvotro.gov.bizz;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.evvotro.gov.model.UserType;
import com.evvotro.gov.response.LoginResonse;
import com.evvotro.gov.ui.BaseApplication;
import com.taigu.framework.eventbus.BusProvider;
import com.taigu.framework.utils.PreferenceUtils;
import com.taigu.framework.volley.AuthFailureError;
import com.taigu.framework.volley.CallBack;
import com.taigu.framework.volley.NetworkResponse;
import com.taigu.framework.volley.ParentType;
import com.taigu.framework.volley.Request;
import com.taigu.framework.volley.RequestManager;
import com.taigu.framework.volley.Response;
import com.taigu.framework.volley.ResponseObject;
import com.taigu.framework.volley.VolleyError;
import com.taigu.framework.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class LoginManager extends BaseManager {

    private static LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Returns the saved cookie segment, such as "userkey=abc", or "" before any login saved one or
     * after removeCookie; callers put it straight into a Cookie header.
     */
    public String getCookie() {
        return PreferenceUtils.getString(BaseApplication.mContext, "cookie", "");
    }

    public void setCookie(String cookie) {
        PreferenceUtils.putString(BaseApplication.mContext, "cookie", cookie);
    }

    public void removeCookie() {
        PreferenceUtils.remove(BaseApplication.mContext, "cookie");
    }

    public String getUserName() {
        return PreferenceUtils.getString(BaseApplication.mContext, "username", "");
    }

    /**
     * Rebuilds the data saved by the last accepted login, or returns null. With nothing stored the
     * string is "", for which Gson returns null, so getData throws; that and any malformed JSON
     * are caught and logged, and null comes back, so callers must check for it.
     */
    public LoginResonse getUserInfo() {
        LoginResonse result = null;
        try {
            String json = PreferenceUtils.getString(BaseApplication.mContext, "loginResponse", "");

            ParentType parentType = new ParentType(ResponseObject.class, LoginResonse.class);
            ResponseObject<LoginResonse> response = new Gson().fromJson(json, parentType.getType());

            result = response.getData();

        }catch (Exception e) {
            LogUtils.e("本地用户信息格式化出错");
        }

        return result;
    }

    /**
     * True only when stored login info exists and its user type equals the value of
     * UserType.YLEVEL; with no stored info userType stays null, and the null-safe TextUtils.equals
     * then gives false unless that value is itself null.
     */
    public boolean isYLevel() {
        String userType = null;
        LoginResonse userInfo = getUserInfo();
        if (userInfo != null) {
            userType = userInfo.getUser().getUserType();
        }

        return TextUtils.equals(userType, UserType.YLEVEL.getValue());
    }

    /**
     * The callback gets the parsed login data, or null when the body fails validateHttpString or
     * the request errors; errors are also posted on the event bus.
     */
    public void login(final String username, final String password, final CallBack callBack) {

        StringRequest request = new StringRequest(Request.Method.POST, "https://m.gridservice.example/mobile/login.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (validateHttpString(response)) {

                    // The raw body is saved before parsing so that getUserInfo can rebuild the
                    // same object later without a new request.
                    PreferenceUtils.putString(BaseApplication.mContext, "loginResponse", response);

                    ParentType type = new ParentType(ResponseObject.class, LoginResonse.class);
                    ResponseObject<LoginResonse> responseObject = new Gson().fromJson(response, type.getType());
                    if (callBack != null) callBack.callBack(responseObject.getData());
                }
                else{
                    if (callBack != null) callBack.callBack(null);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (callBack != null) callBack.callBack(null);
                Log.i("test", "-->" + error.toString() );
                BusProvider.getInstance().post(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("username", username);
                map.put("pwd", password);
                map.put("soft_key", "gov");
                map.put("soft_ver", BaseApplication.getVersion());
                map.put("imei", BaseApplication.getImei());
                map.put("enc", getEnc(username, password));
                // 日志中不输出密码
                Map<String, String> logMap = new HashMap<String, String>(map);
                // The log copy is a separate map, so removing pwd from it leaves the returned map,
                // which is the one sent, unchanged.
                logMap.remove("pwd");
                LogUtils.d("login request = " + logMap.toString());
                return map;
            }

            // 保存服务器返回的 userkey 会话 Cookie
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // For the header "userkey=abc; Path=/; HttpOnly" the split gives "userkey=abc", "
                // Path=/" and " HttpOnly", and only the first is saved. If several segments
                // contain userkey, each is saved in turn and the last one stays; with no header
                // the stored cookie is left as it was.
                String cookieStr = response.headers.get("Set-Cookie");
                if (cookieStr != null) {
                    String[] cookies = cookieStr.split(";");
                    for (int i = 0; i < cookies.length; i++) {
                        String cookie =  cookies[i];
                        if (cookie != null && cookie.contains("userkey")) {
                            setCookie(cookie);
                        }
                    }
                }
                // Body parsing is left to StringRequest; the cookie is saved here during parsing,
                // which in Volley happens before the listener runs.
                return super.parseNetworkResponse(response);
            }

        };

        RequestManager.addRequest(request, "https://m.gridservice.example/mobile/login.json");
    }

    //体验登录
    public void expLogin(final String imei, final String version,
                         final CallBack callBack) {
        // Demo login that sends no user name or password, only the given imei and version with
        // soft_key "tjg". Unlike login, the callback runs only for a body accepted by
        // validateHttpString; on a rejected body or a network error it is not called, and errors
        // only reach the event bus.
        StringRequest request = new StringRequest(Request.Method.POST, "https://m.gridservice.example/mobile/loginForDemo.json",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("test", response);
                        if (validateHttpString(response)) {
                            PreferenceUtils.putString(BaseApplication.mContext, "loginResponse", response);
                            ParentType type = new ParentType(ResponseObject.class, LoginResonse.class);
                            ResponseObject<LoginResonse> responseObject = new Gson().fromJson(response, type.getType());
                            if (callBack != null)
                                callBack.callBack(responseObject.getData());
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                BusProvider.getInstance().post(error);
            }

        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("soft_key", "tjg");
                map.put("soft_ver", version);
                map.put("imei", imei);
                map.put("enc", getEnc());
                LogUtils.d("map =======" + map.toString());
                return map;
            }

            // 保存服务器返回的 userkey 会话 Cookie
            @Override
            protected Response<String> parseNetworkResponse(
                    NetworkResponse response) {
                // Same userkey capture as in login, so the other managers also send a demo session
                // in their Cookie header.
                String cookieStr = response.headers.get("Set-Cookie");
                if (cookieStr != null) {
                    String[] cookies = cookieStr.split(";");
                    for (int i = 0; i < cookies.length; i++) {
                        String cookie = cookies[i];
                        if (cookie != null && cookie.contains("userkey")) {
                            setCookie(cookie);
                        }
                    }
                }
                return super.parseNetworkResponse(response);
            }
        };

        // Queued with the manager itself as the second argument, where login passes its URL.
        RequestManager.addRequest(request, this);
    }
}

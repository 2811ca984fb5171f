/*
 * Issues three parameterless requests: the real-time load trend, enterprise monitoring info and
 * the production run condition. Each sends a POST whose form body holds only an enc value from the
 * no-argument getEnc, with the LoginManager cookie as a header, and queues it through
 * RequestManager. Replies that pass validateHttpString reach the callback either as the data of a
 * Gson-parsed ResponseObject or, for the run condition, as the raw response text. Network errors
 * are posted on the event bus and never reach the callback.
 */
package com.evvotro.gov.bizz;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.evvotro.gov.response.MonitorInfoResponse;
import com.evvotro.gov.response.RealTimeLoadResponse;
import com.taigu.framework.eventbus.BusProvider;
import com.taigu.framework.volley.AuthFailureError;
import com.taigu.framework.volley.CallBack;
import com.taigu.framework.volley.ParentType;
import com.taigu.framework.volley.Request;
import com.taigu.framework.volley.RequestManager;
import com.taigu.framework.volley.Response;
import com.taigu.framework.volley.ResponseObject;
import com.taigu.framework.volley.VolleyError;
import com.taigu.framework.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 进入应用相应的网络请求
 */
public class EnterManager extends BaseManager {
    /**
     * Eagerly created single instance shared by all callers; the private constructor prevents
     * others.
     */
    private static EnterManager instance = new EnterManager();

    private EnterManager() {

    }

    public static EnterManager getInstance() {
        return instance;
    }

    /**
     * 获取实时负荷走势
     * @param callBack 返回结果
     */
    public void loadRealTimeload(final CallBack<RealTimeLoadResponse> callBack){
        // Runs asynchronously; the callback fires later, and only for replies that pass
        // validation.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://m.grid-mobile.example/mobile/gov/mian/getRealTimeLoad.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(validateHttpString(response)){
                            // ParentType gives Gson the full type
                            // ResponseObject<RealTimeLoadResponse> so the data field is built as
                            // that class.
                            ParentType type = new ParentType(ResponseObject.class, RealTimeLoadResponse.class);
                            ResponseObject<RealTimeLoadResponse> responseObj = new Gson().fromJson(response, type.getType());
                            if(callBack != null){
                                callBack.callBack(responseObj.getData());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors go to the event bus; a caller relying only on the callback never hears of
                // a failure.
                BusProvider.getInstance().post(volleyError);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The form carries nothing but enc, computed by the no-argument getEnc since these
                // requests take no inputs.
                params.put("enc", getEnc());//enc计算
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                // Logged at debug level, unlike the info-level header logs in the other loaders;
                // only header names are printed.
                LogUtils.d("request header = " + headers.keySet());
                return headers;
            }
        };

        RequestManager.addRequest(stringRequest, "https://m.grid-mobile.example/mobile/gov/mian/getRealTimeLoad.json");
    }

    /**
     * 企业监测信息
     * @param callBack 返回结果
     */
    public void loadMonitorInfo(final CallBack<MonitorInfoResponse> callBack){
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://m.grid-mobile.example/mobile/gov/mian/getMonitorInfo.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if(validateHttpString(response)){
                            // Parsed the same way as the real-time load, but into
                            // MonitorInfoResponse.
                            ParentType type = new ParentType(ResponseObject.class, MonitorInfoResponse.class);
                            ResponseObject<MonitorInfoResponse> responseObj = new Gson().fromJson(response, type.getType());
                            if(callBack != null){
                                callBack.callBack(responseObj.getData());
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BusProvider.getInstance().post(volleyError);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("enc", getEnc());
                // Logs the parameter map, which holds only enc.
                LogUtils.i("canshu=="+params );
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.i("request header = " + headers.keySet());
                return headers;
            }
        };

        RequestManager.addRequest(stringRequest, "https://m.grid-mobile.example/mobile/gov/mian/getMonitorInfo.json");
    }

    /**
     * 生产企业运行状态
     * @param callBack 返回结果
     */
    public void loadRunCondition(final CallBack<String> callBack){
        // The body is passed to the callback unparsed, so the caller has to read the JSON itself.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://m.grid-mobile.example/mobile/gov/mian/getRunCondition.json",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If validation fails, the callback is never invoked.
                        if(validateHttpString(response)){
                            if(callBack != null){
                                callBack.callBack(response);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                BusProvider.getInstance().post(volleyError);
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Same single enc field as the other two requests.
                params.put("enc", getEnc());//enc计算
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.i("request header = " + headers.keySet());
                return headers;
            }
        };

        // Queued with the endpoint string repeated as the second argument.
        RequestManager.addRequest(stringRequest, "https://m.grid-mobile.example/mobile/gov/mian/getRunCondition.json");
    }
}

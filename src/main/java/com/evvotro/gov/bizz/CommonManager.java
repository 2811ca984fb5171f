/*
 * Fetches the area and industry lists from the server through a singleton. Both public forms end
 * in loadList, which posts a signed Volley string request carrying the login cookie, validates the
 * reply and deserializes its data list. The callback gets the list on success and null on any
 * failure, and transport errors are also posted to the event bus. The synchronous variants wrap
 * the same call in a latch, blocking the caller until the callback has run.
 */
package com.evvotro.gov.bizz;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.evvotro.gov.model.AreaModel;
import com.evvotro.gov.model.IndustryModel;
import com.taigu.framework.eventbus.BusProvider;
import com.taigu.framework.volley.AuthFailureError;
import com.taigu.framework.volley.CallBack;
import com.taigu.framework.volley.ParentType;
import com.taigu.framework.volley.Request;
import com.taigu.framework.volley.RequestManager;
import com.taigu.framework.volley.Response;
import com.taigu.framework.volley.ResponseList;
import com.taigu.framework.volley.VolleyError;
import com.taigu.framework.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 公共数据：地区、行业
 */
public class CommonManager extends BaseManager {
    private static final String AREA_URL = "https://m.gridservice.example/mobile/gov/common/getArea.json";
    private static final String INDUSTRY_URL = "https://m.gridservice.example/mobile/gov/common/getIndustry.json";

    /**
     * Created eagerly at class load; the private constructor leaves getInstance as the only way
     * in.
     */
    private static CommonManager instance = new CommonManager();

    private CommonManager() {
    }

    public static CommonManager getInstance() {
        return instance;
    }

    public void loadAreaInfo(CallBack<List<AreaModel>> callBack) {
        loadList(AREA_URL, AreaModel.class, callBack);
    }

    public void loadIndustryInfo(CallBack<List<IndustryModel>> callBack) {
        loadList(INDUSTRY_URL, IndustryModel.class, callBack);
    }

    /**
     * 同步加载地区，须在子线程中调用；失败时返回 null
     */
    public List<AreaModel> loadAreaInfoSynchronize() {
        return loadListSynchronize(AREA_URL, AreaModel.class);
    }

    /**
     * 同步加载行业，须在子线程中调用；失败时返回 null
     */
    public List<IndustryModel> loadIndustryInfoSynchronize() {
        return loadListSynchronize(INDUSTRY_URL, IndustryModel.class);
    }

    /**
     * Blocks the caller until loadList's callback fires, so it must not run on the thread that
     * delivers that callback.
     */
    private <T> List<T> loadListSynchronize(String url, Class<T> clazz) {
        final CountDownLatch latch = new CountDownLatch(1);
        // A one-element holder, because the anonymous callback cannot assign a local; a failed
        // load adds null, so failure also ends in a null return.
        final List<List<T>> result = new ArrayList<List<T>>();
        loadList(url, clazz, new CallBack<List<T>>() {
            @Override
            public void callBack(List<T> data) {
                result.add(data);
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag and stops waiting; the result is then null unless the
            // callback had already run.
            Thread.currentThread().interrupt();
        }
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * 成功时回调列表，失败时回调 null
     */
    private <T> void loadList(final String url, final Class<T> clazz, final CallBack<List<T>> callBack) {
        // POST whose only form field is enc; the getParams and getHeaders overrides below supply
        // fields and cookie each time the request is sent.
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                List<T> data = null;
                // validateHttpString already shows the toast for a nonzero code, so only a
                // successful reply is parsed.
                if (validateHttpString(response)) {
                    // The element class is passed along with ResponseList so Gson can build each
                    // data element as clazz; a bare class would lose T at run time.
                    ParentType type = new ParentType(ResponseList.class, clazz);
                    ResponseList<T> responseList = new Gson().fromJson(response, type.getType());
                    data = responseList.getData();
                }
                // A null callback is allowed; the request is still sent and its result dropped.
                if (callBack != null) callBack.callBack(data);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Callback first so a synchronous caller is released, then the error goes to the
                // event bus, where a resumed BaseActivity shows the network toast.
                if (callBack != null) callBack.callBack(null);
                BusProvider.getInstance().post(error);
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                // No arguments, so enc is the MD5 of the empty string; these list requests send no
                // other parameters.
                map.put("enc", getEnc());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // The cookie is read from LoginManager at send time; only the header names are
                // logged, not the cookie value.
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.d("request header = " + headers.keySet());
                return headers;
            }
        };

        RequestManager.addRequest(request, url);
    }
}

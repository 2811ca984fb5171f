/*
 * Fetches a page of news items for the current session. loadNews posts lastId and pageSize with an
 * enc value, sends the cookie saved by LoginManager as the Cookie header, and, when
 * validateHttpString accepts the body, passes the NewsModel list parsed from a ResponseList to the
 * callback.
 */
package com.evvotro.gov.bizz;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.evvotro.gov.model.NewsModel;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageManager extends BaseManager {
    private static MessageManager instance = new MessageManager();

    private MessageManager() {
    }

    public static MessageManager getInstance() {
        return instance;
    }


    /**
     * The callback fires only for an accepted body. A rejected body produces no call at all, and a
     * network error is only posted on the event bus, so a caller waiting for the list has to
     * listen there too.
     */
    public void loadNews(final String lastId, final String pageSize, final CallBack<List<NewsModel>> callBack) {

        StringRequest request = new StringRequest(Request.Method.POST, "https://m.gridservice.example/open/news/getMore.json", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (validateHttpString(response)) {
                    ParentType type = new ParentType(ResponseList.class, NewsModel.class);
                    ResponseList<NewsModel> responseObject = new Gson().fromJson(response, type.getType());
                    if (callBack != null) callBack.callBack(responseObject.getData());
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
                map.put("lastId", lastId);
                map.put("pageSize", pageSize);
                // enc is derived from lastId alone; pageSize is sent but not passed to getEnc.
                map.put("enc", getEnc(lastId));
                LogUtils.d("map =" + map.toString());
                return map;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                // Read each time the headers are built, so the cookie current at send time is
                // used, and "" goes out before any login. Only the header names are logged, which
                // keeps the session value out of the log.
                headers.put("Cookie", LoginManager.getInstance().getCookie());
                LogUtils.d("request header = " + headers.keySet());
                return headers;
            }

        };

        RequestManager.addRequest(request, "https://m.gridservice.example/open/news/getMore.json");
    }

}

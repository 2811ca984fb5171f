/*
 * Asks the server for the current app version record. getVersion posts the fixed type "aos_gov"
 * with an enc value computed from that same string, sends the stored LoginManager cookie, and,
 * when validateHttpString accepts the body, parses a ResponseObject of UpdateResponse and gives
 * its data to the callback.
 */
package com.evvotro.gov.bizz;

import com.google.gson.Gson;
import com.lidroid.xutils.util.LogUtils;
import com.taigu.framework.eventbus.BusProvider;
import com.taigu.framework.update.UpdateResponse;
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

public class VersionManager extends BaseManager {
	private static VersionManager instance = new VersionManager();
	private VersionManager() {
	}

	public static VersionManager getInstance() {
		return instance;
	}

	/**
	 * Takes only the callback, so the request body is the same on every call. A rejected body
	 * gives no callback, and a network error only reaches the event bus.
	 */
	public void getVersion(final CallBack<UpdateResponse> callBack) {
		StringRequest request = new StringRequest(Request.Method.POST, "https://m.gridservice.example/mobile/setting/getVersion.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (validateHttpString(response)) {
					ParentType type = new ParentType(ResponseObject.class, UpdateResponse.class);
					ResponseObject<UpdateResponse> responseObject = new Gson().fromJson(response, type.getType());
					if(callBack != null) callBack.callBack(responseObject.getData());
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
				map.put("type", "aos_gov");
				map.put("enc", getEnc("aos_gov"));
				return map;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie", LoginManager.getInstance().getCookie());
				LogUtils.d("request header = " + headers.keySet());
				return headers;
			}
		};

		// Queued with the manager itself as the second argument, as expLogin does, rather than
		// with the URL as the other loaders do.
		RequestManager.addRequest(request, this);
	}
}

/*
 * Stand-in for com.taigu.framework.volley.Response of the app's outside framework, which can't be
 * had: the framework's listeners around a Volley 1.2.1 response.
 */
package com.taigu.framework.volley;

import com.android.volley.Cache;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    final com.android.volley.Response<T> response;

    private Response(com.android.volley.Response<T> response) {
        this.response = response;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<T>(com.android.volley.Response.success(result, cacheEntry));
    }
}

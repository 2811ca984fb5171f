/*
 * Stand-in for com.taigu.framework.volley.Request of the app's outside framework, which can't be
 * had: hands the HTTP work on to Volley 1.2.1, so that the app's getParams, getHeaders and
 * parseNetworkResponse overrides run and the results come back through the framework's listeners.
 */
package com.taigu.framework.volley;

public abstract class Request<T> extends com.android.volley.Request<T> {

    private final Response.Listener<T> listener;
    private final Response.ErrorListener errorListener;

    public Request(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, null);
        this.listener = listener;
        this.errorListener = errorListener;
        // every answer depends on the signed-in session: never answer from the cache
        setShouldCache(false);
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected final com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        return parseNetworkResponse(new NetworkResponse(response)).response;
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) listener.onResponse(response);
    }

    @Override
    public void deliverError(com.android.volley.VolleyError error) {
        if (errorListener != null) errorListener.onErrorResponse(new VolleyError(error));
    }
}

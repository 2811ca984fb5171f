/*
 * Stand-in for com.taigu.framework.volley.toolbox.StringRequest of the app's outside framework,
 * which can't be had: a request whose reply is read as text (UTF-8 unless the reply names a
 * charset).
 */
package com.taigu.framework.volley.toolbox;

import com.android.volley.toolbox.HttpHeaderParser;
import com.taigu.framework.volley.NetworkResponse;
import com.taigu.framework.volley.Request;
import com.taigu.framework.volley.Response;

import java.nio.charset.Charset;

public class StringRequest extends Request<String> {

    public StringRequest(int method, String url, Response.Listener<String> listener,
                         Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String charset = HttpHeaderParser.parseCharset(response.headers, "UTF-8");
        return Response.success(new String(response.data, Charset.forName(charset)),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}

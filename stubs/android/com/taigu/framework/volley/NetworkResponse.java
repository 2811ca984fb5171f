/*
 * Stand-in for com.taigu.framework.volley.NetworkResponse of the app's outside framework, which
 * can't be had: Volley 1.2.1's response, whose headers map ignores the case of header names.
 */
package com.taigu.framework.volley;

public class NetworkResponse extends com.android.volley.NetworkResponse {

    public NetworkResponse(com.android.volley.NetworkResponse response) {
        super(response.statusCode, response.data, response.notModified, response.networkTimeMs, response.allHeaders);
    }
}

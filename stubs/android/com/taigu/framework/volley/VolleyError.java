/*
 * Stand-in for com.taigu.framework.volley.VolleyError of the app's outside framework, which can't
 * be had: wraps the Volley 1.2.1 error that failed a request.
 */
package com.taigu.framework.volley;

public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(com.android.volley.VolleyError cause) {
        super(cause);
    }
}

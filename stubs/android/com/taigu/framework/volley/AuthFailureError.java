/*
 * Stand-in for com.taigu.framework.volley.AuthFailureError of the app's outside framework, which
 * can't be had: Volley 1.2.1's AuthFailureError under the framework's name.
 */
package com.taigu.framework.volley;

public class AuthFailureError extends com.android.volley.AuthFailureError {
}

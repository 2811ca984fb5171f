/*
 * Stand-in for com.taigu.framework.volley.CallBack of the app's outside framework, which can't be
 * had: hands a request's result back to the page.
 */
package com.taigu.framework.volley;

public interface CallBack<T> {
    void callBack(T data);
}

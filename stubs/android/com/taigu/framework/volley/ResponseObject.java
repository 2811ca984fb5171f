/*
 * Stand-in for com.taigu.framework.volley.ResponseObject of the app's outside framework, which
 * can't be had: the reply envelope {"code", "message", "data"}; code "0" is success.
 */
package com.taigu.framework.volley;

public class ResponseObject<T> {

    private String code;
    private String message;
    private T data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}

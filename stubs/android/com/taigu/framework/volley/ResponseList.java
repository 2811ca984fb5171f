/*
 * Stand-in for com.taigu.framework.volley.ResponseList of the app's outside framework, which can't
 * be had: the reply envelope whose data is a list.
 */
package com.taigu.framework.volley;

import java.util.List;

public class ResponseList<T> extends ResponseObject<List<T>> {
}

/*
 * Stand-in for com.taigu.framework.volley.RequestManager of the app's outside framework, which
 * can't be had: the app's one Volley 1.2.1 request queue.
 */
package com.taigu.framework.volley;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestManager {

    private static RequestQueue requestQueue;

    public static void init(Context context) {
        // HttpURLConnection only: Volley.newRequestQueue also names the Apache client, which newer
        // Android no longer has
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static void addRequest(com.android.volley.Request<?> request, Object tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }
}

/*
 * Holds one shared Volley request queue built over OkHttpStack; getQueue creates it from the
 * UIApplication instance on first use if init was not called, and cancelAll drops requests by tag.
 */
package com.android.pba.net;

import android.content.Context;

import com.android.pba.activity.UIApplication;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 请求池管理类
 */

public class RequestManager {
    private static RequestQueue requestQueue;

    public static void init(Context context) {
    	requestQueue = Volley.newRequestQueue(context,new OkHttpStack());
    }

    public static RequestQueue getQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            init(UIApplication.getInstance());
            return requestQueue;

        }
    }

    public static void cancelAll(Object tag) {
        // Volley rejects a null tag, so a null tag is ignored here.
        if (tag != null) {
            requestQueue.cancelAll(tag);
        }
    }
}

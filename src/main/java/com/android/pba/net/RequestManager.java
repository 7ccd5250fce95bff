package com.android.pba.net;

import android.content.Context;

import com.android.pba.activity.UIApplication;
import com.android.volley.h;
import com.android.volley.toolbox.k;

/**
 * 请求池管理类
 */

public class RequestManager {
    private static h requestQueue;

    public static void init(Context context) {
    	requestQueue = k.a(context,new OkHttpStack());
    }

    /**
     * Creates the queue lazily from the application instance if init was never called.
     */
    public static h getQueue() {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            init(UIApplication.getInstance());
            return requestQueue;

        }
    }

    /**
     * Needs the queue from init or getQueue first; a null tag does nothing.
     */
    public static void cancelAll(Object tag) {
        if (tag != null) {
            requestQueue.a(tag);
        }
    }
}

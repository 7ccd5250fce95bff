package com.android.volley.toolbox;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * Stand-in for Volley's Volley (com.android.volley.toolbox): makes the request queue over the
 * given HttpStack.
 */
public class Volley {
    public static RequestQueue newRequestQueue(Context context, HttpStack stack) {
        return new RequestQueue(stack);
    }
}

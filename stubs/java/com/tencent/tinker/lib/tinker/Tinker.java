package com.tencent.tinker.lib.tinker;

import android.content.Context;

/**
 * Stand-in for Tinker's Tinker (hot-patch library; no registry serves it): the library's state
 * for the application. No patch is loaded here, so it holds nothing but the context.
 */
public class Tinker {

    private static Tinker instance;

    private final Context context;

    private Tinker(Context context) {
        this.context = context;
    }

    public static synchronized Tinker with(Context context) {
        if (instance == null) {
            instance = new Tinker(context);
        }
        return instance;
    }
}

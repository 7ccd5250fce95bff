package com.zhuge.analysis.stat;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for Zhuge's analytics SDK entry class (analytics service; no registry serves it).
 * Members whose use shows what they do are named for it: getInstance, init, identify and track.
 * b(Context), run on resume and on close, and the switches b(), c() and d() keep the short names
 * of the SDK build the app was written against, as their use doesn't show more. The analytics
 * service can't be reached here, so nothing is recorded or sent.
 */
public class ZhugeSDK {

    private static final ZhugeSDK instance = new ZhugeSDK();

    public static ZhugeSDK getInstance() {
        return instance;
    }

    public void init(Context context) {
    }

    public void b(Context context) {
    }

    public void identify(Context context, String userId, JSONObject properties) {
    }

    public void track(Context context, String event) {
    }

    public void track(Context context, String event, JSONObject properties) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}

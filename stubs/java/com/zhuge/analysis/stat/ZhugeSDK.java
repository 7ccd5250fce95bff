package com.zhuge.analysis.stat;

import android.content.Context;

import org.json.JSONObject;

/**
 * Stand-in for Zhuge's analytics SDK entry class (analytics service; no registry serves it).
 * Members keep the short names the app calls them by, as the SDK build it was written against
 * had them: a() the instance, a(Context) start, b(Context) resume, b(Context, String, JSONObject)
 * identify a user, a(Context, String[, JSONObject]) track an event, and the switches b(), c(),
 * d(). The analytics service can't be reached here, so nothing is recorded or sent.
 */
public class ZhugeSDK {

    private static final ZhugeSDK instance = new ZhugeSDK();

    public static ZhugeSDK a() {
        return instance;
    }

    public void a(Context context) {
    }

    public void b(Context context) {
    }

    public void b(Context context, String userId, JSONObject properties) {
    }

    public void a(Context context, String event) {
    }

    public void a(Context context, String event, JSONObject properties) {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}

package com.igexin.sdk;

import android.content.Context;

/**
 * Stand-in for Getui's PushManager (push service; no registry serves it). No push service can be
 * reached here: starting and stopping do nothing, and no feedback is delivered.
 */
public class PushManager {

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void initialize(Context context) {
    }

    public void stopService(Context context) {
    }

    /** Acknowledges a received message to the push service; false, as none is reached. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        return false;
    }
}

/*
 * Callback invoked with one string argument, named url, per message.
 */
package com.zhuge.analysis.common;

public interface MessageCallback {
    public void onMessage(String url);
}

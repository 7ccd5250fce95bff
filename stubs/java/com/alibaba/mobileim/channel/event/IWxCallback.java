package com.alibaba.mobileim.channel.event;

/**
 * Stand-in for the OpenIM SDK's IWxCallback (customer-service chat; no registry serves the SDK):
 * the result of a login or logout.
 */
public interface IWxCallback {

    void onSuccess(Object... results);

    void onProgress(int progress);

    void onError(int code, String info);
}

package com.upyun.library.listener;

/**
 * Stand-in for the Upyun SDK's UpProgressListener (no registry serves the SDK): bytes sent so far.
 */
public interface UpProgressListener {

    void onRequestProgress(long bytesWrite, long contentLength);
}

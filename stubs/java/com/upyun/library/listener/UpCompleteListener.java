package com.upyun.library.listener;

/**
 * Stand-in for the Upyun SDK's UpCompleteListener (no registry serves the SDK): the end of an
 * upload, with the server's reply or the failure.
 */
public interface UpCompleteListener {

    void onComplete(boolean isSuccess, String result);
}

package com.upyun.library.listener;

/**
 * Stand-in for the Upyun SDK's SignatureListener (no registry serves the SDK): signs the upload
 * policy.
 */
public interface SignatureListener {

    String getSignature(String raw);
}

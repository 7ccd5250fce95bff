/*
 * Holds one checked exception type built from a message, optionally with a cause.
 */
package com.zhuge.analysis.common;

class ParseErrors {
    public static class SdkException extends Exception {
        public SdkException(String msg) {
            super(msg);
        }
        public SdkException(String msg, Throwable e) {
            super(msg, e);
        }
    }
}

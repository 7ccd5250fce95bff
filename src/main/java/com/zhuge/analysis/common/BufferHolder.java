/*
 * Defines an IOException wrapper that copies only the cause's message, and a zero-capacity
 * ByteBuffer constant.
 */
package com.zhuge.analysis.common;

import java.io.IOException;
import java.nio.ByteBuffer;

class BufferHolder {


    /**
     * IOException的包装类
     */
    public class WrappedIOException extends IOException {
        public WrappedIOException(Throwable e) {
            super(e.getMessage());
        }
    }

    private static final ByteBuffer emptyBuffer = ByteBuffer.allocate(0);

}

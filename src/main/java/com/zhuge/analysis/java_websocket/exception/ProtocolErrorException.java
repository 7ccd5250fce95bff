package com.zhuge.analysis.java_websocket.exception;

/**
 * Exception carrying the web socket close code 1002 (protocol error).
 */
public class ProtocolErrorException extends InvalidDataException {

    /**
     * Every constructor fixes the close code at 1002; only the message or the cause varies.
     */
    public ProtocolErrorException() {
        super(1002);
    }

    public ProtocolErrorException(String msg) {
        super(1002, msg);
    }

    public ProtocolErrorException(Throwable cause) {
        super(1002, cause);
    }
}

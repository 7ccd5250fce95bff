package com.zhuge.analysis.java_websocket.exception;

/**
 * Exception carrying the web socket close code 1002 (protocol error).
 */
public class ProtocolErrorMessageException extends InvalidDataException {

    /**
     * Same 1002 code, but this class has no cause constructor.
     */
    public ProtocolErrorMessageException() {
        super(1002);
    }

    public ProtocolErrorMessageException(String msg) {
        super(1002, msg);
    }
}

package com.android.volley;

/**
 * Stand-in for Volley's VolleyError (com.android.volley), with the app's modification: the
 * server's error code (errNo) and message (errMsg) that StringRequest takes from the reply
 * envelope. A failure before a reply has no errNo.
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;
    private String errNo;
    private String errMsg;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public String getErrNo() {
        return errNo;
    }

    public void setErrNo(String errNo) {
        this.errNo = errNo;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}

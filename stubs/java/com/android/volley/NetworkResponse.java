package com.android.volley;

import java.util.Map;

/**
 * Stand-in for Volley's NetworkResponse (com.android.volley): status, body and headers of one
 * HTTP reply, as the HttpStack read them.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}

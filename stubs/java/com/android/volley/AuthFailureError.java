package com.android.volley;

/**
 * Stand-in for Volley's AuthFailureError (com.android.volley): what getHeaders() and getParams()
 * may throw while a request is built.
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError() {
    }

    public AuthFailureError(String message) {
        super(message);
    }
}

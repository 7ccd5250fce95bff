/*
 * Sends one request over HttpURLConnection and returns its status, body and first value of each
 * response header as a NetworkResponse; subclasses choose how the connection is opened.
 */
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Volley's HurlStack (com.android.volley.toolbox): an HttpStack over
 * HttpURLConnection; subclasses choose how the connection is opened in createConnection(URL).
 */
public class HurlStack implements HttpStack {
    /**
     * Every request gets this fixed connect and read timeout, unlike Volley's HurlStack, which
     * takes the request's own timeout.
     */
    private static final int TIMEOUT_MS = 10000;

    @Override
    public NetworkResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        HttpURLConnection connection = createConnection(new URL(request.getUrl()));
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            Map<String, String> headers = new HashMap<String, String>(request.getHeaders());
            headers.putAll(additionalHeaders);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only POST goes out as such and every other method is sent as GET, unlike Volley's
            // HurlStack, which sends each Request.Method as its own verb.
            if (request.getMethod() == Request.Method.POST) {
                connection.setRequestMethod("POST");
                byte[] body = request.getBody();
                if (body != null) {
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", request.getBodyContentType());
                    OutputStream out = connection.getOutputStream();
                    out.write(body);
                    out.close();
                }
            } else {
                connection.setRequestMethod("GET");
            }
            int statusCode = connection.getResponseCode();
            if (statusCode == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] data = in == null ? new byte[0] : readAll(in);
            Map<String, String> responseHeaders = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if (header.getKey() != null && !header.getValue().isEmpty()) {
                    responseHeaders.put(header.getKey(), header.getValue().get(0));
                }
            }
            return new NetworkResponse(statusCode, data, responseHeaders);
        } finally {
            connection.disconnect();
        }
    }

    protected HttpURLConnection createConnection(URL url) throws IOException {
        return (HttpURLConnection) url.openConnection();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}

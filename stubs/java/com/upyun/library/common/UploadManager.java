package com.upyun.library.common;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.upyun.library.base64.Base64Codec;
import com.upyun.library.listener.SignatureListener;
import com.upyun.library.listener.UpCompleteListener;
import com.upyun.library.listener.UpProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Stand-in for the Upyun SDK's UploadManager (no registry serves the SDK). A form upload posts
 * the file as multipart/form-data to the server that the system property "pba.server" names,
 * under the path "/" + bucket, with the upload params as fields beside the signed policy. The
 * reply is handed on as it comes; a reply in the app server's envelope
 * {"errno":..,"errmsg":..,"data":..} hands on its data. Without the setting the upload fails.
 * Listeners are called on the main thread.
 */
public class UploadManager {

    private static final String BOUNDARY = "----UpyunFormBoundary";
    private static UploadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public void formUpload(final File file, final Map<String, Object> params,
            final SignatureListener signatureListener, final UpCompleteListener completeListener,
            final UpProgressListener progressListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                String result;
                try {
                    result = post(file, params, signatureListener, progressListener);
                    JSONObject reply = new JSONObject(result);
                    // Unwrapping the errno envelope is this stub's own step; the Upyun SDK hands
                    // on the server's reply as it comes.
                    if (reply.has("errno")) {
                        success = reply.optInt("errno", -1) == 0;
                        result = success ? String.valueOf(reply.opt("data")) : reply.optString("errmsg");
                    } else {
                        success = true;
                    }
                } catch (IOException | JSONException e) {
                    result = e.toString();
                }
                deliver(completeListener, success, result);
            }
        }).start();
    }

    private String post(File file, Map<String, Object> params, SignatureListener signatureListener,
            final UpProgressListener progressListener) throws IOException {
        // Here the server comes from a system property and the path is only the bucket; the Upyun
        // SDK posts the form to Upyun's own API host.
        String server = System.getProperty("pba.server");
        if (TextUtils.isEmpty(server)) {
            throw new IOException("no upload server: system property pba.server is not set");
        }
        String policy = new String(Base64Codec.encode(new JSONObject(params).toString().getBytes("UTF-8")));
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        writeField(out, "policy", policy);
        writeField(out, "signature", signatureListener.getSignature(policy));
        for (Map.Entry<String, Object> param : params.entrySet()) {
            writeField(out, param.getKey(), String.valueOf(param.getValue()));
        }
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        out.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
        byte[] bytes = body.toByteArray();

        String bucket = String.valueOf(params.get("bucket"));
        HttpURLConnection connection = (HttpURLConnection) new URL(server.replaceAll("/+$", "") + "/" + bucket)
                .openConnection();
        try {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            connection.setFixedLengthStreamingMode(bytes.length);
            connection.getOutputStream().write(bytes);
            connection.getOutputStream().close();
            // Progress is reported once, only after the whole body is written, with both counts
            // set to the file's full length; the SDK reports it as the bytes go out.
            if (progressListener != null) {
                final long length = file.length();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressListener.onRequestProgress(length, length);
                    }
                });
            }
            int code = connection.getResponseCode();
            InputStream reply = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (reply != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = reply.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
                reply.close();
            }
            if (code >= 400) {
                throw new IOException("upload failed: HTTP " + code + " " + text.toString("UTF-8"));
            }
            return text.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static void writeField(DataOutputStream out, String name, String value) throws IOException {
        out.writeBytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
        out.write(value.getBytes("UTF-8"));
        out.writeBytes("\r\n");
    }

    private void deliver(final UpCompleteListener listener, final boolean success, final String result) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(success, result);
            }
        });
    }
}

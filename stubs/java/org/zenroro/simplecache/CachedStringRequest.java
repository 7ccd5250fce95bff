package org.zenroro.simplecache;

import android.os.Handler;
import android.os.Looper;

import com.android.pba.net.RequestManager;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the simplecache library's cached GET (org.zenroro.simplecache; no registry serves
 * it, and the app calls it under an obfuscated name, so its real name and the values of its
 * constants are not known: these are the stand-in's own), written from the app's calls. Made,
 * it sends itself: a reply of the same URL kept in memory and younger than refreshSeconds is
 * handed to the listener without a request; else the URL is fetched through the app's request
 * queue and the reply kept. When the fetch fails, a kept reply younger than maxAgeSeconds is
 * handed on instead of the error.
 */
public class CachedStringRequest {

    public static final int NONE = 0;
    public static final int ONE_HOUR = 3600;
    public static final int ONE_DAY = 86400;

    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    public CachedStringRequest(int maxAgeSeconds, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        this(maxAgeSeconds, NONE, url, listener, errorListener);
    }

    public CachedStringRequest(int maxAgeSeconds, int refreshSeconds, final String url,
                               final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
        final Entry kept = CACHE.get(url);
        long age = kept == null ? Long.MAX_VALUE : System.currentTimeMillis() - kept.savedAt;
        if (age < refreshSeconds * 1000L) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    listener.onResponse(kept.reply);
                }
            });
            return;
        }
        final Entry fallback = age < maxAgeSeconds * 1000L ? kept : null;
        RequestManager.getQueue().add(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CACHE.put(url, new Entry(response, System.currentTimeMillis()));
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (fallback != null) {
                    listener.onResponse(fallback.reply);
                } else if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        }));
    }

    private static class Entry {
        final String reply;
        final long savedAt;

        Entry(String reply, long savedAt) {
            this.reply = reply;
            this.savedAt = savedAt;
        }
    }
}

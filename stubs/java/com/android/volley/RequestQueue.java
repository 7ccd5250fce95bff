package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Stand-in for Volley's RequestQueue (com.android.volley): runs each added request through the
 * HttpStack on worker threads and delivers the parsed reply or the error on the main looper.
 */
public class RequestQueue {
    private static final int THREAD_POOL_SIZE = 4;

    private final HttpStack stack;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Request<?>> currentRequests = Collections.synchronizedSet(new HashSet<Request<?>>());
    private final ExecutorService executor = Executors.newFixedThreadPool(THREAD_POOL_SIZE, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Volley");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Unlike Volley's queue, which is built from a Cache and a Network and needs start(), this one
     * takes the HttpStack, needs no start() and caches nothing.
     */
    public RequestQueue(HttpStack stack) {
        this.stack = stack;
    }

    public <T> Request<T> add(final Request<T> request) {
        currentRequests.add(request);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    /**
     * Cancels every queued or running request whose tag is the given one; canceled requests
     * deliver nothing.
     */
    public void cancelAll(Object tag) {
        synchronized (currentRequests) {
            for (Request<?> request : currentRequests) {
                // Tags are compared with equals, where Volley compares by identity, and a null tag
                // throws NullPointerException rather than Volley's IllegalArgumentException.
                if (tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    private <T> void perform(final Request<T> request) {
        if (request.isCanceled()) {
            currentRequests.remove(request);
            return;
        }
        Response<T> response;
        try {
            NetworkResponse networkResponse = stack.performRequest(request, Collections.<String, String>emptyMap());
            // Any non-2xx status becomes a plain VolleyError holding the reply, where Volley's
            // network layer raises AuthFailureError for 401 and 403.
            if (networkResponse.statusCode < 200 || networkResponse.statusCode > 299) {
                response = Response.error(new VolleyError(networkResponse));
            } else {
                response = request.parseNetworkResponse(networkResponse);
            }
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (IOException e) {
            response = Response.error(new VolleyError(e));
        } catch (RuntimeException e) {
            response = Response.error(new VolleyError(e));
        }
        final Response<T> result = response;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                currentRequests.remove(request);
                if (request.isCanceled()) {
                    return;
                }
                if (result.isSuccess()) {
                    request.deliverResponse(result.result);
                } else {
                    request.deliverError(result.error);
                }
            }
        });
    }
}

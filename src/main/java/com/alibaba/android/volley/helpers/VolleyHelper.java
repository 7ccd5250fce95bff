package com.alibaba.android.volley.helpers;

import android.content.Context;
import android.os.Build;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * 网络请求队列的初始化和获取
 */
public class VolleyHelper {
	/**
	 * Overwritten on every newRequestQueue call, so the last caller's context wins.
	 */
	public static Context appContext;	// global context
	private static com.alibaba.android.volley.RequestQueue defaultQueue = null;
	
	/**
	 * <p>Creates a default instance of the worker pool and calls {@link com.alibaba.android.volley.RequestQueue#start()} on it.</p>
	 * @param context A {@link Context} saved as the global context.
	 * @param stack An {@link UserHomePresenterImpl} to use for the network, or null for default.
	 * @return A started {@link com.alibaba.android.volley.RequestQueue} instance.
	 */
	public static com.alibaba.android.volley.RequestQueue newRequestQueue(Context context, UserHomePresenterImpl stack) {
		com.alibaba.android.volley.RequestQueue queue;
		appContext = context;
		if (stack == null) {
			// API 9 and above use UrlConnectionStack. Its rewriter returns the hostname unchanged.
			if (Build.VERSION.SDK_INT >= 9) {
				stack = new UrlConnectionStack(
						
						new UrlConnectionStack.UrlRewriter(){
							@Override
							public String rewriteUrl(String hostname) {
								
								return hostname;
							}
						}
						
						);
			} else {
				// API 9 以下使用 HttpClient
				stack = new HttpClientStack(createDefaultHttpClient());
			}
		}
		BasicNetwork network = new BasicNetwork(stack);
		queue = new com.alibaba.android.volley.RequestQueue(CacheHolder.getCache(), network);

		// The queue is started before it is returned, so callers can add requests right away.
		queue.start();
		return queue;
	}
	
	/**
	 * Synchronized so concurrent first calls create and start only one default queue. Once it
	 * exists, any later context argument is ignored.
	 */
	public synchronized static com.alibaba.android.volley.RequestQueue getDefaultQueue(Context context) {
		if (defaultQueue == null) {
			defaultQueue = newRequestQueue(context, null);
		}
		return defaultQueue;
	}
	
	public static HttpClient createDefaultHttpClient() {
		HttpClient client = new DefaultHttpClient();
		// Connect and read timeouts are both 30 seconds.
		client.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 30000);
		client.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30000);
		return client;
	}
}

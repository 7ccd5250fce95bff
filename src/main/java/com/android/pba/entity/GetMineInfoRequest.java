/*
 * Supplies the current user's profile as a Mine object through one shared instance. doOneShootGet
 * looks in the application attribute map under the key mine and answers at once on a hit. On a
 * miss, the private fetch sends a request through the shared queue, parses the reply with Gson,
 * stores it under the same key, and then calls the listener.
 */
package com.android.pba.entity;

import com.android.pba.UIApplication;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.LogUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

/**
 * 获取个人资料
 * 
 */
public class GetMineInfoRequest {
	private static final String TAG = "GetMineInfoRequest";

	/**
	 * Created eagerly when the class loads; getInstance always returns this one object.
	 */
	static GetMineInfoRequest request = new GetMineInfoRequest();

	public static GetMineInfoRequest getInstance() {
		return request;
	}

	/**
	 * 这个方法会从attribute中取，没有的话再访问服务器，有的话就直接返回当做一次获取用户信息的缓存
	 * 
	 * @param listener
	 */
	public void doOneShootGet(GetMineInfoRequestResponseIble listener) {
		Mine mine = (Mine) UIApplication.getInstance().getAttributes()
				.get("mine");
		// Once a value is cached, every later call returns it without a refresh, because nothing
		// here removes the key.
		if (mine == null) {
			this.doGetMineInfos(listener);
		} else {
			listener.onResponse(mine);
		}
	}

	/**
	 * 获取个人资料
	 * 
	 * @param listener
	 */
	private void doGetMineInfos(final GetMineInfoRequestResponseIble listener) {
		RequestQueue queue = RequestManager.getRequestQueue();
		ApiRequest apiRequest = ApiRequest.getInstance();
		// The URL is written into the object returned by ApiRequest.getInstance() and read
		// straight back on the next line to build the request.
		apiRequest.setUrl("http://app.shop.example/api/my/info/v/2/");

		StringRequest stringRequest = new StringRequest(apiRequest.getUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {

						// An empty reply, like a network error below, only writes a log line; the
						// listener receives no callback in either case.
						if (ApiRequest.isEmpty(response)) {
							LogUtil.log(TAG, "data is empty");
							return;
						}

						// The reply is cached before the listener runs, so a doOneShootGet call
						// made from inside the callback hits the cache instead of sending another
						// request.
						Mine mine = new Gson().fromJson(response, Mine.class);

						// 把获取到的用户信息保存到内存中
						UIApplication.getInstance().getAttributes()
								.put("mine", mine);

						listener.onResponse(mine);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.log(TAG, "" + error.b());
					}
				});

		queue.add(stringRequest);
	}

	public interface GetMineInfoRequestResponseIble {
		public void onResponse(Mine mine);
	}
}

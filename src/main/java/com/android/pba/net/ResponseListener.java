/*
 * Success callback for a request's reply; VolleyManager uses it with String.
 */
package com.android.pba.net;

//请求回调接口
public interface ResponseListener<T> {
	public void onResponse(T response);
}

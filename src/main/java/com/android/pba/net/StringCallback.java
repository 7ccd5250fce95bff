/*
 * Receives the raw reply message passed through StringRequest's message callback.
 */
package com.android.pba.net;

//获取整个原数据的回调接口
public interface StringCallback {
	public void onSuccess(String reasult);
}

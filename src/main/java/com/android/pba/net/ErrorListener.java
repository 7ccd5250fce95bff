/*
 * Callback that receives the VolleyError when a VolleyManager request fails.
 */
package com.android.pba.net;

import com.android.volley.VolleyError;

//错误消息回调
public interface ErrorListener {
	public void onError(VolleyError error);
}

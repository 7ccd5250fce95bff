/*
 * Receives push SDK broadcasts and branches on the integer "action" extra: one action carries a
 * pass-through payload, the other a client id. For a payload it first sends a delivery receipt for
 * the task and message ids, then decodes the bytes into a string and gives it to
 * PushMessageParser. For a client id it sends the id to the server as a Volley string request
 * whose URL ApiRequest builds.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.android.pba.push.PushMessageParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.LogUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.igexin.sdk.PushManager;

/**
 * 个推推送数据接收(透传消息和ClientID)
 */
public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		LogUtil.info("PushReceiver", "onReceive() action=" + bundle.getInt("action"));
		// A bundle without an "action" key reads as 0, matches no case and is ignored.
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			LogUtil.info("PushReceiver", "---获取透传通知---");
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			// smartPush第三方回执调用接口
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			LogUtil.info("PushReceiver", "第三方回执接口调用" + (result ? "成功" : "失败"));
			if(payload == null || payload.length == 0){
				//个推透传为空,不解析
				return;
			}
			// Decoded with the platform default charset, which is UTF-8 on Android.
			String data = new String(payload);
			LogUtil.info("PushReceiver", "Got Payload:" + data);
			PushMessageParser pusMessageParser = PushMessageParser.getInstance(context);
			pusMessageParser.parse(context, data);
			break;

		case 10002:
			// 获取ClientID(CID),并上传到服务器
			LogUtil.info("PushReceiver", "---获取ClientID---");
			String cid = bundle.getString("clientid");
			LogUtil.info("PushReceiver", "client id = " + cid);
			registerClientId(cid);
			break;
		default:
			break;
		}
	}

	/**
	 * String.valueOf turns a null cid into the text "null" instead of throwing; a successful
	 * response is ignored and only failures are logged.
	 */
	private void registerClientId(final String cid) {
		RequestQueue queue = RequestManager.getRequestQueue();
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.mall.example/api/getuipush/add/platform/a/");
		request.addParam("client_id", String.valueOf(cid));

		StringRequest strReq = new StringRequest(request.buildUrl(),
				new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.error("PushReceiver", "onErrorResponse:--" + error.b());
			}
		});
		queue.add(strReq);
	}
}

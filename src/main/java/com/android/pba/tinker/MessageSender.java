/*
 * A process-wide sender that broadcasts the start of patching, carrying the triggering intent's
 * extras, and its end, with no extras. Both broadcasts are limited to this app's own package.
 */
package com.android.pba.tinker;

import android.content.Context;
import android.content.Intent;

/**
 * 以广播通知补丁开始与结束
 */
public class MessageSender {
	public static final String ACTION_PATCH_START = "com.android.pba.tinker.PATCH_START";
	public static final String ACTION_PATCH_RESULT = "com.android.pba.tinker.PATCH_RESULT";

	private static MessageSender instance;
	private Context context;

	private MessageSender(Context context) {
		// The application context is kept when there is one, so the singleton does not hold an
		// activity; the first caller's context wins.
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized MessageSender getInstance(Context context) {
		if (instance == null) {
			instance = new MessageSender(context);
		}
		return instance;
	}

	/**
	 * @param intent 补丁服务收到的 intent，其 extras 随广播带出
	 */
	public void sendStart(Intent intent) {
		Intent message = new Intent(ACTION_PATCH_START);
		// setPackage restricts delivery to receivers inside this app.
		message.setPackage(context.getPackageName());
		if (intent != null && intent.getExtras() != null) {
			message.putExtras(intent.getExtras());
		}
		context.sendBroadcast(message);
	}

	public void sendResult() {
		Intent message = new Intent(ACTION_PATCH_RESULT);
		message.setPackage(context.getPackageName());
		context.sendBroadcast(message);
	}
}

/*
 * Reports whether any installed activity resolves the intent, so callers can check before they
 * start it.
 */
package com.android.pba.util;

import android.content.Context;
import android.content.Intent;

/**
 * intent工具类
 *
 */
public class IntentUtil {

	/**
	 * 检查intent是否合法（判断是否存在app，能处理intent）
	 *
	 * @param context
	 * @param intent
	 */
	public static boolean canResolveIntent(Context context, Intent intent) {
		return intent.resolveActivity(context.getPackageManager()) != null;
	}

}

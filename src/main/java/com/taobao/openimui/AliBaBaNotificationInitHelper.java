/*
 * Supplies notification behavior to the IM kit. init turns notifications on for the current kit
 * and sets the app name and notification icon. The quiet, vibrate and sound flags are static, so
 * every advice instance returns the same values. Each flag is false until its setter is called.
 */
package com.taobao.openimui;

import android.content.Context;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.BaseAdvice;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.pointcuts.notification.CustomerNotificationAdvice;
import com.android.pba.R;

public class AliBaBaNotificationInitHelper extends BaseAdvice implements
		CustomerNotificationAdvice {

	public AliBaBaNotificationInitHelper(Pointcut pointcut) {
		super(pointcut);
	}

	private static boolean needSound;
	private static boolean needQuiet;
	private static boolean needVibrator;

	public static void init() {
		YWIMKit imKit = IMManager.getInstance().getIMKit();
		// With no kit available yet, init changes nothing, so it only takes effect once IMManager
		// holds a kit.
		if (imKit == null) {
			return;
		}
		imKit.setEnableNotification(true);
		// 以下代码用于开启消息通知栏的自定义
		imKit.setAppName("Glow美容顾问");// 设置app名称
		imKit.setResId(R.drawable.icon_notification_bg);
	}

	/**
	 * 设置是否需要静默
	 *
	 * @param needQuiet
	 *            是否需要静默
	 */
	public static void setNeedQuiet(boolean needQuiet) {
		AliBaBaNotificationInitHelper.needQuiet = needQuiet;
	}

	public static void setNeedVibrator(boolean needVibrator) {
		AliBaBaNotificationInitHelper.needVibrator = needVibrator;
	}

	public static void setNeedSound(boolean needSound) {
		AliBaBaNotificationInitHelper.needSound = needSound;
	}

	/**
	 * The context argument is not used; the answer comes only from the static flag.
	 */
	@Override
	public boolean needQuiet(Context context) {
		return needQuiet;
	}

	@Override
	public boolean needVibrator() {
		return needVibrator;
	}

	@Override
	public boolean needSound() {
		return needSound;
	}

}

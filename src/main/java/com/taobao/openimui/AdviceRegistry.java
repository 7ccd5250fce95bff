/*
 * Lazily creates one shared registry whose two methods attach the app's chat-screen advice class
 * and notification advice class to their IM pointcuts through AdviceBinder, one class per
 * pointcut.
 */
package com.taobao.openimui;

import com.alibaba.mobileim.aop.AdviceBinder;
import com.alibaba.mobileim.aop.PointCutEnum;

public class AdviceRegistry {

	private static AdviceRegistry instance;

	private AdviceRegistry() {
	}

	/**
	 * The instance is created on the first call and reused afterwards; the check is not
	 * synchronized.
	 */
	public static AdviceRegistry getInstance() {
		if (instance == null) {
			instance = new AdviceRegistry();
		}
		return instance;
	}

	/**
	 * 自定义聊天界面
	 */
	public void bindChattingAdvice() {
		AdviceBinder.blindAdvice(PointCutEnum.CHATTING_FRAGMENT_POINTCUT,
				ChattingCustomAdvice.class);
	}

	public void bindNotificationAdvice() {
		AdviceBinder.blindAdvice(PointCutEnum.NOTIFICATION_POINTCUT,
				AliBaBaNotificationInitHelper.class);
	}
}

/*
 * Checks login state, opens LoginAndRegisterActivity, and relays login results through the
 * EventBus default bus. Each instance registers itself in its constructor, receives
 * TouristLoginEvent on the main thread through onEventMainThread and forwards it to its
 * LoginStateListener; callers must call unregister when done, or the bus keeps the instance. The
 * static post methods are the sending side. Every login check reads the same "sso" preference and
 * counts any non-empty value as logged in.
 */
package com.android.pba.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.pba.activity.UIApplication;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.module.user.LoginAndRegisterActivity;

public class TouristLoginManager {

	public static interface LoginStateListener {
		public void onLoginStateChanged(boolean isLoginSuccess,
				TouristLoginEvent event);
	}

	private LoginStateListener listener;
	private static String tag = "lee";
	/**
	 * Used as an extra key, and the value stored under it is the literal "yes" as well.
	 */
	public static String extraFromTourist = "yes";

	private Context context;

	public TouristLoginManager(Context context,
			LoginStateListener listener) {
		// EventBus finds onEventMainThread by its name and calls it on the main thread.
		de.greenrobot.event.EventBus.getDefault().register(this);
		this.listener = listener;
		this.context = context;
	}

	public void onEventMainThread(TouristLoginEvent event) {
		if (listener != null) {
			// The listener gets event.isFromUser() as its success flag; a manager built with a
			// null listener drops events.
			listener.onLoginStateChanged(event.isFromUser(), event);
		}
	}

	public void unregister() {
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}

	/**
	 * 
	 * 检查sso登录,未登录则跳转到登录页
	 * 
	 * @return
	 */
	public boolean ensureLoggedIn() {
		// When not logged in, the login screen is opened and false is returned right away; this
		// method does not wait for the login screen.
		boolean isLogin = checkSsoLogin();// 优先判断sso登录
		
		if (!isLogin) {
			startLoginAsTourist(context);//没有登录的情况下,直接拦截登录
		}
		return isLogin;
	}

	/**
	 * Same "sso" check, but the login screen is opened with IS_FRROM_SU_UI set to true instead of
	 * the tourist extra.
	 */
	public static boolean requireLogin(Context context) {
		boolean isLogin = isUserLoggedIn();
		if (!isLogin) {
			startLoginFromSu(context);
		}
		return isLogin;
	}

	public static void startLoginFromSu(Context context) {
		Intent intent = new Intent(context, LoginAndRegisterActivity.class);
		intent.putExtra(LoginAndRegisterActivity.IS_FRROM_SU_UI, true);
		context.startActivity(intent);
	}
	
	
	public void startLoginAsTourist(Context context) {
		Intent intent = new Intent(context, LoginAndRegisterActivity.class);
		intent.putExtra(extraFromTourist, "yes");
		context.startActivity(intent);
	}

	/** 判断sso登录 */
	public static boolean isSsoLoggedIn() {
		return !TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"));
	}

	public static boolean isUserLoggedIn() {
		return !TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"));
	}

	public boolean checkSsoLogin() {
		return !TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"));
	}
	
	public boolean isSsoLogin() {
		return !TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"));
	}
	
	/** 游客登陆成功发送EventBus事件 */
	public static void postLoginSuccessEvent() {
		de.greenrobot.event.EventBus.getDefault().post(new TouristLoginEvent(true));
	}
	/** 游客登陆失败发送EventBus事件 */
	public static void postLoginFailureEvent() {
		// A failure event is posted only while something subscribes to TouristLoginEvent, whereas
		// success is always posted.
		if (de.greenrobot.event.EventBus.getDefault().hasSubscriberForEvent(TouristLoginEvent.class)) {
			de.greenrobot.event.EventBus.getDefault().post(new TouristLoginEvent(false));
		}
	}
}

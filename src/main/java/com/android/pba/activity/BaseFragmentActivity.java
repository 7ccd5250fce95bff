/*
 * Base for this app's activities: it reports lifecycle events to the Umeng (MobclickAgent) and
 * Zhuge analytics helpers, and cleans up when the activity is destroyed. TAG comes from the
 * runtime class, so each subclass gets its own key for analytics and for request cancellation.
 * Subclasses can override initTouristLoginUtil, which onCreate calls, to install a
 * TouristLoginManager through setTouristLoginUtil; onDestroy then unregisters it.
 */
package com.android.pba.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.pba.net.VolleyManager;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.umeng.analytics.MobclickAgent;

public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * getClass() is evaluated per instance, so in a subclass this holds the subclass's simple
	 * name, for example "BeautyApplyActivity".
	 */
	public String TAG = getClass().getSimpleName();

	private TouristLoginManager touristLoginUtil;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Automatic activity duration tracking is turned off, so page time is recorded by explicit
		// onPageStart/onPageEnd calls, as BaseActivity makes.
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.onEvent(this, TAG);

		// The default hook does nothing, so touristLoginUtil stays null unless a subclass sets it.
		initTouristLoginUtil();

		ZhugeAnalytics.init(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		ZhugeAnalytics.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (touristLoginUtil != null) {
			touristLoginUtil.unregister();
		}

		// The subclasses pass TAG as the tag of their getSimple requests, so this cancel uses the
		// same key.
		VolleyManager.getInstance().cancel(TAG);

		ZhugeAnalytics.release();
	}

	/**
	 * 判断用户是否登录
	 */
	public boolean isLogined() {
		// A null or empty "sso" value counts as logged out.
		return !TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"));
	}

	public void setTouristLoginUtil(TouristLoginManager util) {
		touristLoginUtil = util;
	}

	/**
	 * 自动判断登录，未设置TouristLoginUtil时返回true
	 */
	public boolean autoJudgeAndLogin() {
		return touristLoginUtil != null ? touristLoginUtil.ensureLoggedIn() : true;
	}

	protected void initTouristLoginUtil() {
	}
	
	/**
	 * 将状态栏设置成透明
	 */
	public void setStatusBarTranslucent() {
		// 4.4以上系统可以设置透明通知栏
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}

/*
 * Reports page start on resume and page end on pause to Umeng analytics, both keyed by TAG.
 */
package com.android.pba.fragment;

import com.umeng.analytics.MobclickAgent;

/**
 * 带统计Fragment基类
 */
public class BaseFragmentWithCount extends BaseFragment {

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}

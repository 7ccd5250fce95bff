/*
 * Reports each page view to Umeng, started on resume and ended on pause, named by the fragment's
 * class name.
 */
package com.android.pba.module.base;

import com.umeng.analytics.MobclickAgent;

public class BaseFragmentWithCount extends BaseFragment {

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(tag);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(tag);
	}
}

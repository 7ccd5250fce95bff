package com.android.pba.activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Adds TAG-keyed MobclickAgent page calls in onResume and onPause, after the base class's own.
 */
public class BaseActivity extends BaseFragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
}

package com.android.pba.activity;

import com.umeng.analytics.b_2;

/**
 * Adds TAG-keyed b_2 calls in onResume and onPause, after the base class's own.
 */
public class BaseActivity extends BaseFragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		b_2.a(TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();
		b_2.b(TAG);
	}
}

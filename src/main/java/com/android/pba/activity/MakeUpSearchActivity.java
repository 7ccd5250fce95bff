/*
 * Hosts one search fragment, created with argument "1" inside the main layout, and adds it only on
 * a fresh launch.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.android.pba.R;
import com.android.pba.fragment.DayMakeUpSeachFragment;

public class MakeUpSearchActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_up_search);
		// After recreation the fragment manager restores the earlier fragment, so adding it again
		// would stack a duplicate.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		transaction.add(R.id.main_layout, DayMakeUpSeachFragment.newInstance("1"));
		transaction.commitAllowingStateLoss();
	}
}

/*
 * Hosts a DayMakeUpSeachFragment, created with argument "1", in main_layout of the search layout.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.android.pba.fragment.DayMakeUpSeachFragment;

public class MakeUpSearchActivity extends BaseFragmentActivity_ {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_up_search);

		// The fragment is added only without saved state, because a recreated activity gets its
		// restored fragment back.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			DayMakeUpSeachFragment searchFragment = DayMakeUpSeachFragment.newInstance("1");
			ft.add(R.id.main_layout, searchFragment);
			ft.commitAllowingStateLoss();
		}
	}

}

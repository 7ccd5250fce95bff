/*
 * Shows a screen built only from the activity_try_center_activity_v2 layout, with no setup beyond
 * what the base activity does.
 */
package com.android.pba.module.trycenter;

import android.os.Bundle;

import com.android.pba.R;
import com.android.pba.module.base.PBABaseActivity;

public class TryCenterActivityV2 extends PBABaseActivity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try_center_activity_v2);
	}
}

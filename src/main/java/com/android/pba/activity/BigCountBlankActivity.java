/*
 * Shows a static screen: it loads its layout, hides the header share button and sets a fixed
 * header title.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;

public class BigCountBlankActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_count_blank);
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView)findViewById(R.id.header_name)).setText("姨妈驾到");
		
	}
}

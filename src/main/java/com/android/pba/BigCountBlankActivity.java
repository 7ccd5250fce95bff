/*
 * Static screen: it sets its layout, hides the header's share button and sets the header title; it
 * loads no data, and refreshViewAfterLogin does nothing.
 */
package com.android.pba;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class BigCountBlankActivity extends BaseFragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_count_blank);
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView)findViewById(R.id.header_name)).setText("姨妈驾到");
	}

	@Override
	public void refreshViewAfterLogin() {
		
	}

}

/*
 * Shows a fixed layout with a title and a back control that finishes the activity; it loads no
 * data and keeps no state.
 */
package com.android.pba;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

public class EssenceSelectActivity extends BaseFragmentActivity_ {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_essence_select);
		findViewById(R.id.txt_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.txt_title)).setText("社区版块");
	}
}

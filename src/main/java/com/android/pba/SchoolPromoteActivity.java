/*
 * Shows the school ambassador screen: the "status" and "name" extras decide whether the apply
 * button reads as pending ("1") or opens SchoolApplyActivity, and a successful result from that
 * screen switches the button to pending.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * 校园大使要操作画面
 */
public class SchoolPromoteActivity extends BaseFragmentActivity_ implements View.OnClickListener {
	private Button applyButton;
	private String status;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_main);
		initViews();
	}

	private void initViews() {
		status = getIntent().getStringExtra("status");
		name = getIntent().getStringExtra("name");
		TextView nameView = (TextView) findViewById(R.id.header_name);
		nameView.setText("校园大使");
		applyButton = (Button) findViewById(R.id.applt_btn);
		// With status "1" no listener is attached, so the button only shows the pending text.
		if (status != null && status.equals("1")) {
			applyButton.setText("审核中");
		} else {
			applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A null status fails this check, so the click does nothing when the intent
					// had no status extra.
					if (status != null && !status.equals("1")) {
						Intent intent = new Intent(SchoolPromoteActivity.this, SchoolApplyActivity.class);
						intent.putExtra("name", name);
						startActivityForResult(intent, 0);
					}
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with a returned intent counts, and only the tag value "sucess" marks
		// the application as sent.
		if (resultCode == 1 && data != null) {
			String tag = data.getStringExtra("tag");
			if (tag.equals("sucess")) {
				applyButton.setText("审核中");
				// Setting status to "1" makes the click listener's check block a second
				// application.
				status = "1";
			}
		}
	}

	@Override
	public void onClick(View v) {
	}
}

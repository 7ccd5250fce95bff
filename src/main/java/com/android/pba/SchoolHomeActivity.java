/*
 * Shows a five-page vertical intro for the campus ambassador program, with the apply button on the
 * last page. The button's state comes from the launching intent: status "1" turns it into a static
 * under-review label with no listener. Any other status makes a tap open SchoolApplyActivity for a
 * result, passing the name extra along. When that screen returns result code 1 with tag "sucess",
 * the button switches to the under-review label and status becomes "1".
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.minimal.custom.PagerAdapter;
import com.minimal.custom.VerticalPagerAdapter;
import com.minimal.custom.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 推广大使引导页
 */
public class SchoolHomeActivity extends BaseFragmentActivity_ {

	private TextView applyButton;
	private VerticalViewPager pageViewPager;
	private List<View> pages;
	private PagerAdapter pagerAdapter;

	private String status;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_home_guide);
		initTitle();
		initPages();
		// Must follow initPages, which assigns applyButton from the fifth page.
		initStatus();
	}

	private void initTitle() {
		((TextView) findViewById(R.id.txt_title)).setText("校园大使");
		findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	void initPages() {
		pageViewPager = (VerticalViewPager) findViewById(R.id.verticalViewPager);
		pages = new ArrayList<View>();
		View view1 = LayoutInflater.from(this).inflate(R.layout.page_school_home_1, null);
		pages.add(view1);
		View view2 = LayoutInflater.from(this).inflate(R.layout.page_school_home_2, null);
		pages.add(view2);
		View view3 = LayoutInflater.from(this).inflate(R.layout.page_school_home_3, null);
		pages.add(view3);
		View view4 = LayoutInflater.from(this).inflate(R.layout.page_school_home_4, null);
		pages.add(view4);
		View view5 = LayoutInflater.from(this).inflate(R.layout.page_school_home_5, null);
		pages.add(view5);

		// The apply button lives inside the last inflated page, not in the activity layout.
		applyButton = (TextView) view5.findViewById(R.id.applt_btn);
		pagerAdapter = new VerticalPagerAdapter(pages);
		pageViewPager.setAdapter(pagerAdapter);
		pagerAdapter.notifyDataSetChanged();
	}

	private void initStatus() {
		status = getIntent().getStringExtra("status");
		name = getIntent().getStringExtra("name");
		if (status != null && status.equals("1")) {
			applyButton.setText("审核中");
		} else {

			applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Rechecked at tap time because onActivityResult may set status to "1" after
					// the listener was attached; a null status makes the tap do nothing.
					if (status != null && !status.equals("1")) {
						Intent intent = new Intent(SchoolHomeActivity.this, SchoolApplyActivity.class);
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
		// Only result code 1 with non-null data is handled; the request code is not checked.
		if (resultCode == 1 && data != null) {
			if (data.getStringExtra("tag").equals("sucess")) {
				applyButton.setText("审核中");
				status = "1";
			}
		}
	}
}

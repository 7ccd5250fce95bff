/*
 * Shows the campus ambassador guide as five vertically swiped pages, and the last page holds the
 * apply button. The status passed in the intent decides whether that button shows an under-review
 * label or opens the application form. A successful result from the form switches the button to
 * the under-review state.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.minimal.custom.BasePagerAdapter;
import com.minimal.custom.VerticalViewPager;
import com.minimal.custom.ViewListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 推广大使首页
 */
public class SchoolHomeActivity extends BaseActivity{

	private VerticalViewPager pager;
	private List<View> list;
	private BasePagerAdapter adapter;
	private TextView applyBtn;
	private String status;
	private String spreadName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_home_guide);
		initTitle();
		init();
		initView();
	}
	
	
	private void initTitle(){
		TextView title = (TextView) findViewById(R.id.txt_title);
		title.setText("校园大使");
		
		findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	void init() {
		pager = (VerticalViewPager) findViewById(R.id.verticalViewPager);
		list = new ArrayList<>();
		// The list order is the page order, so the apply button is looked up in view5, the last
		// page.
		View view1 = LayoutInflater.from(this).inflate(R.layout.page_school_home_1, null);
		list.add(view1);
		View view2 = LayoutInflater.from(this).inflate(R.layout.page_school_home_2, null);
		list.add(view2);
		View view3 = LayoutInflater.from(this).inflate(R.layout.page_school_home_3, null);
		list.add(view3);
		View view4 = LayoutInflater.from(this).inflate(R.layout.page_school_home_4, null);
		list.add(view4);
		View view5 = LayoutInflater.from(this).inflate(R.layout.page_school_home_5, null);
		list.add(view5);
		applyBtn = (TextView) view5.findViewById(R.id.applt_btn);

		adapter = new ViewListPagerAdapter(list);
		pager.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initView(){
		status = getIntent().getStringExtra("status");
		spreadName = getIntent().getStringExtra("name");
		// "1" means under review. The button then shows only the label and gets no listener.
		if (status!=null&&status.equals("1") ) {
			applyBtn.setText("审核中");
		}else{
			applyBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Checked again at click time because onActivityResult sets status to "1"
					// after a successful application. A null status also makes the tap do nothing.
					if (status==null||status.equals("1")) {
						return;
					}else{
						Intent intent = new Intent(SchoolHomeActivity.this,SchoolApplyActivity.class);
						intent.putExtra("name", spreadName);
						// The name from this screen's intent is passed on. Request code 0 is not
						// checked in onActivityResult.
						startActivityForResult(intent,0);
					}
				}
			});
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 with tag "sucess" switches the button. Any other result leaves it
		// clickable.
		if(resultCode==1){
			if (data!=null&&data.getStringExtra("tag").equals("sucess")) {
				applyBtn.setText("审核中");
				status="1";
			}
		}
	}

}

/*
 * Opens the staffed customer-service screen, sets its header title, hides the share button, and
 * binds the time, status and message-list views for later use.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;

/**
 * 在线客服
 */
public class OnlineServiceActivity extends BaseActivity {
	
	private TextView mTime,mStatus;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlineservice);
		initView();
		// Runs after initView so that the bound views are available to it.
		initData();
	}

	private void initData() {
		
	}

	private void initView() {
		TextView headTitle = (TextView) findViewById(R.id.header_name);
		headTitle.setText("人工客服");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		mTime=(TextView) findViewById(R.id.onlineService_tv_time);
		mStatus=(TextView) findViewById(R.id.onlineService_tv_status);
		mListView=(ListView) findViewById(R.id.onlineService_list_list);
	}

}

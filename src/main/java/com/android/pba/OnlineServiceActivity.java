/*
 * Sets up the online customer-service screen. onCreate inflates activity_onlineservice, and
 * initViews sets the header title, hides write_share_btn and keeps the time, status and list views
 * in fields before loadExtras runs.
 */
package com.android.pba;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

public class OnlineServiceActivity extends BaseFragmentActivity{
	private TextView timeText;
	private TextView statusText;
	private ListView serviceList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlineservice);
		initViews();
		loadExtras();
	}
	
	private void loadExtras() {
		
		
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_name)).setText("人工客服");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		timeText = (TextView) findViewById(R.id.onlineService_tv_time);
		statusText = (TextView) findViewById(R.id.onlineService_tv_status);
		serviceList = (ListView) findViewById(R.id.onlineService_list_list);
	}

	@Override
	public void refreshViewAfterLogin() {
		
	}

}

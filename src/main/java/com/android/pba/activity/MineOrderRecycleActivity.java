/*
 * Shows the order recycle bin as a one-page ViewPager holding a MineOrderRecycleFragment, with the
 * header's share button relabelled "清空" to empty the bin. Emptying sends one request behind a
 * loading dialog. On success it clears the fragment's order list and redraws its adapter; on
 * failure it only logs and dismisses the dialog. A broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, passes order updates with type, position and state extras to the
 * fragment on the current page. onCreate also creates and registers the WeChat API object kept in
 * wxApi.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.adapter.MineOrderAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.Mine;
import com.android.pba.fragment.MineOrderFragment;
import com.android.pba.fragment.MineOrderRecycleFragment;
import com.android.pba.util.Logger;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class MineOrderRecycleActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

	private ViewPager viewPager;

	private MineOrderAdapter adapter;

	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Mine mine;
	public IWXAPI wxApi;
	private LoadDialog loadingDialog;
	private MineOrderRecycleActivity activity;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getQueue();
		setContentView(R.layout.activity_order_of_mine);
		activity = MineOrderRecycleActivity.this;
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		wxApi.registerApp("YOUR_WX_APP_ID");
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		initViews();
		registerRefreshReceiver();
	}

	private void initViews() {
		TextView shareBtn = (TextView) findViewById(R.id.write_share_btn);
		shareBtn.setTextColor(getResources().getColor(R.color.pba_pink));
		shareBtn.setText("清空");
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(this);

		findViewById(R.id.layout_indicate).setVisibility(View.GONE);

		((TextView) findViewById(R.id.header_name)).setText("订单回收站");
		viewPager = (ViewPager) findViewById(R.id.order_viewpager);

		// This is the only page, created with argument "1"; clearRecycle relies on it being at
		// index 0.
		MineOrderRecycleFragment lastThreeFragment = MineOrderRecycleFragment.newInstance("1");

		fragments.add(lastThreeFragment);

		adapter = new MineOrderAdapter(activity, fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		
		viewPager.setOffscreenPageLimit(2);

		loadingDialog = new LoadDialog(activity, R.style.loading_dialog_themes);
	}

	private RefreshReceiver refreshReceiver;

	private void registerRefreshReceiver() {
		refreshReceiver = new RefreshReceiver();
		IntentFilter inf = new IntentFilter();
		// onReceive checks the same action string again before updating the current page.
		inf.addAction("com.order.refresh_acion");
		registerReceiver(refreshReceiver, inf);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_three_btn:
			viewPager.setCurrentItem(0);
			break;
		case R.id.before_last_three_btn:
			viewPager.setCurrentItem(1);
			break;
		// The header button relabelled "清空" empties the recycle bin.
		case R.id.write_share_btn:
			clearRecycle();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		default:
			break;
		}
	}

	/**
	 * Reloads the fragment on the current page through MineOrderFragment.refreshData.
	 */
	public void refreshViewAfterLogin() {
		Logger.logInfo(TAG, "付款成功 刷新数据 ");
		((MineOrderFragment) fragments.get(viewPager.getCurrentItem())).refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with registerRefreshReceiver in onCreate; nulling the field
		// afterwards makes any later pass skip this.
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		refreshReceiver = null;
		System.gc();
	}

	class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Missing extras default to type 0, state -1 and position -1, and are passed on
			// unchanged to updateOrderItem in the order type, position, state.
			if (intent != null && intent.getAction().equals("com.order.refresh_acion")) {
				int type = intent.getIntExtra("type", 0);
				int state = intent.getIntExtra("state", -1);
				int position = intent.getIntExtra("position", -1);
				((MineOrderFragment) fragments.get(viewPager.getCurrentItem())).updateOrderItem(type, position, state);
			}
		}

	}
	
	// 清空订单回收站，成功后清空当前列表
	private void clearRecycle() {
		// A local queue is fetched here, hiding the requestQueue field for the rest of this
		// method.
		RequestQueue requestQueue = RequestManager.getQueue();

		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.mall.example/api/order/emptyrecycle/");
		// A new dialog is created for each call and dismissed in both listeners, so it closes
		// whether the request succeeds or fails.
		final LoadDialog dialog = new LoadDialog(this);
		dialog.show();
		StringRequest request = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// Any response body counts as success: it is logged, and the single fragment's
				// order list is cleared and its adapter refreshed without a new request.
				dialog.dismiss();
				Logger.logDebug("dev", "------response--------"+response);
					
				MineOrderRecycleFragment fragment=(MineOrderRecycleFragment) fragments.get(0);
				fragment.getOrders().clear();
				fragment.getAdapter().notifyDataSetChanged();
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure only logs the message; the list keeps its orders.
				Logger.logError(TAG, error.getErrMsg());

				dialog.dismiss();
			}
		});
		requestQueue.add(request);
	}
}

/*
 * Shows the merged-order screen: one MineOrderJoinFragment created with "1" in the shared order
 * layout, with the indicator hidden and a "clear" header button set invisible. The setup matches
 * the other order screens but goes through RequestManager.getQueue, getObjMap, LoadDialog and
 * Logger. clearRecycle asks the server to empty the recycle bin and then empties the first
 * fragment's local list. The receiver forwards a refresh broadcast's type, state and position to
 * updateOrderItem on the current page's fragment.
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
import com.android.pba.fragment.MineOrderJoinFragment;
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

public class MineOrderJoinActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private MineOrderJoinActivity activity;
	public IWXAPI wxApi;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager viewPager;
	private MineOrderAdapter adapter;
	private LoadDialog loadingDialog;
	private Mine mine;
	private RequestQueue requestQueue;
	private OrderRefreshReceiver receiver;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestQueue = RequestManager.getQueue();
		setContentView(R.layout.activity_order_of_mine);
		activity = this;
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		// The member is read from the application's object map under "mine", the same key the
		// other order screens use.
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		initViews();
		registerRefreshReceiver();
	}

	private void initViews() {
		TextView tvRecycle = ((TextView) findViewById(R.id.write_share_btn));
		tvRecycle.setTextColor(getResources().getColor(R.color.pba_pink));
		// Labelled as a clear action and kept invisible; onClick routes this id to clearRecycle.
		tvRecycle.setText("清空");
		tvRecycle.setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_indicate).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_name)).setText("订单合并");
		viewPager = (ViewPager) findViewById(R.id.order_viewpager);
		// The single pager page. clearRecycle reads index 0 directly, while the receiver reads the
		// current item, which is the same entry here.
		fragments.add(MineOrderJoinFragment.newInstance("1"));
		adapter = new MineOrderAdapter(activity, fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(2);
		loadingDialog = new LoadDialog(this, R.style.loading_dialog_themes);
	} 
	private void registerRefreshReceiver() {

		receiver = new OrderRefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.order.refresh_acion");
		registerReceiver(receiver, filter);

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
		case R.id.write_share_btn:
			clearRecycle();
			break;
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			break;
		}
	}

	/**
	 * Reloads the current fragment through refreshData, where the other screens call refresh.
	 */
	public void refreshViewAfterLogin() {
		Logger.logInfo(TAG, "付款成功 刷新数据 ");
		MineOrderFragment frg = (MineOrderFragment) fragments.get(viewPager.getCurrentItem());
		frg.refreshData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only if registered, then nulled so a second pass skips it.
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		System.gc();
	}
	/**
	 * Sets the URL on the shared ApiRequest instance, then builds the request URL from it. A
	 * dialog stays up until either listener dismisses it. The response body is only logged, so any
	 * successful HTTP reply empties the local list. An error leaves the list untouched.
	 */
	private void clearRecycle() {
		RequestQueue requestQueue = RequestManager.getQueue();
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.shop.example/api/order/emptyrecycle/");
		final LoadDialog dialog = new LoadDialog(this);
		dialog.show();
		requestQueue.add(new StringRequest(apiRequest.buildUrl(),new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dialog.dismiss();
				Logger.logDebug("dev", "------response--------"+response);
				 // The local list is cleared and the adapter notified, so the screen empties
				 // without fetching the list again.
				 MineOrderRecycleFragment recycleFragment = (MineOrderRecycleFragment) fragments.get(0);
				 recycleFragment.getOrders().clear();
				 recycleFragment.getAdapter().notifyDataSetChanged();
				}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.logError(TAG, error.getErrMsg());
						dialog.dismiss();
					}
					}));
	}
	class OrderRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals("com.order.refresh_acion")) {
				// Missing extras default to type 0, state -1 and position -1. They are passed to
				// updateOrderItem in the order type, position, state.
				int variable = intent.getIntExtra("type", 0);
				int orderState = intent.getIntExtra("state", -1);
				int orderId = intent.getIntExtra("position", -1);
				MineOrderFragment frg = (MineOrderFragment) fragments.get(viewPager.getCurrentItem());
				frg.updateOrderItem(variable,orderId,orderState);
			}

		}
	}

}

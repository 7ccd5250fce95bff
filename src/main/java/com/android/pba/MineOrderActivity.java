/*
 * Shows the member's current orders in a one-page ViewPager, links to the recycle bin,
 * merged-order and history screens, and starts Alipay or Weixin payments for a chosen order. A
 * successful Alipay payment is announced with a "com.order.refresh_acion" broadcast. That
 * broadcast carries position, state and type extras. OrderActionReceiver, registered here, answers
 * it and "com.order.operate_acion" by refreshing the fragment on the current page. onResume
 * refetches the recycle-bin count into the badge each time the screen comes back. onCreate sets
 * wxApi, mine and the views before registering the receiver, because the receiver and payWeixin
 * read them.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.MineOrderAdapter;
import com.android.pba.pay.AlipayPayer;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.Mine;
import com.android.pba.entity.OrderList;
import com.android.pba.entity.WeixinEntity;
import com.android.pba.fragment.MineOrderFragment;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.third.widget.BadgeView;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class MineOrderActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener {
	private MineOrderActivity activity;
	public IWXAPI wxApi;
	/**
	 * Filled with one MineOrderFragment in initViews. The receiver and refreshViewAfterLogin index
	 * it by the pager's current item, so it must hold one entry per pager page.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager viewPager;
	private TextView lastThreeBtn;
	private TextView beforeLastThreeBtn;
	private MineOrderAdapter adapter;
	private LoadingDialog loadingDialog;
	/**
	 * Read from the application attributes in onCreate. payWeixin sends its member id as the
	 * traceid parameter.
	 */
	private Mine mine;
	private RequestQueue requestQueue;
	private OrderActionReceiver receiver;
	private BadgeView badgeView;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		requestQueue = RequestManager.getRequestQueue();
		setContentView(R.layout.activity_order_of_mine);
		activity = this;
		// The app id is registered with the Weixin SDK here, once, so that wxApi.sendReq in
		// payWeixin can hand a PayReq to the Weixin app.
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		wxApi.registerApp("YOUR_WEIXIN_APP_ID");
		mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
		initViews();
		registerRefreshReceiver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, not just at creation, so the badge reflects orders
		// moved to or out of the recycle bin elsewhere.
		loadRecycleCount();
	}
	private void initViews() {
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_name)).setText("我的订单");
		// This is the same view hidden above. It is shown again as the history entry, which
		// onClick routes to MineOrderHistoryActivity.
		TextView tvHistory = ((TextView) findViewById(R.id.write_share_btn));
		tvHistory.setTextColor(getResources().getColor(R.color.pba_pink));
		tvHistory.setText("历史");
		tvHistory.setVisibility(View.VISIBLE);
		tvHistory.setOnClickListener(this);
		lastThreeBtn = (TextView) findViewById(R.id.last_three_btn);
		lastThreeBtn.setText("订单回收站");
		// The container around the recycle button has the same click target as the button itself;
		// onClick treats both ids alike.
		findViewById(R.id.layout_three_btn).setOnClickListener(this);
		beforeLastThreeBtn = (TextView) findViewById(R.id.before_last_three_btn);
		beforeLastThreeBtn.setText("合并订单");
		viewPager = (ViewPager) findViewById(R.id.order_viewpager);
		// The current-orders list is created with "0"; MineOrderHistoryActivity builds the same
		// fragment type with "1".
		Fragment frgFr = MineOrderFragment.newInstance("0");
		fragments.add(frgFr);
		adapter = new MineOrderAdapter(activity, fragments);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		viewPager.setOffscreenPageLimit(2);
		lastThreeBtn.setOnClickListener(this);
		beforeLastThreeBtn.setOnClickListener(this);
		highlightTab(lastThreeBtn);
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
		badgeView = (BadgeView) findViewById(R.id.bageView_num);
		// The badge starts invisible and gets the same b() call that loadRecycleCount makes for a
		// count of zero or less. It only changes once the server reports a positive count.
		badgeView.setVisibility(View.INVISIBLE);
		badgeView.b();
	}

	private void registerRefreshReceiver() {

		receiver = new OrderActionReceiver();
		IntentFilter filter = new IntentFilter();
		// Refresh carries payment results; operate is handled the same way by the receiver, a
		// plain reload of the current page.
		filter.addAction("com.order.refresh_acion");
		filter.addAction("com.order.operate_acion");
		registerReceiver(receiver, filter);
		
	}
	private void highlightTab(TextView tabTV) {
	}

	public View getRootView() {
		return findViewById(R.id.main);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.last_three_btn:
		case R.id.layout_three_btn:
			startActivity(new Intent(this, MineOrderRecycleActivity.class));
			break;
		case R.id.before_last_three_btn:
			startActivity(new Intent(this, MineOrderJoinActivity.class));

			break;
		case R.id.write_share_btn:
			startActivity(new Intent(this, MineOrderHistoryActivity.class));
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
		// Page 0 maps to the recycle tab and page 1 to the merge tab, matching the order of the
		// buttons.
		switch (position) {
		case 0:
			highlightTab(lastThreeBtn);
			break;
		case 1:
			highlightTab(beforeLastThreeBtn);
			break;
		}
	}

	@Override
	public void refreshViewAfterLogin() {
		// Reloads whichever fragment the pager currently shows, found by casting the fragments
		// entry at the current item.
		LogUtil.info(TAG, "付款成功 刷新数据 ");
		MineOrderFragment frg = (MineOrderFragment) fragments.get(viewPager.getCurrentItem());
		frg.refresh();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered only if registration happened, and it is nulled afterwards,
		// so a repeated call skips the unregister.
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		System.gc();
	}
	/**
	 * Walks every network interface and each of its addresses. It returns the first non-loopback
	 * address whose text passes the IPv4 check, so IPv6 addresses are skipped. It returns null
	 * when none qualifies or when listing interfaces throws SocketException.
	 */
	public String getLocalIpAddress() {
		try {
			// 返回此表示对当前所在机器上所有网络接口的列表

			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();

					if (!inetAddress.isLoopbackAddress()) {
						String ipaddress = inetAddress.getHostAddress()
								.toString();
						if (InetAddressUtils.isIPv4Address(ipaddress)) {
							return ipaddress;
						}

					}
				}
			}
		} catch (SocketException ex) {
			Log.e(TAG, ex.toString());
		}
		return null;
	}

	/**
	 * optString yields an empty string for a missing key, so absent fields do not fail. Only text
	 * that is not valid JSON makes this return null, which payWeixin reports with a toast.
	 */
	private WeixinEntity parseWeixinEntity(String weinXinJsonOrder) {

		try {
			JSONObject object = new JSONObject(weinXinJsonOrder);
			WeixinEntity entity = new WeixinEntity();
			entity.setAppid(object.optString("appid"));
			entity.setTraceid(object.optString("traceid"));
			entity.setNoncestr(object.optString("noncestr"));
			entity.setPackage_(object.optString("package"));
			entity.setTimestamp(object.optString("timestamp"));
			entity.setApp_signature(object.optString("app_signature"));
			entity.setSign_method(object.optString("sign_method"));
			entity.setPrepayid(object.optString("prepayid"));
			entity.setPartnerid(object.optString("partnerid"));
			entity.setPba_sign(object.optString("pba_sign"));
			return entity;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * An empty or null order id stops here with a toast. On success the refresh broadcast carries
	 * the list position with state 20 and type 1. The history and join screens read exactly these
	 * extras to update that one row.
	 */
	public void payAlipay(String orderId, final int position) {
		if (TextUtils.isEmpty(orderId)) {
			ToastUtil.show("无法获取订单编号,请稍候再试");
			return;
		}
		AlipayPayer alipayer = new AlipayPayer(activity, orderId);
		alipayer.setPayResultListener(new AlipayPayer.PayResultListener() {
			@Override
			public void onPayResult(boolean success) {
				if (success) {
					ToastUtil.show("支付宝支付成功");
					Intent intent = new Intent("com.order.refresh_acion");
					intent.putExtra("position", position);
					intent.putExtra("state", 20);
					intent.putExtra("type", 1);
					sendBroadcast(intent);
				} else {
					ToastUtil.show("支付宝支付失败");
				}
			}
		});
		alipayer.pay();
	}

	public void payWeixin(final OrderList order, final int position) {
		if (order == null) {
			ToastUtil.show("获取订单信息失败,支付失败");
			return;
		}
		// The dialog is shown before the request is queued and dismissed in both the response and
		// the error listener, so every outcome closes it.
		loadingDialog.show();

		String ip = getLocalIpAddress();

		// fall back to a fixed address when no IPv4 address was found
		if (TextUtils.isEmpty(ip)) {
			ip = "192.168.3.46";
		}
		// A separate final copy is needed because getParams in the anonymous request reads it
		// after this method returns.
		final String finalIp = ip;
		// 1 = POST
		StringRequest request = new StringRequest(1,
				"http://app.shop.example/payment/weixin/androidpay",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String arg0) {
						loadingDialog.dismiss();
						// A response that ApiRequest marks invalid only dismisses the dialog; no
						// toast is shown and no payment starts.
						if (!ApiRequest.isInvalidResponse(arg0)) {
							WeixinEntity mWeixinEntity;
							mWeixinEntity = parseWeixinEntity(arg0);
							if (mWeixinEntity != null) {
								// The list position is recorded in shared static state before
								// control passes to the Weixin app.
								UIApplication.sortOrder = position;
								PayReq requset = new PayReq();
								requset.appId = mWeixinEntity.getAppid();
								requset.partnerId = mWeixinEntity
										.getPartnerid();
								requset.prepayId = mWeixinEntity.getPrepayid();
								requset.nonceStr = mWeixinEntity.getNoncestr();
								requset.timeStamp = String
										.valueOf(mWeixinEntity.getTimestamp());
								// The package value is prefixed with "Sign=". The request is
								// signed with pba_sign, not app_signature, although both are
								// parsed.
								requset.packageValue = "Sign="
										+ mWeixinEntity.getPackage_();
								requset.sign = mWeixinEntity.getPba_sign();
								wxApi.sendReq(requset);
							} else {
								ToastUtil.show("环境准备出错,请稍候再试");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						loadingDialog.dismiss();
						ToastUtil.show("环境准备出错,请稍候再试");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> p = new HashMap<String, String>();
				p.put("body", "订单编号：" + order.getOrder_id());
				p.put("out_trade_no", order.getOrder_id());
				p.put("fee_type", "1");
				p.put("spbill_create_ip", finalIp);
				p.put("traceid", mine.getMember_id());
				return p;
			}
		};
		requestQueue.add(request);

	}
	
	/**
	 * Fetches the recycle-bin total and parses the body as an integer. For "3", a() is called and
	 * the badge text becomes "3"; for "0" or a negative value, b() is called. A non-numeric body
	 * throws inside the try and leaves the badge as it was. Network errors are ignored too.
	 */
	private void loadRecycleCount() {
		RequestQueue queue = RequestManager.getRequestQueue();
		String URI = "http://app.shop.example/api/order/recycletotal/";
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl(URI);
		queue.add(new StringRequest(apiRequest.getUrl(),
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						try {
							if (!ApiRequest.isInvalidResponse(response)) {
								int num = Integer.valueOf(response);
								if (num <= 0) {
									badgeView.b();
								}else {
									badgeView.a();
									badgeView.setText(response);
								}
							}
						} catch (Exception e) {
							
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					
					}
				}));
	}
	/**
	 * Both actions reload the fragment on the current page with refresh(). The position, state and
	 * type extras of a refresh broadcast are not read here, unlike in the history and join
	 * screens.
	 */
	class OrderActionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null
					&& intent.getAction().equals("com.order.refresh_acion")) {
				MineOrderFragment frg = (MineOrderFragment) fragments.get(viewPager
						.getCurrentItem());
				frg.refresh();
			}else if (intent!=null&&intent.getAction().equals("com.order.operate_acion")) {
				MineOrderFragment frgFr = (MineOrderFragment) fragments.get(viewPager.getCurrentItem());
				frgFr.refresh();
				LogUtil.debug("dev", "----------ORDER_OPERATE_ACTION--------");
			}
		}
	}

}

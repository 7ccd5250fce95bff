/*
 * Shows the order history in a one-page ViewPager holding a MineOrderFragment created with the
 * argument "1", reusing the current-orders layout with its header menu and tab indicator hidden.
 * It offers the same Alipay and WeChat payment flows as MineOrderActivity. Its receiver turns a
 * refresh broadcast into an update of one order on the current page. onCreate registers the WeChat
 * API and the receiver, and onDestroy unregisters both.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.MineOrderAdapter;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Mine;
import com.android.pba.entity.OrderList;
import com.android.pba.entity.WeixinEntity;
import com.android.pba.executive.AlipayPayer;
import com.android.pba.fragment.MineOrderFragment;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** 订单的历史记录*/

public class MineOrderHistoryActivity extends PBABaseActivity implements OnPageChangeListener,OnClickListener {

	private ViewPager mViewPager;

	private MineOrderAdapter adapter;

	/**
	 * init adds a single fragment, and the receiver casts entries back to MineOrderFragment.
	 */
	private List<Fragment> frags = new ArrayList<Fragment>();

	public static final int RQF_PAY = 1;

	public static final int RQF_LOGIN = 2;

	private LoadDialog mLoadDialog;

	/**
	 * Read from the application object map under "mine"; its member id is sent with every WeChat
	 * payment request, so it must be present by then.
	 */
	private Mine mine;

    /**
     * Same text as MineOrderActivity.ORDER_REFRESH_ACTION, so refresh broadcasts sent by either
     * activity reach this receiver too.
     */
    public static final String ORDER_REFRESH_ACTION = "com.order.refresh_acion";

	public static final String ORDER_COMPLETE_POSITION = "position";

	public static final String ORDER_COMPLETE_STATE = "state";
	
	public static final String ORDER_COMPLETE_TYPE = "type";

	/**
	 * Registered in initReceiver and unregistered in onDestroy; in this class it is the only
	 * reader of the position, state and type extras.
	 */
	private OrderHistoryRefreshReceiver receiver;

	/************ 微信支付 ***************/
	public IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_of_mine);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		init();
		// Registered after init, so frags and mViewPager are set before any broadcast is handled.
		initReceiver();
	}

	private void init() {
		initToolbar("我的订单");
		TextView menu = (TextView)findViewById(R.id.header_menu);
		menu.setText("历史");
		// The history menu and the tab indicator of the shared layout are hidden on this screen.
		menu.setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_indicate).setVisibility(View.GONE);
		mViewPager = (ViewPager) findViewById(R.id.order_viewpager);
		MineOrderFragment fragment = MineOrderFragment.newInstance("1");

		frags.add(fragment);

		adapter = new MineOrderAdapter(this, frags);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setOffscreenPageLimit(2);
		mLoadDialog = new LoadDialog(MineOrderHistoryActivity.this,R.style.loading_dialog_themes);
	}
	
	private void initReceiver(){
	    receiver = new OrderHistoryRefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ORDER_REFRESH_ACTION);
        registerReceiver(receiver, intentFilter);
	}

	public View getParentView() {
		return findViewById(R.id.main);
	}

	@Override
	public void onClick(View v) {
		// Maps the two tab button ids to pages 0 and 1.
		switch (v.getId()) {
		case R.id.last_three_btn:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.before_last_three_btn:
			mViewPager.setCurrentItem(1);
			break;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		switch (position) {
		case 0:

			break;
		case 1:

			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		receiver = null;
		// Pairs with registerApp in onCreate.
		api.unregisterApp();
	}
	
	/**
	 * Returns the first non-loopback IPv4 address found, or null when there is none or the
	 * interface list throws SocketException; the caller then uses a fixed address.
	 */
	private String getLocalIpAddress(){
        try {
            for(Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();enNetI.hasMoreElements();){
                NetworkInterface netI = enNetI.nextElement();
                for(Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();enumIpAddr.hasMoreElements();){
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if(!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address){
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * A missing key becomes an empty string through optString, so only JSON that cannot be parsed
     * returns null.
     */
    private WeixinEntity doParseJson(String response){
        WeixinEntity entity = null;
        try{
            JSONObject jsonObject = new JSONObject(response);
            entity = new WeixinEntity();
            entity.setAppid(jsonObject.optString("appid"));
            entity.setTraceid(jsonObject.optString("traceid"));
            entity.setNoncestr(jsonObject.optString("noncestr"));
            entity.setPackage_(jsonObject.optString("package"));
            entity.setTimestamp(jsonObject.optString("timestamp"));
            entity.setApp_signature(jsonObject.optString("app_signature"));
            entity.setSign_method(jsonObject.optString("sign_method"));
            entity.setPrepayid(jsonObject.optString("prepayid"));
            entity.setPartnerid(jsonObject.optString("partnerid"));
            entity.setPba_sign(jsonObject.optString("pba_sign"));
        }catch(JSONException e){
            e.printStackTrace();
            entity = null;
        }
        return entity;
    }
    
	/**
	 * An empty order id is rejected. On success the broadcast carries the position with state 20
	 * and type 1, which this class's receiver passes on to updateOrderItem.
	 */
	public void doPayByAlipay(String orderid, final int position) {
		if (TextUtils.isEmpty(orderid)) {
			ToastUtils.showShortToast("无法获取订单编号,请稍候再试");
			return;
		}
		AlipayPayer pay = new AlipayPayer(MineOrderHistoryActivity.this,orderid);
		pay.setListener(new AlipayPayer.PayResultListener() {
			@Override
			public void onPayResult(boolean isSuccess) {
				if (isSuccess) {
					ToastUtils.showShortToast("支付宝支付成功");
					Intent broadcat = new Intent(ORDER_REFRESH_ACTION);
					broadcat.putExtra(ORDER_COMPLETE_POSITION, position);
					broadcat.putExtra(ORDER_COMPLETE_STATE, 20);
                    broadcat.putExtra(ORDER_COMPLETE_TYPE, 1);
					sendBroadcast(broadcat);
				} else {
					ToastUtils.showShortToast("支付宝支付失败");
				}
			}
		});
		pay.pay2();
	}

	/**
	 * Only a null order is checked before the loading dialog is shown; both callbacks dismiss the
	 * dialog unless the activity is finishing.
	 */
	public void doPayByWeixin(OrderList item, final int position) {
		if (item == null) {
			ToastUtils.showShortToast("获取订单信息失败,支付失败");
			return;
		}
		mLoadDialog.show();
		// Falls back to a fixed private address, so spbill_create_ip is never empty.
		String clientIp = getLocalIpAddress();
        if (TextUtils.isEmpty(clientIp)) {
            clientIp = "192.168.3.46";
        }
		Map<String, String> params = new HashMap<String, String>();
		params.put("body", "订单编号：" + item.getOrder_id());// 商品订单名称
		params.put("out_trade_no", item.getOrder_id());
		params.put("fee_type", "1");
		params.put("spbill_create_ip", clientIp);
		params.put("traceid", mine.getMember_id());
		String url = "http://app.shop.example/payment/weixin/androidpay/";
		VolleyManager.getInstance().post(url, params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						// Late responses after the activity starts finishing are ignored.
						if (isFinishing()) {
							return;
						}
						mLoadDialog.dismiss();
						// An empty response only dismisses the dialog, with no toast.
						if (!VolleyManager.getInstance().isEmptyResponse(
								response)) {
							WeixinEntity entity = doParseJson(response);
							if (entity == null) {
								ToastUtils.showShortToast("环境准备出错,请稍候再试");
								return;
							}
							// The position is kept in application-wide static state before the
							// PayReq is sent; a later payment overwrites it.
							UIApplication.ORDER_POSITION = position;
							PayReq request = new PayReq();
							request.appId = entity.getAppid();
							request.partnerId = entity.getPartnerid();
							request.prepayId = entity.getPrepayid();
							request.nonceStr = entity.getNoncestr();
							request.timeStamp = String.valueOf(entity
									.getTimestamp());
							// Prefixes the returned package, so "abc" becomes "Sign=abc".
							request.packageValue = "Sign="
									+ entity.getPackage_();
							request.sign = entity.getPba_sign();
							api.sendReq(request);
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						mLoadDialog.dismiss();
						ToastUtils.showShortToast("环境准备出错,请稍候再试");
					}
				}, "MineOrderHistoryActivity_doPayByWeixin");
		// Records the request's tag with the base activity.
		this.addVolleyTag("MineOrderHistoryActivity_doPayByWeixin");
	}
	
	class OrderHistoryRefreshReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && intent.getAction().equals(ORDER_REFRESH_ACTION)){
				// Missing extras arrive as type 0, state -1 and position -1. For example, an
				// Alipay success for the order at position 3 arrives as type 1, position 3, state
				// 20 and leads to updateOrderItem(1, 3, 20).
				int type = intent.getIntExtra(ORDER_COMPLETE_TYPE, 0);
				int state = intent.getIntExtra(ORDER_COMPLETE_STATE, -1);
                int position = intent.getIntExtra(ORDER_COMPLETE_POSITION, -1);
				// With a single fragment the current item is 0, so this is always that fragment.
				MineOrderFragment item = (MineOrderFragment)frags.get(mViewPager.getCurrentItem());
                item.updateOrderItem(type, position, state);
			}
		}
		
	}
}

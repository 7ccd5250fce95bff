/*
 * Shows the member's current orders in a one-page ViewPager holding a MineOrderFragment, with
 * buttons that open the recycle-bin, join and history screens, a badge for the recycle-bin count,
 * and two ways to pay for an order. onCreate registers the WeChat API, reads the member object
 * from the application map and registers OrderRefreshReceiver, and onDestroy unregisters both.
 * When an Alipay payment succeeds, ORDER_REFRESH_ACTION is broadcast, and the receiver then makes
 * the fragment on the current page reload. A WeChat payment first posts the order to the server,
 * parses the returned JSON into a WeixinEntity and passes a PayReq built from it to the WeChat
 * client.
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
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.third.widget.BadgeView;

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

/**
 * The activity serves as its own page-change listener and click listener; the two payment methods
 * are public, so they can be called from outside this class with an order and its list position.
 */
public class MineOrderActivity extends PBABaseActivity implements OnPageChangeListener,OnClickListener {

    private TextView mLastThreeButton, mBeforeThreeButton;

    private ViewPager mViewPager;

    private MineOrderAdapter mOrderAdapter;

    /**
     * Pages backing the pager. init adds exactly one MineOrderFragment, and the receiver casts the
     * current entry back to MineOrderFragment, so anything added here must be of that type.
     */
    private List<Fragment> frags = new ArrayList<Fragment>();

    public static final int RQF_PAY = 1;

    public static final int RQF_LOGIN = 2;

    private LoadDialog mLoadDialog;

    /**
     * Member record read from the application object map under the key "mine"; doPayByWeixin reads
     * its member id without a null check, so it must be present before a WeChat payment starts.
     */
    private Mine mine;

    /**
     * ORDER_REFRESH_ACTION has the same text as MineOrderHistoryActivity.ORDER_REFRESH_ACTION, so
     * a broadcast from either activity reaches the receivers of both while both are registered.
     */
    public static final String ORDER_OPERATE_ACTION = "com.order.operate_acion";
    
    public static final String ORDER_REFRESH_ACTION = "com.order.refresh_acion";

    /**
     * Extra keys for the refresh broadcast; this class's receiver ignores them, while the history
     * screen's receiver reads all three.
     */
    public static final String ORDER_COMPLETE_POSITION = "position";
    
    public static final String ORDER_COMPLETE_STATE = "state";

    public static final String ORDER_COMPLETE_TYPE = "type";
    
    private BadgeView bagBadgeView;

    private OrderRefreshReceiver orderRefreshReceiver;
    
	/************ 微信支付 ***************/
	public IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_of_mine);
        // The WeChat API object is created and registered before any payment can be requested;
        // onDestroy unregisters it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
        mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        init();
        // The receiver is registered last, after init has filled frags and set mViewPager, because
        // onReceive reads both.
        initReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The count is fetched on every resume, so the badge is current again after the user comes
        // back from the recycle bin or another screen.
        doGetNum();
    }

    private void init() {
        initToolbar("我的订单");
        TextView menu = (TextView)findViewById(R.id.header_menu);
        menu.setTextColor(getResources().getColor(R.color.pba_pink));
        menu.setText("历史");
        menu.setVisibility(View.VISIBLE);
        menu.setOnClickListener(this);
        mLastThreeButton = (TextView)findViewById(R.id.last_three_btn);
        mLastThreeButton.setText("订单回收站");
        findViewById(R.id.layout_three_btn).setOnClickListener(this);
        mBeforeThreeButton = (TextView)findViewById(R.id.before_last_three_btn);
        mBeforeThreeButton.setText("合并订单");
        mViewPager = (ViewPager)findViewById(R.id.order_viewpager);
        MineOrderFragment fragment = MineOrderFragment.newInstance("0");
        frags.add(fragment);
        mOrderAdapter = new MineOrderAdapter(this, frags);
        mViewPager.setAdapter(mOrderAdapter);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setOffscreenPageLimit(2);
        mLastThreeButton.setOnClickListener(this);
        mBeforeThreeButton.setOnClickListener(this);
        setButtonSelector(mLastThreeButton);
        mLoadDialog = new LoadDialog(this, R.style.loading_dialog_themes);
        bagBadgeView = (BadgeView)findViewById(R.id.bageView_num);
        bagBadgeView.setVisibility(View.INVISIBLE);
        // The badge starts hidden; doGetNum shows it only after the server reports a count above
        // zero.
        bagBadgeView.hide();
    }
    
    private void initReceiver(){
        orderRefreshReceiver = new OrderRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ORDER_REFRESH_ACTION);
        filter.addAction(ORDER_OPERATE_ACTION);
        registerReceiver(orderRefreshReceiver, filter);
    }

    private void setButtonSelector(TextView textview) {
       
    }

    public View getParentView() {
        return findViewById(R.id.main);
    }

    @Override
    public void onClick(View v) {
        // last_three_btn and layout_three_btn both open MineOrderRecycleActivity,
        // before_last_three_btn opens MineOrderJoinActivity and header_menu opens
        // MineOrderHistoryActivity; any other id does nothing.
        switch (v.getId()) {
            case R.id.last_three_btn:
            case R.id.layout_three_btn:
                Intent recycle = new Intent(MineOrderActivity.this,MineOrderRecycleActivity.class);
                startActivity(recycle);
                break;
            case R.id.before_last_three_btn:
                Intent join = new Intent(MineOrderActivity.this,MineOrderJoinActivity.class);
                startActivity(join);
                break;
            case R.id.header_menu:
                Intent history = new Intent(MineOrderActivity.this,MineOrderHistoryActivity.class);
                startActivity(history);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                setButtonSelector(mLastThreeButton);
                break;
            case 1:
                setButtonSelector(mBeforeThreeButton);
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The guard keeps unregisterReceiver from being called when no receiver was registered.
        if(orderRefreshReceiver != null){
            unregisterReceiver(orderRefreshReceiver);
        }
        orderRefreshReceiver = null;
        // Pairs with registerApp in onCreate.
        api.unregisterApp();
    }
    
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
     * Copies the server's payment fields into a WeixinEntity. optString gives an empty string for
     * a missing key, so only JSON that cannot be parsed yields null, which the caller reports as a
     * preparation error.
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
     * An empty order id is rejected before the payer is created. The payer reports back through
     * the listener, and on success the refresh action is broadcast with the list position, state
     * 20 and type 1.
     */
    public void doPayByAlipay(String orderid, final int position) {
        if (TextUtils.isEmpty(orderid)) {
            ToastUtils.showShortToast("无法获取订单编号,请稍候再试");
            return;
        }
        AlipayPayer pay = new AlipayPayer(MineOrderActivity.this,orderid);
        pay.setListener(new AlipayPayer.PayResultListener() {
            @Override
            public void onPayResult(boolean isSuccess) {
                if (isSuccess) {
                    ToastUtils.showShortToast("支付宝支付成功");
                    Intent broadcat = new Intent(ORDER_REFRESH_ACTION);
                    broadcat.putExtra(ORDER_COMPLETE_POSITION, position);
                    broadcat.putExtra(ORDER_COMPLETE_STATE, 20);
                    broadcat.putExtra(ORDER_COMPLETE_TYPE, 1);
                    // This reaches this class's OrderRefreshReceiver, which reloads the current
                    // page, and also the history screen's receiver if that screen is registered.
                    sendBroadcast(broadcat);
                } else {
                    ToastUtils.showShortToast("支付宝支付失败");
                }
            }
        });
        pay.pay2();
    }
    
    /**
     * Checks run in order: the WeChat client's support level, then a null order, and only then is
     * the loading dialog shown. A failed check only shows a toast and returns, so these checks
     * never leave the dialog open.
     */
    public void doPayByWeixin(OrderList item,final int position){
		// minimum WeChat client API level required here
		if(api.getWXAppSupportAPI() < 570425345) {
			ToastUtils.showShortToast(getResources().getString(R.string.wechat_client_inavailable)); 
			return;
		}
        if(item == null){
        	ToastUtils.showShortToast("获取订单信息失败,支付失败");
            return;
        }
        mLoadDialog.show();
        // The client IP is sent as spbill_create_ip; when no IPv4 address is found, a fixed
        // private address is used, so the parameter is never empty.
        String clientIp = getLocalIpAddress();
        if(TextUtils.isEmpty(clientIp)){
            clientIp="192.168.3.46";
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("body", "订单编号："+item.getOrder_id());//商品订单名称
        params.put("out_trade_no", item.getOrder_id());
        params.put("fee_type", "1");
        params.put("spbill_create_ip", clientIp);
        // traceid carries the member id, so mine must be non-null here.
        params.put("traceid", mine.getMember_id());
        String url="http://app.shop.example/payment/weixin/androidpay/";
        VolleyManager.getInstance().post(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Responses that arrive after the activity starts finishing skip the dialog and
                // toast work.
                if(isFinishing()){
                    return;
                }
                mLoadDialog.dismiss();
                // On an empty response the dialog is dismissed and nothing else happens, so the
                // user gets no message.
                if(!VolleyManager.getInstance().isEmptyResponse(response)){
                    WeixinEntity entity = doParseJson(response);
                    if(entity == null){
                        ToastUtils.showShortToast("环境准备出错,请稍候再试");
                        return;
                    }
                    // The list position goes into application-wide static state, not into the
                    // request, so later code can read it from there; a second payment started
                    // before then overwrites it.
                    UIApplication.ORDER_POSITION = position;
					PayReq request = new PayReq();
					request.appId = entity.getAppid();
					request.partnerId = entity.getPartnerid();
					request.prepayId= entity.getPrepayid();
					request.nonceStr= entity.getNoncestr();
					request.timeStamp= String.valueOf(entity.getTimestamp());
					// The returned package gets a prefix, so a package of "abc" becomes
					// "Sign=abc"; the signature comes from the pba_sign field.
					request.packageValue = "Sign=" + entity.getPackage_();
					request.sign= entity.getPba_sign();
					api.sendReq(request);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if(isFinishing()){
                    return;
                }
                mLoadDialog.dismiss();
                ToastUtils.showShortToast("环境准备出错,请稍候再试");
            }
        },"MineOrderActivity_doPayByWeixin");
        // Records the request's tag with the base activity.
        this.addVolleyTag("MineOrderActivity_doPayByWeixin");
	}
    
    /**
     * Requests the recycle-bin count. A numeric response above zero shows the badge with the
     * response text, and zero or below hides it; for example "3" shows "3" and "0" hides it. A
     * non-numeric body throws inside the try and leaves the badge unchanged. No error listener is
     * passed, so a network failure also leaves it as it was.
     */
    private void doGetNum(){
        VolleyManager.getInstance().getSimple("http://app.shop.example/api/order/recycletotal/",
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        try {
                            if(!VolleyManager.getInstance().isEmptyResponse(response)){
                                int num = Integer.valueOf(response);
                                if (num <= 0) {
                                    bagBadgeView.hide();
                                }else {
                                    bagBadgeView.show();
                                    bagBadgeView.setText(response);
                                }
                            }
                        } catch (Exception e) {
                        }
                        
                    }
                }, null, "MineOrderActivity_doGetNum");
        addVolleyTag("MineOrderActivity_doGetNum");
    }

    /**
     * Both actions registered in initReceiver make the fragment on the current page reload;
     * ORDER_OPERATE_ACTION also writes a debug log line. No extras are read here.
     */
    class OrderRefreshReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction().equals(ORDER_REFRESH_ACTION)){
            	// With one fragment in frags, the current item is 0.
            	MineOrderFragment item = (MineOrderFragment)frags.get(mViewPager.getCurrentItem());
                item.refreshData();
            }else if(intent != null && intent.getAction().equals(ORDER_OPERATE_ACTION)){
                MineOrderFragment item = (MineOrderFragment)frags.get(mViewPager.getCurrentItem());
                item.refreshData();
                Logger.logDebug("lee", "----------ORDER_OPERATE_ACTION--------");
            }
        }
        
    }
    
    
    
}

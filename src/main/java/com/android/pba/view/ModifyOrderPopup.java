/*
 * Full-screen bottom popup for changing an existing order: it shows the order number, total and
 * receiver, lets the user pick one of two payment types, and opens the address list. Callers set
 * the order with setOrderInfo and the address text with setAddress before show, because show calls
 * bindData, which reads both. All clicks route through onClick, where payType and the highlighted
 * button change together. The pay button hands payType and the isModify flag to the
 * ModifyPayListener, then dismisses.
 */
package com.android.pba.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.AddressList;
import com.android.pba.entity.OrderInfo;
import com.android.pba.module.address.AddressListActivity;

public class ModifyOrderPopup implements OnClickListener{

	private static final String TAG = ModifyOrderPopup.class.getSimpleName();
	
	private AddressList addressList;
	
	private View contentView;
	
	private PopupWindow popupWindow;
	
	private TextView nameText,telText,addressText;//收件人信息
	
	private Context context;
	
	private RelativeLayout receiverLayout;//收货人信息
	
	private Button payButton;//支付
	
	private View anchorView;//相对view
	
	private LinearLayout weixinLayout, alipayLayout;
	
	private BackButton backButton;//返回
	
	private ImageButton weixinButton, alipayButton,selectedPayButton;//支付方式选择
	
	private TextView orderNumText,orderMoneyText;
	
	private Activity activity ;
	
	private OrderInfo orderInfo;
	
	private ModifyPayListener listener;
	
	private final int defaultPayType = 0;//默认支付类型
	
	/**
	 * Set to 0 by the weixin controls and 1 by the alipay controls; sent to the listener
	 * unchanged.
	 */
	private int payType = 0 ;//支付类型
	
	/**
	 * Only stored and forwarded with the pay callback; this class never branches on it.
	 */
	private boolean isModify ; //是否修改
	
	private String address ;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public ModifyOrderPopup(Context context,View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		// The context must be an Activity, otherwise this cast throws ClassCastException during
		// construction.
		activity = (Activity) context;
		contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_modify_order, null);
		addressList = new AddressList();
		initView();
	}

	public void setModify(boolean isModify){
		this.isModify = isModify;
		Logger.logWarn(TAG, "---是否修改 : "+isModify);
	}
	
	public void setOrderInfo(OrderInfo orderInfo) {
		this.orderInfo = orderInfo;
	}

	public void setListener(ModifyPayListener listener) {
		this.listener = listener;
	}

	private void initView() {
		weixinLayout = (LinearLayout) contentView.findViewById(R.id.weixin_layout);
		alipayLayout = (LinearLayout) contentView.findViewById(R.id.alipay_layout);
		weixinButton = (ImageButton) contentView.findViewById(R.id.weixin_btn);
		alipayButton = (ImageButton) contentView.findViewById(R.id.alipay_btn);
		payButton = (Button) contentView.findViewById(R.id.go_pay);
		backButton = (BackButton) contentView.findViewById(R.id.back_btn);
		((TextView) contentView.findViewById(R.id.header_name)).setText("修改订单");
		
		receiverLayout = (RelativeLayout) contentView.findViewById(R.id.receiver_person);
		orderNumText = (TextView) contentView.findViewById(R.id.order_num);
		orderMoneyText = (TextView) contentView.findViewById(R.id.order_money);
		nameText = (TextView) contentView.findViewById(R.id.name);
		telText = (TextView) contentView.findViewById(R.id.tel);
		addressText = (TextView) contentView.findViewById(R.id.address);
		
		//设置监听器
		receiverLayout.setOnClickListener(this);
		payButton.setOnClickListener(this);
		alipayButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// The modify_order view gets this listener but has no case in onClick, so its taps do
		// nothing here.
		contentView.findViewById(R.id.modify_order).setOnClickListener(this);

		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		// Focusable so the popup takes key events such as back; the empty BitmapDrawable
		// background lets outside touches and the back key dismiss it on older platform versions.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindow_modify_style);
		popupWindow.update();
		
		// Starts with the weixin button highlighted, matching payType's initial 0.
		selectPay(weixinButton);
	}
	
	/**
	 * Reads orderInfo, so setOrderInfo must come first. The money gets the 元 suffix, so 99.0
	 * becomes 99.0元.
	 */
	public void bindData(){
		orderNumText.setText(orderInfo.getOrder_sn());
		orderMoneyText.setText(orderInfo.getTotal_money()+"元");
		nameText.setText(orderInfo.getConsignee());
		telText.setText(orderInfo.getMobile());
		addressText.setText(getAddress());
	}
	
	public void show() {
		bindData();
		if (anchorView != null && popupWindow != null) {
			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM,0, 0); 
	    } 
	}

	/**
	 * Keeps exactly one payment button selected by clearing the previous one before marking the
	 * new one.
	 */
	private void selectPay(ImageButton imageButton) {
		if(this.selectedPayButton != null){
			this.selectedPayButton.setSelected(false);
		}
		imageButton.setSelected(true);
		this.selectedPayButton = imageButton;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			popupWindow.dismiss();
			break;
		case R.id.weixin_layout:
			// For a presale order whose numeric status is 25 or higher, the payment type is locked
			// and a toast says it is already paid. The same guard repeats for each payment
			// control.
			if(orderInfo.getIs_presell()==1 && !TextUtils.isEmpty(orderInfo.getOrder_status()) && Integer.parseInt(orderInfo.getOrder_status())>=25){
	    		ToastUtils.showShortToast("你已付款");
	    		return ;
	    	}
			payType = 0;
			selectPay(weixinButton);
			break;
		case R.id.alipay_btn:
			if(orderInfo.getIs_presell()==1 && !TextUtils.isEmpty(orderInfo.getOrder_status()) && Integer.parseInt(orderInfo.getOrder_status())>=25){
	    		ToastUtils.showShortToast("你已付款");
	    		return ;
	    	}
			payType = 1;
			selectPay(alipayButton);
			break;
		case R.id.weixin_btn:
			if(orderInfo.getIs_presell()==1 && !TextUtils.isEmpty(orderInfo.getOrder_status()) && Integer.parseInt(orderInfo.getOrder_status())>=25){
	    		ToastUtils.showShortToast("你已付款");
	    		return ;
	    	}
			payType = 0;
			selectPay(weixinButton);
			break;
		case R.id.receiver_person:
			// The address stays changeable until a presale order reaches status 40, a higher bar
			// than the 25 used for payment.
			if(orderInfo.getIs_presell()==1 && !TextUtils.isEmpty(orderInfo.getOrder_status()) && Integer.parseInt(orderInfo.getOrder_status())>=40){
	    		ToastUtils.showShortToast("已发货无法修改地址");
	    		return ;
	    	}
			//跳转
			Intent intent = new Intent(context,AddressListActivity.class);
			// Asks the address list to finish itself after a choice; this popup stays open
			// underneath.
			intent.putExtra(AddressListActivity.IS_NEED_FINISH, true);
			context.startActivity(intent);
			break;
		case R.id.alipay_layout:
			if(orderInfo.getIs_presell()==1 && !TextUtils.isEmpty(orderInfo.getOrder_status()) && Integer.parseInt(orderInfo.getOrder_status())>=25){
	    		ToastUtils.showShortToast("你已付款");
	    		return ;
	    	}
			payType = 1;
			selectPay(alipayButton);
			break;
		case R.id.go_pay:
			if(listener!=null){
				// The listener is optional; the popup dismisses whether or not one is set.
				listener.payByModify(payType,isModify);//1代表支付宝
			}
			popupWindow.dismiss();
			break;
		}
	}
	
	/***
	 * 修改订单 的支付类型
	 * @ClassName: ModifyPayListener 
	 */
	public interface ModifyPayListener {
		public void payByModify(int payType,boolean isModify);
	}
}

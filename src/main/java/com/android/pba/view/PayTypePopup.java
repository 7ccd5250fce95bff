/*
 * Full-screen bottom popup offering two payment types, where a tap reports a type to the
 * PayTypeListener and closes the window. The weixin row and button report 0, and the alipay row
 * and button report 1. The share_choice view closes the window without reporting.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.pba.R;

public class PayTypePopup implements OnClickListener {

	private View contentView;

	private PopupWindow popupWindow;

	private Context context;

	/**
	 * Only the weixin button is ever marked selected; choosing alipay does not move the highlight.
	 */
	private ImageButton weixinButton, alipayButton;

	private LinearLayout weixinLayout, alipayLayout;

	private View anchorView;

	private PayTypeListener listener;

	public void setListener(PayTypeListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds the window eagerly so show can be called right away; a null anchor makes show do
	 * nothing.
	 */
	public PayTypePopup(Context context, View anchorView) {
		this.context = context;
		this.anchorView = anchorView;
		contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_pay, null);
		initView();
	}

	private void initView() {
		weixinLayout = (LinearLayout) contentView.findViewById(R.id.weixin_layout);
		alipayLayout = (LinearLayout) contentView.findViewById(R.id.alipay_layout);
		weixinButton = (ImageButton) contentView.findViewById(R.id.weixin_btn);
		alipayButton = (ImageButton) contentView.findViewById(R.id.alipay_btn);
		alipayButton.setOnClickListener(this);
		weixinButton.setOnClickListener(this);
		alipayLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		contentView.findViewById(R.id.share_choice).setOnClickListener(this);

		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// The empty background drawable lets outside taps and the back key dismiss the popup on
		// older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindow_share);
		popupWindow.update();
		weixinButton.setSelected(true);
	}

	public void show() {
		if (anchorView != null && popupWindow != null) {
			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weixin_layout:
			if (listener != null) {
				// The listener is optional; without one, taps still close the popup.
				listener.payByType(0);
			}
			break;
		case R.id.alipay_btn:
			if (listener != null) {
				listener.payByType(1);
			}
			break;
		case R.id.weixin_btn:
			if (listener != null) {
				listener.payByType(0);
			}
			break;
		case R.id.alipay_layout:
			if (listener != null) {
				listener.payByType(1);
			}
			break;
		case R.id.share_choice:
			popupWindow.dismiss();
			break;
		}

		// Runs after every case, so each handled click closes the window after its callback; the
		// share_choice case reaches it too.
		popupWindow.dismiss();
	}

	/***
	 * 支付类型监听
	 * 
	 * @ClassName: PayTypeListener
	 */
	public interface PayTypeListener {
		public void payByType(int payType);
	}
}

/*
 * Shows a skin tip in the dialog_skin_exhint_layout layout with one confirm button. Its label, tip
 * and click listener come from setters called before the first show, since onCreate reads them
 * only once.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;

/**
 * 肌肤提示dialog
 */

public class SkinHintExDialog extends Dialog{
	private TextView mTipTextView;
	private String tip;
	/**
	 * Starts empty, so the button has no label unless setButText receives a non-empty string.
	 */
	private String butText = "";
	private View.OnClickListener cancleListener;
	private View.OnClickListener sureListener;
	
	public SkinHintExDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
	}
	
	public SkinHintExDialog(Context context, int defStyle) {
		super(context, defStyle);
	}
	
	public SkinHintExDialog(Context context) {
		super(context, R.style.dialog_transparent);
	}
	
	public void setCancleListener(View.OnClickListener cancleListener) {
		this.cancleListener = cancleListener;
	}
	
	public void setSureListener(View.OnClickListener sureListener) {
		this.sureListener = sureListener;
	}
	
	/**
	 * Null or empty input is ignored, keeping the earlier tip; with none ever set, the tip view is
	 * blank.
	 */
	public void setTip(String str) {
		if (!TextUtils.isEmpty(str)) {
			this.tip = str;
		}
	}
	
	public void setButText(String str) {
		if (!TextUtils.isEmpty(str)) {
			this.butText = str;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_skin_exhint_layout);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		mTipTextView = (TextView) findViewById(R.id.choice_tip_tv);
		Button sureBut = null;
		sureBut = (Button) findViewById(R.id.choice_sure);
		sureBut.setText(butText);
		// With no sure listener the button is inert, and only back or an outside touch closes the
		// dialog.
		if(sureListener != null){
			findViewById(R.id.choice_sure).setOnClickListener(sureListener);
		}
		mTipTextView.setText(tip);
	}
	
}

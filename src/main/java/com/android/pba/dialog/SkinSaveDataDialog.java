/*
 * Shows a save prompt with a tip and cancel and confirm buttons, all wired from values set before
 * the first show; onCreate reads them once, so later setter calls do not reach a dialog already
 * created.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;

/**
 * 肌肤数据保存dialog
 */

public class SkinSaveDataDialog extends Dialog{
	private TextView mTipTextView;
	private String tip;

	private View.OnClickListener cancleListener;
	private View.OnClickListener sureListener;
	
	public SkinSaveDataDialog(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
	}
	
	public SkinSaveDataDialog(Context context, int defStyle) {
		super(context, defStyle);
	}
	
	public SkinSaveDataDialog(Context context) {
		super(context, R.style.dialog_transparent);
	}
	
	public void setCancleListener(View.OnClickListener cancleListener) {
		this.cancleListener = cancleListener;
	}
	
	public void setSureListener(View.OnClickListener sureListener) {
		this.sureListener = sureListener;
	}
	
	/**
	 * Null or empty tips are ignored, keeping the earlier one; with none set, the tip view is
	 * blank.
	 */
	public void setTip(String str) {
		if (!TextUtils.isEmpty(str)) {
			this.tip = str;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_skin_save_layout);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(true);
		mTipTextView = (TextView) findViewById(R.id.choice_tip_tv);
		// Each button gets its listener only if one was set; a button without one does nothing on
		// tap, though the dialog can still be closed by the back key or an outside touch.
		if(cancleListener != null){
			findViewById(R.id.choice_cancle).setOnClickListener(cancleListener);
		}
		if(sureListener != null){
			findViewById(R.id.choice_sure).setOnClickListener(sureListener);
		}
		mTipTextView.setText(tip);
	}
	
}

/*
 * Loading indicator dialog showing a tip text, which defaults to a "loading data" message.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.android.pba.R;

public class LoadDialog extends Dialog {

	private String tip = "数据加载中...";
	private TextView mTipTextView;

	public LoadDialog(Context context) {
		super(context, R.style.loading_dialog_themes);
	}

	public LoadDialog(Context context, int theme) {
		super(context, theme);
	}

	public LoadDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	/**
	 * Takes effect only if called before the first show, since onCreate copies tip into the view
	 * once.
	 */
	public void setTip(String str) {
		this.tip = str;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Back press can dismiss it, but touches outside cannot.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.dialog_loading);

		// Alpha 200 of 255 makes the background partly see-through.
		findViewById(R.id.dialog_main).getBackground().setAlpha(200);
		mTipTextView = (TextView) findViewById(R.id.loading_tip);
		mTipTextView.setText(tip);

	}
}

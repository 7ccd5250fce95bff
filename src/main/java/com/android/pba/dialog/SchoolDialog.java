/*
 * Two-button dialog whose title, tip text and button listeners are stored by setters and only
 * applied to the views in onCreate, so they must be set before the dialog is first shown; later
 * calls to the setters do not update the displayed views.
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

public class SchoolDialog extends Dialog {
	private View.OnClickListener sureListener;
	private View.OnClickListener cancleListener;
	private String tip;
	private String title;

	private TextView mTitleTextView;
	private TextView mTipTextView;

	public SchoolDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public SchoolDialog(Context context, int theme) {
		super(context, theme);
	}

	public SchoolDialog(Context context) {
		super(context, R.style.dialog_all);
	}

	public void setCancleListener(View.OnClickListener cancleListener) {
		this.cancleListener = cancleListener;
	}

	public void setSureListener(View.OnClickListener listener) {
		this.sureListener = listener;
	}

	/**
	 * Empty or null text is ignored and the previous value is kept; if no tip is ever set,
	 * onCreate shows an empty tip.
	 */
	public void setTip(String tip) {
		if (!TextUtils.isEmpty(tip)) {
			this.tip = tip;
		}
	}

	/**
	 * Takes a String, so calls with a String pick this overload over Dialog.setTitle(CharSequence)
	 * and only store the text for the layout's title view.
	 */
	public void setTitle(String text) {
		if (!TextUtils.isEmpty(text)) {
			this.title = text;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_school_layout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		mTipTextView = (TextView) findViewById(R.id.choice_tip_tv);
		mTitleTextView = (TextView) findViewById(R.id.choice_title_tv);
		if (cancleListener != null)
			findViewById(R.id.choice_cancle).setOnClickListener(cancleListener);
		if (sureListener != null)
			findViewById(R.id.choice_sure).setOnClickListener(sureListener);
		mTipTextView.setText(tip);
		if (!TextUtils.isEmpty(title)) {
			mTitleTextView.setText(title);
		}
	}


}

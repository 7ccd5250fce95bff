/*
 * Confirmation dialog with a tip line and two buttons. The listeners and tip are read only once,
 * in onCreate, so they must be set before the dialog is first shown.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;

public class ChoiceDialog extends Dialog {
	private View.OnClickListener cancleListener;
	private View.OnClickListener sureListener;
	private TextView mTipTextView;
	private String tip;

	public ChoiceDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public ChoiceDialog(Context context, int theme) {
		super(context, theme);
	}

	public ChoiceDialog(Context context) {
		super(context, R.style.dialog_transparent);
	}

	/**
	 * onCreate attaches this to the cancel view only if it is non-null; without it, that view gets
	 * no click handler.
	 */
	public void setCancleListener(View.OnClickListener cancleListener) {
		this.cancleListener = cancleListener;
	}

	public void setSureListener(View.OnClickListener sureListener) {
		this.sureListener = sureListener;
	}

	public void setTip(String tip) {
		// An empty or null tip is ignored, so any earlier tip stays.
		if (!TextUtils.isEmpty(tip)) {
			this.tip = tip;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_choice_layout);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		mTipTextView = (TextView) findViewById(R.id.choice_tip_tv);

		if (cancleListener != null) {
			findViewById(R.id.choice_cancle).setOnClickListener(cancleListener);
		}
		if (sureListener != null) {
			findViewById(R.id.choice_sure).setOnClickListener(sureListener);
		}

		mTipTextView.setText(tip);
	}
}

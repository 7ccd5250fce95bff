package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;

/**
 * 摇一摇询问Dialog
 * 
 */
public class ShakeDialogAsk extends Dialog {

	private Context mContext;
	private ShakeDialogAsk dialog;

	private TextView infoTextView;
	private TextView closeTextView;

	private String infoString;

	private DialogInterface.OnCancelListener cancelListener;

	public ShakeDialogAsk(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		// The cancelable argument has no effect, because init() always makes the dialog
		// non-cancelable.
		super(context, R.style.dialog_all);
		super.setOnCancelListener(cancelListener);
		this.mContext = context;
		this.cancelListener = cancelListener;
		init();
	}

	public ShakeDialogAsk(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		init();
	}

	public ShakeDialogAsk(Context context) {
		super(context, R.style.dialog_all);
		this.mContext = context;
		init();
	}

	private void init() {
		// Back presses and outside touches cannot close this dialog, so the close text is the only
		// way out.
		setCancelable(false);
		dialog = this;
		setContentView(LayoutInflater.from(mContext).inflate(
				R.layout.dialog_shake_ask, null));
		infoTextView = (TextView) findViewById(R.id.txt_info);
		closeTextView = (TextView) findViewById(R.id.txt_close);
		infoTextView.setText(infoString);
		closeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the three-argument constructor stores a listener. With the other
				// constructors the close text just dismisses the dialog. With a listener, the
				// dialog is not dismissed here, so the listener must do that.
				if (cancelListener != null) {
					cancelListener.onCancel(dialog);
				} else {
					dialog.dismiss();
				}
			}
		});
	}

	//设置内容
	public void setInfo(String info) {
		// Writes straight to the view, so it can be called before or after show().
		infoTextView.setText(info);
	}
}

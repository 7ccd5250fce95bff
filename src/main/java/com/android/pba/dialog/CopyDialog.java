/*
 * Dialog with one button that copies the string given to the constructor to the system clipboard
 * and then closes.
 */
package com.android.pba.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.pba.R;

/**
 * This suppresses lint's API-level check for android.content.ClipboardManager.
 */
@SuppressLint("NewApi")
public class CopyDialog extends Dialog {
	private String mCopyString;
	private Context context;
	private View.OnClickListener sureListener;

	public CopyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) { 
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	public CopyDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * Only this constructor sets the text to copy; the other two leave mCopyString unset.
	 */
	public CopyDialog(Context context, String str) {
		super(context, R.style.dialog_all);
		this.context = context;
		this.mCopyString = str;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_copy);
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		sureListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				copyText(context, mCopyString);
				CopyDialog.this.dismiss();
			}

		};

		Button mCopyButton = (Button) findViewById(R.id.copy_btn);
		mCopyButton.setOnClickListener(sureListener);

	}

	/**
	 * Uses the text-based setText of android.content.ClipboardManager, which replaces whatever the
	 * clipboard held before.
	 */
	public void copyText(Context context, String str) {
		ClipboardManager clipboard = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(str);
	}
}

/*
 * Tip dialog with a content text, a line view and two buttons from its layout; it attaches no
 * click handlers itself, so callers reach the views through the getters to set text and listeners.
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.R;

/**
 * 带内容的Dialog
 * 
 */
public class TipBriefDialog extends Dialog {

	private View mLineView;
	private TextView mSureButton;
	private TextView mCancleButton;
	private TextView mContentTextView;
	private View.OnClickListener mSureListener;
	private int type = 0;
	private String tip;


	public TipBriefDialog(Context context) {
		super(context, R.style.loading_dialog_themes);
		initView();
	}

	public TipBriefDialog(Context context, int theme) {
		super(context, theme);
		initView();
	}

	private void initView() {

		setContentView(R.layout.dialog_tip);
		// Both the back key and a tap outside close it, so a caller cannot rely on either button
		// being pressed.
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		mLineView = findViewById(R.id.center);

		mContentTextView = (TextView) findViewById(R.id.update_content);
		mSureButton = (TextView) findViewById(R.id.update_sure);
		mCancleButton = (TextView) findViewById(R.id.update_cancle);

	}

	public TextView getmSureButton() {
		return mSureButton;
	}

	/**
	 * Setters only replace the stored reference; the view shown in the layout stays the one found
	 * in initView, and later getters return the new object instead.
	 */
	public void setmSureButton(Button mSureButton) {
		this.mSureButton = mSureButton;
	}

	public TextView getmCancleButton() {
		return mCancleButton;
	}

	public void setmCancleButton(Button mCancleButton) {
		this.mCancleButton = mCancleButton;
	}

	public View getmLineView() {
		return mLineView;
	}

	public void setmLineView(View mLineView) {
		this.mLineView = mLineView;
	}

	public TextView getmContentTextView() {
		return mContentTextView;
	}

	public void setmContentTextView(TextView mContentTextView) {
		this.mContentTextView = mContentTextView;
	}
}

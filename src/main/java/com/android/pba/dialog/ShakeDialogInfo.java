/*
 * Builds a shake-result dialog at construction: it inflates the layout, keeps references to its
 * title, info text, two icons and three action texts, and routes taps on those three texts through
 * one onClick into matching DialogInterface listeners. Callers fill content through the view
 * getters, toggle views by id and attach the listeners afterwards; since the listeners are read at
 * click time, they can be set before or after show().
 */
package com.android.pba.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;

/**包含3button
 * 摇一摇信息Dialog
 * 
 */
public class ShakeDialogInfo extends Dialog implements View.OnClickListener {

	private Context mContext;

	private TextView titleTextView;
	private TextView infoTextView;

	private ImageView iconFace;
	private ImageView iconInfo;

	private TextView again1TextView;
	private TextView again2TextView;
	private TextView go2TextView;

	public ShakeDialogInfo(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.mContext = context;
		initView();
	}

	public ShakeDialogInfo(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		initView();
	}

	public ShakeDialogInfo(Context context) {
		super(context, R.style.dialog_all);
		this.mContext = context;
		initView();
	}

	private void initView() {
		// Applied after every constructor, so the back key does not cancel this dialog even when
		// the three-argument constructor is given cancelable true.
		setCancelable(false);
		setContentView(LayoutInflater.from(mContext).inflate(
				R.layout.dialog_shake_info, null));
		titleTextView = (TextView) findViewById(R.id.txt_shakeinfo_title);
		infoTextView = (TextView) findViewById(R.id.txt_shakeinfo_info);
		iconFace = (ImageView) findViewById(R.id.imageView_shakeinfo_face);
		iconInfo = (ImageView) findViewById(R.id.imageView_shakeinfo_info);
		again1TextView = (TextView) findViewById(R.id.txt_shakeinfo_1again);
		again2TextView = (TextView) findViewById(R.id.txt_shakeinfo_2again);
		go2TextView = (TextView) findViewById(R.id.txt_shakeinfo_2go);

		again1TextView.setOnClickListener(this);
		again2TextView.setOnClickListener(this);
		go2TextView.setOnClickListener(this);
	}

	// 隐藏对应的View
	public void hintSpecialView(int viewId) {
		// viewId must be a view in this dialog's layout; findViewById returns null for any other
		// id and this call would then throw.
		findViewById(viewId).setVisibility(View.GONE);
	}

	// 重新显示被隐藏View
	public void showSpecialView(int viewId) {
		findViewById(viewId).setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		// Each listener receives this dialog and the tapped view's id; with no listener set a tap
		// does nothing, and the dialog is never dismissed here, so a listener must call dismiss
		// itself if needed.
		switch (v.getId()) {
		case R.id.txt_shakeinfo_1again:
			if (again1Listener != null) {
				again1Listener.onClick(this, v.getId());
			}
			break;
		case R.id.txt_shakeinfo_2again:
			if (again2Listener != null) {
				again2Listener.onClick(this, v.getId());
			}
			break;
		case R.id.txt_shakeinfo_2go:
			if (go2Listener != null) {
				go2Listener.onClick(this, v.getId());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Fired by onClick for the first again text, the second again text and the go text
	 * respectively; a null listener means the tap is ignored.
	 */
	private DialogInterface.OnClickListener again1Listener;
	private DialogInterface.OnClickListener again2Listener;
	private DialogInterface.OnClickListener go2Listener;

	public DialogInterface.OnClickListener getAgain1Listener() {
		return again1Listener;
	}

	public void setAgain1Listener(DialogInterface.OnClickListener again1Listener) {
		this.again1Listener = again1Listener;
	}

	public DialogInterface.OnClickListener getAgain2Listener() {
		return again2Listener;
	}

	public void setAgain2Listener(DialogInterface.OnClickListener again2Listener) {
		this.again2Listener = again2Listener;
	}

	public DialogInterface.OnClickListener getGo2Listener() {
		return go2Listener;
	}

	public void setGo2Listener(DialogInterface.OnClickListener go2Listener) {
		this.go2Listener = go2Listener;
	}

	/**
	 * Getters return the live views, so text or images set through them show immediately,
	 * including while the dialog is showing.
	 */
	public TextView getTitleTextView() {
		return titleTextView;
	}

	public TextView getInfoTextView() {
		return infoTextView;
	}

	public ImageView getIconFace() {
		return iconFace;
	}

	public ImageView getIconInfo() {
		return iconInfo;
	}

	public TextView getAgain1TextView() {
		return again1TextView;
	}

	public TextView getAgain2TextView() {
		return again2TextView;
	}

	public TextView getGo2TextView() {
		return go2TextView;
	}

	@Override
	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		super.setOnCancelListener(listener);
	}
}

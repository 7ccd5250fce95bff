/*
 * Full-screen bottom action sheet for picking an image source: gallery, camera, an open action, or
 * cancel. In the default mode, the gallery and camera buttons start SdImageActivity or
 * CameraActivity, passing source as the extra key with extraValue plus a choice code. In mode 1,
 * those two buttons report 0 or 1 to the ShareChoiceListener instead. The open button reports 2 in
 * either mode, and cancel dismisses and broadcasts a clear-photo action.
 */
package com.android.pba.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.android.pba.R;
import com.android.pba.activity.CameraActivity;
import com.android.pba.activity.SdImageActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.FileUtil;
import com.android.pba.util.ToastUtils;

public class SharePopup2 implements OnClickListener {

	private PopupWindow popupWindow;
	private DismissCallback dismissListener;
	private View anchorView;
	private Button photoButton, openButton, cameraButton, cancelButton;
	ShareChoiceListener listener;
	private String source;
	private String extraValue;
	/**
	 * onClick treats only 1 specially; any other value keeps the launch behaviour.
	 */
	private int mode = 0;// 弹窗模式 0:系统默认，1：仅显示删除
	private Activity activity;
	private View centerLine, centerLineBottom;

	
	public interface ShareChoiceListener {
		public void onChoice(int choice);
	}


	public interface DismissCallback {
		void onDismissed();
	}

	public void setDismissListener(DismissCallback listener) {
		this.dismissListener = listener;
	}

	public void setListener(ShareChoiceListener listener) {
		this.listener = listener;
	}

	public SharePopup2(Activity activity, String source, String extraValues, View anchorView) {
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popupwindow_share, null);
		centerLine = contentView.findViewById(R.id.center_line);
		centerLineBottom = contentView.findViewById(R.id.center_line_);
		openButton = (Button) contentView.findViewById(R.id.open_btn);
		photoButton = (Button) contentView.findViewById(R.id.photo_btn);
		photoButton.setOnClickListener(this);
		cameraButton = (Button) contentView.findViewById(R.id.camera_btn);
		cameraButton.setOnClickListener(this);
		cancelButton = (Button) contentView.findViewById(R.id.cancle_btn);
		cancelButton.setOnClickListener(this);
		openButton.setOnClickListener(this);
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.PopupWindow_share);
		popupWindow.update();
		contentView.findViewById(R.id.share_choice).setOnClickListener(this);
		restoreWindowAlpha();
		this.source = source;
		this.extraValue = extraValues;
		this.anchorView = anchorView;
		this.activity = activity;
		// Forwards dismissal to the optional DismissCallback set through setDismissListener.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				if (dismissListener != null) {
					dismissListener.onDismissed();
				}
			}
		});

	}

	public void show() {
		showAtAnchor();
	}

	/**
	 * 背景透明度恢复
	 */
	public void restoreWindowAlpha() {
		// Resets the activity window to full opacity on dismiss. A PopupWindow holds a single
		// dismiss listener, so this and the DismissCallback forwarder replace each other, and
		// whichever is set last runs.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				LayoutParams wl = activity.getWindow().getAttributes();
				wl.alpha = 1f;
				activity.getWindow().setAttributes(wl);
			}
		});
	}

	public void setMode(int mode) {
		this.mode = mode;
		// Turns the sheet into a delete-style menu: the gallery button is relabelled, and the
		// camera button and one divider line are hidden.
		photoButton.setText("删除");
		cameraButton.setVisibility(View.GONE);
		centerLine.setVisibility(View.GONE);
	}

	public void showAtAnchor() {
		if (popupWindow != null) {
			popupWindow.showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);
		}
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_choice:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.photo_btn:
			// In mode 1, report 0 and close without touching storage.
			if(mode==1){
				if(listener!=null){
					listener.onChoice(0);
				}
				popupWindow.dismiss();
				break;
			}
			// Without mounted external storage the gallery cannot be read, so the user gets a
			// toast and the sheet closes.
			if(!FileUtil.isSdCardMounted()){
				ToastUtils.showShortToast("读取不到SD卡");
				popupWindow.dismiss();
				break;
			}
			Intent i = new Intent(activity, SdImageActivity.class);
			// source doubles as the extra's key, so the receiver looks up extraValue under
			// whatever key the caller chose; choice 1 marks the gallery.
			i.putExtra(source, extraValue);
			i.putExtra("choice", 1);
			activity.startActivity(i);
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;
		case R.id.camera_btn:
			if(mode==1){
				if(listener!=null){
					listener.onChoice(1);
				}
				popupWindow.dismiss();	
				break;
			}
			// The upload flow caps the shared temp list at 30: with 29 entries the camera opens,
			// and with 30 a toast is shown instead.
			if(source.equals("fromUpload") && UIApplication.temp.size()>=30){//限制最多30张
				ToastUtils.showShortToast("最多支持三十张图片");
				popupWindow.dismiss();
				break;
			}
			Intent intent = new Intent(activity, CameraActivity.class);
			intent.putExtra(source, extraValue);
			// choice 2 marks the camera, against 1 for the gallery.
			intent.putExtra("choice", 2);
			activity.startActivity(intent);

			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
			break;

		case R.id.open_btn:
			if(listener!=null){
				listener.onChoice(2);
			}
			popupWindow.dismiss();
			break;

		case R.id.cancle_btn:
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}

			/**
			 * 取消之后发送广播把temp照片清空
			 */
			Intent intent2 = new Intent();
			// Tells any registered receiver to clear the temporary photos after cancelling.
			intent2.setAction("com.jalsaria.clearPhoto");
			activity.sendBroadcast(intent2);
			break;
		}
	}

}

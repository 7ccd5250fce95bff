/*
 * Shows one image in a full-screen, focusable popup centred in the anchor view's window. The
 * activity window is dimmed to 0.3 opacity while the popup is open. Tapping the layout closes the
 * popup, and the dismiss listener brings opacity back to 1 for every way the popup closes. The
 * delete button stays hidden until setDeleteListener is called. The popup is built once here and
 * can be shown again and again with different URLs.
 */
package com.android.pba.logic;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.image.ImageLoader;

/**
 * 主要用于图片预览popupwindow，展示图片
 */
public class ImagePreviewPopup {

	/** 展现popup的父activity*/
	private Activity activity;
	
	/** 作为该popup的定位点*/
	private View anchorView;
	
	/** 整个图片放大展示界面*/
	private PopupWindow popupWindow;
	
	/** 图片预览区域*/
	private ImageView imageView;
	
	/** 图片删除按钮*/
	private ImageView deleteButton;
	
	/**
	 * 主要用于图片预览popupwindow，展示图片
	 * @param activity
	 * @param anchorView
	 */

	public ImagePreviewPopup(Activity activity,View anchorView) {
		this.activity = activity;
		this.anchorView = anchorView;
		
		View contentView = LayoutInflater.from(activity).inflate(R.layout.popup_imgprevie, null);
		FrameLayout layout = (FrameLayout) contentView.findViewById(R.id.popupImagePreview_ll_layout);
		imageView = (ImageView) contentView.findViewById(R.id.popupImagePreview_img_pic);
		deleteButton = (ImageView) contentView.findViewById(R.id.popupImagePreview_img_del);
		deleteButton.setVisibility(View.GONE);
		popupWindow = new PopupWindow(contentView);
		popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
		
		//设置popup窗体动画
		popupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		//window透明度恢复正常
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Runs after any dismissal (a tap on the layout, a touch outside, or dismiss()),
				// so the dimming applied in show is always undone.
				WindowManager.LayoutParams params = ImagePreviewPopup.this.activity.getWindow().getAttributes();
				params.alpha = 1f;
				ImagePreviewPopup.this.activity.getWindow().setAttributes(params);
			}
		});
		
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
	}
	
	public void setDeleteListener(View.OnClickListener listener){
		// Once this is called the delete button stays visible for this popup, because nothing here
		// hides it again.
		deleteButton.setVisibility(View.VISIBLE);
		deleteButton.setOnClickListener(listener);
	}

	public void show(String imgUrl) {
		//设置 window 透明度为0.3
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		// Dimming is applied before the popup appears and is undone only by the dismiss listener
		// set in the constructor.
		params.alpha = 0.3f;
		activity.getWindow().setAttributes(params);
		
		ImageLoader.getInstance().displayImageWithSize(activity, imgUrl, imageView, R.color.transparent, R.color.transparent);
		// Centred with zero offsets. anchorView only supplies the window to show in, not the
		// position.
		popupWindow.showAtLocation(anchorView, Gravity.CENTER, 0, 0);
	}
	
	public void dismiss() {
		if (null != popupWindow) {
			popupWindow.dismiss();
		}
	}
	
}

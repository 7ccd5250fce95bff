/*
 * Builds a full-screen PopupWindow whose root is a dimmed vertical layout with three buttons
 * stacked at its bottom. The two action buttons get no handlers here; callers reach them through
 * the getters. Taps on the root and on cancel both go to dismiss, which checks isShowing, so a
 * repeated call does nothing. show anchors the popup to the parent view's window.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Action sheet at the bottom of the parent view's window: two action buttons (first and second,
 * labelled "相册" and "拍照" until the caller sets its own texts and handlers) and a cancel button.
 * A tap on the dimmed area or cancel closes it.
 */
public class SharePopup {

	/**
	 * The parent is used only as the anchor for showAtLocation, so it must be attached to a window
	 * when show is called.
	 */
	private final View parent;
	private final PopupWindow popupWindow;
	private final Button photoButton;
	private final Button cameraButton;

	public SharePopup(Context context, View parent) {
		this.parent = parent;
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.BOTTOM);
		// The translucent black fills the whole screen area of the popup, because the window is
		// MATCH_PARENT both ways.
		root.setBackgroundColor(Color.argb(0x66, 0, 0, 0));
		// The root receives only taps the buttons do not handle, so this fires for taps on the
		// dimmed area.
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		photoButton = addButton(context, root, "相册");
		cameraButton = addButton(context, root, "拍照");
		Button cancelButton = addButton(context, root, "取消");
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// The last argument makes the popup focusable, so it can take key events such as back.
		popupWindow = new PopupWindow(root, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// A transparent background drawable is set, so the root's dim is not covered.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
	}

	private static Button addButton(Context context, LinearLayout root, String text) {
		Button button = new Button(context);
		button.setText(text);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		// Each button row is 48 dp high, converted with the current display metrics.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				context.getResources().getDisplayMetrics());
		root.addView(button, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));
		return button;
	}

	public Button getPhotoButton() {
		return photoButton;
	}

	public Button getCameraButton() {
		return cameraButton;
	}

	public void show() {
		popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss() {
		// The check makes dismiss a no-op when the popup is not on screen.
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}

/*
 * Shows a translucent black layer over the whole window, and a tap on it closes the layer.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * First-run guide: a dimming layer shown full screen over the main screen; a tap anywhere
 * closes it.
 */
public class GuidePopup {

	private PopupWindow popupWindow;

	public GuidePopup(Context context) {
		View contentView = new FrameLayout(context);
		// Alpha 0x99 out of 0xff is about 60% opaque black.
		contentView.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
		// Focusable and full screen, so it takes every touch while shown.
		popupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		contentView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	public void show(View anchor) {
		// The anchor only supplies the window; the layer is placed at the top with no offset.
		popupWindow.showAtLocation(anchor, Gravity.TOP, 0, 0);
	}
}

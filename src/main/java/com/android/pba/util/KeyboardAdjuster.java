/*
 * Resizes an activity's root content view to follow the visible window area. attach creates an
 * instance that stays reachable only through the global layout listener it registers on the first
 * child of android.R.id.content; on every layout pass adjustContentHeight compares the visible
 * height with the previous one and sets a new height only when it changed.
 */
package com.android.pba.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.android.pba.activity.UIApplication;

/**
 * 适配键盘的类
 * 
 */
public class KeyboardAdjuster {

	private int statusBarHeight; // 状态栏高度

	private int lastVisibleHeight; // 上次可视区
	private View contentView;
	private FrameLayout.LayoutParams contentLayoutParams;

	public static void attach(Activity activity) {
		new KeyboardAdjuster(activity);
	}

	private KeyboardAdjuster(Activity activity) {

		if (statusBarHeight == 0) {
			int statusBarHeightId = activity.getResources().getIdentifier(
					"status_bar_height", "dimen", "android");
			statusBarHeight = activity.getResources().getDimensionPixelSize(
					statusBarHeightId);
		}

		// If the content frame has no child, no listener is registered and attach has no effect;
		// the child's layout params must be FrameLayout.LayoutParams or the cast below throws.
		contentView = ((FrameLayout) activity.findViewById(android.R.id.content))
				.getChildAt(0);

		if (contentView != null) {
			contentView.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							adjustContentHeight();
						}
					});

			contentLayoutParams = (FrameLayout.LayoutParams) contentView
					.getLayoutParams();
		}
	}

	private void adjustContentHeight() {

		int nowVisibleHeight = getVisibleHeight();

		// lastVisibleHeight starts at 0, so the first layout pass always sets an explicit height.
		if (nowVisibleHeight != lastVisibleHeight) {
			
			// When the visible frame is shorter than the screen, the status bar height is added
			// back because the frame's top sits below the status bar: with a 75 px bar and a frame
			// from 75 to 1100, the height becomes 1025 + 75 = 1100.
			contentLayoutParams.height = nowVisibleHeight < UIApplication.ScreenHeight ? statusBarHeight
					+ nowVisibleHeight
					: nowVisibleHeight;
			// Only a changed height is laid out again; each layout calls this listener once more.
			contentView.requestLayout();
		}

		lastVisibleHeight = nowVisibleHeight;
	}

	private int getVisibleHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}

}

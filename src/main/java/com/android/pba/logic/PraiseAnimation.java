/*
 * Shows a pink "+1" in a transparent, untouchable popup just above a target view, then lifts it by
 * 40 dp while fading it out over 800 ms. One popup and one text view are built once and reused.
 * Each startAnimation dismisses a popup still showing and drops the pending dismiss, so quick
 * repeated praises restart the effect rather than stacking popups.
 */
package com.android.pba.logic;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The "+1" that rises from a praise button and fades out when a post is praised.
 */
public class PraiseAnimation {

	private static final int DURATION = 800;

	private final Context context;
	private final PopupWindow popupWindow;
	private final TextView plusText;
	private View targetView;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public PraiseAnimation(Context context) {
		this.context = context;
		plusText = new TextView(context);
		plusText.setText("+1");
		plusText.setTextColor(Color.rgb(0xff, 0x40, 0x6e));
		plusText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		plusText.setGravity(Gravity.CENTER);
		// The transparent background keeps the popup from drawing anything behind the text, and
		// setTouchable(false) lets taps reach the views underneath.
		popupWindow = new PopupWindow(plusText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setTouchable(false);
	}

	/**
	 * The view the "+1" rises from.
	 */
	public void setTargetView(View targetView) {
		this.targetView = targetView;
	}

	public void startAnimation() {
		// Without a window token the target is not attached, and a popup anchored to it cannot be
		// shown, so nothing happens.
		if (targetView == null || targetView.getWindowToken() == null) {
			return;
		}
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		int rise = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				context.getResources().getDisplayMetrics());
		// The negative y offset moves the popup from below the target to above it by the target's
		// height plus half the rise. Example at density 2: rise is 80 px, so a 100 px tall button
		// gives an offset of -140.
		popupWindow.showAsDropDown(targetView, 0, -targetView.getHeight() - rise / 2);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new TranslateAnimation(0, 0, 0, -rise));
		set.addAnimation(new AlphaAnimation(1.0f, 0.0f));
		set.setDuration(DURATION);
		// fillAfter keeps the text faded out until the popup is dismissed, so it does not flash
		// back at full opacity.
		set.setFillAfter(true);
		plusText.startAnimation(set);

		// Removing earlier callbacks stops an older dismiss from closing this new popup early.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		}, DURATION);
	}
}

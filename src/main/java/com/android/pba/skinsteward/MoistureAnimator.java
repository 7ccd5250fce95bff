/*
 * Animates a bar for a moisture reading. groundView is shown as the track, and animView is scaled
 * horizontally from its left edge, from zero to the reading's fraction of its own width, over one
 * second.
 */
package com.android.pba.skinsteward;

import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

/**
 * 水分进度条动画：animView 从左端伸展到 groundView 宽度的 水分% 处
 */
public class MoistureAnimator {

	private static final long DURATION = 1000;

	private ImageView groundView;
	private ImageView animView;

	public MoistureAnimator(ImageView groundView, ImageView animView) {
		this.groundView = groundView;
		this.animView = animView;
	}

	/**
	 * @param moisture 水分值 0-100
	 */
	public void animate(double moisture) {
		if (animView == null) {
			return;
		}
		// The reading is clamped to 0–100 first; for example, 135 gives 1.0 and 42.5 gives 0.425.
		float ratio = (float) (Math.max(0, Math.min(100, moisture)) / 100);
		if (groundView != null) {
			groundView.setVisibility(View.VISIBLE);
		}
		animView.setVisibility(View.VISIBLE);
		// Pivot at the left edge, so the bar grows rightward instead of outward from its centre.
		animView.setPivotX(0);
		ObjectAnimator animator = ObjectAnimator.ofFloat(animView, "scaleX", 0f, ratio);
		animator.setDuration(DURATION);
		animator.start();
	}
}

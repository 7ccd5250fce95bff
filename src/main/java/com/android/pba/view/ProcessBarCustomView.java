/*
 * Draws a horizontal progress bar from three children stacked in a FrameLayout: a full-size track,
 * a fill whose width is set by hand in onLayout, and a centred text label. setProgress stores
 * clamped values, updates the label and requests a layout. onLayout then sizes the fill from the
 * stored ratio, so the fill's layout params width is only a starting value.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Task progress bar: a background track (getBgView), a fill over it as wide as progress / total
 * (getProcessView), and "progress/total" written on top. The caller gives both their backgrounds.
 */
public class ProcessBarCustomView extends FrameLayout {

	private final View bgView;
	private final View processView;
	private final TextView progressText;
	/**
	 * After setProgress, progress and total are never negative. Both start at 0, which draws an
	 * empty fill.
	 */
	private int progress;
	private int total;

	public ProcessBarCustomView(Context context) {
		this(context, null);
	}

	public ProcessBarCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics()));
		bgView = new View(context);
		bgView.setBackgroundColor(Color.rgb(0xe5, 0xe5, 0xe5));
		addView(bgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		processView = new View(context);
		processView.setBackgroundColor(Color.rgb(0xff, 0x40, 0x6e));
		// The width of 0 is only a starting value, because onLayout lays this child out again
		// after the frame's own pass.
		addView(processView, new LayoutParams(0, LayoutParams.MATCH_PARENT));
		progressText = new TextView(context);
		progressText.setGravity(Gravity.CENTER);
		progressText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		progressText.setTextColor(Color.DKGRAY);
		addView(progressText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public View getBgView() {
		return bgView;
	}

	public View getProcessView() {
		return processView;
	}

	public void setProgress(int progress, int total) {
		// Negative inputs are clamped to 0. Progress above total is kept as given in the label
		// (e.g. "12/10") and is only capped when the fill is sized.
		this.progress = Math.max(0, progress);
		this.total = Math.max(0, total);
		progressText.setText(this.progress + "/" + this.total);
		// The frame requests a layout rather than calling invalidate, because the fill width is
		// computed only in onLayout.
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The ratio is capped at 1, and a total of 0 gives width 0 without dividing. Example: 300
		// px wide with progress 3 of 4 gives (int)(300 * 0.75) = 225 px; progress 5 of 4 gives the
		// full 300.
		int width = total > 0 ? (int) ((right - left) * Math.min(1f, (float) progress / total)) : 0;
		// This runs after super.onLayout, so this frame replaces the one the FrameLayout computed
		// from the 0-width params.
		processView.layout(0, 0, width, bottom - top);
	}
}

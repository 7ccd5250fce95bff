/*
 * Draws a round check box whose look follows fraction, while checked holds the logical state.
 * setChecked(checked, animate) is the only path that changes state. It cancels any running
 * animator, updates checked at once, then either animates fraction from its current value or sets
 * it directly. It notifies the listener only if the state changed. onDraw scales the filled circle
 * and fades the tick by fraction, so a reversed toggle starts from wherever the last fade stopped.
 */
package com.android.pba.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Checkable;

/**
 * Round check box: an outlined circle when unchecked, a filled circle with a white tick when
 * checked. A tap toggles it unless a caller sets its own click listener; setChecked(checked,
 * true) fades between the two states.
 */
public class SmoothCheckBox extends View implements Checkable {

	private static final int CHECKED_COLOR = Color.rgb(0xff, 0x40, 0x6e);
	private static final int UNCHECKED_COLOR = Color.rgb(0xcc, 0xcc, 0xcc);
	/**
	 * This is the length of the fade in milliseconds.
	 */
	private static final int ANIM_DURATION = 200;

	private boolean checked;
	/** 0 unchecked .. 1 checked, animated between the two */
	private float fraction;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path tick = new Path();
	/**
	 * The animator is kept so that the next setChecked can cancel an unfinished fade.
	 */
	private ValueAnimator animator;
	private OnCheckedChangeListener listener;

	public SmoothCheckBox(Context context) {
		this(context, null);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// A caller that sets its own click listener replaces this one, and taps then no longer
		// toggle.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		// Taps go through toggle, so they always animate.
		setChecked(!checked, true);
	}

	@Override
	public void setChecked(boolean checked) {
		// The Checkable setter jumps straight to the end state without a fade.
		setChecked(checked, false);
	}

	public void setChecked(boolean checked, boolean animate) {
		if (animator != null) {
			// Cancelling leaves fraction at its last animated value, and a new fade starts there.
			// If a check fade is cancelled at 0.4, unchecking animates from 0.4 to 0 over the full
			// 200 ms.
			animator.cancel();
		}
		// checked is assigned before any fade starts, so isChecked and the listener see the new
		// state at once.
		boolean changed = this.checked != checked;
		this.checked = checked;
		if (animate && changed) {
			animator = ValueAnimator.ofFloat(fraction, checked ? 1f : 0f);
			animator.setDuration(ANIM_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					fraction = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			animator.start();
		} else {
			// Without animation, or when the state is unchanged, fraction snaps to the end value.
			// This also completes a fade that cancel left half done.
			fraction = checked ? 1f : 0f;
			invalidate();
		}
		// The listener is called right after the fade starts, not when it ends.
		if (changed && listener != null) {
			listener.onCheckedChanged(this, checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22,
				getResources().getDisplayMetrics());
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The 2 px margin keeps the ring inside the bounds. A 44 px view gives radius 20 and
		// stroke 2.5.
		float radius = Math.min(cx, cy) - 2;
		float stroke = radius / 8;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(UNCHECKED_COLOR);
		// The ring is drawn half a stroke inward, so its outer edge lands on radius.
		canvas.drawCircle(cx, cy, radius - stroke / 2, paint);

		// At fraction 0 only the grey ring is drawn.
		if (fraction > 0) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(CHECKED_COLOR);
			// setColor also sets alpha from the colour, so the fade alpha must be applied after
			// it.
			paint.setAlpha((int) (255 * fraction));
			// The fill grows with fraction: at 0.5 it has half the radius and alpha 127.
			canvas.drawCircle(cx, cy, radius * fraction, paint);

			// The tick path is rebuilt on every draw because its points scale with the current
			// radius.
			tick.reset();
			tick.moveTo(cx - radius * 0.45f, cy);
			tick.lineTo(cx - radius * 0.1f, cy + radius * 0.35f);
			tick.lineTo(cx + radius * 0.45f, cy - radius * 0.3f);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke * 1.5f);
			paint.setColor(Color.WHITE);
			paint.setAlpha((int) (255 * fraction));
			canvas.drawPath(tick, paint);
			paint.setAlpha(255);
		}
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
	}
}

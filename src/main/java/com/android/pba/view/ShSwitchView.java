/*
 * Draws an on/off switch with canvas calls and keeps its state in one boolean. A click listener
 * installed in the constructor flips the state through setOn, the same public setter callers use,
 * so taps and code both redraw and notify the listener in the same way. onMeasure asks for 51 by
 * 31 dp. onDraw fits a 1.6:1 track, centred, into whatever size the view was given.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * On/off switch: a rounded track with a round knob, the knob on the right and the track coloured
 * when on. A tap flips it; every change of state is reported to the listener.
 */
public class ShSwitchView extends View {

	private static final int ON_COLOR = Color.rgb(0x4c, 0xd9, 0x64);
	private static final int OFF_COLOR = Color.rgb(0xe5, 0xe5, 0xe5);

	private boolean on;
	/**
	 * The Paint and the RectF are reused on every draw instead of being allocated inside onDraw.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private OnSwitchStateChangeListener listener;

	public ShSwitchView(Context context) {
		this(context, null);
	}

	public ShSwitchView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// A caller that sets its own click listener replaces this one, and taps then no longer
		// toggle the switch.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOn(!on);
			}
		});
	}

	public boolean isOn() {
		return on;
	}

	public void setOn(boolean on) {
		// A call with the current state returns early, so the listener fires only on a real
		// change.
		if (this.on == on) {
			return;
		}
		this.on = on;
		invalidate();
		if (listener != null) {
			// The state is updated before the callback, so isOn already returns the new value
			// inside the callback.
			listener.onSwitchStateChanged(on);
		}
	}

	public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int width = (int) (51 * density);
		int height = (int) (31 * density);
		// resolveSize keeps 51 x 31 dp unless the parent's spec limits it; at density 2 that is
		// 102 x 62 px.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The height is limited so the track keeps its 1.6:1 shape inside the view. For 102 x 62
		// px: height = min(62, 63.75) = 62, width = 99.2, left = 1.4.
		float height = Math.min(getHeight(), getWidth() / 1.6f);
		float width = height * 1.6f;
		float left = (getWidth() - width) / 2;
		float top = (getHeight() - height) / 2;
		// A radius of half the height makes the track ends semicircles and puts the knob centre
		// one radius in from either end.
		float radius = height / 2;
		track.set(left, top, left + width, top + height);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(on ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(track, radius, radius, paint);

		float inset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
				getResources().getDisplayMetrics());
		float knobX = on ? track.right - radius : track.left + radius;
		paint.setColor(Color.WHITE);
		// The knob is 2 dp smaller than the track radius, which leaves a ring of track colour
		// around it.
		canvas.drawCircle(knobX, top + radius, radius - inset, paint);
	}

	public interface OnSwitchStateChangeListener {
		void onSwitchStateChanged(boolean isOn);
	}
}

package com.android.pba.wheelview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The skin steward's wheel: the current value and the other rows take colours the screen sets
 * (white on the dark test pages), and changes go to the listeners' SkinWheelView callback.
 */
public class SkinWheelView extends WheelView {

	public SkinWheelView(Context context) {
		super(context);
	}

	public SkinWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SkinWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVALUE_TEXT_COLOR(int color) {
		valueTextColor = color;
		invalidate();
	}

	public void setITEMS_TEXT_COLOR(int color) {
		itemsTextColor = color;
		invalidate();
	}

	@Override
	protected void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : getChangingListeners()) {
			listener.onWheelChanged(this, oldValue, newValue);
		}
	}
}

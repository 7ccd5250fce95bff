/*
 * A LinearLayout that claims every touch gesture at its first down event, so its children never
 * receive touches.
 */
package com.android.pba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 *  此类用于自定义LinearLayout，拦截所有按下事件，使子view无法接收触摸事件
 */
public class TabLinearLayout extends LinearLayout {

	public TabLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TabLinearLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returning true on ACTION_DOWN routes that event and the rest of the gesture to this
		// layout's own onTouchEvent.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			return true;
		else
			return super.onInterceptTouchEvent(event);
	}

}

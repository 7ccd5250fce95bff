/*
 * Gates all of ViewPager's touch handling on one flag. When scanScroll is false, both touch
 * methods return false, so the pager neither takes drags from its pages nor scrolls with them,
 * while setCurrentItem still changes pages.
 */
package com.android.pba.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off (setScanScroll(false)); pages still change through
 * setCurrentItem.
 */
public class UnScrollViewPager extends ViewPager {

	/**
	 * Defaults to true, so the pager behaves like a plain ViewPager until this is switched off.
	 */
	private boolean scanScroll = true;

	public UnScrollViewPager(Context context) {
		super(context);
	}

	public UnScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// && short-circuits, so when swiping is off the superclass never sees the event at all.
		return scanScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scanScroll && super.onTouchEvent(ev);
	}
}

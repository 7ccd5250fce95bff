/*
 * A TextView that always reports itself as focused.
 */
package com.android.pba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 始终视为已获得焦点的 TextView
 */
public class ScrollTextView extends TextView {

	public ScrollTextView(Context context) {
		super(context);
	}

	public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * TextView scrolls marquee text only while focused, so this keeps a marquee moving without
	 * real focus.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}

/*
 * Stacks two centred TextViews, a larger dark-grey one above a smaller grey one, in a vertical
 * LinearLayout. Both constructors call init, and the two setters only replace the texts.
 */
package com.android.pba.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A number over its label (e.g. "12" over "粉丝"), both centred.
 */
public class VerticalTextView extends LinearLayout {

	private TextView upText;
	private TextView downText;

	public VerticalTextView(Context context) {
		super(context);
		init(context);
	}

	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * init runs from both constructors. Children declared in XML are added after construction, so
	 * they come below these two.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		upText = new TextView(context);
		upText.setGravity(Gravity.CENTER);
		upText.setTextColor(Color.DKGRAY);
		upText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		downText = new TextView(context);
		downText.setGravity(Gravity.CENTER);
		downText.setTextColor(Color.GRAY);
		downText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// The children wrap their content and are centred by this layout's gravity.
		addView(upText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(downText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void setVerticalUpText(String text) {
		upText.setText(text);
	}

	public void setVerticalDownText(String text) {
		downText.setText(text);
	}
}

/*
 * Shows two cyclic number wheels for a height in centimeters: the first picks whole meters 0 to 2,
 * the second centimeters 0 to 99 padded to two digits. init inflates the wheels, sets their
 * adapters and defaults, and adds them to this layout. getUserHeight and setUserHeight convert
 * between the two wheels and one total. Only the two-argument constructor calls init; with the
 * one-argument constructor the wheels stay unset until init is called.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import com.android.pba.R;

public class HeightWheelView extends LinearLayout {

	private Context context;
	private WheelVerticalView  mWheelView,cmWheelView;
	private NumericWheelAdapter mAdapter,cmAdapter;
	private static final int M_MIN = 0;
	private static final int M_MAX = 2;
	private static final int CM_MIN = 0;
	private static final int CM_MAX = 99;
	private static final int CM_DEFAULT = 60;
	

	public HeightWheelView(Context context) {
		super(context);
		this.context = context;
	}

	public HeightWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public View init() {
		View v = LayoutInflater.from(getContext()).inflate(R.layout.widget_height, null);

		mWheelView =  (WheelVerticalView) v.findViewById(R.id.year);
		cmWheelView=  (WheelVerticalView) v.findViewById(R.id.month);
		
		mAdapter = new NumericWheelAdapter(context, M_MIN, M_MAX);
		mAdapter.setItemResource(R.layout.adapter_text);
	    mAdapter.setItemTextResource(R.id.textView1);
		mAdapter.setTextTypeface(Typeface.DEFAULT);
		mWheelView.setViewAdapter(mAdapter);
		mWheelView.setCyclic(true);
		// Both ranges start at 0, so an item index equals its value; this starts at 1 m.
		mWheelView.setCurrentItem(1);
		
		cmAdapter = new NumericWheelAdapter(context, CM_MIN, CM_MAX,"%02d");
		cmAdapter.setItemResource(R.layout.adapter_text);
		cmAdapter.setItemTextResource(R.id.textView1);
		cmAdapter.setTextTypeface(Typeface.DEFAULT);
		cmWheelView = (WheelVerticalView) v.findViewById(R.id.month);

		cmWheelView.setViewAdapter(cmAdapter);
		cmWheelView.setCyclic(true);
		// With the meter wheel at 1, the default reading is 160.
		cmWheelView.setCurrentItem(CM_DEFAULT);
		
		
		addView(v);
		return  v;
	}

	public String getUserHeight() {
		// Reads each wheel's display text; Integer.valueOf also parses the zero-padded form such
		// as "05".
		String m =  (String) ((NumericWheelAdapter)mWheelView.getViewAdapter()).getItemText(mWheelView.getCurrentItem());
		String cm = (String) ((NumericWheelAdapter)cmWheelView.getViewAdapter()).getItemText(cmWheelView.getCurrentItem());
		// Example: wheels at 1 and 75 give 1*100+75 = 175.
		int temp = Integer.valueOf(m) *100 + Integer.valueOf(cm);
		return String.valueOf(temp);
	}

	public void setUserHeight(int height) {
		// Example: 172 splits into m=1 and cm=72, used directly as item indexes.
		int m = height/100;
		int cm = height%100;
		cmWheelView.setCurrentItem(cm);
		mWheelView.setCurrentItem(m);
		
	}
	

}

/*
 * An hour and minute picker made of two wheels in an inflated layout. The two-argument constructor
 * inflates the layout, then sets up each wheel with a numeric adapter, one visible item and this
 * view as its change listener. onWheelChanged copies each wheel's new value into hourValue or
 * minValue, matching the wheel by view id, and callers read the chosen time through the getters.
 */
package com.android.pba.wheelview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.android.pba.R;

public class SkinTimeSelectView extends RelativeLayout implements
		OnWheelChangedListener {
	private SkinWheelView hourWheel, minWheel;
	/**
	 * Holds 0 until onWheelChanged stores a value from the hour wheel.
	 */
	public int hourValue = 0;
	public int minValue = 0;
	@SuppressWarnings("unused")
	private int index;

	/**
	 * This constructor neither inflates the layout nor sets up the wheels, so the wheel setters
	 * depend on the two-argument constructor.
	 */
	public SkinTimeSelectView(Context context) {
		super(context);
	}

	public SkinTimeSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attaching the inflated views to this layout lets initWheels find them with findViewById,
		// so inflation must come first.
		LayoutInflater.from(context).inflate(R.layout.skin_timeselect_view,
				this, true);

		initWheels();
	}

	/**
	 * 设置当前为第index个选择时间选择器
	 * 
	 * @param index
	 */
	public void setIndexView(int index) {
		this.index = index;
	}

	/**
	 * 获取当前小时
	 * 
	 * @return
	 */
	public int getHourValue() {
		return hourValue;
	}

	public void setHourValue(int hourValue) {
		this.hourValue = hourValue;
	}

	public int getMinValue() {
		return minValue;
	}

	public void setMinValue(int minValue) {
		this.minValue = minValue;
	}

	@SuppressLint("NewApi")
	private void initWheels() {
		hourWheel = (SkinWheelView) findViewById(R.id.skin_calendar_hour);
		hourWheel.addChangingListener(this);
		// The hour wheel spans 0 to 23 and starts at item 9; the minute wheel spans 0 to 59 and
		// starts at item 0.
		NumericWheelAdapter2 hourAapter = new NumericWheelAdapter2(0, 23);
		hourWheel.setAdapter(hourAapter);
		hourWheel.setVisibleItems(1);
		hourWheel.setCurrentItem(9);

		minWheel = (SkinWheelView) findViewById(R.id.skin_calendar_min);
		minWheel.addChangingListener(this);
		NumericWheelAdapter2 minAapter = new NumericWheelAdapter2(0, 59);
		minWheel.setAdapter(minAapter);
		minWheel.setVisibleItems(1);
		minWheel.setCurrentItem(0);
	}

	public void setHourCurrentItem(int i) {
		// Moves the wheel only; hourValue follows if the wheel reports the change through
		// onWheelChanged.
		hourWheel.setCurrentItem(i);
	}

	public void setMinCurrentItem(int j) {
		minWheel.setCurrentItem(j);
	}

	/**
	 * The overload for the other wheel type is ignored, so only SkinWheelView changes update the
	 * stored values.
	 */
	@Override
	public void onWheelChanged(WheelView wheel, int oldValue, int newValue) {
	}

	@Override
	public void onWheelChanged(SkinWheelView wheelView, int oldValue, int newValue) {
		// The match is by id because one listener serves both wheels; a wheel with any other id
		// changes nothing.
		if (wheelView.getId() == R.id.skin_calendar_hour) {
			setHourValue(newValue);
		} else if (wheelView.getId() == R.id.skin_calendar_min) {
			setMinValue(newValue);
		}
	}
}

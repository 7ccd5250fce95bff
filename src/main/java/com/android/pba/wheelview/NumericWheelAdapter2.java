package com.android.pba.wheelview;

/**
 * The numbers from minValue to maxValue as wheel items; item 0 is minValue.
 */
public class NumericWheelAdapter2 {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter2(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(minValue + index);
	}
}

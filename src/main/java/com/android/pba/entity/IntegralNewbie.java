package com.android.pba.entity;

/**
 * A points reward of the newcomer guide, kept in UIApplication.integralNewbieList; value is the
 * number of points.
 */
public class IntegralNewbie {
	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

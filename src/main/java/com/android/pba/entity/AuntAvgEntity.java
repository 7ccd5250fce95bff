/*
 * Serializable pair of int day counts, aunt_day and zq_day, both 0 until set, with plain get/set
 * access.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class AuntAvgEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private int aunt_day;

	private int zq_day;

	public int getAunt_day() {
		return aunt_day;
	}

	public void setAunt_day(int aunt_day) {
		this.aunt_day = aunt_day;
	}

	public int getZq_day() {
		return zq_day;
	}

	public void setZq_day(int zq_day) {
		this.zq_day = zq_day;
	}

}

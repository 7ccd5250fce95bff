/*
 * Holds one bill period's start time and its earned and used point totals, all as text. A caller
 * that sums or compares them must parse them first and handle null or non-numeric values itself.
 */
package com.android.pba.entity;

/**
 * A month of the points bill.
 */
public class IntegerBillEntity {
	private String start_time;
	private String get_integral_total;
	private String use_integral_total;

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getGet_integral_total() {
		return get_integral_total;
	}

	public void setGet_integral_total(String get_integral_total) {
		this.get_integral_total = get_integral_total;
	}

	public String getUse_integral_total() {
		return use_integral_total;
	}

	public void setUse_integral_total(String use_integral_total) {
		this.use_integral_total = use_integral_total;
	}
}

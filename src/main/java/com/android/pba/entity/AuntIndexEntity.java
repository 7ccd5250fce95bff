/*
 * Serializable summary holding a set-up flag, the interval day count jq_day, the cycle day count
 * zq_day, a prefix_time String and a tj_day count. All are plain get/set values with no checks on
 * their ranges.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class AuntIndexEntity implements Serializable  {
	private static final long serialVersionUID = 1L;
	/**
	 * 是否设置
	 */
	private int is_setup;
	/**
	 * 阿姨间隔
	 */
	private int jq_day;
	/**
	 * 周期
	 */
	private int zq_day;
	/**
	 * Stored as given; prefix_time stays null and tj_day stays 0 until set.
	 */
	private String prefix_time;
	private int tj_day;

	public int getIs_setup() {
		return is_setup;
	}

	public void setIs_setup(int is_setup) {
		this.is_setup = is_setup;
	}

	public int getJq_day() {
		return jq_day;
	}

	public void setJq_day(int jq_day) {
		this.jq_day = jq_day;
	}

	public int getZq_day() {
		return zq_day;
	}

	public void setZq_day(int zq_day) {
		this.zq_day = zq_day;
	}

	public String getPrefix_time() {
		return prefix_time;
	}

	public void setPrefix_time(String prefix_time) {
		this.prefix_time = prefix_time;
	}

	public int getTj_day() {
		return tj_day;
	}

	public void setTj_day(int tj_day) {
		this.tj_day = tj_day;
	}

}

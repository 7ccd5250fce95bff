/*
 * Serializable record with an int id, an advent_time String and two int day counts, zq_day and
 * jq_day. The time stays a String, so date handling happens outside this class, and the ints
 * default to 0.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class AuntAvgListEntity implements Serializable  {
	private static final long serialVersionUID = 1L;
	private int id;
	private String advent_time;
	private int zq_day;
	private int jq_day;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAdvent_time() {
		return advent_time;
	}

	public void setAdvent_time(String advent_time) {
		this.advent_time = advent_time;
	}

	public int getZq_day() {
		return zq_day;
	}

	public void setZq_day(int zq_day) {
		this.zq_day = zq_day;
	}

	public int getJq_day() {
		return jq_day;
	}

	public void setJq_day(int jq_day) {
		this.jq_day = jq_day;
	}

}

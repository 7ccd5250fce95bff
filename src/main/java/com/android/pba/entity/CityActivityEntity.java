/*
 * Holds one local activity as nine plain mutable String fields, each read and written through its
 * own getter and setter, with toString listing every field for logging. Nothing is validated or
 * converted, so counts, times and costs stay exactly as the text they were set with.
 */
package com.android.pba.entity;

public class CityActivityEntity {

	/*******************************************
	 * 同城活动实体类
	 */

	// 活动id
	private String activity_id;
	// 活动状态
	private String activity_status;
	// 活动图片
	private String activity_image;
	// 活动标题
	private String activity_title;
	// 活动时间
	private String activity_time;
	// 活动地点
	private String activity_address;
	// 已报名人数
	private String apply_count;
	// 活动总人数
	private String apply_max;
	// 活动费用
	private String activity_cost;

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getActivity_status() {
		return activity_status;
	}

	public void setActivity_status(String activity_status) {
		this.activity_status = activity_status;
	}

	public String getActivity_image() {
		return activity_image;
	}

	public void setActivity_image(String activity_image) {
		this.activity_image = activity_image;
	}

	public String getActivity_title() {
		return activity_title;
	}

	public void setActivity_title(String activity_title) {
		this.activity_title = activity_title;
	}

	public String getActivity_time() {
		return activity_time;
	}

	public void setActivity_time(String activity_time) {
		this.activity_time = activity_time;
	}

	public String getActivity_address() {
		return activity_address;
	}

	public void setActivity_address(String activity_address) {
		this.activity_address = activity_address;
	}

	/**
	 * The count is a String, so working out places left needs parsing: with "12" here and "30"
	 * from getApply_max, Integer.parseInt gives 30 - 12 = 18; a null, empty or non-numeric value
	 * makes parseInt throw NumberFormatException.
	 */
	public String getApply_count() {
		return apply_count;
	}

	public void setApply_count(String apply_count) {
		this.apply_count = apply_count;
	}

	/**
	 * Nothing ties this value to getApply_count, so a count above the maximum is stored as given.
	 */
	public String getApply_max() {
		return apply_max;
	}

	public void setApply_max(String apply_max) {
		this.apply_max = apply_max;
	}

	public String getActivity_cost() {
		return activity_cost;
	}

	public void setActivity_cost(String activity_cost) {
		this.activity_cost = activity_cost;
	}

	@Override
	public String toString() {
		// Fields never set print as "null", e.g. "activity_id=null", because string concatenation
		// renders null references that way.
		return "CityActivityEntity [activity_id=" + activity_id
				+ ", activity_status=" + activity_status + ", activity_image="
				+ activity_image + ", activity_title=" + activity_title
				+ ", activity_time=" + activity_time + ", activity_address="
				+ activity_address + ", apply_count=" + apply_count
				+ ", apply_max=" + apply_max + ", activity_cost="
				+ activity_cost + "]";
	}

}

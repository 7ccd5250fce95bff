/*
 * Holds one activity entry as seven text fields, with a no-argument constructor, paired getters
 * and setters, and a toString that prints every field. It carries no logic of its own, so any
 * checks or conversions happen in its callers.
 */
package com.android.pba.entity;

/**
 * 同城活动
 */
public class ActivityCity {

	private String activity_id;
	private String activity_status;
	private String activity_image;
	private String activity_title;
	private String activity_time;
	private String activity_address;
	private String apply_count;

	@Override
	public String toString() {
		// Joins all seven fields in declaration order. A field that was never set prints as the
		// word null; for example, with only activity_id set to 5 the output starts ActivityCity
		// [activity_id=5, activity_status=null, ...].
		return "ActivityCity [activity_id=" + activity_id + ", activity_status="
				+ activity_status + ", activity_image=" + activity_image
				+ ", activity_title=" + activity_title + ", activity_time="
				+ activity_time + ", activity_address=" + activity_address
				+ ", apply_count=" + apply_count + "]";
	}

	/**
	 * The constructor body is empty, so every field starts as null until its setter runs.
	 */
	public ActivityCity() {

	}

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

	public String getApply_count() {
		return apply_count;
	}

	public void setApply_count(String apply_count) {
		this.apply_count = apply_count;
	}
}

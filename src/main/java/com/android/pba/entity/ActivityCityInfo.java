/*
 * Carries the detail record of one activity in eleven text fields, reached only through plain
 * getters and setters, plus a toString that lists them all. No constructor is declared, so the
 * implicit no-argument one leaves every field null. Nothing here validates or converts values, and
 * numeric-looking fields such as comment_count stay strings.
 */
package com.android.pba.entity;

public class ActivityCityInfo {

	private String activity_id;
	private String activity_title;
	private String activity_image;
	private String city;
	private String activity_time;
	private String member_id;
	private String member_real_name;
	/**
	 * The cost is kept as text, so a caller doing arithmetic must parse it and handle null or
	 * non-numeric input itself.
	 */
	private String activity_cost;
	private String activity_address;
	/**
	 * This count is also a string, so parse it before comparing: as text, 10 sorts before 9.
	 */
	private String comment_count;
	private String activity_description;

	public String getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(String activity_id) {
		this.activity_id = activity_id;
	}

	public String getActivity_title() {
		return activity_title;
	}

	public void setActivity_title(String activity_title) {
		this.activity_title = activity_title;
	}

	public String getActivity_image() {
		return activity_image;
	}

	public void setActivity_image(String activity_image) {
		this.activity_image = activity_image;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getActivity_time() {
		return activity_time;
	}

	public void setActivity_time(String activity_time) {
		this.activity_time = activity_time;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getMember_real_name() {
		return member_real_name;
	}

	public void setMember_real_name(String member_real_name) {
		this.member_real_name = member_real_name;
	}

	public String getActivity_cost() {
		return activity_cost;
	}

	public void setActivity_cost(String activity_cost) {
		this.activity_cost = activity_cost;
	}

	public String getActivity_address() {
		return activity_address;
	}

	public void setActivity_address(String activity_address) {
		this.activity_address = activity_address;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getActivity_description() {
		return activity_description;
	}

	public void setActivity_description(String activity_description) {
		this.activity_description = activity_description;
	}

	@Override
	public String toString() {
		// Prints the eleven fields in declaration order, not getter order. Unset fields appear as
		// null, so the output is a debug dump rather than display text.
		return "ActivityCityInfo [activity_id=" + activity_id
				+ ", activity_title=" + activity_title + ", activity_image="
				+ activity_image + ", city=" + city + ", activity_time="
				+ activity_time + ", member_id=" + member_id
				+ ", member_real_name=" + member_real_name + ", activity_cost="
				+ activity_cost + ", activity_address=" + activity_address
				+ ", comment_count=" + comment_count
				+ ", activity_description=" + activity_description + "]";
	}

}

/*
 * Holds one welfare offer as eleven text fields, among them a group value with a second group
 * text, collected and total counts, a type, an id, and start and end times. Every value, counts
 * and times included, is a String. Code that compares times or computes counts must parse first
 * and cope with null or malformed text.
 */
package com.android.pba.entity;

/**
 * A welfare offer of the members welfare page.
 */
public class MembersWelfareInfo {
	private String group_cn;
	private String group;
	private String picture;
	private String status;
	/**
	 * collect_num and total_num are separate strings with no link between them. Working out a
	 * difference, such as "100" and "40" giving 60, needs both parsed as integers by the caller.
	 */
	private String collect_num;
	private String total_num;
	private String title;
	private String type;
	private String welfare_id;
	private String start_time;
	private String end_time;

	public String getGroup_cn() {
		return group_cn;
	}

	public void setGroup_cn(String group_cn) {
		this.group_cn = group_cn;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getCollect_num() {
		return collect_num;
	}

	public void setCollect_num(String collect_num) {
		this.collect_num = collect_num;
	}

	public String getTotal_num() {
		return total_num;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getWelfare_id() {
		return welfare_id;
	}

	public void setWelfare_id(String welfare_id) {
		this.welfare_id = welfare_id;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
}

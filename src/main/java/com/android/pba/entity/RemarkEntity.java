/*
 * Holds three strings (member id, remark and time), each with a getter and setter that keep the
 * value as given; each is null until set.
 */
package com.android.pba.entity;

/**
 * A line of an after-sale log.
 */
public class RemarkEntity {
	private String member_id;
	private String remark;
	private String add_time;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}

/*
 * Holds one step as four strings (time, remark, user and type), each with a getter and setter that
 * do no checks, so an unset field reads back as null.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * An operation step of an order. OrderInfo is Serializable, so this is too.
 */
public class OrderLogisticEntity implements Serializable {
	/**
	 * Fixed at 1L; changing it makes previously serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String time;
	private String remark;
	private String user;
	private String type;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

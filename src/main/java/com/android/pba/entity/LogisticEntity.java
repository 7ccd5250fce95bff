package com.android.pba.entity;

import java.io.Serializable;

/**
 * A step of an order's logistics. Logistic writes its list to a Parcel, so this is Serializable.
 */
public class LogisticEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String type;
	private String accept_time;
	private String remark;
	private String user;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAccept_time() {
		return accept_time;
	}

	public void setAccept_time(String accept_time) {
		this.accept_time = accept_time;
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
}

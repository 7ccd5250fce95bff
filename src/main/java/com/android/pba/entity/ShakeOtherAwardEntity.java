package com.android.pba.entity;

/**
 * An award that another member won by shaking.
 */
public class ShakeOtherAwardEntity {
	private String msg;
	private String add_time;

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
}

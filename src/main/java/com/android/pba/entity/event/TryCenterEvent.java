package com.android.pba.entity.event;

/**
 * Posted when a try was applied for; msg is the try id.
 */
public class TryCenterEvent {
	private String msg;

	public TryCenterEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}

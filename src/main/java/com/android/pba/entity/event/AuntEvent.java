package com.android.pba.entity.event;

/**
 * Posted when the period calendar changed, so that screens showing it load it again. msg is "aunt".
 */
public class AuntEvent {
	private String msg;

	public AuntEvent(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}

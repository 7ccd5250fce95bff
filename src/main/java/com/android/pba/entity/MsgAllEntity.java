package com.android.pba.entity;

/**
 * A line of the message overview: a private message or a message group with its unread count.
 */
public class MsgAllEntity {
	private PrivateMsgEntity pme;
	private String type;
	private String name;
	private String no_read;

	public PrivateMsgEntity getPme() {
		return pme;
	}

	public void setPme(PrivateMsgEntity pme) {
		this.pme = pme;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNo_read() {
		return no_read;
	}

	public void setNo_read(String no_read) {
		this.no_read = no_read;
	}
}

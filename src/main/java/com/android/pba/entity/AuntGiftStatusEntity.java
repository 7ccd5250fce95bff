package com.android.pba.entity;

/**
 * State of the period gift: open text, deadline and status code.
 */
public class AuntGiftStatusEntity {
	private String open_text;
	private String deadline;
	private String status;

	public String getOpen_text() {
		return open_text;
	}

	public void setOpen_text(String open_text) {
		this.open_text = open_text;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

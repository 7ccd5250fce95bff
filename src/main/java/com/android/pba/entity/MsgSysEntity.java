/*
 * Holds one system notice: type, title, content, time added and a redirect value, all as text and
 * stored without checks.
 */
package com.android.pba.entity;

/**
 * A system notice.
 */
public class MsgSysEntity {
	private String notice_type;
	/**
	 * redirect is kept as plain text. The class neither parses nor validates it, so any use of it,
	 * and any null case, is left to the reader.
	 */
	private String redirect;
	private String add_time;
	private String notice_title;
	private String notice_content;

	public String getNotice_type() {
		return notice_type;
	}

	public void setNotice_type(String notice_type) {
		this.notice_type = notice_type;
	}

	public String getRedirect() {
		return redirect;
	}

	public void setRedirect(String redirect) {
		this.redirect = redirect;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getNotice_title() {
		return notice_title;
	}

	public void setNotice_title(String notice_title) {
		this.notice_title = notice_title;
	}

	public String getNotice_content() {
		return notice_content;
	}

	public void setNotice_content(String notice_content) {
		this.notice_content = notice_content;
	}
}

/*
 * Holds one review: who wrote it, its star rating, content and time, all kept as text.
 */
package com.android.pba.entity;

/**
 * A user's review of a beautician.
 */
public class BeauticianComment {
	private String username;
	/**
	 * The rating is text, so it must be parsed before it can be used as a number of stars, and a
	 * value that is not a number will fail that parse.
	 */
	private String star;
	private String content;
	private String add_time;
	private String user_id;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStar() {
		return star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
}

/*
 * Holds one comment record as ten string fields with plain getters and setters. There is no
 * constructor and no logic, so each field is null until it is set.
 */
package com.android.pba.entity;

/**
 * 美甲评论实体类
 */

public class NailartCommentEntity {
	/**
	 * The is_ fields hold flags as text, not booleans, so callers compare strings; null means the
	 * value was never set.
	 */
	private String is_honour_admin;
	private String is_beauty;
	private String comment_content;
	private String member_figure;
	private String is_top;
	/**
	 * The field is spelled coment_id, and its accessors getComent_id and setComent_id follow that
	 * spelling. If the data is bound by field name, renaming the field changes which key it
	 * matches.
	 */
	private String coment_id;
	private String is_platinum;
	private String member_id;
	private String member_nickname;
	private String add_time;
	

	public String getIs_honour_admin() {
		return is_honour_admin;
	}

	public void setIs_honour_admin(String is_honour_admin) {
		this.is_honour_admin = is_honour_admin;
	}

	public String getIs_beauty() {
		return is_beauty;
	}

	public void setIs_beauty(String is_beauty) {
		this.is_beauty = is_beauty;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getMember_figure() {
		return member_figure;
	}

	public void setMember_figure(String member_figure) {
		this.member_figure = member_figure;
	}

	public String getComent_id() {
		return coment_id;
	}

	public void setComent_id(String coment_id) {
		this.coment_id = coment_id;
	}

	public String getIs_platinum() {
		return is_platinum;
	}

	public void setIs_platinum(String is_platinum) {
		this.is_platinum = is_platinum;
	}

	public String getIs_top() {
		return is_top;
	}

	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
}

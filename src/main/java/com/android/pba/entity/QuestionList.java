/*
 * Holds one answer and, through reply_list, its replies, which use this same type so a tree of
 * answers can be built. Fields are plain strings set and read without checks; only reply_list has
 * a starting value.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An answer to a question, with its replies.
 */
public class QuestionList {
	private String user_nickname;
	private String answer_id;
	private String user_avatar;
	private String add_time;
	private String answer_content;
	/**
	 * root_answer_id and parent_id are just strings here; nothing in this class checks that they
	 * match the answer whose reply_list holds this object.
	 */
	private String root_answer_id;
	private String reply_to_user_nickname;
	private String parent_id;
	/**
	 * Starts as an empty ArrayList, so getReply_list returns null only after setReply_list(null);
	 * each reply carries its own list, which also starts empty.
	 */
	private List<QuestionList> reply_list = new ArrayList<QuestionList>();

	public String getUser_nickname() {
		return user_nickname;
	}

	public void setUser_nickname(String user_nickname) {
		this.user_nickname = user_nickname;
	}

	public String getAnswer_id() {
		return answer_id;
	}

	public void setAnswer_id(String answer_id) {
		this.answer_id = answer_id;
	}

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAnswer_content() {
		return answer_content;
	}

	public void setAnswer_content(String answer_content) {
		this.answer_content = answer_content;
	}

	public String getRoot_answer_id() {
		return root_answer_id;
	}

	public void setRoot_answer_id(String root_answer_id) {
		this.root_answer_id = root_answer_id;
	}

	public String getReply_to_user_nickname() {
		return reply_to_user_nickname;
	}

	public void setReply_to_user_nickname(String reply_to_user_nickname) {
		this.reply_to_user_nickname = reply_to_user_nickname;
	}

	public String getParent_id() {
		return parent_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public List<QuestionList> getReply_list() {
		return reply_list;
	}

	public void setReply_list(List<QuestionList> reply_list) {
		this.reply_list = reply_list;
	}
}

/*
 * Holds one comment on a shared post: id, text, time, author details, flags, a nested picture
 * list, an optional parent comment and a medal string. It is Serializable. The picture list starts
 * empty, and every other reference field starts null. The class only stores and returns what it is
 * given.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * 分享评论 实体
 */
public class ShareComment implements Serializable {
	/**
	 * The id field and its accessors are spelled coment_id, getComent_id and setComent_id; code
	 * that addresses it by name must use that spelling.
	 */
	private String coment_id;
	private String comment_content;
	private String add_time;
	private String member_id;
	private String member_nickname;
	private String member_figure;
	private String member_rank;
	private String is_platinum;
	/**
	 * is_top is the only int among the flags, so it reads 0 when unset, while is_platinum,
	 * is_beauty and is_honour_admin read null.
	 */
	private int is_top;
	
	private String comment_level;//评论等级
	private String is_beauty;//是否是美品
	private String is_honour_admin;//是否为达人
	/**
	 * Starts as an empty list, so a new comment can be iterated without a null check;
	 * setComment_pics(null) removes that guarantee.
	 */
	private List<List<String>> comment_pics = new ArrayList<List<String>>();
	/**回复**/
	private ParentComment parent_comment;
	
	private String member_medal;
	
	public String getComment_level() {
		return comment_level;
	}
	public void setComment_level(String comment_level) {
		this.comment_level = comment_level;
	}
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
	public String getIs_platinum() {
		return is_platinum;
	}
	public void setIs_platinum(String is_platinum) {
		this.is_platinum = is_platinum;
	}
	public int getIs_top() {
		return is_top;
	}
	public void setIs_top(int is_top) {
		this.is_top = is_top;
	}
	public String getComent_id() {
		return coment_id;
	}
	public void setComent_id(String coment_id) {
		this.coment_id = coment_id;
	}
	public String getComment_content() {
		return comment_content;
	}
	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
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
	public String getMember_nickname() {
		return member_nickname;
	}
	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}
	public String getMember_figure() {
		return member_figure;
	}
	public void setMember_figure(String member_figure) {
		this.member_figure = member_figure;
	}
	public List<List<String>> getComment_pics() {
		return comment_pics;
	}
	public void setComment_pics(List<List<String>> comment_pics) {
		this.comment_pics = comment_pics;
	}
	
	/**
	 * Returns null for a comment that has no parent set, so check before reading it.
	 */
	public ParentComment getParent_comment() {
		return parent_comment;
	}
	public void setParent_comment(ParentComment parent_comment) {
		this.parent_comment = parent_comment;
	}
	
	public String getMember_rank() {
		return member_rank;
	}
	public void setMember_rank(String member_rank) {
		this.member_rank = member_rank;
	}
	public String getMember_medal() {
		return member_medal;
	}
	public void setMember_medal(String member_medal) {
		this.member_medal = member_medal;
	}
	/**
	 * Appends parent_comment by calling its toString, or the text null when none is set;
	 * comment_pics is printed through the list's own toString.
	 */
	@Override
	public String toString() {
		return "ShareComment{" +
				"coment_id='" + coment_id + '\'' +
				", comment_content='" + comment_content + '\'' +
				", add_time='" + add_time + '\'' +
				", member_id='" + member_id + '\'' +
				", member_nickname='" + member_nickname + '\'' +
				", member_figure='" + member_figure + '\'' +
				", member_rank='" + member_rank + '\'' +
				", is_platinum='" + is_platinum + '\'' +
				", is_top=" + is_top +
				", comment_pics=" + comment_pics +
				", parent_comment=" + parent_comment +
				", comment_level='" + comment_level + '\'' +
				", is_beauty='" + is_beauty + '\'' +
				", is_honour_admin='" + is_honour_admin + '\'' +
				", member_medal='" + member_medal + '\'' +
				'}';
	}
}

/*
 * Carries the data for one shared post: ids, title, cover and its size, counts, author details,
 * category, flags, content and a nested picture list. It implements Serializable with a fixed
 * serialVersionUID, so instances can go through Java object serialization when their field values
 * can too. Getters and setters pass references straight through, and nothing is derived or
 * validated.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

/*
 * 分享帖子 实体
 */
public class Share implements Serializable {
	/**
	 * The UID is fixed rather than computed from the class shape, so adding or removing fields
	 * does not by itself make already serialized instances unreadable. Fields missing from the
	 * stream read as null or 0.
	 */
	private static final long serialVersionUID = 1L;
	private String share_id;
	private String share_title;
	private String share_cover;
	/**
	 * Counts such as praise_count, comment_count and see_count are kept as strings, so arithmetic
	 * needs parsing with null and format checks.
	 */
	private String praise_count;
	private String comment_count;
	/**
	 * Cover width and height are strings too; a caller sizing an image must parse both and handle
	 * null or non-numeric text.
	 */
	private String share_cover_width;
	private String share_cover_height;
	/**
	 * The int flags is_praise, is_hot, is_honour_admin and first read 0 on a new instance. The
	 * String flags is_top, is_essence, is_today and is_beauty read null, so checks must treat the
	 * two kinds differently.
	 */
	private int is_praise;
	private int is_hot;
	private String avatar;
	/**
	 * This list is null until setShare_pics runs, unlike the picture list in ShareInfo, which
	 * starts empty.
	 */
	private List<List<String>> share_pics;//图片列表
	private String member_nickname;
	private String category_name;
	private String add_time;
	private String member_id;
	private String is_top;
	private String is_essence;
	private int is_honour_admin;
	private String last_comment_time;
	private int first;
	private String is_today;//是否为今日
	private String category_id;//该帖子所在专区的id
	private String is_beauty;//是否为美品
	private String share_content;
	private String see_count;//浏览量
	
	public String getShare_content() {
		return share_content;
	}
	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}
	public int getIs_honour_admin() {
		return is_honour_admin;
	}
	public void setIs_honour_admin(int is_honour_admin) {
		this.is_honour_admin = is_honour_admin;
	}
	public String getCategory_id() {
		return category_id;
	}
	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}
	
	public String getIs_beauty() {
		return is_beauty;
	}
	public void setIs_beauty(String is_beauty) {
		this.is_beauty = is_beauty;
	}
	public String getIs_today() {
		return is_today;
	}
	public void setIs_today(String is_today) {
		this.is_today = is_today;
	}
	public String getLast_comment_time() {
		return last_comment_time;
	}
	public void setLast_comment_time(String last_comment_time) {
		this.last_comment_time = last_comment_time;
	}
	public int getFirst() {
		return first;
	}
	public void setFirst(int first) {
		this.first = first;
	}
	public String getMember_id() {
		return member_id;
	}
	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getMember_nickname() {
		return member_nickname;
	}
	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}
	public String getCategory_name() {
		return category_name;
	}
	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	/**
	 * Returns the stored list itself, so changes made through it show up in this Share.
	 */
	public List<List<String>> getShare_pics() {
		return share_pics;
	}
	public void setShare_pics(List<List<String>> share_pics) {
		this.share_pics = share_pics;
	}
	public int getIs_hot() {
		return is_hot;
	}
	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}
	public int getIs_praise() {
		return is_praise;
	}
	public void setIs_praise(int is_praise) {
		this.is_praise = is_praise;
	}
	public String getShare_cover_width() {
		return share_cover_width;
	}
	public void setShare_cover_width(String share_cover_width) {
		this.share_cover_width = share_cover_width;
	}
	public String getShare_cover_height() {
		return share_cover_height;
	}
	public void setShare_cover_height(String share_cover_height) {
		this.share_cover_height = share_cover_height;
	}
	public String getShare_id() {
		return share_id;
	}
	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}
	public String getShare_title() {
		return share_title;
	}
	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}
	public String getShare_cover() {
		return share_cover;
	}
	public void setShare_cover(String share_cover) {
		this.share_cover = share_cover;
	}
	public String getPraise_count() {
		return praise_count;
	}
	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}
	public String getComment_count() {
		return comment_count;
	}
	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}
	public String getIs_top() {
		return is_top;
	}
	public void setIs_top(String is_top) {
		this.is_top = is_top;
	}
	public String getIs_essence() {
		return is_essence;
	}
	public void setIs_essence(String is_essence) {
		this.is_essence = is_essence;
	}
	/**
	 * Prints most fields but leaves out category_id, share_content and is_honour_admin, so those
	 * three never appear in the output.
	 */
	@Override
	public String toString() {
		return "Share [share_id=" + share_id + ", share_title=" + share_title
				+ ", share_cover=" + share_cover + ", praise_count="
				+ praise_count + ", comment_count=" + comment_count
				+ ", share_cover_width=" + share_cover_width
				+ ", share_cover_height=" + share_cover_height
				+ ", is_praise=" + is_praise + ", is_hot=" + is_hot
				+ ", avatar=" + avatar + ", share_pics=" + share_pics
				+ ", member_nickname=" + member_nickname + ", category_name="
				+ category_name + ", add_time=" + add_time + ", member_id="
				+ member_id + ", is_top=" + is_top + ", is_essence="
				+ is_essence + ", last_comment_time=" + last_comment_time
				+ ", first=" + first + ", is_today=" + is_today
				+ ", see_count=" + see_count + ", is_beauty=" + is_beauty + "]";
	}
	/**
	 * The see_count accessors come after toString but work like the others; toString prints this
	 * value.
	 */
	public String getSee_count() {
		return see_count;
	}
	public void setSee_count(String see_count) {
		this.see_count = see_count;
	}
	
}

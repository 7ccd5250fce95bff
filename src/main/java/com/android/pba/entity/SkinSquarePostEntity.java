/*
 * Holds one post for display: its id, title, content and time, author fields, counts, cover image
 * and size, a nested picture list, flags and product-review fields. It implements Serializable
 * without a serialVersionUID, so the runtime computes the version from the class shape and any
 * field change breaks reading older serialized copies. Most fields are strings; is_praise, first
 * and is_hot are ints that read 0 until set.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

public class SkinSquarePostEntity implements Serializable {

	private String share_content;
	private String share_id;
	private String share_title;
	private String add_time;
	private String member_id;
	/**
	 * is_top, is_essence and is_today are strings while is_praise and is_hot are ints, so flag
	 * checks differ by field: the string ones need an equals comparison and can be null, the int
	 * ones compare to a number.
	 */
	private String is_top;
	private String is_essence;
	private String last_comment_time;
	private String is_today;

	private String member_nickname;
	private String category_name;
	
	private String avatar;//头像
	private String member_rank;//等级头衔名称
	/**
	 * The outer list holds inner lists of strings; the getter returns the stored object, so
	 * changing it changes this post, and it stays null until set. Serializing the post fails
	 * unless the runtime list types are themselves serializable.
	 */
	private List<List<String>> share_pics;//相册
	
	private String share_cover;//封面图片
	/**
	 * Width and height are strings, so sizing the cover means parsing both, e.g. width 600 and
	 * height 400 give a ratio of 1.5; a null or empty value makes Integer.parseInt throw.
	 */
	private String share_cover_width;//封面图片宽
	private String share_cover_height;//封面图片高

	/**
	 * Counts are strings, so incrementing one means parse, add one and store back, e.g. 12 becomes
	 * 13.
	 */
	private String praise_count; //点赞数    
	private String comment_count; //评论数 
	
	private int is_praise;  //是否已赞
	
	/**
	 * The three evaluate_ fields are plain strings; nothing here links them to a
	 * SkinSquareShopEntity.
	 */
	private String evaluate_goods_type;
	private String evaluate_goods_name;
	private String evaluate_ext;
	private int first;
	private int is_hot; //是否热门
	
	
	public String getMember_rank() {
		return member_rank;
	}

	public void setMember_rank(String member_rank) {
		this.member_rank = member_rank;
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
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

	public int getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(int is_praise) {
		this.is_praise = is_praise;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public List<List<String>> getShare_pics() {
		return share_pics;
	}

	public void setShare_pics(List<List<String>> share_pics) {
		this.share_pics = share_pics;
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

	public String getIs_today() {
		return is_today;
	}

	public void setIs_today(String is_today) {
		this.is_today = is_today;
	}

	public String getEvaluate_goods_type() {
		return evaluate_goods_type;
	}

	public void setEvaluate_goods_type(String evaluate_goods_type) {
		this.evaluate_goods_type = evaluate_goods_type;
	}

	public String getEvaluate_goods_name() {
		return evaluate_goods_name;
	}

	public void setEvaluate_goods_name(String evaluate_goods_name) {
		this.evaluate_goods_name = evaluate_goods_name;
	}

	public String getEvaluate_ext() {
		return evaluate_ext;
	}

	public void setEvaluate_ext(String evaluate_ext) {
		this.evaluate_ext = evaluate_ext;
	}

	

}

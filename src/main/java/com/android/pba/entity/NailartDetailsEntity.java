/*
 * Holds the full detail record of one item: author fields, content and time, a nested picture
 * list, status strings, and a group of share texts split by target. Every field is a string except
 * show_pic. The class only stores and returns values, so choosing a share text for a target, and
 * handling a null one, is left to callers.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * 美甲详情数据
 */
public class NailartDetailsEntity {

	private String show_id;
	/**
	 * share_link, share_title, share_desc and share_ico are the general share fields. The
	 * per-target fields further down are separate values, and this class does not fill them from
	 * these.
	 */
	private String share_link;
	private String show_content;
	private String member_nickname;
	private String add_time;
	private String avatar;
	private String member_id;
	/**
	 * A nested list: show_pic.get(i) is itself a list of strings, so reading one value needs two
	 * indexes and a null check at each level.
	 */
	private List<List<String>> show_pic;
	private String member_rank;
	/**
	 * favorite_status and want_tutorial are status values held as text; their exact values come
	 * from whatever fills the object.
	 */
	private String favorite_status;
	private String share_title;
	private String label;
	private String city;
	private String share_ico;
	private String share_desc;

	/**
	 * These are target-specific titles and descriptions. Nothing in this class falls back to
	 * share_title or share_desc when they are null.
	 */
	private String share_title_wx;
	private String share_desc_wx;

	/**
	 * This target has a title field but no matching description, while the two targets below have
	 * descriptions but no titles.
	 */
	private String share_title_wxq;// 微信朋友圈

	private String share_desc_qzone;// QQ空间

	private String share_desc_wb;// 微博

	private String want_tutorial;// 想要教程

	private String constellation;

	/**
	 * The accessors appear in a different order from the fields; each getter returns, and each
	 * setter replaces, only its own field.
	 */
	public String getShare_desc_wb() {
		return share_desc_wb;
	}

	public void setShare_desc_wb(String share_desc_wb) {
		this.share_desc_wb = share_desc_wb;
	}

	public String getShare_desc_qzone() {
		return share_desc_qzone;
	}

	public void setShare_desc_qzone(String share_desc_qzone) {
		this.share_desc_qzone = share_desc_qzone;
	}

	public String getShare_desc_wx() {
		return share_desc_wx;
	}

	public void setShare_desc_wx(String share_desc_wx) {
		this.share_desc_wx = share_desc_wx;
	}

	public String getShare_title_wxq() {
		return share_title_wxq;
	}

	public void setShare_title_wxq(String share_title_wxq) {
		this.share_title_wxq = share_title_wxq;
	}

	public String getShare_title_wx() {
		return share_title_wx;
	}

	public void setShare_title_wx(String share_title_wx) {
		this.share_title_wx = share_title_wx;
	}

	public String getWant_tutorial() {
		return want_tutorial;
	}

	public void setWant_tutorial(String want_tutorial) {
		this.want_tutorial = want_tutorial;
	}

	public List<List<String>> getShow_pic() {
		return show_pic;
	}

	/**
	 * Stores the given list reference as is, so later changes to that list show through this
	 * object.
	 */
	public void setShow_pic(List<List<String>> show_pic) {
		this.show_pic = show_pic;
	}

	public String getMember_rank() {
		return member_rank;
	}

	public void setMember_rank(String member_rank) {
		this.member_rank = member_rank;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getFavorite_status() {
		return favorite_status;
	}

	public void setFavorite_status(String favorite_status) {
		this.favorite_status = favorite_status;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getShare_link() {
		return share_link;
	}

	public void setShare_link(String share_link) {
		this.share_link = share_link;
	}

	public String getShow_content() {
		return show_content;
	}

	public void setShow_content(String show_content) {
		this.show_content = show_content;
	}

	public String getShare_desc() {
		return share_desc;
	}

	public void setShare_desc(String share_desc) {
		this.share_desc = share_desc;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getShare_ico() {
		return share_ico;
	}

	public void setShare_ico(String share_ico) {
		this.share_ico = share_ico;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

}

/*
 * Gathers the text fields, nested image and user beans, and lists that make up one topic's detail,
 * each exposed through plain getters and setters. Lists are stored and returned by reference, so
 * edits made through a returned list change this object. Only liking_member_list starts non-null;
 * the other lists and nested beans read null until their setters run.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail of a topic.
 */
public class TopicDetailBean {
	/**
	 * Counts and flags here are text, so callers that do arithmetic or tests on them must parse
	 * the values and handle null.
	 */
	private String is_praise;
	private String see_count;
	private String share_content;
	private String title;
	private String praise_count;
	private HomeImageBean share_cover;
	private HomeImageBean reward;
	private HomeVedioUserBean member_info;
	private List<String> tag_list;
	private List<HomeGoodListBean> goods_list;
	/**
	 * Starts as an empty ArrayList, so getLiking_member_list can be iterated or appended to at
	 * once. setLiking_member_list replaces it, and passing null makes the getter return null.
	 */
	private List<HomeVedioUserBean> liking_member_list = new ArrayList<HomeVedioUserBean>();
	/**
	 * Unlike liking_member_list, this has no default list, so it stays null until setEngaging_way
	 * is called.
	 */
	private List<HomeImageBean> engaging_way;

	public String getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}

	public String getSee_count() {
		return see_count;
	}

	public void setSee_count(String see_count) {
		this.see_count = see_count;
	}

	public String getShare_content() {
		return share_content;
	}

	public void setShare_content(String share_content) {
		this.share_content = share_content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public HomeImageBean getShare_cover() {
		return share_cover;
	}

	public void setShare_cover(HomeImageBean share_cover) {
		this.share_cover = share_cover;
	}

	public HomeImageBean getReward() {
		return reward;
	}

	public void setReward(HomeImageBean reward) {
		this.reward = reward;
	}

	public HomeVedioUserBean getMember_info() {
		return member_info;
	}

	public void setMember_info(HomeVedioUserBean member_info) {
		this.member_info = member_info;
	}

	public List<String> getTag_list() {
		return tag_list;
	}

	public void setTag_list(List<String> tag_list) {
		this.tag_list = tag_list;
	}

	public List<HomeGoodListBean> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(List<HomeGoodListBean> goods_list) {
		this.goods_list = goods_list;
	}

	public List<HomeVedioUserBean> getLiking_member_list() {
		return liking_member_list;
	}

	public void setLiking_member_list(List<HomeVedioUserBean> liking_member_list) {
		this.liking_member_list = liking_member_list;
	}

	public List<HomeImageBean> getEngaging_way() {
		return engaging_way;
	}

	public void setEngaging_way(List<HomeImageBean> engaging_way) {
		this.engaging_way = engaging_way;
	}
}

/*
 * Holds a video's detail: a nested Video with its url, text fields, and lists of goods, tags and
 * liking members, each behind plain accessors. Lists are kept by reference, and only
 * liking_member_list has a default.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail of a video.
 */
public class VedioDetailBean {
	private Video video;
	private String title;
	private String is_praise;
	private String praise_count;
	private List<HomeGoodListBean> goods_list;
	private List<String> tag_list;
	/**
	 * Starts as an empty ArrayList, so it can be iterated before any setter runs; goods_list and
	 * tag_list have no default and read null until set.
	 */
	private List<HomeVedioUserBean> liking_member_list = new ArrayList<HomeVedioUserBean>();

	public Video getVideo() {
		return video;
	}

	public void setVideo(Video video) {
		this.video = video;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public List<HomeGoodListBean> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(List<HomeGoodListBean> goods_list) {
		this.goods_list = goods_list;
	}

	public List<String> getTag_list() {
		return tag_list;
	}

	public void setTag_list(List<String> tag_list) {
		this.tag_list = tag_list;
	}

	public List<HomeVedioUserBean> getLiking_member_list() {
		return liking_member_list;
	}

	public void setLiking_member_list(List<HomeVedioUserBean> liking_member_list) {
		this.liking_member_list = liking_member_list;
	}

	/**
	 * Static, so a Video can exist without a VedioDetailBean; it holds only the url text.
	 */
	public static class Video {
		private String url;

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}

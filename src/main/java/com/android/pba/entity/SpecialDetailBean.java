/*
 * Groups two lists, the share contents and the history entries, with three static nested types:
 * HistoryList pairs an int id with a cover, ShareContent holds a picture count and a list of
 * PicList, and PicList holds a goods id, url and size as strings. Accessors only store and return
 * references.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * A special page: its share contents and the earlier specials.
 */
public class SpecialDetailBean {
	private List<ShareContent> share_content;
	private List<HistoryList> history_list;

	public List<ShareContent> getShare_content() {
		return share_content;
	}

	public void setShare_content(List<ShareContent> share_content) {
		this.share_content = share_content;
	}

	public List<HistoryList> getHistory_list() {
		return history_list;
	}

	public void setHistory_list(List<HistoryList> history_list) {
		this.history_list = history_list;
	}

	public static class HistoryList {
		/**
		 * An int, so an unset id reads as 0.
		 */
		private int id;
		private HomeImageBean share_cover;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public HomeImageBean getShare_cover() {
			return share_cover;
		}

		public void setShare_cover(HomeImageBean share_cover) {
			this.share_cover = share_cover;
		}
	}

	public static class ShareContent {
		/**
		 * pic_count and pic_list are set separately, so nothing keeps pic_count equal to
		 * pic_list.size().
		 */
		private int pic_count;
		private List<PicList> pic_list;

		public int getPic_count() {
			return pic_count;
		}

		public void setPic_count(int pic_count) {
			this.pic_count = pic_count;
		}

		public List<PicList> getPic_list() {
			return pic_list;
		}

		public void setPic_list(List<PicList> pic_list) {
			this.pic_list = pic_list;
		}
	}

	public static class PicList {
		private String goods_id;
		private String url;
		/**
		 * width and height are Strings, so any aspect-ratio maths must parse them first.
		 */
		private String width;
		private String height;

		public String getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getWidth() {
			return width;
		}

		public void setWidth(String width) {
			this.width = width;
		}

		public String getHeight() {
			return height;
		}

		public void setHeight(String height) {
			this.height = height;
		}
	}
}

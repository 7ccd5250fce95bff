/*
 * Groups item records under one date string. The outer object holds a list of inner item records,
 * and each item has a picture list, a label text, an add time and an id.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * 吐槽列表实体
 */
public class BoringCollectEntity {

	/**
	 * Null until setData runs, so callers iterating it must check for null first.
	 */
	private List<BoringCollectItemEntity> data;

	private String date;

	public List<BoringCollectItemEntity> getData() {
		return data;
	}

	public void setData(List<BoringCollectItemEntity> data) {
		this.data = data;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * This is a non-static inner class, so creating one with new needs an enclosing
	 * BoringCollectEntity instance, as in outer.new BoringCollectItemEntity().
	 */
	public class BoringCollectItemEntity {

		private List<String> look_pic;
		private String label_content;
		private String add_time;
		private String look_id;

		public List<String> getLook_pic() {
			return look_pic;
		}

		public void setLook_pic(List<String> look_pic) {
			this.look_pic = look_pic;
		}

		public String getLabel_content() {
			return label_content;
		}

		public void setLabel_content(String label_content) {
			this.label_content = label_content;
		}

		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}

		public String getLook_id() {
			return look_id;
		}

		public void setLook_id(String look_id) {
			this.look_id = look_id;
		}
	}
}

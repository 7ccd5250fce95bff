/*
 * Groups a list of inner item records under one date string. Each item holds a nested picture list
 * plus source type and source id as text, all reached through plain accessors.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * 美甲精选列表实体
 */
public class NailartSelectEntity {

	private List<NailartCollectItemEntity> listdata;

	private String date;

	public List<NailartCollectItemEntity> getListdata() {
		return listdata;
	}

	public void setListdata(List<NailartCollectItemEntity> listdata) {
		this.listdata = listdata;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	/**
	 * This is a non-static inner class, so direct creation needs an enclosing NailartSelectEntity,
	 * as in select.new NailartCollectItemEntity().
	 */
	public class NailartCollectItemEntity {

		private List<List<String>> picture;
		private String source_type;
		private String source_id;

		public List<List<String>> getPicture() {
			return picture;
		}

		public void setPicture(List<List<String>> picture) {
			this.picture = picture;
		}

		public String getSource_type() {
			return source_type;
		}

		public void setSource_type(String source_type) {
			this.source_type = source_type;
		}

		public String getSource_id() {
			return source_id;
		}

		public void setSource_id(String source_id) {
			this.source_id = source_id;
		}
	}
}

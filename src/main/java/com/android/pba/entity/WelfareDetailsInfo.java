/*
 * Holds one welfare offer's detail as Strings plus a nested Goods carrying the list of description
 * pictures, each behind a plain getter and setter with no validation or conversion.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * The detail of a welfare offer.
 */
public class WelfareDetailsInfo {
	private String picture;
	private String title;
	private String group_cn;
	/**
	 * Both counts are held as text, so comparing collect_num with total_num needs parsing first,
	 * and an empty or non-numeric value is stored as it comes.
	 */
	private String total_num;
	private String collect_num;
	/**
	 * Start and end times are text too, in whatever form was set; nothing checks that the start
	 * comes before the end.
	 */
	private String start_time;
	private String end_time;
	private String desc;
	private String status;
	private String type;
	private Goods goods;

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGroup_cn() {
		return group_cn;
	}

	public void setGroup_cn(String group_cn) {
		this.group_cn = group_cn;
	}

	public String getTotal_num() {
		return total_num;
	}

	public void setTotal_num(String total_num) {
		this.total_num = total_num;
	}

	public String getCollect_num() {
		return collect_num;
	}

	public void setCollect_num(String collect_num) {
		this.collect_num = collect_num;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	/**
	 * Static, so a Goods exists without an outer instance; getGoods returns null until one is set
	 * and picture_desc may also be null, so callers check both before walking the list.
	 */
	public static class Goods {
		private List<String> picture_desc;

		public List<String> getPicture_desc() {
			return picture_desc;
		}

		public void setPicture_desc(List<String> picture_desc) {
			this.picture_desc = picture_desc;
		}
	}
}

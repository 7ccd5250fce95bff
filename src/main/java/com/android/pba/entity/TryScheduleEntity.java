/*
 * Holds eight text fields for one application's progress, each returned as stored with no
 * conversion or default, so unset fields read null.
 */
package com.android.pba.entity;

/**
 * The state of a try application.
 */
public class TryScheduleEntity {
	/**
	 * Status is text; testing it as constant.equals(status) stays false rather than throwing when
	 * status is null.
	 */
	private String status;
	private String is_share;
	private String share_category_id;
	private String share_category_name;
	/**
	 * Kept as the given text; any formatting or date arithmetic is left to the caller.
	 */
	private String apply_time;
	private String tips;
	private String goods_name;
	private String goods_picture;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getIs_share() {
		return is_share;
	}

	public String getShare_category_id() {
		return share_category_id;
	}

	public void setShare_category_id(String share_category_id) {
		this.share_category_id = share_category_id;
	}

	public String getShare_category_name() {
		return share_category_name;
	}

	public void setShare_category_name(String share_category_name) {
		this.share_category_name = share_category_name;
	}

	public String getApply_time() {
		return apply_time;
	}

	public void setApply_time(String apply_time) {
		this.apply_time = apply_time;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_picture() {
		return goods_picture;
	}

	public void setGoods_picture(String goods_picture) {
		this.goods_picture = goods_picture;
	}
}

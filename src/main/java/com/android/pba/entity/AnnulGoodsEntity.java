/*
 * Groups one anniversary goods item with its id, text, price, pictures and a list of
 * AnnulSnapEntity sessions. The setters store the list references they are given, so these lists
 * are shared with the caller rather than copied.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * A goods item of the anniversary page, with its snap-up sessions.
 */
public class AnnulGoodsEntity {
	/**
	 * Null until set; an empty list and a null list are different states for callers to handle.
	 */
	private List<AnnulSnapEntity> snap_ups;
	private List<String> picture;
	private String text;
	private String shop_price;
	private String goods_id;

	public List<AnnulSnapEntity> getSnap_ups() {
		return snap_ups;
	}

	/**
	 * Stores the caller's list itself, so a status change on a session object is seen through this
	 * goods item as well.
	 */
	public void setSnap_ups(List<AnnulSnapEntity> snap_ups) {
		this.snap_ups = snap_ups;
	}

	public List<String> getPicture() {
		return picture;
	}

	public void setPicture(List<String> picture) {
		this.picture = picture;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
}

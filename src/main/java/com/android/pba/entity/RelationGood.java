/*
 * Holds one goods item as seven strings, each with a getter and setter that store and return the
 * value unchanged; unset fields read as null.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * A goods item linked to a share. ShareInfo is Serializable, so this is too.
 */
public class RelationGood implements Serializable {
	/**
	 * Fixed at 1L; changing it makes previously serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String goods_id;
	private String goods_name;
	/**
	 * The price is a String, so it must be parsed before any arithmetic, and a non-numeric value
	 * only fails at that point.
	 */
	private String shop_price;
	private String spec;
	private String outside_view;
	/**
	 * Kept as a String rather than a number, so the count is never checked or incremented here.
	 */
	private String comment_count;
	private String list_picture;

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public String getOutside_view() {
		return outside_view;
	}

	public void setOutside_view(String outside_view) {
		this.outside_view = outside_view;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getList_picture() {
		return list_picture;
	}

	public void setList_picture(String list_picture) {
		this.list_picture = list_picture;
	}
}

/*
 * Holds four strings for one related goods item (picture, name, price and id) with plain accessors
 * and no checks.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * A related goods item of a goods detail. GoodsInfo is Serializable, so this is too.
 */
public class RelationGoodsEntity implements Serializable {
	/**
	 * Fixed at 1L; changing it makes previously serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String outside_view;
	private String goods_name;
	/**
	 * A String, as in RelationGood, so callers must parse it before doing sums.
	 */
	private String shop_price;
	private String goods_id;

	public String getOutside_view() {
		return outside_view;
	}

	public void setOutside_view(String outside_view) {
		this.outside_view = outside_view;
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

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
}

/*
 * Holds one goods line of an after-sale record as three text values, each null until its setter
 * runs.
 */
package com.android.pba.entity;

/**
 * The goods of an after-sale record.
 */
public class AfterSaleGoodsInfoEntity {
	private String goods_name;
	private String goods_img;
	/**
	 * The price is kept as text, so its format passes through exactly as received and nothing here
	 * checks or rounds it.
	 */
	private String goods_price;

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getGoods_img() {
		return goods_img;
	}

	public void setGoods_img(String goods_img) {
		this.goods_img = goods_img;
	}

	public String getGoods_price() {
		return goods_price;
	}

	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
}

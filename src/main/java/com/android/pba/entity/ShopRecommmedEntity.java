/*
 * Holds one recommended product's ids, name, picture, view, price, description and colour fields
 * as strings, with plain getters and setters and no checks.
 */
package com.android.pba.entity;

public class ShopRecommmedEntity {
	/**
	 * A second goods id kept apart from goods_id; nothing here links or compares the two.
	 */
	private String bn_goods_id;
	/**
	 * Colour count and status are strings; callers parse them before comparing.
	 */
	private String color_num;
	private String color_status;
	private String goods_id;
	private String goods_name;
	/**
	 * Holds a single string, not a collection.
	 */
	private String list_picture ;
	private String outside_view;
	/**
	 * The price is text, so it keeps whatever format it was given and no rounding happens here.
	 */
	private String shop_price;
	private String simple_desc;
	public String getBn_goods_id() {
		return bn_goods_id;
	}
	public void setBn_goods_id(String bn_goods_id) {
		this.bn_goods_id = bn_goods_id;
	}
	public String getColor_num() {
		return color_num;
	}
	public void setColor_num(String color_num) {
		this.color_num = color_num;
	}
	public String getColor_status() {
		return color_status;
	}
	public void setColor_status(String color_status) {
		this.color_status = color_status;
	}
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
	public String getList_picture() {
		return list_picture;
	}
	public void setList_picture(String list_picture) {
		this.list_picture = list_picture;
	}
	public String getOutside_view() {
		return outside_view;
	}
	public void setOutside_view(String outside_view) {
		this.outside_view = outside_view;
	}
	public String getShop_price() {
		return shop_price;
	}
	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}
	public String getSimple_desc() {
		return simple_desc;
	}
	public void setSimple_desc(String simple_desc) {
		this.simple_desc = simple_desc;
	}
	
}

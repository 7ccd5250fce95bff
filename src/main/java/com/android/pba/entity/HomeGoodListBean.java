/*
 * Describes one goods entry as a flat set of string fields: ids, name, descriptions, price, spec,
 * pictures, colour data and an arrival time. The only field that is not a String is the isLast
 * flag, which the class never changes by itself.
 */
package com.android.pba.entity;

public class HomeGoodListBean {
	private String goods_id;
	private String goods_name;
	private String simple_desc;
	private String text_desc;
	/**
	 * Kept as a String, so a value such as "99.00" comes back exactly as stored, with no rounding
	 * or currency handling.
	 */
	private String shop_price;
	private String spec;
	private String advertising_photo;
	private String outside_view;
	private String list_picture;
	/**
	 * color_num and color_status are Strings as well, so any numeric comparison needs parsing
	 * first.
	 */
	private String color_num;
	private String color_status;
	
	private String bn_goods_id;
	/**
	 * Defaults to false. Its accessors are isLast() and setLast(boolean), so the setter drops the
	 * field's "is" prefix.
	 */
	private boolean isLast;
	private String arrival_time;//上市时间

	public boolean isLast() {
		return isLast;
	}
	public void setLast(boolean isLast) {
		this.isLast = isLast;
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
	public String getSimple_desc() {
		return simple_desc;
	}
	public void setSimple_desc(String simple_desc) {
		this.simple_desc = simple_desc;
	}
	public String getText_desc() {
		return text_desc;
	}
	public void setText_desc(String text_desc) {
		this.text_desc = text_desc;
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
	public String getAdvertising_photo() {
		return advertising_photo;
	}
	public void setAdvertising_photo(String advertising_photo) {
		this.advertising_photo = advertising_photo;
	}
	public String getOutside_view() {
		return outside_view;
	}
	public void setOutside_view(String outside_view) {
		this.outside_view = outside_view;
	}

	public String getList_picture() {
		return list_picture;
	}
	public void setList_picture(String list_picture) {
		this.list_picture = list_picture;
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

	public String getBn_goods_id() {
		return bn_goods_id;
	}
	public void setBn_goods_id(String bn_goods_id) {
		this.bn_goods_id = bn_goods_id;
	}
	public String getArrival_time() {
		return arrival_time;
	}

	public void setArrival_time(String arrival_time) {
		this.arrival_time = arrival_time;
	}
}

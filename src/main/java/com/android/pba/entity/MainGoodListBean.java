/*
 * Plain data bean for a goods listing: a category id and name, a list of new goods, a promotion
 * price object, and one goods item's id, name, descriptions, price, spec and picture fields. Every
 * field except the list and the promotion is an unparsed string, and no method checks or converts
 * any value.
 */
package com.android.pba.entity;

import java.util.List;

public class MainGoodListBean {
	
	
	/**
	 * Null until setNew_goods runs. The getter returns the stored list itself, so a caller's
	 * changes to it show in this bean.
	 */
	private List<HomeNewCommendGoods> new_goods;
	private String category_id;
	private String category_name;
	/**
	 * Null until set, so readers must allow for a listing without a promotion.
	 */
	private GoodPriceEntity promotion;
	private String goods_id;
	private String goods_name;
	private String simple_desc;
	private String text_desc;
	/**
	 * The price is text. Any sum or comparison needs the caller to parse it and handle null or
	 * non-numeric input.
	 */
	private String shop_price;
	private String spec;
	private String advertising_photo;
	private String outside_view;
	/**
	 * Like the other string fields, it is stored exactly as given, with no format check.
	 */
	private String list_picture;
	public List<HomeNewCommendGoods> getNew_goods() {
		return new_goods;
	}

	public void setNew_goods(List<HomeNewCommendGoods> new_goods) {
		this.new_goods = new_goods;
	}

	public String getCategory_id() {
		return category_id;
	}

	public void setCategory_id(String category_id) {
		this.category_id = category_id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}

	public GoodPriceEntity getPromotion() {
		return promotion;
	}

	public void setPromotion(GoodPriceEntity promotion) {
		this.promotion = promotion;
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


}

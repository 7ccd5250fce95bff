/*
 * Describes one product entry with an id, picture, price, category, name and a per-user total, all
 * strings, and implements Serializable without a serialVersionUID, so the runtime derives one from
 * its fields.
 */
package com.android.pba.entity;

import java.io.Serializable;

public class SkinSquareShopEntity implements Serializable {

	private String evaluate_goods;  //晒产品ID
	private String list_picture;
	/**
	 * shop_price is text, so any sum or comparison needs parsing to a number first; a null or
	 * non-numeric value fails that parse.
	 */
	private String shop_price;
	private String evaluate_goods_type; //产品分类
	private String evaluate_goods_name;  //产品名称
	private String total;  //用户产品数量
	
	public String getEvaluate_goods() {
		return evaluate_goods;
	}

	public void setEvaluate_goods(String evaluate_goods) {
		this.evaluate_goods = evaluate_goods;
	}

	public String getList_picture() {
		return list_picture;
	}

	public void setList_picture(String list_picture) {
		this.list_picture = list_picture;
	}

	public String getShop_price() {
		return shop_price;
	}

	public void setShop_price(String shop_price) {
		this.shop_price = shop_price;
	}

	public String getEvaluate_goods_type() {
		return evaluate_goods_type;
	}

	public void setEvaluate_goods_type(String evaluate_goods_type) {
		this.evaluate_goods_type = evaluate_goods_type;
	}

	public String getEvaluate_goods_name() {
		return evaluate_goods_name;
	}

	public void setEvaluate_goods_name(String evaluate_goods_name) {
		this.evaluate_goods_name = evaluate_goods_name;
	}

	

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

}

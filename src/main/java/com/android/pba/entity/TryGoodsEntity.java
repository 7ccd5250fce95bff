/*
 * Describes one trial goods item: try_id, goods name and picture, try_num, cost_integral, status
 * and apply_num. Every field is a String with no parsing or validation, so the reader must convert
 * counts and cost to numbers. Each field stays null until its setter runs.
 */
package com.android.pba.entity;

public class TryGoodsEntity {
	private String try_id;
	private String goods_name;
	private String goods_picture;
	private String try_num;
	private String cost_integral;
	private String status;
	private String apply_num;
	
	
	public String getApply_num() {
		return apply_num;
	}
	public void setApply_num(String apply_num) {
		this.apply_num = apply_num;
	}
	public String getTry_id() {
		return try_id;
	}
	public void setTry_id(String try_id) {
		this.try_id = try_id;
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
	public String getTry_num() {
		return try_num;
	}
	public void setTry_num(String try_num) {
		this.try_num = try_num;
	}
	public String getCost_integral() {
		return cost_integral;
	}
	public void setCost_integral(String cost_integral) {
		this.cost_integral = cost_integral;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
}

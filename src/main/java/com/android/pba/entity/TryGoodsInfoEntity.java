/*
 * Holds the goods description list and nine text fields for one try offer, each behind a plain
 * getter and setter. Nothing is parsed or validated, so counts, costs and times arrive as text and
 * stay null until set.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * The goods of a try.
 */
public class TryGoodsInfoEntity {
	/**
	 * Not initialised, so getGoods_desc returns null before setGoods_desc runs; the list passed in
	 * is kept by reference, not copied.
	 */
	private List<String> goods_desc;
	private String goods_picture;
	private String goods_name;
	/**
	 * try_num, apply_num and cost_integral are text, so any comparison between them needs parsing
	 * first; as strings, "10" sorts before "9".
	 */
	private String try_num;
	private String apply_num;
	private String cost_integral;
	private String rules;
	private String try_start_time;
	private String try_end_time;
	private String status;

	public List<String> getGoods_desc() {
		return goods_desc;
	}

	public void setGoods_desc(List<String> goods_desc) {
		this.goods_desc = goods_desc;
	}

	public String getGoods_picture() {
		return goods_picture;
	}

	public void setGoods_picture(String goods_picture) {
		this.goods_picture = goods_picture;
	}

	public String getGoods_name() {
		return goods_name;
	}

	public void setGoods_name(String goods_name) {
		this.goods_name = goods_name;
	}

	public String getTry_num() {
		return try_num;
	}

	public void setTry_num(String try_num) {
		this.try_num = try_num;
	}

	public String getApply_num() {
		return apply_num;
	}

	public void setApply_num(String apply_num) {
		this.apply_num = apply_num;
	}

	public String getCost_integral() {
		return cost_integral;
	}

	public void setCost_integral(String cost_integral) {
		this.cost_integral = cost_integral;
	}

	public String getRules() {
		return rules;
	}

	public void setRules(String rules) {
		this.rules = rules;
	}

	public String getTry_start_time() {
		return try_start_time;
	}

	public void setTry_start_time(String try_start_time) {
		this.try_start_time = try_start_time;
	}

	public String getTry_end_time() {
		return try_end_time;
	}

	public void setTry_end_time(String try_end_time) {
		this.try_end_time = try_end_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

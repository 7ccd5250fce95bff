/*
 * Holds one order as plain state: ids, time, status text and code, total and payment deadline as
 * strings, two int flags and the order's goods. Every accessor reads or writes a single field with
 * no checks or conversion, so values stay exactly as set; unset String and List fields stay null
 * and the int fields stay 0.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An order of the order list. It is passed in an Intent, so it is Serializable.
 */
public class OrderList implements Serializable {
	/**
	 * Kept fixed at 1L; changing it makes instances serialized under the old value fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private String order_id;
	private String order_sn;
	private String add_time;
	private String order_status_cn;
	/**
	 * Kept as a String, so any arithmetic or comparison needs parsing first, and text that is not
	 * a number fails only at that point.
	 */
	private String total_money;
	private String order_status;
	private String feedback_id;
	private String pay_end_time;
	private int is_presell;
	private int comment_status;
	/**
	 * Serializing an OrderList writes this list too, so the list class and every GoodsList in it
	 * must be Serializable or writing throws NotSerializableException; getGoods returns this same
	 * list, not a copy.
	 */
	private List<GoodsList> goods;

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getOrder_status_cn() {
		return order_status_cn;
	}

	public void setOrder_status_cn(String order_status_cn) {
		this.order_status_cn = order_status_cn;
	}

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getFeedback_id() {
		return feedback_id;
	}

	public void setFeedback_id(String feedback_id) {
		this.feedback_id = feedback_id;
	}

	public String getPay_end_time() {
		return pay_end_time;
	}

	public void setPay_end_time(String pay_end_time) {
		this.pay_end_time = pay_end_time;
	}

	public int getIs_presell() {
		return is_presell;
	}

	public void setIs_presell(int is_presell) {
		this.is_presell = is_presell;
	}

	public int getComment_status() {
		return comment_status;
	}

	public void setComment_status(int comment_status) {
		this.comment_status = comment_status;
	}

	public List<GoodsList> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodsList> goods) {
		this.goods = goods;
	}
}

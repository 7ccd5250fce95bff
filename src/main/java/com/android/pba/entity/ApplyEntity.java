/*
 * Holds one after-sale application: ids, type and reason codes, time, status and their display
 * forms, order number, a goods list and a total count. The goods list starts empty, while every
 * string field starts null. goods_total_num is stored as given and is not computed from the goods
 * list, so the two can disagree.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * desc:售后申请类
 */
public class ApplyEntity {
	//售后Id
	private String feedback_id;
	//订单Id
	private String order_id;
	/**
	 * Type and reason are stored as raw codes; their display text lives in the _cn fields.
	 */
	private String feedback_type;
	private String feedback_reason;
	private String add_time;
	/**
	 * Status code kept apart from feedback_status_cn, with no link kept between them.
	 */
	private String feedback_status;
	//订单号
	private String order_sn;
	private String feedback_status_cn;
	private String feedback_type_cn;
	/**
	 * Starts as an empty ArrayList, so getGoods is non-null until setGoods stores null.
	 */
	private List<GoodsList> goods = new ArrayList<GoodsList>();
	//商品总数量
	private String goods_total_num;
	
	public String getFeedback_type_cn() {
		return feedback_type_cn;
	}
	public void setFeedback_type_cn(String feedback_type_cn) {
		this.feedback_type_cn = feedback_type_cn;
	}
	public String getFeedback_status_cn() {
		return feedback_status_cn;
	}
	public void setFeedback_status_cn(String feedback_status_cn) {
		this.feedback_status_cn = feedback_status_cn;
	}
	public String getOrder_sn() {
		return order_sn;
	}
	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}
	public String getFeedback_id() {
		return feedback_id;
	}
	public void setFeedback_id(String feedback_id) {
		this.feedback_id = feedback_id;
	}
	public String getOrder_id() {
		return order_id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public String getFeedback_type() {
		return feedback_type;
	}
	public void setFeedback_type(String feedback_type) {
		this.feedback_type = feedback_type;
	}
	public String getFeedback_reason() {
		return feedback_reason;
	}
	public void setFeedback_reason(String feedback_reason) {
		this.feedback_reason = feedback_reason;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	public String getFeedback_status() {
		return feedback_status;
	}
	public void setFeedback_status(String feedback_status) {
		this.feedback_status = feedback_status;
	}
	
	/**
	 * Count is a string and is not checked against goods.size(); e.g. a list of 2 entries may
	 * still carry "3".
	 */
	public String getGoods_total_num() {
		return goods_total_num;
	}
	public void setGoods_total_num(String goods_total_num) {
		this.goods_total_num = goods_total_num;
	}
	
	public List<GoodsList> getGoods() {
		return goods;
	}
	public void setGoods(List<GoodsList> goods) {
		this.goods = goods;
	}
	@Override
	public String toString() {
		// Prints ids, codes, time, status, count and goods, but leaves out order_sn and both
		// display-text fields.
		return "ApplyEntity [feedback_id=" + feedback_id + ", order_id="
				+ order_id + ", feedback_type=" + feedback_type
				+ ", feedback_reason=" + feedback_reason + ", add_time="
				+ add_time + ", feedback_status=" + feedback_status + ", goods_total_num=" + goods_total_num
				 + ", goods=" + goods + "]";
	}
	
	
}

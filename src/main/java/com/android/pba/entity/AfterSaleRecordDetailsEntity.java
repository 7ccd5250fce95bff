/*
 * Holds the detail view of one after-sale record: money, step, type and reason codes with their
 * display strings, remark, courier data, submit time, status text and a list of goods. All scalar
 * values are kept as strings, so any numeric or date handling happens in callers. Unlike the other
 * list holders, goods has no initial value and stays null until setGoods is called.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * 
 * desc:售后记录类(详情)
 */
public class AfterSaleRecordDetailsEntity {
	//金额
	private String return_money;
	/**
	 * Extra descriptive text for the record; nothing in this class reads or checks it.
	 */
	private String top_desc;
	//状态
	private String feedback_step;
	//售后id
	private String id;
	//类型
	private String feedback_type;
	/**
	 * Display form of feedback_type, stored apart from the code and never derived from it here.
	 */
	private String feedback_type_cn;
	//原因
	private String feedback_reason;
	/**
	 * Display form of feedback_reason, set separately from the code field.
	 */
	private String feedback_reason_cn;
	//备注
	private String content;
	//快递信息
	private String express;
	//提交时间
	private String add_time;
	//状态描述
	private String status_cn;
	//商品信息
	private List<AfterSaleGoodsInfoEntity> goods;
	
	
	/**
	 * Amount comes back as the raw string, e.g. "12.50", with no parsing or rounding in this
	 * class.
	 */
	public String getReturn_money() {
		return return_money;
	}
	public void setReturn_money(String return_money) {
		this.return_money = return_money;
	}
	public String getTop_desc() {
		return top_desc;
	}
	public void setTop_desc(String top_desc) {
		this.top_desc = top_desc;
	}
	/**
	 * The step is a string; any mapping from it to a status is done by callers, not here.
	 */
	public String getFeedback_step() {
		return feedback_step;
	}
	public void setFeedback_step(String feedback_step) {
		this.feedback_step = feedback_step;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getFeedback_type() {
		return feedback_type;
	}
	public void setFeedback_type(String feedback_type) {
		this.feedback_type = feedback_type;
	}
	public String getFeedback_type_cn() {
		return feedback_type_cn;
	}
	public void setFeedback_type_cn(String feedback_type_cn) {
		this.feedback_type_cn = feedback_type_cn;
	}
	public String getFeedback_reason() {
		return feedback_reason;
	}
	public void setFeedback_reason(String feedback_reason) {
		this.feedback_reason = feedback_reason;
	}
	public String getFeedback_reason_cn() {
		return feedback_reason_cn;
	}
	public void setFeedback_reason_cn(String feedback_reason_cn) {
		this.feedback_reason_cn = feedback_reason_cn;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Courier data is held as a single string; this class does not split or validate it.
	 */
	public String getExpress() {
		return express;
	}
	public void setExpress(String express) {
		this.express = express;
	}
	public String getAdd_time() {
		return add_time;
	}
	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}
	
	public String getStatus_cn() {
		return status_cn;
	}
	public void setStatus_cn(String status_cn) {
		this.status_cn = status_cn;
	}
	
	/**
	 * Returns null unless setGoods has run, so callers need a null check before iterating.
	 */
	public List<AfterSaleGoodsInfoEntity> getGoods() {
		return goods;
	}
	public void setGoods(List<AfterSaleGoodsInfoEntity> goods) {
		this.goods = goods;
	}
	
	
}

/*
 * Holds one after-sale log entry as string fields plus a list of remark entries, with a getter and
 * setter per field and a toString that prints them all. The remark list starts as an empty
 * ArrayList, so a fresh instance never returns null from getListdata until setListdata stores
 * another reference.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * desc:售后记录类
 */
public class AfterSaleLogEntity {

	//售后id
	private String feedback_id;
	//日期
	private String add_time;
	//操作
	private String feedback_status;
	/**
	 * Second form of the status, kept beside feedback_status; the two are set separately and
	 * nothing here keeps them in step.
	 */
	private String feedback_status_cn;
	
	//订单号
	private String order_sn;
	
	/**
	 * Starts empty rather than null, so callers can iterate or add without a null check.
	 */
	private List<RemarkEntity> listdata = new ArrayList<RemarkEntity>();
	
	
	public List<RemarkEntity> getListdata() {
		return listdata;
	}
	/**
	 * Stores the caller's list reference as given, so later changes to that list show here, and
	 * passing null makes getListdata return null.
	 */
	public void setListdata(List<RemarkEntity> listdata) {
		this.listdata = listdata;
	}
	public String getFeedback_id() {
		return feedback_id;
	}
	public void setFeedback_id(String feedback_id) {
		this.feedback_id = feedback_id;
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
	@Override
	public String toString() {
		// Printing listdata goes through the list's own toString, which calls toString on each
		// remark entry in order.
		return "AfterSaleLogEntity [feedback_id=" + feedback_id
				+ ", add_time=" + add_time + ", feedback_status="
				+ feedback_status + ", feedback_status_cn="
				+ feedback_status_cn + ", order_sn=" + order_sn + ", listdata="
				+ listdata + "]";
	}	
	
}

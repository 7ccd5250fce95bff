/*
 * Holds one after-sale record for a list view: id, date, status code and text, order number and a
 * list of per-goods entries. Each goods entry is the inner class AfterSaleGoodsEntity, which
 * carries its own type, amounts, status text and a nested list of goods info. Neither list has an
 * initial value, so both getters return null until the matching setter is called.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * 
 * desc:售后记录类
 */
public class AfterSaleRecordEntity {

	//售后id
	private String feedback_id;
	//日期
	private String add_time;
	//状态
	private String feedback_status;
	/**
	 * Display form of feedback_status, kept separately; setting one does not update the other.
	 */
	private String feedback_status_cn;
	
	//订单号
	private String order_sn;
	
	//商品
	private List<AfterSaleGoodsEntity> goods;
	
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
	
	/**
	 * Null until setGoods is called, since the field has no initializer.
	 */
	public List<AfterSaleGoodsEntity> getGoods() {
		return goods;
	}
	public void setGoods(List<AfterSaleGoodsEntity> goods) {
		this.goods = goods;
	}
	/**
	 * Non-static inner class, so each instance is tied to an enclosing AfterSaleRecordEntity and
	 * plain code must create it as record.new AfterSaleGoodsEntity().
	 */
	public class AfterSaleGoodsEntity{
		//是否有返回物流信息
		private String is_express;				
		//售后单商品id
		private String detail_id;
		//售后类型
		private String feedback_type;
		//申请金额
		private String apply_money;
		//返回金额
		private String return_money;
		//处理状态
		private String status_cn;
		//商品信息
		private List<AfterSaleGoodsInfoEntity> goods_info;						
		
		/**
		 * Flag for whether courier data came back, held as a string, so callers compare text
		 * rather than a boolean.
		 */
		public String getIs_express() {
			return is_express;
		}
		public void setIs_express(String is_express) {
			this.is_express = is_express;
		}
		public String getDetail_id() {
			return detail_id;
		}
		public void setDetail_id(String detail_id) {
			this.detail_id = detail_id;
		}
		public String getFeedback_type() {
			return feedback_type;
		}
		public void setFeedback_type(String feedback_type) {
			this.feedback_type = feedback_type;
		}
		/**
		 * Requested and returned amounts are separate strings; this class does not compare them or
		 * compute a difference.
		 */
		public String getApply_money() {
			return apply_money;
		}
		public void setApply_money(String apply_money) {
			this.apply_money = apply_money;
		}
		public String getReturn_money() {
			return return_money;
		}
		public void setReturn_money(String return_money) {
			this.return_money = return_money;
		}
		public String getStatus_cn() {
			return status_cn;
		}
		public void setStatus_cn(String status_cn) {
			this.status_cn = status_cn;
		}		
		/**
		 * Null until setGoods_info runs, because the field has no initializer.
		 */
		public List<AfterSaleGoodsInfoEntity> getGoods_info() {
			return goods_info;
		}
		public void setGoods_info(List<AfterSaleGoodsInfoEntity> goods_info) {
			this.goods_info = goods_info;
		}		
	}
	
}

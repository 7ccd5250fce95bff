/*
 * Gathers one order's detail: its ids and serial, the consignee with location ids and their
 * display names, money amounts, point use and gain, status with a second status text, shipping
 * data and times, all as text. It also holds an int presale flag and two lists, goods and
 * operations. Amounts are text, so any sum must parse them; the class itself computes nothing.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of an order. It is passed in Intents, so it is Serializable.
 */
public class OrderInfo implements Serializable {
	/**
	 * Fixed at 1L. Java serialization compares it on reading, so stored data with the same value
	 * still reads after fields are added, and any field the data lacks comes back null.
	 */
	private static final long serialVersionUID = 1L;

	private String order_sn;
	/**
	 * total_money, goods_amount, freight, payment, balance, wallet, discount and promotion_price
	 * are separate strings. The class keeps no relation between them, so a caller computing from
	 * them must parse each one and handle null.
	 */
	private String total_money;
	private String consignee;
	private String mobile;
	private String province_cn;
	private String city_cn;
	private String district_cn;
	private String address;
	private String freight;
	private String payment;
	private String balance;
	/**
	 * province, city and district are held apart from the three _cn fields. Each is set on its
	 * own, so changing the address means updating all six.
	 */
	private String province;
	private String city;
	private String district;
	/**
	 * order_status and order_status_cn are separate fields, and nothing here keeps them in step
	 * when one is changed.
	 */
	private String order_status;
	private String deliver_time;
	private String order_status_cn;
	private String add_time;
	private String shipping_name;
	private String invoice_no;
	private String goods_amount;
	private String use_score;
	private String wallet;
	private String discount;
	private String get_score;
	private String order_id;
	private String address_id;
	private String promotion_price;
	/**
	 * Java serialization writes these lists together with the order. Each element's class must be
	 * Serializable, or writing the order fails with NotSerializableException.
	 */
	private List<GoodsList> goods;
	/**
	 * is_presell is a primitive int, so an order never given a value reads as 0, unlike the text
	 * fields, which read as null.
	 */
	private int is_presell;
	/**
	 * operations is null when never set, so code listing the steps must check it first.
	 */
	private List<OrderLogisticEntity> operations;

	public String getOrder_sn() {
		return order_sn;
	}

	public void setOrder_sn(String order_sn) {
		this.order_sn = order_sn;
	}

	public String getTotal_money() {
		return total_money;
	}

	public void setTotal_money(String total_money) {
		this.total_money = total_money;
	}

	public String getConsignee() {
		return consignee;
	}

	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getProvince_cn() {
		return province_cn;
	}

	public void setProvince_cn(String province_cn) {
		this.province_cn = province_cn;
	}

	public String getCity_cn() {
		return city_cn;
	}

	public void setCity_cn(String city_cn) {
		this.city_cn = city_cn;
	}

	public String getDistrict_cn() {
		return district_cn;
	}

	public void setDistrict_cn(String district_cn) {
		this.district_cn = district_cn;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	public String getPayment() {
		return payment;
	}

	public void setPayment(String payment) {
		this.payment = payment;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getOrder_status() {
		return order_status;
	}

	public void setOrder_status(String order_status) {
		this.order_status = order_status;
	}

	public String getDeliver_time() {
		return deliver_time;
	}

	public void setDeliver_time(String deliver_time) {
		this.deliver_time = deliver_time;
	}

	public String getOrder_status_cn() {
		return order_status_cn;
	}

	public void setOrder_status_cn(String order_status_cn) {
		this.order_status_cn = order_status_cn;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getShipping_name() {
		return shipping_name;
	}

	public void setShipping_name(String shipping_name) {
		this.shipping_name = shipping_name;
	}

	public String getInvoice_no() {
		return invoice_no;
	}

	public void setInvoice_no(String invoice_no) {
		this.invoice_no = invoice_no;
	}

	public String getGoods_amount() {
		return goods_amount;
	}

	public void setGoods_amount(String goods_amount) {
		this.goods_amount = goods_amount;
	}

	public String getUse_score() {
		return use_score;
	}

	public void setUse_score(String use_score) {
		this.use_score = use_score;
	}

	public String getWallet() {
		return wallet;
	}

	public void setWallet(String wallet) {
		this.wallet = wallet;
	}

	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getGet_score() {
		return get_score;
	}

	public void setGet_score(String get_score) {
		this.get_score = get_score;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getAddress_id() {
		return address_id;
	}

	public void setAddress_id(String address_id) {
		this.address_id = address_id;
	}

	public String getPromotion_price() {
		return promotion_price;
	}

	public void setPromotion_price(String promotion_price) {
		this.promotion_price = promotion_price;
	}

	public List<GoodsList> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodsList> goods) {
		this.goods = goods;
	}

	public int getIs_presell() {
		return is_presell;
	}

	public void setIs_presell(int is_presell) {
		this.is_presell = is_presell;
	}

	public List<OrderLogisticEntity> getOperations() {
		return operations;
	}

	public void setOperations(List<OrderLogisticEntity> operations) {
		this.operations = operations;
	}
}

/*
 * Carries the parameters of one Alipay order as plain text fields, each with a getter and setter
 * that only read or assign it. No method derives, checks or combines values, so the order string
 * reflects whatever was last set on each field. Fields never set stay null.
 */
package com.android.pba.entity;

/**
 * The order parameters that the server signs for an Alipay payment; each value goes into the order
 * string unchanged.
 */
public class AlipayEntity {
	private String service;
	private String partner;
	private String out_trade_no;
	private String subject;
	private String body;
	/**
	 * The amount is text, not a number, so no rounding or currency formatting happens here and the
	 * server's exact digits are kept.
	 */
	private String total_fee;
	private String notify_url;
	private String it_b_pay;
	private String payment_type;
	/**
	 * Its accessors keep the leading underscore too: get_input_charset and set_input_charset.
	 */
	private String _input_charset; //order string key _input_charset
	private String return_url;
	private String seller_id;
	/**
	 * No setter touches sign, so a value changed on this object after signing is not reflected in
	 * the signature it holds.
	 */
	private String sign;

	public String getService() {
		return service;
	}

	public void setService(String service) {
		this.service = service;
	}

	public String getPartner() {
		return partner;
	}

	public void setPartner(String partner) {
		this.partner = partner;
	}

	public String getOut_trade_no() {
		return out_trade_no;
	}

	public void setOut_trade_no(String out_trade_no) {
		this.out_trade_no = out_trade_no;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getTotal_fee() {
		return total_fee;
	}

	public void setTotal_fee(String total_fee) {
		this.total_fee = total_fee;
	}

	public String getNotify_url() {
		return notify_url;
	}

	public void setNotify_url(String notify_url) {
		this.notify_url = notify_url;
	}

	public String getIt_b_pay() {
		return it_b_pay;
	}

	public void setIt_b_pay(String it_b_pay) {
		this.it_b_pay = it_b_pay;
	}

	public String getPayment_type() {
		return payment_type;
	}

	public void setPayment_type(String payment_type) {
		this.payment_type = payment_type;
	}

	public String get_input_charset() {
		return _input_charset;
	}

	public void set_input_charset(String _input_charset) {
		this._input_charset = _input_charset;
	}

	public String getReturn_url() {
		return return_url;
	}

	public void setReturn_url(String return_url) {
		this.return_url = return_url;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}

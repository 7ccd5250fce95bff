/*
 * Holds one wallet entry: seven text fields and an int point, each behind a plain getter and
 * setter with no checks. Every field is a String or an int, so serialising needs no extra work.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * A red packet of the wallet. CartWalletEntity is Serializable, so this is too.
 */
public class WalletEntity implements Serializable {
	/**
	 * Fixed at 1, so serialised copies stay readable across builds as long as field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String amount;
	private String start_time;
	private String end_time;
	private String effective_end_time;
	private String wallet_id;
	private String effective_start_time;
	private String limit_order_price;
	/**
	 * The only primitive here: it reads 0 before setPoint runs and, unlike the text amounts, can
	 * be used in arithmetic directly.
	 */
	private int point;

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getEffective_end_time() {
		return effective_end_time;
	}

	public void setEffective_end_time(String effective_end_time) {
		this.effective_end_time = effective_end_time;
	}

	public String getWallet_id() {
		return wallet_id;
	}

	public void setWallet_id(String wallet_id) {
		this.wallet_id = wallet_id;
	}

	public String getEffective_start_time() {
		return effective_start_time;
	}

	public void setEffective_start_time(String effective_start_time) {
		this.effective_start_time = effective_start_time;
	}

	public String getLimit_order_price() {
		return limit_order_price;
	}

	public void setLimit_order_price(String limit_order_price) {
		this.limit_order_price = limit_order_price;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}
}

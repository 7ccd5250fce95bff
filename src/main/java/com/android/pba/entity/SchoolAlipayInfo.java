/*
 * Holds four strings, two money amounts and two account fields, stored and returned as given with
 * no parsing.
 */
package com.android.pba.entity;

/**
 * The cash and Alipay account of a beauty school member.
 */
public class SchoolAlipayInfo {
	/**
	 * Both amounts are Strings, so nothing here relates cash_money to frozen_money; any total must
	 * parse each one first.
	 */
	private String cash_money;
	private String frozen_money;
	private String alipay_account;
	private String alipay_name;

	public String getCash_money() {
		return cash_money;
	}

	public void setCash_money(String cash_money) {
		this.cash_money = cash_money;
	}

	public String getFrozen_money() {
		return frozen_money;
	}

	public void setFrozen_money(String frozen_money) {
		this.frozen_money = frozen_money;
	}

	public String getAlipay_account() {
		return alipay_account;
	}

	public void setAlipay_account(String alipay_account) {
		this.alipay_account = alipay_account;
	}

	public String getAlipay_name() {
		return alipay_name;
	}

	public void setAlipay_name(String alipay_name) {
		this.alipay_name = alipay_name;
	}
}

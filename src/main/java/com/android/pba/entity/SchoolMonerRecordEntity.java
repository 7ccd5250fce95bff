/*
 * Holds one record as five strings; every accessor only stores or returns the value.
 */
package com.android.pba.entity;

/**
 * A cash withdrawal of a beauty school member.
 */
public class SchoolMonerRecordEntity {
	private String add_time;
	private String money;
	/**
	 * balance is stored as given and is not derived from money by this class.
	 */
	private String balance;
	/**
	 * status_content and cash_status are set separately, so the text is not kept in step with the
	 * status value.
	 */
	private String status_content;
	private String cash_status;

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getStatus_content() {
		return status_content;
	}

	public void setStatus_content(String status_content) {
		this.status_content = status_content;
	}

	public String getCash_status() {
		return cash_status;
	}

	public void setCash_status(String cash_status) {
		this.cash_status = cash_status;
	}
}

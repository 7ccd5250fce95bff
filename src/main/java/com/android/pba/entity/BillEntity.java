/*
 * Holds one bill line: a numeric type, a time and an amount.
 */
package com.android.pba.entity;

/**
 * A line of the wallet bill.
 */
public class BillEntity {
	/**
	 * An int, so it is 0 until set, and 0 cannot be told apart from an explicit 0.
	 */
	private int type;
	private String add_time;
	/**
	 * The amount stays text; sign and format are shown as received.
	 */
	private String money;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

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
}

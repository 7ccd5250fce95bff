/*
 * Holds one exchange record: point cost, money cost, time and icon as text, plus an int status.
 * Setters copy values in without checks.
 */
package com.android.pba.entity;

/**
 * A record of a points exchange.
 */
public class IntegralEechangeRecordEntity {
	private String need_point;
	private String exchange_time;
	private String icon;
	private String need_money;
	/**
	 * Unlike the text fields, status is a primitive int, so a record never given a status reads as
	 * 0 rather than null.
	 */
	private int status;

	public String getNeed_point() {
		return need_point;
	}

	public void setNeed_point(String need_point) {
		this.need_point = need_point;
	}

	public String getExchange_time() {
		return exchange_time;
	}

	public void setExchange_time(String exchange_time) {
		this.exchange_time = exchange_time;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getNeed_money() {
		return need_money;
	}

	public void setNeed_money(String need_money) {
		this.need_money = need_money;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

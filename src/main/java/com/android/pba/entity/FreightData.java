/*
 * Holds an order's freight rule: an int flag and its title and description text.
 */
package com.android.pba.entity;

/**
 * The freight rule of an order.
 */
public class FreightData {
	/**
	 * An int, so it reads 0 until set; a value of 0 and a rule that was never sent look the same.
	 */
	private int is_freight;
	private String desc;
	private String title;

	public int getIs_freight() {
		return is_freight;
	}

	public void setIs_freight(int is_freight) {
		this.is_freight = is_freight;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

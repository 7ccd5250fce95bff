package com.android.pba.entity;

/**
 * A promotion of the shopping cart.
 */
public class CarPromotionsEntity {
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

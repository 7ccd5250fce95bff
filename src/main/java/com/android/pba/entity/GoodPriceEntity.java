package com.android.pba.entity;

import java.io.Serializable;

/**
 * The promotion price of a goods item. GoodsInfo is Serializable, so this is too.
 */
public class GoodPriceEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String price;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}

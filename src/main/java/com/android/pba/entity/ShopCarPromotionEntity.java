package com.android.pba.entity;

import java.io.Serializable;

/**
 * A promotion of a goods item. GoodsInfo and GoodsList are Serializable, so this is too.
 */
public class ShopCarPromotionEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * "1", "4" or "5" select the promotion label.
	 */
	private String promotionMethod;
	private String title;
	private String desc;

	public String getPromotionMethod() {
		return promotionMethod;
	}

	public void setPromotionMethod(String promotionMethod) {
		this.promotionMethod = promotionMethod;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}

/*
 * Holds one new-goods picture with its goods id and its size; width and height are text.
 */
package com.android.pba.entity;

/**
 * A new goods picture of the shop mall home, with its size.
 */
public class HomeNewCommendGoods {
	/**
	 * Width and height must be parsed before they can be used as numbers, for example to keep the
	 * picture's aspect ratio.
	 */
	private String width;
	private String height;
	private String img;
	private String goods_id;

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
}

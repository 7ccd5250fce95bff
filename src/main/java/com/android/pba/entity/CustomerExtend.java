/*
 * Wraps the goods a customer service message refers to inside one nested Goods object. Both
 * classes are Serializable with a fixed serialVersionUID, because Java serialization needs every
 * non-transient field of a Serializable object to be serializable too.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * Extra data of a customer service message: the goods it is about. CustomerEntity is Serializable,
 * so this is too.
 */
public class CustomerExtend implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Null when the message carries no goods; callers must check before reading its fields.
	 */
	private Goods goods;

	public Goods getGoods() {
		return goods;
	}

	public void setGoods(Goods goods) {
		this.goods = goods;
	}

	/**
	 * Static nested, so a Goods can be built without a CustomerExtend instance.
	 */
	public static class Goods implements Serializable {
		private static final long serialVersionUID = 1L;

		private String goods_id;
		private String goods_name;
		private String list_picture;
		/**
		 * Price is text, passed through unchanged.
		 */
		private String shop_price;

		public String getGoods_id() {
			return goods_id;
		}

		public void setGoods_id(String goods_id) {
			this.goods_id = goods_id;
		}

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

		public String getList_picture() {
			return list_picture;
		}

		public void setList_picture(String list_picture) {
			this.list_picture = list_picture;
		}

		public String getShop_price() {
			return shop_price;
		}

		public void setShop_price(String shop_price) {
			this.shop_price = shop_price;
		}
	}
}

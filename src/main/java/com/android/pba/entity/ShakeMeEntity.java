/*
 * Holds one award as four strings plus a nested Data object with the name, price and picture of
 * the goods; all accessors only store or return references.
 */
package com.android.pba.entity;

/**
 * The award of a shake, with the goods won.
 */
public class ShakeMeEntity {
	/**
	 * A String, so a caller that needs a number must parse it; nothing here checks it against
	 * award_template.
	 */
	private String award_template_num;
	private String type;
	private String award_template;
	private String award_template_keyword;
	/**
	 * Null until setData is called, so reading the goods through getData needs a null check first.
	 */
	private Data data;

	public String getAward_template_num() {
		return award_template_num;
	}

	public void setAward_template_num(String award_template_num) {
		this.award_template_num = award_template_num;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAward_template() {
		return award_template;
	}

	public void setAward_template(String award_template) {
		this.award_template = award_template;
	}

	public String getAward_template_keyword() {
		return award_template_keyword;
	}

	public void setAward_template_keyword(String award_template_keyword) {
		this.award_template_keyword = award_template_keyword;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	/**
	 * Static nested, so a Data can be built without a ShakeMeEntity; goods_price is a String and
	 * is not parsed here.
	 */
	public static class Data {
		private String goods_name;
		private String goods_price;
		private String list_picture;

		public String getGoods_name() {
			return goods_name;
		}

		public void setGoods_name(String goods_name) {
			this.goods_name = goods_name;
		}

		public String getGoods_price() {
			return goods_price;
		}

		public void setGoods_price(String goods_price) {
			this.goods_price = goods_price;
		}

		public String getList_picture() {
			return list_picture;
		}

		public void setList_picture(String list_picture) {
			this.list_picture = list_picture;
		}
	}
}

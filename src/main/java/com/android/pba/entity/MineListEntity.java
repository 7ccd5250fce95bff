/*
 * Describes one row built in code: an int icon resource id, an int row type, three text fields,
 * and an optional nested OrderNumBean holding five counts. orderNumBean stays null unless set, so
 * code reading the counts must check it first.
 */
package com.android.pba.entity;

/**
 * A row of a menu or share panel, built in code; url holds a drawable resource id.
 */
public class MineListEntity {
	private int url; //drawable resource id of the row icon
	private int type; //row type of MineAdapter
	/**
	 * name, id and text are free text that this class never checks or links to each other.
	 */
	private String name;
	private String id;
	private String text;
	private OrderNumBean orderNumBean;

	public int getUrl() {
		return url;
	}

	public void setUrl(int url) {
		this.url = url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public OrderNumBean getOrderNumBean() {
		return orderNumBean;
	}

	public void setOrderNumBean(OrderNumBean orderNumBean) {
		this.orderNumBean = orderNumBean;
	}

	/**
	 * Holds five counts, one per order state named by its field, each as text. The text can be
	 * shown as is, but testing whether a count is above zero needs a parse first, for example "3"
	 * to 3; a null count must be handled before that.
	 */
	public static class OrderNumBean {
		private String nopay;
		private String pay;
		private String shipping;
		private String finish;
		private String refund;

		public String getNopay() {
			return nopay;
		}

		public void setNopay(String nopay) {
			this.nopay = nopay;
		}

		public String getPay() {
			return pay;
		}

		public void setPay(String pay) {
			this.pay = pay;
		}

		public String getShipping() {
			return shipping;
		}

		public void setShipping(String shipping) {
			this.shipping = shipping;
		}

		public String getFinish() {
			return finish;
		}

		public void setFinish(String finish) {
			this.finish = finish;
		}

		public String getRefund() {
			return refund;
		}

		public void setRefund(String refund) {
			this.refund = refund;
		}
	}
}

/*
 * Holds the reward description, share texts, order id, wallet amount and a numeric presale state
 * for a paid order. All fields except is_presell are text.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * The reward offered for sharing a paid order. It is passed in an Intent, so it is Serializable.
 */
public class DivideEntity implements Serializable {
	/**
	 * A fixed serialVersionUID lets serialized objects still load after fields change; fields
	 * missing from the stream take their defaults, null or 0.
	 */
	private static final long serialVersionUID = 1L;

	private String award_desc;
	private String share_pic;
	private String share_title;
	private String share_desc;
	private String share_url;
	private String order_id;
	/**
	 * The wallet amount is text and is not parsed here.
	 */
	private String wallet_num;
	/**
	 * Read through isPresll(); 3 closes the page without opening the order.
	 */
	private int is_presell;

	public String getAward_desc() {
		return award_desc;
	}

	public void setAward_desc(String award_desc) {
		this.award_desc = award_desc;
	}

	public String getShare_pic() {
		return share_pic;
	}

	public void setShare_pic(String share_pic) {
		this.share_pic = share_pic;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}

	public String getShare_desc() {
		return share_desc;
	}

	public void setShare_desc(String share_desc) {
		this.share_desc = share_desc;
	}

	public String getShare_url() {
		return share_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public String getOrder_id() {
		return order_id;
	}

	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}

	public String getWallet_num() {
		return wallet_num;
	}

	public void setWallet_num(String wallet_num) {
		this.wallet_num = wallet_num;
	}

	/**
	 * Despite the is prefix this returns an int, not a boolean, and its name differs from the
	 * setter setIs_presell, so a rename must keep both names in step with their callers.
	 */
	public int isPresll() {
		return is_presell;
	}

	/**
	 * Unset, the value is 0, which is a distinct case from 3.
	 */
	public void setIs_presell(int is_presell) {
		this.is_presell = is_presell;
	}
}

/*
 * Describes one mall item: name, point price, money price, icon and link as text, end time as a
 * long and a remaining count as an int. It implements Serializable, so all seven fields are
 * written when the object is serialized.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * A goods item of the points mall. IntegralMallEntity is Serializable, so this is too.
 */
public class IntegralMallGoodsEntity implements Serializable {
	/**
	 * Fixed at 1L. Java compares it when reading a serialized object back, so a reader whose class
	 * has a different value rejects the stored data.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String need_point;
	private String icon;
	private String link;
	private String need_money;
	private long end_time; //end of the offer, compared as a number
	/**
	 * A primitive int, so an item never given a count reads as 0. A caller cannot tell that apart
	 * from a real count of 0.
	 */
	private int remaining_num;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNeed_point() {
		return need_point;
	}

	public void setNeed_point(String need_point) {
		this.need_point = need_point;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getNeed_money() {
		return need_money;
	}

	public void setNeed_money(String need_money) {
		this.need_money = need_money;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public int getRemaining_num() {
		return remaining_num;
	}

	public void setRemaining_num(int remaining_num) {
		this.remaining_num = remaining_num;
	}
}

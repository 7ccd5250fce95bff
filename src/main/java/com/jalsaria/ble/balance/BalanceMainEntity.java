/*
 * A home-menu item with type, title and info kept as text and two int icon fields, each read and
 * set through a plain accessor. Because type is a String, its values are matched as the strings
 * "1" and "2", not as numbers.
 */
package com.jalsaria.ble.balance;

/**
 * 体脂秤首页菜单项（api/index/menu），type 1 为列表项，2 为底部栏
 */
public class BalanceMainEntity {
	private String type;
	private String title;
	private String info;
	private int icon_info;
	private int icon_tip;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public int getIcon_info() {
		return icon_info;
	}

	public void setIcon_info(int icon_info) {
		this.icon_info = icon_info;
	}

	public int getIcon_tip() {
		return icon_tip;
	}

	public void setIcon_tip(int icon_tip) {
		this.icon_tip = icon_tip;
	}
}

package com.android.pba.entity;

import java.io.Serializable;

/**
 * A banner or menu item with its link. Lists of it travel in Intents and fragment arguments, so it
 * is Serializable.
 */
public class FindEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String icon;
	private String link;
	private String name;
	private String refresh_url;
	private int type;
	private int is_open;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRefresh_url() {
		return refresh_url;
	}

	public void setRefresh_url(String refresh_url) {
		this.refresh_url = refresh_url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIs_open() {
		return is_open;
	}

	public void setIs_open(int is_open) {
		this.is_open = is_open;
	}
}

package com.android.pba.entity;

import java.io.Serializable;

/**
 * A video of a goods item or share. GoodsInfo and ShareInfo are Serializable, so this is too.
 */
public class VideoBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String icon;
	private String link;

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
}

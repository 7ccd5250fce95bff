package com.android.pba.entity;

import java.io.Serializable;

/**
 * An outside link block of a share. ShareInfo is Serializable, so this is too.
 */
public class ExternalBlock implements Serializable {
	private static final long serialVersionUID = 1L;

	private String icon;
	private String link;
	private String type;
	private String title;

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
}

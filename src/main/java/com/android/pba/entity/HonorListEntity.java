/*
 * Holds one medal's icon, name, description and id, all as text. Setters keep whatever they are
 * given, null included, and nothing ties the four fields to each other.
 */
package com.android.pba.entity;

/**
 * A medal of the honour list.
 */
public class HonorListEntity {
	private String icon;
	private String name;
	private String desc;
	private String id;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}

package com.android.pba.entity;

import java.util.List;

/**
 * A nail art post of the ranking lists ("showlist" items, like NailartMineSentEntity).
 */
public class NailartListEntity {

	private List<List<String>> picture;
	private String show_id;

	public List<List<String>> getPicture() {
		return picture;
	}

	public void setPicture(List<List<String>> picture) {
		this.picture = picture;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}
}

/*
 * Pairs a show_id with a nested picture list. setPicture keeps the reference it is given without
 * copying it.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * 这个实体类是“我的”发布的美甲作品的实体
 */
public class NailartMineSentEntity {

	private List<List<String>> picture;
	private String show_id;

	public List<List<String>> getPicture() {
		return picture;
	}

	public void setPicture(List<List<String>> list) {
		this.picture = list;
	}

	public String getShow_id() {
		return show_id;
	}

	public void setShow_id(String show_id) {
		this.show_id = show_id;
	}
}

package com.android.pba.entity;

/**
 * A skin type that can be picked when asking a question.
 */
public class QuesiontAdd2Entiy {
	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

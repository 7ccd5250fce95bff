/*
 * Pairs an id with a display name, both as text. Both start null until set and are never checked.
 */
package com.android.pba.entity;

/**
 * A type of the hot questions.
 */
public class HotQuestionType {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}

/*
 * Holds one draft as six strings; the accessors store and return them as given.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * A share draft kept in the local database; json holds the draft's ShareInfo. It is passed in
 * Intents, so it is Serializable.
 */
public class ShareDraftEntity implements Serializable {
	/**
	 * Fixed at 1L; changing it makes previously serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String draft_id;
	private String title;
	private String content;
	private String type_name;
	/**
	 * A single String; this class neither builds nor parses it, so title and content here are not
	 * kept in step with the text it holds.
	 */
	private String json;
	private String category_name;

	public String getDraft_id() {
		return draft_id;
	}

	public void setDraft_id(String draft_id) {
		this.draft_id = draft_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}

/*
 * Carries seven String fields of one push message, each read or written as is by a matching getter
 * and setter; fields never set stay null.
 */
package com.android.pba.entity;

import java.io.Serializable;

/**
 * The payload of a push message. It is passed in an Intent, so it is Serializable.
 */
public class PushNotificationEntity implements Serializable {
	/**
	 * Fixed at 1L; changing it makes previously serialized copies fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String contentText;
	private String contentTitle;
	/**
	 * type, show_type and fold_id are free-form Strings; nothing here limits them to a set of
	 * values, so any check against known values belongs to the code reading them.
	 */
	private String type;
	private String source_id;
	private String show_type;
	private String fold_id;
	private String text;

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSource_id() {
		return source_id;
	}

	public void setSource_id(String source_id) {
		this.source_id = source_id;
	}

	public String getShow_type() {
		return show_type;
	}

	public void setShow_type(String show_type) {
		this.show_type = show_type;
	}

	public String getFold_id() {
		return fold_id;
	}

	public void setFold_id(String fold_id) {
		this.fold_id = fold_id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

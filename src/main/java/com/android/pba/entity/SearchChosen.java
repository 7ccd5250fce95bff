/*
 * Holds a share id and title as two strings, each read and written as is; both are null until set.
 */
package com.android.pba.entity;

/**
 * A chosen (essence) post of the search results.
 */
public class SearchChosen {
	private String share_id;
	private String share_title;

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public String getShare_title() {
		return share_title;
	}

	public void setShare_title(String share_title) {
		this.share_title = share_title;
	}
}

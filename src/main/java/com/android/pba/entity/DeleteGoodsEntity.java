package com.android.pba.entity;

/**
 * A cart line to delete, sent to the server as JSON.
 */
public class DeleteGoodsEntity {
	private String id;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}

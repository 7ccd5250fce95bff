package com.android.pba.entity;

/**
 * The reply to a sent share: its id and the points it earned.
 */
public class UploadShare {
	private String share_id;
	private String point;

	public String getShare_id() {
		return share_id;
	}

	public void setShare_id(String share_id) {
		this.share_id = share_id;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}

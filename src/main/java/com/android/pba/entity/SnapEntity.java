/*
 * Holds a status string and a snap_up_id string with plain accessors; both stay null until set.
 */
package com.android.pba.entity;

public class SnapEntity {

	private String status;
	private String snap_up_id;

	public String getSnap_up_id() {
		return snap_up_id;
	}

	public void setSnap_up_id(String snap_up_id) {
		this.snap_up_id = snap_up_id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}

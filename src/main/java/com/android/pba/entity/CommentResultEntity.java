package com.android.pba.entity;

/**
 * The reply to a new comment: its id and the points it earned.
 */
public class CommentResultEntity {
	private String comment_id;
	private String point;

	public String getComment_id() {
		return comment_id;
	}

	public void setComment_id(String comment_id) {
		this.comment_id = comment_id;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}

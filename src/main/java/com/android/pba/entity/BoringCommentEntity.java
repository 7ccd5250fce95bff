/*
 * Holds one comment's author avatar and text, each null until set.
 */
package com.android.pba.entity;

/**
 * A comment on a picture post.
 */
public class BoringCommentEntity {
	private String avatar;
	private String comment_content;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}
}

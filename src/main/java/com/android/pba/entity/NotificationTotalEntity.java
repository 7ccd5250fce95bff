/*
 * Carries two notification totals as strings, with no parsing or validation.
 */
package com.android.pba.entity;

public class NotificationTotalEntity {
	private String comment_notification_total;
	private String other_notifaction_total;

	/**
	 * The empty constructor keeps a no-argument constructor available even if another constructor
	 * is added later, and it leaves both totals null.
	 */
	public NotificationTotalEntity() {
	}

	public String getComment_notification_total() {
		return comment_notification_total;
	}

	public void setComment_notification_total(String comment_notification_total) {
		this.comment_notification_total = comment_notification_total;
	}

	public String getOther_notifaction_total() {
		return other_notifaction_total;
	}

	public void setOther_notifaction_total(String other_notifaction_total) {
		this.other_notifaction_total = other_notifaction_total;
	}

}

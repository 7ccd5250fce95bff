/*
 * Holds one notification: the acting member's id, nickname and figure, the action type, the
 * notification id and time as text, and a content template, plus two nested objects.
 * Notification_content names a share and a comment, while Target holds a further comment id and
 * content. Both nested fields stay null until set, so readers must check them before use.
 */
package com.android.pba.entity;

/**
 * A notification of the message centre, with the share or comment it is about.
 */
public class MineMsgV2Entity {
	/**
	 * The template is kept as text next to the values it may refer to. Nothing in this class fills
	 * it in, so any substitution is done by the caller.
	 */
	private String notification_content_template;
	private String member_nickname;
	private String action_type;
	private String notification_id;
	private String add_time;
	private String member_figure;
	private String member_id;
	private Notification_content notification_content;
	private Target target;

	public String getNotification_content_template() {
		return notification_content_template;
	}

	public void setNotification_content_template(String notification_content_template) {
		this.notification_content_template = notification_content_template;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getAction_type() {
		return action_type;
	}

	public void setAction_type(String action_type) {
		this.action_type = action_type;
	}

	public String getNotification_id() {
		return notification_id;
	}

	public void setNotification_id(String notification_id) {
		this.notification_id = notification_id;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getMember_figure() {
		return member_figure;
	}

	public void setMember_figure(String member_figure) {
		this.member_figure = member_figure;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public Notification_content getNotification_content() {
		return notification_content;
	}

	public void setNotification_content(Notification_content notification_content) {
		this.notification_content = notification_content;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
	}

	/**
	 * Groups a share title and id with a comment's content and id. Any of the four may be null if
	 * never set, and readers must allow for that.
	 */
	public static class Notification_content {
		private String share_title;
		private String comment_content;
		private String comment_id;
		private String share_id;

		public String getShare_title() {
			return share_title;
		}

		public void setShare_title(String share_title) {
			this.share_title = share_title;
		}

		public String getComment_content() {
			return comment_content;
		}

		public void setComment_content(String comment_content) {
			this.comment_content = comment_content;
		}

		public String getComment_id() {
			return comment_id;
		}

		public void setComment_id(String comment_id) {
			this.comment_id = comment_id;
		}

		public String getShare_id() {
			return share_id;
		}

		public void setShare_id(String share_id) {
			this.share_id = share_id;
		}
	}

	/**
	 * Carries the same two comment fields as Notification_content but as a separate class. Values
	 * are not shared: setting one object's comment_id leaves the other's unchanged.
	 */
	public static class Target {
		private String comment_id;
		private String comment_content;

		public String getComment_id() {
			return comment_id;
		}

		public void setComment_id(String comment_id) {
			this.comment_id = comment_id;
		}

		public String getComment_content() {
			return comment_content;
		}

		public void setComment_content(String comment_content) {
			this.comment_content = comment_content;
		}
	}
}

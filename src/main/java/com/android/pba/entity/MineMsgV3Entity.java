/*
 * Describes one comment message with three nested parts. Source holds a share's id and title with
 * a comment type and nickname. Target holds a comment's content, id and nickname. Parent holds
 * another comment's content and nickname. The top level holds the acting member's id, nickname,
 * figure and rank, the action type, type name and time. Each nested field is null until set.
 */
package com.android.pba.entity;

/**
 * A comment or mention message, with its source, target and parent comment.
 */
public class MineMsgV3Entity {
	/**
	 * Source, Target and Parent each carry their own member_nickname. A message can therefore hold
	 * four nicknames, and each must be read from the right object.
	 */
	private Source source;
	private Target target;
	private String member_nickname;
	private String action_type;
	private String add_time;
	private String type_name;
	private String member_figure;
	private String member_id;
	private Parent parent;
	/**
	 * member_rank is an int here but text in Mine and NaitalUserEntity. Values moved between them
	 * need conversion, and an unset rank here reads as 0.
	 */
	private int member_rank;

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public Target getTarget() {
		return target;
	}

	public void setTarget(Target target) {
		this.target = target;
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

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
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

	public Parent getParent() {
		return parent;
	}

	public void setParent(Parent parent) {
		this.parent = parent;
	}

	public int getMember_rank() {
		return member_rank;
	}

	public void setMember_rank(int member_rank) {
		this.member_rank = member_rank;
	}

	public static class Parent {
		private String comment_content;
		private String member_nickname;

		public String getComment_content() {
			return comment_content;
		}

		public void setComment_content(String comment_content) {
			this.comment_content = comment_content;
		}

		public String getMember_nickname() {
			return member_nickname;
		}

		public void setMember_nickname(String member_nickname) {
			this.member_nickname = member_nickname;
		}
	}

	/**
	 * comment_type is text, and the class does not restrict its values.
	 */
	public static class Source {
		private String comment_type;
		private String member_nickname;
		private String share_id;
		private String share_title;

		public String getComment_type() {
			return comment_type;
		}

		public void setComment_type(String comment_type) {
			this.comment_type = comment_type;
		}

		public String getMember_nickname() {
			return member_nickname;
		}

		public void setMember_nickname(String member_nickname) {
			this.member_nickname = member_nickname;
		}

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

	/**
	 * This Target is a different nested class from MineMsgV2Entity.Target and adds
	 * member_nickname. Code naming Target must qualify it with the outer class to get the right
	 * one.
	 */
	public static class Target {
		private String comment_content;
		private String comment_id;
		private String member_nickname;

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

		public String getMember_nickname() {
			return member_nickname;
		}

		public void setMember_nickname(String member_nickname) {
			this.member_nickname = member_nickname;
		}
	}
}

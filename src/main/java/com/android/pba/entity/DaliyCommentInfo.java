/*
 * Holds one daily-post comment and, in parent_comment, the comment it replies to. The nested
 * parent type repeats most of the outer fields but names its id comment_id, while the outer id
 * field is coment_id, so the two ids are read through different getters.
 */
package com.android.pba.entity;

/**
 * A comment on a daily make-up post, with the comment it answers. Built by logic.JsonParser and
 * CommentEntityFactory.
 */
public class DaliyCommentInfo {
	private String coment_id; //the server spells this key coment_id
	private String member_nickname;
	private String member_figure;
	private String add_time;
	private String comment_content;
	private String member_id;
	/**
	 * Null when the comment answers no other comment; callers must check before reading its
	 * fields.
	 */
	private ParentDailyCommentInfo parent_comment;

	/**
	 * Accessor names follow the coment_id spelling, so code that reads an id has to use
	 * getComent_id here but getComment_id on the parent.
	 */
	public String getComent_id() {
		return coment_id;
	}

	public void setComent_id(String coment_id) {
		this.coment_id = coment_id;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getMember_figure() {
		return member_figure;
	}

	public void setMember_figure(String member_figure) {
		this.member_figure = member_figure;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public ParentDailyCommentInfo getParent_comment() {
		return parent_comment;
	}

	public void setParent_comment(ParentDailyCommentInfo parent_comment) {
		this.parent_comment = parent_comment;
	}

	/**
	 * An inner, non-static class, so each instance is tied to an enclosing DaliyCommentInfo and
	 * cannot be created with a plain new from outside; code that builds one directly needs
	 * outer.new ParentDailyCommentInfo().
	 */
	public class ParentDailyCommentInfo {
		/**
		 * Spelled comment_id, unlike the outer coment_id.
		 */
		private String comment_id;
		private String comment_content;
		private String member_id;
		private String member_figure;
		private String member_nickname;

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

		public String getMember_id() {
			return member_id;
		}

		public void setMember_id(String member_id) {
			this.member_id = member_id;
		}

		public String getMember_figure() {
			return member_figure;
		}

		public void setMember_figure(String member_figure) {
			this.member_figure = member_figure;
		}

		public String getMember_nickname() {
			return member_nickname;
		}

		public void setMember_nickname(String member_nickname) {
			this.member_nickname = member_nickname;
		}
	}
}

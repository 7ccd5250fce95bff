/*
 * Holds one beta feedback post: the member's identity and badges, the post type, content,
 * pictures, phone model, praise and comment counts, review status and a list of comments. Every
 * field is a String or a list with a plain getter and setter and no checks. Comments are modelled
 * by the inner class Comment, which is non-static and therefore tied to an enclosing
 * HonorBetaListEntity instance.
 */
package com.android.pba.entity;

import java.util.List;

public class HonorBetaListEntity {

	/**
	 * 是否为美妆达人
	 */
	private String is_beauty;

	/**
	 * 是否为铂金达人
	 */
	private String is_platinum;

	/**
	 * 是否为名使达人
	 */
	private String is_honour_admin;

	/**
	 * 会员等级
	 */
	private String member_rank;

	/**
	 * 评论数
	 */

	private String comment_count;
	/**
	 * 版本
	 */
	private String soft_version;

	/**
	 * 是否点赞 1是
	 */
	private String is_praise;

	/**
	 * 会员昵称
	 */
	private String member_nickname;

	/**
	 * 会员头像
	 */
	private String member_avatar;

	/**
	 * id
	 */
	private String id;

	/**
	 * 会员id
	 */
	private String member_id;

	/**
	 * 类型 1公测 2内测
	 */

	private String type;

	/**
	 * 反馈内容
	 */
	private String feedback_test_content;

	private String mobile_model;

	/**
	 * 点赞数
	 */
	private String praise_count;

	/**
	 * 状态 3通过
	 */
	private String status;

	/**
	 * 添加时间
	 */

	private String add_time;

	/**
	 * 反馈图片
	 */

	private List<List<String>> feedback_test_pics;

	/**
	 * 评论
	 */
	private List<Comment> comment;

	/**
	 * The three badge flags are separate Strings; no method here combines or checks them, so
	 * callers compare the text themselves.
	 */
	public String getIs_beauty() {
		return is_beauty;
	}

	public void setIs_beauty(String is_beauty) {
		this.is_beauty = is_beauty;
	}

	public String getIs_platinum() {
		return is_platinum;
	}

	public void setIs_platinum(String is_platinum) {
		this.is_platinum = is_platinum;
	}

	public String getIs_honour_admin() {
		return is_honour_admin;
	}

	public void setIs_honour_admin(String is_honour_admin) {
		this.is_honour_admin = is_honour_admin;
	}

	public String getMember_rank() {
		return member_rank;
	}

	public void setMember_rank(String member_rank) {
		this.member_rank = member_rank;
	}

	/**
	 * comment_count is a String kept apart from the comment list, so it can differ from
	 * getComment().size(); nothing here keeps them in step.
	 */
	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
	}

	public String getSoft_version() {
		return soft_version;
	}

	public void setSoft_version(String soft_version) {
		this.soft_version = soft_version;
	}

	/**
	 * Per the field comment "1" means praised; "1".equals(getIs_praise()) is false for null or any
	 * other value.
	 */
	public String getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(String is_praise) {
		this.is_praise = is_praise;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getMember_avatar() {
		return member_avatar;
	}

	public void setMember_avatar(String member_avatar) {
		this.member_avatar = member_avatar;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	/**
	 * type and status are Strings, so matching the codes in the field comments means comparing
	 * text, e.g. "3".equals(getStatus()).
	 */
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFeedback_test_content() {
		return feedback_test_content;
	}

	public void setFeedback_test_content(String feedback_test_content) {
		this.feedback_test_content = feedback_test_content;
	}

	/**
	 * Null until set, since this field has no initializer; callers must check for null before
	 * iterating. Each outer element is a list of Strings.
	 */
	public List<List<String>> getFeedback_test_pics() {
		return feedback_test_pics;
	}

	public void setFeedback_test_pics(List<List<String>> feedback_test_pics) {
		this.feedback_test_pics = feedback_test_pics;
	}

	/**
	 * The phone model has no field comment; it is stored and returned unchanged.
	 */
	public String getMobile_model() {
		return mobile_model;
	}

	public void setMobile_model(String mobile_model) {
		this.mobile_model = mobile_model;
	}

	public String getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(String praise_count) {
		this.praise_count = praise_count;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	/**
	 * Null until setComment is called.
	 */
	public List<Comment> getComment() {
		return comment;
	}

	public void setComment(List<Comment> comment) {
		this.comment = comment;
	}

	/**
	 * 评论内部类
	 */
	public class Comment {

		/**
		 * 发起方ID
		 */

		private String sender_member_id;

		/**
		 * 发起方昵称
		 */

		private String sender_member_nickname;

		/**
		 * 接收方ID
		 */
		private String recipient_member_id;

		/**
		 * Comment is an inner, non-static class, so creating one needs an outer instance, as in
		 * entity.new Comment(); reflective construction must likewise supply that instance.
		 */
		public void setSender_member_id(String sender_member_id) {
			this.sender_member_id = sender_member_id;
		}

		public String getSender_member_nickname() {
			return sender_member_nickname;
		}

		public void setSender_member_nickname(String sender_member_nickname) {
			this.sender_member_nickname = sender_member_nickname;
		}

		public String getRecipient_member_id() {
			return recipient_member_id;
		}

		public String getSender_member_id() {
			return sender_member_id;
		}

		public void setRecipient_member_id(String recipient_member_id) {
			this.recipient_member_id = recipient_member_id;
		}

		/**
		 * 接收方昵称
		 */
		private String recipient_member_nickname;

		/**
		 * 评论内容
		 */
		private String comment_content;

		/**
		 * 评论时间
		 */
		private String add_time;

		public String getRecipient_member_nickname() {
			return recipient_member_nickname;
		}

		public void setRecipient_member_nickname(
				String recipient_member_nickname) {
			this.recipient_member_nickname = recipient_member_nickname;
		}

		public String getComment_content() {
			return comment_content;
		}

		public void setComment_content(String comment_content) {
			this.comment_content = comment_content;
		}

		/**
		 * Inside Comment, add_time refers to the comment's own field; the post's add_time of the
		 * enclosing object is reached as HonorBetaListEntity.this.add_time.
		 */
		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}

	}

}

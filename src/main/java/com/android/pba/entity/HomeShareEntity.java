/*
 * Holds one home-page share entry: author nickname, counts, id, title and five int flags. The
 * counts are text, while the flags are ints that stay 0 until set, so an entry that was never
 * given a flag reads as not flagged.
 */
package com.android.pba.entity;

/**
 * A share listed on the home page; the is_ flags are 1 when set.
 */
public class HomeShareEntity {
	private String member_nickname;
	/**
	 * View and comment counts are text and are shown as received; adding to them requires parsing
	 * first.
	 */
	private String see_count;
	private String comment_count;
	private String share_id;
	private String share_title;
	/**
	 * Each flag is independent, so one entry can be top, essence, picture, hot and today at once;
	 * no field ranks them.
	 */
	private int is_top;
	private int is_essence;
	private int is_pic;
	private int is_hot;
	private int is_today;

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getSee_count() {
		return see_count;
	}

	public void setSee_count(String see_count) {
		this.see_count = see_count;
	}

	public String getComment_count() {
		return comment_count;
	}

	public void setComment_count(String comment_count) {
		this.comment_count = comment_count;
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

	/**
	 * Returns the raw int; only a value of 1 means the flag is set, so any other value is read as
	 * unset.
	 */
	public int getIs_top() {
		return is_top;
	}

	public void setIs_top(int is_top) {
		this.is_top = is_top;
	}

	public int getIs_essence() {
		return is_essence;
	}

	public void setIs_essence(int is_essence) {
		this.is_essence = is_essence;
	}

	public int getIs_pic() {
		return is_pic;
	}

	public void setIs_pic(int is_pic) {
		this.is_pic = is_pic;
	}

	public int getIs_hot() {
		return is_hot;
	}

	public void setIs_hot(int is_hot) {
		this.is_hot = is_hot;
	}

	public int getIs_today() {
		return is_today;
	}

	public void setIs_today(int is_today) {
		this.is_today = is_today;
	}
}

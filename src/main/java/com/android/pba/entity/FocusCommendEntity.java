package com.android.pba.entity;

/**
 * A member recommended for following; need is kept by the screen, 1 shows the hook mark and 0 hides
 * it.
 */
public class FocusCommendEntity {
	private String member_id;
	private String member_nickname;
	private String member_figure;
	private int need;

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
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

	public int getNeed() {
		return need;
	}

	public void setNeed(int need) {
		this.need = need;
	}
}

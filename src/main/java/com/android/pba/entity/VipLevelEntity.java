/*
 * Holds a member's level details: twelve text fields and a list of nested Formula items, each
 * behind a plain getter and setter. Nothing is parsed or defaulted, so every field reads null
 * until set. Experience values must be converted by the caller before any arithmetic.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * The member's level with the experience formula.
 */
public class VipLevelEntity {
	/**
	 * Kept by reference with no default, so getFormula returns null until setFormula runs, and
	 * later edits to the passed list show through here.
	 */
	private List<Formula> formula;
	/**
	 * rank_experience, end_experience and experience_to_next are text, and nothing here keeps them
	 * consistent with one another. Any value derived from them is the caller's work, and
	 * Integer.parseInt throws NumberFormatException on null or non-digit text.
	 */
	private String rank_experience;
	private String end_experience;
	private String member_nickname;
	private String signature;
	private String next_level;
	private String member_rank;
	private String rank_welfare;
	/**
	 * The is_ fields are text, not booleans, so tests must compare their content with equals, and
	 * reading them as true or false needs an explicit rule in the caller.
	 */
	private String is_platinum;
	private String is_beauty;
	private String is_honour_admin;
	private String experience_to_next;
	private String avatar;

	public List<Formula> getFormula() {
		return formula;
	}

	public void setFormula(List<Formula> formula) {
		this.formula = formula;
	}

	public String getRank_experience() {
		return rank_experience;
	}

	public void setRank_experience(String rank_experience) {
		this.rank_experience = rank_experience;
	}

	public String getEnd_experience() {
		return end_experience;
	}

	public void setEnd_experience(String end_experience) {
		this.end_experience = end_experience;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getNext_level() {
		return next_level;
	}

	public void setNext_level(String next_level) {
		this.next_level = next_level;
	}

	public String getMember_rank() {
		return member_rank;
	}

	public void setMember_rank(String member_rank) {
		this.member_rank = member_rank;
	}

	public String getRank_welfare() {
		return rank_welfare;
	}

	public void setRank_welfare(String rank_welfare) {
		this.rank_welfare = rank_welfare;
	}

	public String getIs_platinum() {
		return is_platinum;
	}

	public void setIs_platinum(String is_platinum) {
		this.is_platinum = is_platinum;
	}

	public String getIs_beauty() {
		return is_beauty;
	}

	public void setIs_beauty(String is_beauty) {
		this.is_beauty = is_beauty;
	}

	public String getIs_honour_admin() {
		return is_honour_admin;
	}

	public void setIs_honour_admin(String is_honour_admin) {
		this.is_honour_admin = is_honour_admin;
	}

	public String getExperience_to_next() {
		return experience_to_next;
	}

	public void setExperience_to_next(String experience_to_next) {
		this.experience_to_next = experience_to_next;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * Static, so Formula items can be built without a level entity; its five fields are all text
	 * and are stored unchecked.
	 */
	public static class Formula {
		private String name;
		private String title;
		private String value;
		private String count;
		private String unit;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getUnit() {
			return unit;
		}

		public void setUnit(String unit) {
			this.unit = unit;
		}
	}
}

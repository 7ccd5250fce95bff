/*
 * Holds one member's ranking entry: ids, avatar, nickname, total, rank and fan, share and fee
 * counts, all as Strings with plain accessors.
 */
package com.android.pba.entity;

public class HonorEntity {

	private String fans_count;
	private String share_count;
	private String fee_count;
	private String rank;
	private String member_id;
	private String avatar;
	private String member_nickname;
	private String total;

	public String getFans_count() {
		return fans_count;
	}

	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}

	public String getShare_count() {
		return share_count;
	}

	public void setShare_count(String share_count) {
		this.share_count = share_count;
	}

	public String getFee_count() {
		return fee_count;
	}

	public void setFee_count(String fee_count) {
		this.fee_count = fee_count;
	}

	/**
	 * rank and the counts are Strings, so ordering entries by them needs parsing; compared as
	 * text, "10" sorts before "9".
	 */
	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getMember_id() {
		return member_id;
	}

	public void setMember_id(String member_id) {
		this.member_id = member_id;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	@Override
	public String toString() {
		// Prints fields in a different order from their declaration, starting with member_id;
		// unset fields show as null.
		return "HonorEntity [member_id=" + member_id + ", avatar=" + avatar
				+ ", member_nickname=" + member_nickname + ", total=" + total
				+ ", rank=" + rank + ", fans_count=" + fans_count
				+ ", share_count=" + share_count + ", fee_count=" + fee_count
				+ "]";
	}

}

/*
 * Bundles one Member, one GoodsList and one Share into a single holder; each field is null until
 * its setter is called.
 */
package com.android.pba.entity;

public class Search {
	private Member member;
	private GoodsList good;
	private Share share;
	public Member getMember() {
		return member;
	}
	public void setMember(Member member) {
		this.member = member;
	}
	public GoodsList getGood() {
		return good;
	}
	public void setGood(GoodsList good) {
		this.good = good;
	}
	public Share getShare() {
		return share;
	}
	public void setShare(Share share) {
		this.share = share;
	}
	
}

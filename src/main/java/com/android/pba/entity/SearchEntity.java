/*
 * Groups four result lists, each stored and returned by reference.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results: shares, goods, chosen items and members.
 */
public class SearchEntity {
	/**
	 * Only share starts as an empty ArrayList; goods, essence and member stay null until set, so
	 * code reading them must check for null, while share needs no check unless it was set to null.
	 */
	private List<Share> share = new ArrayList<Share>();
	private List<GoodsList> goods;
	private List<SearchChosen> essence;
	private List<Member> member;

	public List<Share> getShare() {
		return share;
	}

	public void setShare(List<Share> share) {
		this.share = share;
	}

	public List<GoodsList> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodsList> goods) {
		this.goods = goods;
	}

	public List<SearchChosen> getEssence() {
		return essence;
	}

	public void setEssence(List<SearchChosen> essence) {
		this.essence = essence;
	}

	public List<Member> getMember() {
		return member;
	}

	public void setMember(List<Member> member) {
		this.member = member;
	}
}

/*
 * Carries the data for one list row: a layout number plus an optional name, count, tags, users,
 * comment and goods, all behind plain accessors.
 */
package com.android.pba.entity;

import java.util.List;

/**
 * A row of the video detail list, built in code; type selects the row's layout.
 */
public class VedioDetailListBean {
	/**
	 * An int that defaults to 0, so a row whose type is never set reads as type 0.
	 */
	private int type;
	private String name;
	private String num;
	private List<String> tags;
	/**
	 * A primitive flag that starts false. Nothing here ties it, or any other field, to type;
	 * object fields stay null unless set.
	 */
	private boolean haveShowMoreGoods;
	private List<HomeVedioUserBean> users;
	private ShareComment comment;
	private HomeGoodListBean goods;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}

	public boolean isHaveShowMoreGoods() {
		return haveShowMoreGoods;
	}

	public void setHaveShowMoreGoods(boolean haveShowMoreGoods) {
		this.haveShowMoreGoods = haveShowMoreGoods;
	}

	public List<HomeVedioUserBean> getUsers() {
		return users;
	}

	public void setUsers(List<HomeVedioUserBean> users) {
		this.users = users;
	}

	public ShareComment getComment() {
		return comment;
	}

	public void setComment(ShareComment comment) {
		this.comment = comment;
	}

	public HomeGoodListBean getGoods() {
		return goods;
	}

	public void setGoods(HomeGoodListBean goods) {
		this.goods = goods;
	}
}

package com.android.pba.entity;

import java.util.List;

/**
 * A page of share comments with the total count.
 */
public class CommentBase {
	private List<ShareComment> listdata;
	private int total;

	public List<ShareComment> getListdata() {
		return listdata;
	}

	public void setListdata(List<ShareComment> listdata) {
		this.listdata = listdata;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}

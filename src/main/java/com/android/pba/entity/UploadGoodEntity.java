/*
 * Holds a list of GoodsList entries, starting empty, and a separate count starting at 0; nothing
 * ties count to the list's size.
 */
package com.android.pba.entity;

import java.util.ArrayList;
import java.util.List;

public class UploadGoodEntity {
	private List<GoodsList> listdata = new ArrayList<GoodsList>();
	private int count;

	public List<GoodsList> getListdata() {
		return listdata;
	}

	public void setListdata(List<GoodsList> listdata) {
		this.listdata = listdata;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}

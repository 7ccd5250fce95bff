package com.android.pba.entity;

import java.util.List;

/**
 * A label group of the nail art pages.
 */
public class NailartLablesEntity {
	private List<String> sub;

	public List<String> getSub() {
		return sub;
	}

	public void setSub(List<String> sub) {
		this.sub = sub;
	}
}

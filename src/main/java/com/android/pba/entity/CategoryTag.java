package com.android.pba.entity;

import java.io.Serializable;

/**
 * A tag of a share category, with the goods it points to. ShareCategory is Serializable, so this is
 * too.
 */
public class CategoryTag implements Serializable {
	private static final long serialVersionUID = 1L;

	private String tag;
	private String goods_id;

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
}

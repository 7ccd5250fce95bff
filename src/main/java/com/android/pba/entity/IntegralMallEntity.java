/*
 * A Serializable holder for a banner list of FindEntity and a goods list of
 * IntegralMallGoodsEntity, both starting as empty ArrayLists. Default Java serialization of this
 * object succeeds only if every element in both lists is itself serializable.
 */
package com.android.pba.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class IntegralMallEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<FindEntity> banner = new ArrayList<FindEntity>();
	private List<IntegralMallGoodsEntity> goods = new ArrayList<IntegralMallGoodsEntity>();

	public List<FindEntity> getBanner() {
		return banner;
	}

	public void setBanner(List<FindEntity> banner) {
		this.banner = banner;
	}

	public List<IntegralMallGoodsEntity> getGoods() {
		return goods;
	}

	public void setGoods(List<IntegralMallGoodsEntity> goods) {
		this.goods = goods;
	}

	@Override
	public String toString() {
		return "IntegralMallEntity{" +
				"banner=" + banner +
				", goods=" + goods +
				'}';
	}
}

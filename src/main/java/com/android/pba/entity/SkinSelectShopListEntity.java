package com.android.pba.entity;

import java.util.List;

/**
 * The goods that can be picked for a skin test, with their categories.
 */
public class SkinSelectShopListEntity {
	private List<SkinShopCategoryEntity> category_list;
	private List<GoodsList> goods_list;

	public List<SkinShopCategoryEntity> getCategory_list() {
		return category_list;
	}

	public void setCategory_list(List<SkinShopCategoryEntity> category_list) {
		this.category_list = category_list;
	}

	public List<GoodsList> getGoods_list() {
		return goods_list;
	}

	public void setGoods_list(List<GoodsList> goods_list) {
		this.goods_list = goods_list;
	}
}

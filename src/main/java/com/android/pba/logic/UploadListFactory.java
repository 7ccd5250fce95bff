/*
 * Flattens a PhotoGoodsHolder into one list of UploadEntity items, photos first and then goods,
 * each wrapped in its own entity. Returns null for a null holder and an empty list when the holder
 * has neither photos nor goods.
 */
package com.android.pba.logic;

import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UploadEntity;

import java.util.ArrayList;
import java.util.List;

public class UploadListFactory {

	/**
	 * 根据给定的PhotoGoodsHolder对象，按照图片和商品的顺序，创建List<UploadEntity>数据
	 * 
	 * @param pgh
	 * @return
	 */
	public static List<UploadEntity> create(PhotoGoodsHolder pgh) {
		List<UploadEntity> result = null;
		if (pgh != null) {
			result = new ArrayList<UploadEntity>();
			// 先添加图片
			List<Photo> photos = pgh.getPhotos();
			if (photos != null) {
				// Keeps the index order of the source list. Null photo elements are still wrapped
				// and added.
				for (int i=0, size=photos.size(); i<size; i++) {
					UploadEntity img = new UploadEntity();
					img.setPhoto(photos.get(i));
					if (img != null) 
						result.add(img);
				}
			}
			// 后添加商品
			List<GoodsList> goods = pgh.getGoods();
			if (goods != null) {
				for (int i=0, size=goods.size(); i<size; i++) {
					UploadEntity good = new UploadEntity();
					good.setGood(goods.get(i));
					if (good != null) 
						result.add(good);
				}
			}
		}
		return result;
	}
}

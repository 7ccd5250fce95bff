/*
 * Carries a list of Photo items and a list of GoodsList items together; setters store the given
 * list references and getters return them, both null until set.
 */
package com.android.pba.logic;

import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Photo;

import java.util.List;

/**
 * 照片与商品列表的容器
 * 
 */
public class PhotoGoodsHolder {
    private List<Photo> photos;
    private List<GoodsList> goods;


    public List<Photo> getPhotos() {
        return photos;
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
    }

    public List<GoodsList> getGoods() {
        return goods;
    }

    public void setGoods(List<GoodsList> goods) {
        this.goods = goods;
    }

}

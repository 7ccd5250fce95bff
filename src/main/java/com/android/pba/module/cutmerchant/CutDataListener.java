/*
 * Receives the bargain list screen's data from CutDao: the banner config result and each page of
 * goods, each paired with an error that is null on success.
 */
package com.android.pba.module.cutmerchant;

import com.android.pba.entity.Advertiste;
import com.android.pba.entity.GoodsList;
import com.android.volley.VolleyError;

import java.util.List;

public interface CutDataListener {

    void doGetConfigData(int type, Advertiste advert, VolleyError error);

    void doGetCutGoods(int type,List<GoodsList> goodsList,VolleyError error);
}

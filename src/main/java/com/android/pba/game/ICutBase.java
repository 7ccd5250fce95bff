/*
 * Callback contract for loaded bargain goods pages and configuration, each delivering data or a
 * VolleyError.
 */
package com.android.pba.game;

import com.android.pba.entity.Advertiste;
import com.android.pba.entity.GoodsList;
import com.android.volley.VolleyError;

import java.util.List;

public interface ICutBase {

    void doGetCutGoods(int page, List<GoodsList> data, VolleyError error);

    void doGetConfigData(int isCut, Advertiste adver, VolleyError error);
}

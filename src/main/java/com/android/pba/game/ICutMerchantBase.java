/*
 * Callback contract for a bargain item's actions: cart add, info load, bargain, WeChat user upload
 * and share parameters, each reporting success or data alongside a VolleyError.
 */
package com.android.pba.game;

import com.android.pba.entity.CutWxEntity;
import com.android.pba.entity.GoodsInfo;
import com.android.volley.VolleyError;

public interface ICutMerchantBase {
    void doAddAcart(boolean isSuccess, VolleyError error);

    void doGetMerchantInfo(int page, GoodsInfo good, VolleyError error);

    void doCutMerchant(boolean isSuccess, VolleyError error);

    void doUploadWxUserInfo(boolean isSuccess, VolleyError error);

    void doGetWxShareParams(CutWxEntity entity, VolleyError error);
}

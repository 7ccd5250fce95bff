/*
 * Receives results of the bargain detail flow from CutDao: item details, bargaining, adding to
 * cart, uploading the WeChat user and fetching share parameters. doCutMerchant gets a non-null
 * error even on success.
 */
package com.android.pba.module.cutmerchant;

import com.android.pba.entity.CutWxEntity;
import com.android.pba.entity.GoodsInfo;
import com.android.volley.VolleyError;

public interface CutMerchantListener {

    void doGetMerchantInfo(int type, GoodsInfo goodsInfo, VolleyError error);

    void doCutMerchant(boolean isSuccess, VolleyError error);

    void doAddAcart(boolean isSuccess,VolleyError error);

    void doUploadWxUserInfo(boolean isSuccess, VolleyError error);
    
    void doGetWxShareParams(CutWxEntity entity, VolleyError error);
}

/*
 * Loads pages of goods for a PageContract presenter. Each load sends the next page number with
 * count 10 and increments the page counter after any successful response. It reports the parsed
 * list, or an empty list, through onDataResult, and reports failures through onError, passing the
 * caller's loadType back in both cases. A loadType of -2 restarts paging, and attach must have set
 * the presenter before any response arrives.
 */
package com.android.pba.module.newgoods;

import com.android.pba.entity.GoodsItemEntity;
import com.android.pba.module.base.ListPresenter;
import com.android.pba.module.base.PageContract;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoodsListModel implements PageContract.PageLoader{

    private PageContract.PagePresenter view;
    /**
     * Counts successful responses since the last reset. Requests send page + 1, so after a reset
     * the first request asks for page 1.
     */
    private int page;
    @Override
    public void load(final int loadType) {
        if(loadType == -2){
            page = 0;
        }

        String url = "http://app.pba.cn/api/goods/listbytag/tag_id/1/";
        String TAG = "GoodsListModel_getData";

        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page + 1));
        params.put("count", "10");

        VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The counter advances even on an empty response, so the next load asks for the
                // following page.
                page++;
                if(VolleyManager.getInstance().isEmptyResponse(response)){
                    view.onDataResult(loadType,new ArrayList());
                }else{
                    List<GoodsItemEntity> itemEntityList = VolleyManager.getInstance().parseJson(response,
                            new TypeToken<List<GoodsItemEntity>>() {
                            });
                    view.onDataResult(loadType,itemEntityList);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // A null error is reported with an empty code and an empty message.
                view.onError(loadType, error == null ? "" : error.getErrNo(), error == null ? "" : error.getErrMsg());
            }
        }, TAG);
        // The tag is recorded with the activity only when the presenter is a ListPresenter.
        if (view instanceof ListPresenter) {
            ((ListPresenter) view).activity.addVolleyTag(TAG);
        }
    }

    @Override
    public void attach(PageContract.PagePresenter presenter) {
        // A null presenter is ignored, and the previously attached one is kept.
        if(presenter != null){
            view = presenter;
        }
    }
}

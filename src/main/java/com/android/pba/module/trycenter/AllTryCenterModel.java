/*
 * Loads the try-center goods list from the list endpoint one page at a time, ten items per
 * request, for a presenter given to attach, which must happen before load because both listeners
 * call it. The page counter records how many pages have answered. A refresh (type -2) resets it,
 * and each successful response advances it, so the next load asks for the following page. Results
 * and errors go back tagged with the caller's type.
 */
package com.android.pba.module.trycenter;

import com.android.pba.entity.TryGoodsEntity;
import com.android.pba.module.base.ListPresenter;
import com.android.pba.module.base.PageContract;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllTryCenterModel implements PageContract.PageLoader {

    private PageContract.PagePresenter callback;
    /**
     * Pages already received; the request asks for page + 1, so 0 means page 1 is next.
     */
    private int page;

    @Override
    public void load(final int type) {
        if (type == -2) {//刷新
            page = 0;
        }
        // Captured at call time so the request parameter does not depend on when the response
        // arrives.
        final int tempPage = page;//连续翻页
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(tempPage + 1));
        params.put("count", "10");
        VolleyManager.getInstance().getWithParams("http://api.trycenter.example/api/trycenter/list/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Advances even for an empty response, so a load after the end asks for a still
                // later page.
                page++;
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    List<TryGoodsEntity> data = VolleyManager.getInstance().parseJson(response, new TypeToken<List<TryGoodsEntity>>() {
                    });
                    callback.onDataResult(type, data);
                } else {//该接口响应为空数据即到底
                    callback.onDataResult(type, null);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                callback.onError(type, error == null ? "" : error.getErrNo(), error == null ? "" : error.getErrMsg());
            }
        }, "AllTryCenterModel_getData");
        if (callback instanceof ListPresenter) {
            ((ListPresenter) callback).activity.addVolleyTag("AllTryCenterModel_getData");
        }
    }

    @Override
    public void attach(PageContract.PagePresenter callback) {
        if (callback != null) {
            this.callback = callback;
        }
    }


}

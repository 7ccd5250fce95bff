/*
 * Loads the three kinds of shop mall data and reports each one through a DataCallback. loadData
 * picks which requests to send from its first argument. Every request passes that argument back,
 * so the callback knows which load a result belongs to. Each request is tagged, and the tag is
 * recorded on the activity. Network errors and empty responses produce no callback, so the
 * listener hears only about successful loads.
 */
package com.android.pba.module.shopmall;

import com.android.pba.entity.HomeNewCommendGoods;
import com.android.pba.entity.MainGoodListBean;
import com.android.pba.entity.ShopMarkEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:统一进行数据获取
 */

public class ShopMallModel {
    /**
     * Used only to record request tags, so it must be non-null whenever a load method runs.
     */
    private PBABaseActivity activity;
    /**
     * Receives every successful result along with the which value of the call that produced it.
     */
    private ShopMallContract.DataCallback listener;

    public ShopMallModel(PBABaseActivity activity, ShopMallContract.DataCallback listener) {
        this.activity = activity;
        this.listener = listener;
    }


    /**
     * Example: loadData(-1, 1) sends goods page 1, the banner request and the new goods request.
     * loadData(0, 3) sends only goods page 3, and loadData(1, 2) sends goods page 2 and the
     * banner. Any other which sends nothing. The requests are independent, so their callbacks can
     * arrive in any order.
     */
    public void loadData(int which, int page) {
        switch (which) {
            case -1://全部刷新
                loadAllGoods(which, page);
                loadBanner(which);
                loadNewGoods(which);
                break;
            case 0:
                loadAllGoods(which, page);
                break;
            case 1:
                loadAllGoods(which, page);
                loadBanner(which);
                break;
            default:
                break;
        }
    }

    /**
     * 新的banner
     *
     * @param which
     */

    public void loadBanner(final int which) {
        VolleyManager.getInstance()
                .postBody("http://app.mall.example/api/shop/shophome/", new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            ShopMarkEntity mShopMarkEntity = VolleyManager.getInstance().parseJson(response, ShopMarkEntity.class);
                            // The callback gets the entity's htompic list rather than the parsed
                            // entity, tagged with the which value it was asked with.
                            listener.onNavLoaded(which, mShopMarkEntity.getHtompic());
                        }
                    }
                }, new ErrorListener() {
                            // Failures are swallowed here, so a failed banner request leaves the
                            // listener without any call.
                            @Override
                            public void onError(VolleyError error) {
                            }
                        }
                        , "getBanner");
        activity.addVolleyTag("getBanner");
    }

    /**
     * 加载新品推荐
     */
    public void loadNewGoods(final int which) {
        VolleyManager.getInstance()
                .postBody("http://app.mall.example/api/goods/newcommend/", new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            Type type = new TypeToken<List<HomeNewCommendGoods>>() {
                            }.getType();
                            Gson gson = new Gson();
                            // The whole response body is parsed as a JSON array of new goods
                            // entries.
                            List<HomeNewCommendGoods> commendGoods = gson.fromJson(response, type);
                            listener.onNewGoodsLoaded(which, commendGoods);
                        }
                    }
                }, new ErrorListener() {
                            @Override
                            public void onError(VolleyError error) {

                            }
                        }
                        , "getNewGoods");
        activity.addVolleyTag("getNewGoods");
    }


    /**
     * 加载全部商品
     * @param which
     * @param page
     */
    public void loadAllGoods(final int which, int page) {
        // Page size is fixed at 10; for page 2 the params are page=2 and count=10.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("count", "10");
        VolleyManager.getInstance().
                getWithParams("http://app.mall.example/api/goods/listgoods/", params,
                        new ResponseListener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                                    Type type = new TypeToken<List<MainGoodListBean>>(){}.getType();
                                    Gson gson = new Gson();
                                    // The body is parsed as a list of goods beans and reported
                                    // with the caller's which value.
                                    List<MainGoodListBean> commendGoods = gson.fromJson(response, type);
                                    listener.onAllGoodsLoaded(which, commendGoods);
                                }
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onError(VolleyError error) {

                            }
                        }, "getAllGoods");
        activity.addVolleyTag("getAllGoods");
    }
}

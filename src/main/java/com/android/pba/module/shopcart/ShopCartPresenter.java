/*
 * Loads cart data from the server through VolleyManager and delivers the results to the CartView
 * set by attach: the goods list, cart promotions, a shopping guide config entry and two
 * recommended items. Goods with status "20" are removed before the list reaches the view. Every
 * load except loadRecommend records its request tag on the activity through addVolleyTag.
 */
package com.android.pba.module.shopcart;

import android.text.TextUtils;

import com.android.pba.entity.CarPromotionsEntity;
import com.android.pba.entity.GoodsList;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCartPresenter implements ShopCartContract.CartDataPresenter {

    /**
     * Set only by attach; the callbacks use it without a null check, so attach must come before
     * any load.
     */
    private ShopCartContract.CartView view;
    private PBABaseActivity activity;

    /**
     * The activity is kept so that request tags can be recorded on it.
     */
    public ShopCartPresenter(PBABaseActivity activity){
        this.activity = activity;
    }

    @Override
    public void attach(ShopCartContract.CartView view) {
        this.view = view;
    }

    @Override
    public void loadGoodsList(final int position) {
        // This tag is passed to VolleyManager and recorded on the activity; loadCartPromotions
        // uses the same string.
        String tag = "ShopCartModel_getGoodsList";
        VolleyManager.getInstance().postBody("http://app.shopcart.example/api/cart/goodslist/v/3",
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A non-empty response is parsed as a JSON list of GoodsList, filtered and
                        // shown; an empty response goes to showError and a network error to
                        // showNetError, both with the caller's position.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            List<GoodsList> datas = VolleyManager.getInstance().parseJson(response,
                                    new TypeToken<List<GoodsList>>() {
                                    });
                            view.showGoodsList(position, removeInvalidGoods(datas));
                        } else {
                            view.showError(position);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        view.showNetError(position);
                    }
                }, tag);

        activity.addVolleyTag(tag);
    }

    /**
     * Removes items in place and returns the same list. For example, statuses ["1","20","20"] are
     * visited at i=2 and then i=1, both are removed, and ["1"] is left.
     */
    private List<GoodsList> removeInvalidGoods(List<GoodsList> goodsLists) {
        int size = goodsLists.size();
        // 倒序遍历,删除元素时不影响未遍历的下标
        for (int i = size - 1; i >= 0; i--) {
            if ("20".equals(goodsLists.get(i).getStatus())) {
                goodsLists.remove(i);
            }
        }
        return goodsLists;
    }

    @Override
    public void loadInstructions() {
        String tag = "ShopCartModel_getShopInstructions";
        Map<String, String> map = new HashMap<>();
        // Selects which server config entry is read; its config_content is parsed below.
        map.put("config_id", "80040");
        VolleyManager.getInstance().getWithParams("http://app.shopcart.example/api/config/read/", map,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                // config_content holds a JSON array as a string, and only its
                                // first element is read. A parse failure is printed and shows the
                                // empty state.
                                obj = new JSONArray(obj.optString("config_content")).getJSONObject(0);
                                String title = obj.optString("title");
                                String description = obj.optString("description");
                                // An empty description shows the empty state. An empty response
                                // also shows the empty state.
                                if (TextUtils.isEmpty(description)) {
                                    view.showEmpty();
                                } else {
                                    view.showInstructions(title, description);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                view.showEmpty();
                            }
                        } else {
                            view.showEmpty();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        view.showEmpty();
                    }
                }, tag);
        activity.addVolleyTag(tag);
    }

    @Override
    public void loadRecommend() {
        // This request uses the literal tag "tag" and, unlike the other loads, is not recorded
        // with addVolleyTag.
        String TAG = "tag";
        Map<String, String> map = new HashMap<>();
        // Asks for page 1 with a count of 2. The raw response string goes to showRecommend
        // unparsed, and errors change nothing.
        map.put("type", String.valueOf(9));
        map.put("link", "推荐");
        map.put("page", String.valueOf(1));
        map.put("count", String.valueOf(2));
        VolleyManager.getInstance().post("http://app.shopcart.example/api/shop/search/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                view.showRecommend(response);
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {

            }
        }, TAG);
    }

    @Override
    public void loadCartPromotions() {
        String tag = "ShopCartModel_getGoodsList";
        VolleyManager.getInstance().postBody("http://app.shopcart.example/api/cart/promotions/",
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a non-empty response reaches showPromotions; an empty response or
                        // an error leaves the view as it is.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            List<CarPromotionsEntity> datas = VolleyManager.getInstance().parseJson(response,
                                    new com.google.gson.reflect.TypeToken<List<CarPromotionsEntity>>() {
                                    });
                            view.showPromotions(datas);
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {

                    }
                }, tag);

        activity.addVolleyTag(tag);
    }
}

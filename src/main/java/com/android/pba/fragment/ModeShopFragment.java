/*
 * Loads a short list of goods for one tag and shows them in a WaterFallListView, which gets an
 * explicit height. The adapter wraps the same shops list that the response handler clears and
 * refills, so notifyDataSetChanged is enough to show new data. After each load, adjustListHeight
 * measures the items and sets the list's layout height.
 */
package com.android.pba.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.android.pba.R;
import com.android.pba.adapter.ShopRecommendAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.ShopRecommmedEntity;
import com.android.pba.util.LogUtil;
import com.android.pba.view.WaterFallListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 超值购物Fragment
 */
public class ModeShopFragment extends BaseFragment {
    private WaterFallListView listView;
    private ShopRecommendAdapter adapter;

    /**
     * This instance is handed to the adapter, so it must be changed in place and never reassigned.
     */
    private List<ShopRecommmedEntity> shops = new ArrayList<ShopRecommmedEntity>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_shop_recommend, null);
        listView = (WaterFallListView) rootView.findViewById(R.id.unsWaterListView);

        adapter = new ShopRecommendAdapter(getActivity(), shops);
        listView.setAdapter(adapter);
        // A fully transparent ColorDrawable replaces the default press highlight.
        listView.setSelector(new ColorDrawable(0));
        loadShops();
        return rootView;
    }

    public void refresh() {
    }

    private void loadShops() {
        ApiRequest request = new ApiRequest();
        request.setUrl("http://app.mall.example/api/goods/listbytag/tag_id/2/system/android/");
        // Asks for page 1 with at most 5 goods.
        request.addParam("page", "1");
        request.addParam("count", "5");
        StringRequest stringRequest = new StringRequest(request.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty body only logs, and the list keeps its earlier contents.
                        if (ApiRequest.isEmpty(response)) {
                            LogUtil.info("ModeShopFragment", "data empty");
                        } else {
                            Gson gson = new Gson();
                            // The whole body is parsed as a JSON array of goods.
                            List<ShopRecommmedEntity> pushList = gson.fromJson(response, new TypeToken<List<ShopRecommmedEntity>>() {
                            }.getType());
                            shops.clear();
                            shops.addAll(pushList);
                            adapter.notifyDataSetChanged();
                            adjustListHeight(listView);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        RequestManager.getInstance().add(stringRequest);
    }

    /**
     * Adds up the measured heights of the items from index 1 onward and adds one divider height
     * for each of count - 1 gaps, then halves the total. For example, 5 items of 200 px with 10 px
     * dividers give 800 + 40 = 840, so the height is set to 420. A null adapter leaves the height
     * unchanged.
     */
    public void adjustListHeight(WaterFallListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;

        if (listAdapter != null) {
            for (int i = 1; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so each item reports its
                // natural size.
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = (totalHeight + (listView.getDividerHeight() * (listAdapter
                    .getCount() - 1))) / 2;
            listView.setLayoutParams(params);
        }
    }
}

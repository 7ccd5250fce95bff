/*
 * Fetches a goods list and splits it into two parts. The first item is bound to fixed header views
 * in the root layout, and tapping it opens the product screen. The rest go into a
 * WaterFallListView, whose height is then set by hand. The adapter is attached only after the
 * first non-empty response. The section holding the list is visible only while the user is logged
 * in, and a login callback reloads the data and updates that visibility.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.pba.ProductInfoActivity;
import com.android.pba.R;
import com.android.pba.UIApplication;
import com.android.pba.adapter.ShopLoveAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.ShopRecommmedEntity;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.util.LogUtil;
import com.android.pba.util.TouristLoginUtil;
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
public class ModeShopLoveFragment extends BaseFragment {
    /**
     * Kept so bindItem and updateLoveVisibility can look up views after onCreateView has returned.
     */
    private View rootView;
    private WaterFallListView listView;
    private ShopLoveAdapter adapter;
    private List<ShopRecommmedEntity> shops = new ArrayList<ShopRecommmedEntity>();

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_shop_love, null);
        listView = (WaterFallListView) rootView.findViewById(R.id.unsWaterListView);
        // Created here, but attached to the list only in the response handler.
        adapter = new ShopLoveAdapter(getActivity(), shops);

        listView.setSelector(new ColorDrawable(0));

        // Loading starts before updateLoveVisibility, so the data is requested even while the
        // section is hidden.
        loadGuessLikes();

        updateLoveVisibility();
        return rootView;
    }

    public void refresh() {
        loadGuessLikes();
    }

    private void loadGuessLikes() {
        ApiRequest request = new ApiRequest();
        request.setUrl("http://app.mall.example/api/goods/guesslikelist/");
        StringRequest stringRequest = new StringRequest(request.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!ApiRequest.isEmpty(response)) {
                            Gson gson = new Gson();
                            List<ShopRecommmedEntity> pushList = gson.fromJson(response, new TypeToken<List<ShopRecommmedEntity>>() {
                            }.getType());
                            // The list is rebuilt from index 1. With 4 goods, item 0 goes to the
                            // header and 3 go to the list.
                            shops.clear();
                            // the first item is shown in the header, the rest go to the list
                            for (int i = 1; i < pushList.size(); i++) {
                                shops.add(pushList.get(i));
                            }
                            bindItem(pushList.get(0));
                            // The adapter is attached again on each load, before the height is
                            // measured, so adjustListHeight finds an adapter.
                            listView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            adjustListHeight(listView);
                        } else {
                            LogUtil.info("ModeShopFragment", "data empty");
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
     * Builds a new holder on each call and fills the header views from rootView. It also replaces
     * the root's click listener, so a tap opens the product of the item bound last.
     */
    private void bindItem(final ShopRecommmedEntity item) {
        ShopItemHolder holder = new ShopItemHolder();
        holder.icon = (com.android.pba.view.ImageView) rootView
                .findViewById(R.id.icon);
        holder.info = (TextView) rootView.findViewById(R.id.txt_info);
        holder.price = (TextView) rootView.findViewById(R.id.txt_price);
        holder.name = (TextView) rootView
                .findViewById(R.id.txt_name);
        UIApplication.imageLoader.displayImage(item.getList_picture(),
                holder.icon, UIApplication.longDefaultDisplayOptions, null);
        holder.name.setText(item.getGoods_name());
        holder.info.setText(item.getSimple_desc());
        // The price is shown with a leading "￥" sign.
        holder.price.setText("￥" + item.getShop_price());

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProductInfoActivity.class);
                intent.putExtra("goods_id", item.getGoods_id());
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Uses the same height rule as ModeShopFragment: items from index 1 plus dividers, halved.
     */
    public void adjustListHeight(WaterFallListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;

        if (listAdapter != null) {
            for (int i = 1; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, listView);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = (totalHeight + (listView.getDividerHeight() * (listAdapter
                    .getCount() - 1))) / 2;
            // Item 0 is measured here, but its height is not added to params.height.
            listAdapter.getView(0, null, listView).measure(0, 0);
            listView.setLayoutParams(params);
        }
    }

    /**
     * Shows the section only while TouristLoginUtil reports a login, and sets it to GONE
     * otherwise, so it takes no space.
     */
    private void updateLoveVisibility() {
        if (TouristLoginUtil.isLogin()) {
            rootView.findViewById(R.id.layout_shop_love).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.layout_shop_love).setVisibility(View.GONE);
        }
    }

    /**
     * Unlike ModeRecommendFragment, this override does not call super. After a login attempt it
     * reloads the goods and updates the section's visibility.
     */
    @Override
    public void initTouristLoginUtil() {
        setTouristLoginUtil(new TouristLoginUtil(getActivity(), new TouristLoginUtil.OnLoginListener() {
            @Override
            public void onLogin(boolean isSuccess, TouristLoginEvent event) {
                loadGuessLikes();
                updateLoveVisibility();
            }
        }));

    }

    /**
     * Only groups the header view references for one bindItem call and is not kept between calls.
     */
    static class ShopItemHolder {
        com.android.pba.view.ImageView icon;
        TextView info, price, name;
    }
}

/*
 * Shows the shop home: a banner header above a list of goods groups, each with a name, an icon and
 * its goods, under sticky headers. The first creation of the view builds everything and starts the
 * first load. Every call to fetchGoodLists requests the group list and also calls loadBannerData,
 * so first load, refresh and retry each reload both. parseGoodLists replaces the contents of
 * goodLists, the list the adapter was created with, and a data observer on the adapter keeps the
 * sticky-header decoration in step. Banner images come from their own request, not from arguments.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.adapter.ShopHomeAdapter;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.GoodListDetailEntity;
import com.android.pba.entity.GoodListEntity;
import com.android.pba.entity.ShopMarkEntity;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.module.shopmall.ShopMallFragment;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.IBannerHeaderView;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.a_2;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopHomeFragment extends BaseFragment {

    private View rootView;

    private View loadingView;

    private BlankView blankView;

    private PBAPtrFrameLayout ptrFrame;

    private RecyclerView recyclerView;

    private IBannerHeaderView bannerHeader;

    private ShopHomeAdapter adapter;

    private List<GoodListEntity> goodLists = new ArrayList<>();

    /**
     * Sets empty arguments. Unlike the other shop pages, no banner list is passed in, since
     * loadBannerData supplies one.
     */
    public static ShopHomeFragment newInstance() {

        ShopHomeFragment fragment = new ShopHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the cached view after detaching it from its previous parent. removeAllViews
        // clears every child of that parent.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        } else {
            // The first load starts as soon as the view is first built, not when the page becomes
            // visible.
            initViews();
            initListeners();
            fetchGoodLists(-1);
        }
        return rootView;
    }

    /**
     * Retry after a failed first load: it shows the spinner and reloads as a first load (-1), so
     * another failure shows the blank view again.
     */
    private View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            blankView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            fetchGoodLists(-1);
        }
    };

    private void initListeners() {
        blankView.setOnClickListener(retryListener);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refresh();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed whenever the content is at its top, with or without a parent
                // fragment. Any parent must still be a ShopMallFragment for the cast to succeed.
                ShopMallFragment parent = (ShopMallFragment) getParentFragment();
                if (parent != null) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                } else {
                    return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
                }
            }
        });
    }

    public void updateBanner(List<FindEntity> banners) {
        if (bannerHeader != null) {
            bannerHeader.notifyDataSetChanged(banners);
        }
    }

    /**
     * Only a ShopMallFragment parent gets a reload (-2). Without one, the indicator is closed at
     * once.
     */
    private void refresh() {
        ShopMallFragment parent = (ShopMallFragment) getParentFragment();
        if (parent != null) {
            parent.onChildRefresh();
            fetchGoodLists(-2);
        } else {
            ptrFrame.refreshComplete();
        }
    }

    public void loadBannerData() {
        // Fetches shop home data and hands its getHtompic() list to the banner header. Empty
        // responses and errors leave the current banner unchanged. The request carries the tag
        // "getBannerData", which is also registered with the host activity through addVolleyTag.
        // Callers must wait until initViews has built bannerHeader, which the response handler
        // uses directly.
        VolleyManager.getInstance().postBody("http://app.mall.example/api/shop/shophome/", new ResponseListener<String>() {

            @Override
            public void onResponse(String s) {
                if (!VolleyManager.getInstance().isEmptyResponse(s)) {
                    ShopMarkEntity shopEntity = VolleyManager.getInstance().parseJson(s, ShopMarkEntity.class);
                    bannerHeader.notifyDataSetChanged(shopEntity.getHtompic());
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError volleyError) {

            }
        }, "getBannerData");

        activity.addVolleyTag("getBannerData");
    }

    // type: -1 首次加载，-2 下拉刷新
    private void fetchGoodLists(final int type) {
        // The group list and the banner are requested one after the other without waiting, so they
        // can finish in either order. The loading and blank views follow only the group-list
        // request.
        VolleyManager.getInstance().postSimple("http://app.mall.example/api/goods/listgoods/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (isAdded()) {
                    parseGoodLists(response);
                    loadingView.setVisibility(View.GONE);
                    blankView.setVisibility(View.GONE);
                    ptrFrame.refreshComplete();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isAdded()) {
                    // Only a failed first load shows the blank view. A failed refresh keeps the
                    // current lists.
                    if (type == -1) {
                        blankView.setVisibility(View.VISIBLE);
                    } else {
                        blankView.setVisibility(View.GONE);
                    }
                    loadingView.setVisibility(View.GONE);
                    ptrFrame.refreshComplete();
                }
            }
        });
        loadBannerData();
    }

    /**
     * Each array element gives a name, an icon and a "goodslist" string that Gson decodes into
     * GoodListDetailEntity items. The new groups replace goodLists only after the whole array
     * parses. On a parse error the exception is printed, the old groups stay, and the blank view
     * is not shown.
     */
    private void parseGoodLists(String response) {
        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
            try {
                List<GoodListEntity> parsedLists = new ArrayList<>();
                Gson gson = new Gson();
                Type type = new TypeToken<List<GoodListDetailEntity>>() {
                }.getType();
                JSONArray jsonArray = new JSONArray(response);
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    String name = object.optString("name");
                    String icon = object.optString("icon");
                    String goodListStr = object.optString("goodslist");
                    List<GoodListDetailEntity> goodEntities = gson.fromJson(goodListStr, type);
                    GoodListEntity listEntity = new GoodListEntity(name, icon, goodEntities);
                    parsedLists.add(listEntity);
                }
                goodLists.clear();
                goodLists.addAll(parsedLists);
                adapter.d();
            } catch (JSONException | JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_shop_home, null);
        loadingView = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.bv_beaty);
        ptrFrame = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_shop_home);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ShopHomeAdapter(getActivity(), goodLists);
        a_2 headerAndFooterAdapter = new a_2();
        bannerHeader = new IBannerHeaderView(getActivity());
        bannerHeader.setFrom(4);
        headerAndFooterAdapter.a(bannerHeader);
        headerAndFooterAdapter.a(adapter);
        recyclerView.setAdapter(headerAndFooterAdapter);

        // The sticky headers are drawn from the same adapter that supplies the goods groups.
        final StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.a(headersDecoration);
        // Whenever the adapter reports onChanged, the decoration's cached headers are invalidated,
        // so headers from replaced groups are not drawn.
        adapter.a(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                headersDecoration.invalidateHeaders();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Auto-scroll is paused with the fragment and restarted in onResume. The header is
        // recycled only in onDestroy, because the cached rootView keeps using it.
        if (bannerHeader != null) {
            bannerHeader.setAutoScroll(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (bannerHeader != null) {
            bannerHeader.setAutoScroll(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerHeader != null) {
            bannerHeader.recycle();
        }
    }
}

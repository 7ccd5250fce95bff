/*
 * Shows the shop home: a paged goods list headed by a banner and a grid of recommended goods. A
 * ShopMallModel fetches the data and reports back through the DataCallback methods. The page
 * number is kept in the inherited index field. Requests carry a type: -1 for the first load, 1 for
 * a pull-to-refresh and 0 for loading more. onAllGoodsLoaded uses that type to replace or extend
 * goodsList and sets the load-more footer from the batch size.
 */
package com.android.pba.module.shopmall;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.adapter.HomeGoodsAdapter2;
import com.android.pba.adapter.NewRecommendGoodsAdapter;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.HomeNewCommendGoods;
import com.android.pba.entity.MainGoodListBean;
import com.android.pba.module.base.BaseRecycleFragment;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.view.ExStaggeredGridLayoutManager;
import com.android.pba.view.IBannerHeaderView;
import com.android.pba.view.LoadMoreFooter;

import java.util.ArrayList;
import java.util.List;

public class ShopHomeFragment extends BaseRecycleFragment implements ShopMallContract.DataCallback {
    public PBABaseActivity hostActivity;
    private View rootView;
    /**
     * The list is shared with the adapter from getAdapter, so it is changed in place and never
     * reassigned.
     */
    private List<MainGoodListBean> goodsList = new ArrayList<>();
    private View headerView;
    private IBannerHeaderView bannerView;
    /**
     * The commendAdapter is built on this same list, so onNewGoodsLoaded clears and refills it
     * instead of replacing it.
     */
    private List<HomeNewCommendGoods> commendList = new ArrayList<>();
    private NewRecommendGoodsAdapter commendAdapter;
    private ShopMallModel presenter;

    public ShopHomeFragment() {
    }

    public static ShopHomeFragment newInstance() {
        return new ShopHomeFragment();
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        hostActivity = (PBABaseActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home_custom, container, false);
        initViews();

        return rootView;
    }

    public void initViews() {

        bindViews(rootView, R.id.pba_ptr_frame, R.id.recycler_view_home,R.id.id_viewstub_blank, R.id.loading_layout);
        initRecycleView();
        initHeader();

        // The model is created only once, so a view that is created again reuses the same one.
        if (null == presenter) {
            presenter = new ShopMallModel(hostActivity, this);
        }

        // The first load always starts from page 1 with type -1, which onAllGoodsLoaded handles by
        // hiding the loading view and replacing the list.
        index = 1;
        doGetData(-1);
    }


    private void initHeader() {
        headerView = LayoutInflater.from(hostActivity).inflate(R.layout.header_goods_main_layout, null);
        // The banner and the recommended goods head the goods list.
        adapter.addHeaderView(headerView);
        bannerView = (IBannerHeaderView) headerView.findViewById(R.id.banner);
        RecyclerView headView = (RecyclerView) headerView.findViewById(R.id.recycler_head_view);
        ExStaggeredGridLayoutManager layoutManager = new ExStaggeredGridLayoutManager(2, 1);
        headView.setLayoutManager(layoutManager);
        commendAdapter = new NewRecommendGoodsAdapter(hostActivity, commendList);
        headView.setAdapter(commendAdapter);

        // This is a raw pixel count, not density-scaled.
        int spacingInPixels = 1;
        headView.addItemDecoration(new SpacingItemDecoration(spacingInPixels));
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        // A new adapter is built on each call, but every one wraps goodsList, so the list's
        // contents are what it shows.
        return new HomeGoodsAdapter2(hostActivity, goodsList);
    }

    /**
     * 网络数据获取时使用的方法。
     */
    @Override
    public void doGetData(int type) {
        presenter.loadData(type, index);

    }

    @Override
    public void onLoadMore() {
        // The page number is raised before the request, so page 2 is asked for on the first
        // load-more.
        index++;
        doGetData(0);
    }

    @Override
    public void onRefresh() {
        // A refresh starts again from page 1, and its result replaces the list rather than
        // appending to it.
        index = 1;
        doGetData(1);
    }

    @Override
    public void onNavLoaded(int type, List<FindEntity> mFindEntityList) {
        // The type argument is ignored. Any result, even null, is handed to the banner, which is
        // made visible.
        bannerView.setVisibility(View.VISIBLE);
        bannerView.notifyDataSetChanged(mFindEntityList);
    }

    @Override
    public void onNewGoodsLoaded(int type, List<HomeNewCommendGoods> newGoods) {
        // A null result keeps the previous recommendations on screen.
        if (newGoods != null) {
            commendList.clear();
            commendList.addAll(newGoods);
            commendAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(hostActivity);
    }

    @Override
    public void onAllGoodsLoaded(int type, List<MainGoodListBean> allGood) {

        // Types -1 and 1 both replace the list and differ only in the indicator they close. Type 0
        // appends the next page. Other types leave the list as it is, but still set the footer and
        // call onDataLoaded.
        switch (type) {
            case -1:
                mLoadingView.setVisibility(View.GONE);
                goodsList.clear();
                if (allGood != null) {
                    goodsList.addAll(allGood);
                }
                break;
            case 1:
                mPtrFrameLayout.refreshComplete();
                goodsList.clear();
                if (allGood != null) {
                    goodsList.addAll(allGood);
                }
                break;
            case 0:
                if (allGood != null) {
                    goodsList.addAll(allGood);
                }
                break;
        }

        // A batch of ten or more puts the footer in state Normal; a shorter or null batch puts it in
        // state TheEnd.
        if (allGood != null && allGood.size() >= Integer.parseInt("10")) {
            loadMoreFooter.setState(LoadMoreFooter.Normal);
        } else {
            loadMoreFooter.setState(LoadMoreFooter.TheEnd);
        }
        onDataLoaded(allGood);
    }

    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {


            // The same offset on all four sides means neighbouring items are 2 × spacing apart,
            // for example 2 px with spacing 1, and outer items are 1 × spacing from the edge.
            outRect.left = spacing;
            outRect.right = spacing;
            outRect.bottom = spacing;

            outRect.top = spacing;

        }
    }
}

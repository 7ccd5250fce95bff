/*
 * A pull-to-refresh list that shows a banner, a category grid and a paged hot-share list, fed by
 * CirclePresenter through the CircleContract.View callbacks. The root view is inflated once in
 * onCreate and reused on each onCreateView call. The banner and the grid sit in a header view
 * added to the base class's adapter. Data loads the first time the fragment becomes visible.
 * requestType records the kind of the last share request (-1 initial, 0 load more, 1 refresh),
 * because the failure callback gets no idType. page holds the last page requested.
 */
package com.android.pba.module.circle;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.Share;
import com.android.pba.entity.ShareCategory;
import com.android.pba.module.base.BaseRecycleFragment;
import com.android.pba.util.Logger;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.IBannerHeaderView;
import com.android.pba.view.LoadMoreFooter;
import com.android.pba.view.UnScrollGridView;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class CircleFragment extends BaseRecycleFragment implements CircleContract.View {

    private CircleContract.Presenter presenter;

    private View rootView;

    private View loadingLayout;
    private BlankView blankView;

    private IBannerHeaderView bannerView;
    private CircleCategoryAadpter categoryAdapter;

    /**
     * Given to ShareAdapter in getAdapter. It is changed in place and never reassigned, so the
     * adapter always sees the current items.
     */
    private List<Share> shares = new ArrayList<>();

    private List<ShareCategory> categories = new ArrayList<>();

    /**
     * Starts at 1. It goes up before each load-more and goes back down when that load fails.
     */
    private int page = 1;

    private int requestType = -1;

    public static CircleFragment newInstance(String circleType) {
        CircleFragment fragment = new CircleFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", circleType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting this flag lets the first visible hint start the initial load. setUserVisibleHint
        // clears it so that load runs once.
        isLoading = true;
        // The presenter has to exist before the setUserVisibleHint call below, which may call it.
        presenter = new CirclePresenter(activity, this);
        rootView = LayoutInflater.from(activity).inflate(R.layout.fragment_circle, null);

        // initBanner adds its header to adapter, so it runs after initRecycleView.
        initViews();
        // The pager hints its current page before the page's onCreate, when nothing could load yet.
        setUserVisibleHint(getUserVisibleHint());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The one root view may still be attached to a parent from an earlier view creation.
        // Emptying that parent frees the view so it can be returned and attached again.
        ViewGroup viewParent = (ViewGroup)rootView.getParent();
        if(viewParent != null) {
            viewParent.removeAllViewsInLayout();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only when the fragment is visible and the flag is still set. Later changes in
        // visibility do nothing, and reloads go through onRefresh.
        if (isVisibleToUser && isLoading){
            isLoading = false;

            presenter.loadBanner();
            presenter.loadCategories();
            requestType = -1;
            // A page size of "20", which onShareListLoaded compares against to detect the last
            // page.
            presenter.loadHotList(-1, String.valueOf(page), "20");
        }
    }
    private void initViews(){
        findViews();
        initRecycleView();
        initBanner();
    }

    @SuppressLint("InflateParams")
    private void initBanner(){
        View bannerLayout = LayoutInflater.from(activity).inflate(R.layout.header_circle_layout, null);
        bannerView = (IBannerHeaderView)bannerLayout.findViewById(R.id.banner);
        // The banner height is 150dp, converted to pixels for this device.
        bannerView.setLayoutHeight(ViewUtil.dpToPx(activity, 150.0F));

        UnScrollGridView categoryGridView = (UnScrollGridView)bannerLayout.findViewById(R.id.category_gridview);
        // The grid adapter gets the same categories list that showCategories fills later.
        categoryAdapter = new CircleCategoryAadpter(categories);
        categoryGridView.setAdapter(categoryAdapter);

        adapter.addHeaderView(bannerLayout);
    }

    /** 找到操作的view */
    public void findViews() {
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView)rootView.findViewById(R.id.blank_view);
        mRecycleView = (RecyclerView)rootView.findViewById(R.id.recycler_view_home);
        mPtrFrameLayout = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);
        // The loading layout starts hidden.
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(activity);
    }

    @Override
    public RecyclerView.Adapter getAdapter() {
        return new ShareAdapter(activity, shares);
    }

    @Override
    public void onLoadMore() {
        // For example, after pages 1 and 2 have loaded, page becomes 3 and page 3 is requested
        // with type 0. If that fails, page goes back to 2.
        page++;
        requestType = 0;
        presenter.loadHotList( 0, String.valueOf(page), "20");
    }

    @Override
    public void onRefresh() {
        // A refresh goes back to page 1 and also reloads the banner and categories. Type 1 makes
        // onShareListLoaded clear the old shares before adding the new ones.
        page = 1;
        presenter.loadBanner();
        presenter.loadCategories();
        requestType = 1;
        presenter.loadHotList( 1, String.valueOf(page), "20");
    }

    @Override
    public void showCategories(List<ShareCategory> categoriesList) {
        // Clears and refills the list rather than replacing it, so the grid adapter keeps the same
        // list object.
        if(!categories.isEmpty()){
            categories.clear();
        }

        categories.addAll(categoriesList);
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCategoryFailed(String errorNo, String errorMessage) {
        Logger.logError("CircleDebug", "-- onGetCategoryDataFailed -- ");
    }

    @Override
    public void onShareListLoaded(List<Share> shareList, int idType) {
        // On a refresh, stop the pull spinner and replace the list instead of adding to it.
        if (idType == 1) {
            mPtrFrameLayout.refreshComplete();
            shares.clear();
        }

        if (idType == -1)
            loadingLayout.setVisibility(View.GONE);

        // A page shorter than the 20 requested counts as the last one. For example, 13 items set
        // the footer to TheEnd, and 20 items leave it in Normal for more.
        if(shareList.size() < Integer.parseInt("20")){
            // 加载更多隐藏
            loadMoreFooter.setState(LoadMoreFooter.TheEnd);
        } else {
            loadMoreFooter.setState(LoadMoreFooter.Normal);
        }
        shares.addAll(shareList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onShareListFailed(String errorNo, String errorMessage) {
        // Uses the request type that was stored when the request was sent.
        switch (requestType) {
            // When the first load fails, a blank view shows the message, and tapping it retries
            // the categories and page 1 of the list (the banner is not reloaded).
            case -1:
                hideLoading();
                blankView.setVisibility(View.VISIBLE);
                blankView.setActionText(errorMessage);
                blankView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        hideBlankAndLoading();
                        presenter.loadCategories();
                        requestType = -1;
                        presenter.loadHotList( -1, String.valueOf(page), "20");
                    }
                });
                break;
            case 0:
                // Undoes the increment from onLoadMore. "-111" is the code the presenter sends for
                // an empty response, so it is treated as having no more pages.
                page--;
                if (errorNo
                        .equals("-111")) {
                    // 加载更多隐藏
                    loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                } else {
                    // 点击加载更多
                    loadMoreFooter.setState(LoadMoreFooter.Failed);
                    loadMoreFooter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retries the failed page, which was stepped back above.
                            onLoadMore();
                        }
                    });
                }
                break;
            // A failed refresh only stops the spinner, and the shares already shown stay in place.
            case 1:
                mPtrFrameLayout.refreshComplete();
            default:
                break;
        }
    }

    @Override
    public void showBanner(List<FindEntity> bannerList) {
        // Shown again here because onBannerFailed hides it.
        bannerView.setVisibility(View.VISIBLE);
        bannerView.notifyDataSetChanged(bannerList);
    }

    @Override
    public void onBannerFailed(String errorNo, String errorMessage) {
        bannerView.setVisibility(View.GONE);
    }

    /** 隐藏加载布局和空白页 */
    public void hideBlankAndLoading() {
        loadingLayout.setVisibility(View.GONE);
        blankView.setVisibility(View.GONE);
    }

    /** 隐藏加载布局 */
    public void hideLoading() {
        loadingLayout.setVisibility(View.GONE);
    }
}

/*
 * Shows a paged list of try-out goods with a delayed first load, pull-to-refresh and load-more,
 * acting as the view side of a PageContract presenter. User actions call presenter.load with a
 * type code, and the presenter answers through initialize, onRefresh, onLoadMore and the empty and
 * error callbacks. Each of these callbacks updates the loading view, blank view, refresh frame or
 * footer and passes the list to the adapter. The first load waits until the page first becomes
 * visible, which pendingLoad tracks. findGoods and addGoods let the hosting activity copy an item
 * from one instance to another.
 */
package com.android.pba.module.trycenter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.entity.TryGoodsEntity;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.module.base.PageContract;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreFooter;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class TryCenterFragment extends BaseFragment implements PageContract.PageView {

    private View rootView;
    private View loadingView;
    private BlankView blankView;
    private PBAPtrFrameLayout ptrFrame;
    private RecyclerView recyclerView;
    private TryGoodsAdapter adapter;
    private LoadMoreFooter loadMoreFooter;
    private View.OnClickListener reloadListener;
    private PageContract.PagePresenter presenter;
    /**
     * This stays true until the fragment first becomes visible; the activity reads it through
     * isPendingLoad to tell whether this list has been loaded yet.
     */
    private boolean pendingLoad = true;

    @Override
    public void initialize(int type, Object o) {
        // The presenter's payload is cast unchecked to a goods list, so the presenter has to
        // deliver List<TryGoodsEntity> for all three data callbacks.
        showData(type, (List<TryGoodsEntity>) o);
    }

    @Override
    public void onLoadMore(int type, Object o) {
        appendData(type, (List<TryGoodsEntity>) o);
    }

    @Override
    public void onRefresh(int type, Object o) {
        showRefreshData(type, (List<TryGoodsEntity>) o);
    }

    @Override
    public void setPresenter(Object o) {
        // attachPresenter ignores null, so a null argument keeps any presenter that was set
        // earlier.
        attachPresenter((PageContract.PagePresenter) o);
    }

    public static TryCenterFragment newInstance(int type) {
        TryCenterFragment tryCenterFragment = new TryCenterFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        tryCenterFragment.setArguments(args);
        return tryCenterFragment;
    }

    public boolean isPendingLoad() {
        return pendingLoad;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only once and then reused; on later calls it is first removed from its
        // old parent, because Android will not add a view that still has one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_try_center, container, false);
            initViews();
            initListeners();
        }

        return rootView;
    }

    private void initListeners() {
        // load types: -2 refresh, -1 first load, 0 load more
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                presenter.load(-2);
            }
        });
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // Once the footer reports the end, scrolling to the bottom no longer requests more
                // pages.
                if (!loadMoreFooter.isEnd()) {
                    presenter.load(0);
                }
            }
        });

        loadMoreFooter.setRetryClickListener(new LoadMoreFooter.OnRetryClickListener() {
            @Override
            public void onRetry() {
                presenter.load(0);
            }
        });
        reloadListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.setVisibility(View.VISIBLE);
                blankView.setVisibility(View.GONE);
                // Resetting the footer to Normal before reloading means an earlier end or failed
                // state does not block load-more for the rebuilt list.
                loadMoreFooter.setState(LoadMoreFooter.Normal);
                presenter.load(-1);
            }
        };
        blankView.setOnClickListener(reloadListener);
    }

    private void initViews() {
        loadingView = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.bv_try_center);
        ptrFrame = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_try_center);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new TryGoodsAdapter(getActivity());
        HeaderAndFooterRecyclerViewAdapter footerAdapter = new HeaderAndFooterRecyclerViewAdapter();
        loadMoreFooter = new LoadMoreFooter(getActivity());
        footerAdapter.addFooterView(loadMoreFooter);
        footerAdapter.setAdapter(adapter);
        recyclerView.setAdapter(footerAdapter);
    }
    
    @Override
    public void initEmpty() {
        loadingView.setVisibility(View.GONE);
        blankView.setTipText(getString(R.string.no_try_goods));
        blankView.setImageResource(R.drawable.noprobation);
        blankView.setActionGone();
        blankView.setVisibility(View.VISIBLE);
        // An empty result is final here, since removing the listener means tapping the blank view
        // does not reload; initializeError sets reloadListener again.
        blankView.setOnClickListener(null);
    }

    public void showData(int type, List<TryGoodsEntity> datas) {
        blankView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        adapter.updateItems(type, datas);
    }

    public void showRefreshData(int type, List<TryGoodsEntity> datas) {
        ptrFrame.refreshComplete();
        adapter.updateItems(type, datas);
    }

    public void appendData(int type, List<TryGoodsEntity> datas) {
        adapter.updateItems(type, datas);
    }

    @Override
    public void initializeError(String code, String e) {
        loadingView.setVisibility(View.GONE);
        blankView.setTipText(getString(R.string.error_string));
        blankView.setActionVisible();
        blankView.setVisibility(View.VISIBLE);
        blankView.setOnClickListener(reloadListener);
    }

    @Override
    public void onRefreshError(String code, String e) {
        ptrFrame.refreshComplete();
    }

    @Override
    public void onLoadMoreError(String code, String e) {
        loadMoreFooter.setState(LoadMoreFooter.Failed);
    }

    @Override
    public void setLoadMoreState(int state) {
        loadMoreFooter.setState(state);
    }

    @Override
    public String getFragmentTag() {
        return tag;
    }

    public void attachPresenter(PageContract.PagePresenter presenter) {
        if (presenter != null) {
            this.presenter = presenter;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The first-load request is sent only once, the first time the page becomes visible. The
        // presenter must be attached by then, or this call throws a NullPointerException.
        if (isVisibleToUser) {
            if (pendingLoad) {
                presenter.load(-1);
                pendingLoad = false;
            }
        }
    }

    public TryGoodsEntity findGoods(String tryId) {
        // Returns null before the views exist, because the adapter is created in initViews.
        return adapter != null ? adapter.findItemById(tryId) : null;
    }

    /**
     * 往我的免费试用界面添加申请成功的产品
     */
    public void addGoods(TryGoodsEntity tryGoodsEntity){
        // Does nothing until the views are built. While the list still has pages left to load, the
        // item is not inserted; only a list whose footer reports the end gets it through the
        // adapter.
        if(adapter != null && blankView != null && loadMoreFooter != null){
            if(blankView.getVisibility() == View.VISIBLE){
                blankView.setVisibility(View.GONE);
            }

            if(!loadMoreFooter.isEnd()){
                return;
            }else {
                adapter.addItem(tryGoodsEntity);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter is detached only when the fragment itself is destroyed; a recreated view
        // keeps using it, since rootView is reused.
        presenter.detach();
    }
}

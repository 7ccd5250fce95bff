/*
 * Base for list fragments built on a pull-to-refresh frame and a RecyclerView whose adapter is
 * wrapped to carry a load-more footer. A subclass calls bindViews first, then initRecycleView.
 * Pulling down calls onRefresh, scrolling to the end calls onLoadMore, and tapping the blank
 * placeholder retries through doGetData(-1).
 */
package com.android.pba.module.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.android.pba.R;
import com.android.pba.util.Logger;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreFooter;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public abstract class BaseRecycleFragment extends BaseFragmentWithCount{

    public RecyclerView mRecycleView;
    public PBAPtrFrameLayout mPtrFrameLayout;

    public View mLoadingView;
    public BlankView mBlankView;
    public ViewStub mBlankViewStub;

    public com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter adapter;
    public LoadMoreFooter loadMoreFooter;

    /**
     * Current page number, starting at 1; count is the page size as a string.
     */
    public int index = 1;
    public final String count = "10";
    public boolean isEnd;
    public boolean isLoading;
    public boolean isRefreshing;

    public RecyclerView.LayoutManager getLayoutManager() {
        return null;
    }

    public abstract RecyclerView.Adapter getAdapter();

    /**
     * 依次绑定刷新布局、列表、空白页占位和加载视图
     */
    public void bindViews(View view, int... id) {
        // Needs at least four ids; fewer throws ArrayIndexOutOfBoundsException, and any extra ids
        // are ignored.
        mPtrFrameLayout = (PBAPtrFrameLayout) view.findViewById(id[0]);
        mRecycleView = (RecyclerView) view.findViewById(id[1]);
        mBlankViewStub = (ViewStub) view.findViewById(id[2]);
        mLoadingView = view.findViewById(id[3]);
    }

    public void showBlankView(String tip) {
        if (mBlankViewStub != null) {
            // A ViewStub can be inflated only once, so the BlankView is cached and reused on later
            // calls.
            if (mBlankView == null) {
                mBlankView = (BlankView) mBlankViewStub.inflate().findViewById(R.id.id_blank);
            }
            mBlankView.setVisibility(View.VISIBLE);
            mBlankView.setTipText(tip);
            mBlankView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mBlankView.setVisibility(View.GONE);
                    mLoadingView.setVisibility(View.VISIBLE);
                    // -1 asks for a fresh initial load after the placeholder is tapped.
                    doGetData(-1);
                }
            });
        }
    }

    public void doGetData(int getType) {
    }

    public void initRecycleView() {
        adapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter();//可添加一个headerview
        adapter.setAdapter(getAdapter());
        // activity is set only when the host is a PBABaseActivity, so this needs that host.
        loadMoreFooter = new LoadMoreFooter(activity);
        adapter.addFooterView(loadMoreFooter);//添加一个footerview
        // getLayoutManager returns null here; subclasses override it to supply the layout.
        mRecycleView.setLayoutManager(getLayoutManager());
        mRecycleView.setAdapter(adapter);
        //上拉加载更多
        mRecycleView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View currentView) {
                // 状态 1 为加载中，2 为已到底
                if (loadMoreFooter.getState() != LoadMoreFooter.Loading &&
                        loadMoreFooter.getState() != LoadMoreFooter.TheEnd) {
                    // The footer is set to Loading before onLoadMore, so repeated scroll callbacks
                    // skip. The subclass must move it out of Loading once the page arrives, or no
                    // further page loads.
                    loadMoreFooter.setState(LoadMoreFooter.Loading);
                    onLoadMore();
                } else {
                    Logger.logError("BaseRecycleFragment", "--- RecycleView is Loading or End ---");
                }
            }
        });
        //下拉刷新
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }
        });
    }

    public abstract void onRefresh();


    public abstract void onLoadMore();

    /**
     * 数据加载后通知列表刷新
     */
    public void onDataLoaded(List<?> data) {
        // Ignores data and only tells the wrapper adapter to redraw, so the items must already be
        // in the inner adapter.
        adapter.notifyDataSetChanged();
    }

}

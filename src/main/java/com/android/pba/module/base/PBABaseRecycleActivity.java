/*
 * Base for list activities. onCreate sets the subclass layout, and initView finds the list views
 * by fixed ids, wraps the subclass adapter with a load-more footer and routes pull-down to
 * onRefresh. Scroll paging and tap-to-retry on the footer are opt-in through addScrollListener and
 * addFailedClickListener.
 */
package com.android.pba.module.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;

import com.android.pba.R;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreFooter;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

public abstract class PBABaseRecycleActivity extends PBABaseActivity {

    public RecyclerView mRecycleView;
    public PBAPtrFrameLayout mPtrFrameLayout;

    public BlankView mBlankView;
    public ViewStub mBlankViewStub;
    public View mLoadingView;


    public com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter adapter;
    public LoadMoreFooter loadMoreFooter;
    public int index = 1;
    /**
     * Page number starting at 1, and page size as a string, for the subclass's requests.
     */
    public String count = "10";

    protected abstract int getLayoutId();

    protected abstract RecyclerView.LayoutManager getLayoutManager();

    protected abstract RecyclerView.Adapter getAdapter();

    protected abstract void onLoadMore();

    protected abstract void onRefresh();

    protected abstract void doGetData(int type);

    protected abstract boolean isCanLoadMore();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain recycler_view_home and pba_ptr_frame, which initView uses at
        // once; the stub and loading view are used only by showBlankView.
        setContentView(getLayoutId());
        initView();
    }

    public void initView() {
        mRecycleView = (RecyclerView) findViewById(R.id.recycler_view_home);
        mPtrFrameLayout = (PBAPtrFrameLayout) findViewById(R.id.pba_ptr_frame);
        mBlankViewStub = (ViewStub) findViewById(R.id.id_viewstub_blank);
        mLoadingView = findViewById(R.id.loading_layout);
        adapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter(getAdapter());//可添加一个headerview
        loadMoreFooter = new LoadMoreFooter(this);
        adapter.addFooterView(loadMoreFooter);//添加一个footerview
        mRecycleView.setLayoutManager(getLayoutManager());
        mRecycleView.setAdapter(adapter);
        //下拉刷新
        mPtrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                onRefresh();
            }
        });
    }

    public void addScrollListener() {
        //上拉加载更多
        mRecycleView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View currentView) {
                // 状态 1 为加载中，2 为已到底
                if (loadMoreFooter.getState() != LoadMoreFooter.Loading && loadMoreFooter.getState() != LoadMoreFooter.TheEnd
                        && isCanLoadMore()) {//判断是否可以加载数据
                    // Loading is set before onLoadMore, so repeated scroll callbacks skip. The
                    // subclass must change the footer state once the page arrives, and
                    // isCanLoadMore can block paging entirely.
                    loadMoreFooter.setState(LoadMoreFooter.Loading);
                    onLoadMore();
                }
            }
        });
    }

    public void addFailedClickListener() {
        loadMoreFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer retries load-more without checking the current state, so it
                // fires from any state, including TheEnd.
                loadMoreFooter.setState(LoadMoreFooter.Loading);
                onLoadMore();
            }
        });
    }

    public void showBlankView(String tip) {
        if (mBlankView == null) {
            // A ViewStub inflates only once, so the BlankView is cached.
            mBlankView = (BlankView) mBlankViewStub.inflate().findViewById(R.id.id_blank);
        }
        mBlankView.setTipText(tip);
        mBlankView.setVisibility(View.VISIBLE);
        mBlankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBlankView.setVisibility(View.GONE);
                mLoadingView.setVisibility(View.VISIBLE);
                // -1 asks the subclass for the initial load again after the placeholder is tapped.
                doGetData(-1);
            }
        });
    }

}

/*
 * Shows a paged goods list with pull-to-refresh, a load-more footer, and a blank view for the
 * empty and error states. It asks a PageContract.PagePresenter to load with key -1 for the first
 * page, -2 for a refresh and 0 for the next page. The presenter answers through the PageView
 * callbacks, and each callback passes its key and list to the adapter. The presenter must be
 * attached before the view is first created, because initViews calls load(-1).
 */
package com.android.pba.module.newgoods;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.entity.GoodsItemEntity;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.module.base.PageContract;
import com.android.pba.view.BlankView;
import com.android.pba.view.DividerItemDecoration2;
import com.android.pba.view.LoadMoreFooter;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class GoodsListFragment extends BaseFragmentWithCount implements PageContract.PageView {
    private View rootView;
    private View loadingLayout;

    private PBAPtrFrameLayout refreshLayout;
    private RecyclerView recyclerView;
    private GoodsListAdapter adapter;
    private LoadMoreFooter loadMoreFooter;
    private BlankView blankView;

    /**
     * Shared retry action. initializeError attaches it to the blank view and initEmpty removes it.
     */
    private View.OnClickListener retryClickListener;


    private PageContract.PagePresenter presenter;

    /**
     * Stores the given type in the arguments under "type".
     */
    public static GoodsListFragment newInstance(int type) {
        GoodsListFragment fragment = new GoodsListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void initialize(int key, Object response) {
        // The cast is unchecked: only that response is a List is checked at runtime. The same
        // holds in onLoadMore and onRefresh.
        showItems(key, (List<GoodsItemEntity>) response);
    }

    @Override
    public void onLoadMore(int key, Object response) {
        appendItems(key, (List<GoodsItemEntity>) response);
    }

    @Override
    public void onRefresh(int key, Object response) {
        refreshItems(key, (List<GoodsItemEntity>) response);
    }

    @Override
    public void setPresenter(Object presenter) {
        // Goes through attachPresenter, so a null presenter leaves the current one in place.
        attachPresenter((PageContract.PagePresenter) presenter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a kept rootView is detached from its old container
        // before being returned. Views, listeners and the first load are set up only on first
        // creation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            //Inflate the layout file for this fragment
            rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_shop_goods_list, container, false);
            initViews();
            initListeners();
        }
        return rootView;
    }

    private void initListeners() {
        /**
         * pull down to refresh data
         */
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Key -2 asks the presenter for a refresh, and the reply arrives through onRefresh
                // or onRefreshError.
                presenter.load(-2);
            }
        });

        /**
         * load more
         */
        recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // Once the footer reports the end of the list, scrolling to the bottom requests
                // nothing more.
                if (!loadMoreFooter.isEnd()) {
                    presenter.load(0);
                }
            }
        });

        loadMoreFooter.setRetryClickListener(new LoadMoreFooter.OnRetryClickListener() {
            @Override
            public void onRetry() {
                // Retrying a failed page repeats the next-page request with key 0.
                presenter.load(0);
            }
        });

        retryClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the footer to state Normal and shows the loading layout before reloading from
                // the first page.
                loadingLayout.setVisibility(View.VISIBLE);
                blankView.setVisibility(View.GONE);
                loadMoreFooter.setState(LoadMoreFooter.Normal);
                presenter.load(-1);
            }
        };
        // Until the first response arrives, tapping the blank view retries the first-page load.
        blankView.setOnClickListener(retryClickListener);
    }

    private void initViews() {
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        blankView = (BlankView) rootView.findViewById(R.id.bv_beaty);
        refreshLayout = (PBAPtrFrameLayout) rootView.findViewById(R.id.pba_ptr_frame);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_shop_goods);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);
        recyclerView.addItemDecoration(new DividerItemDecoration2(getActivity(), LinearLayoutManager.VERTICAL));
        adapter = new GoodsListAdapter(getActivity());
        // Wraps the goods adapter so the load-more footer sits after the goods rows.
        com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter wrapAdapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter();
        loadMoreFooter = new LoadMoreFooter(getActivity());
        wrapAdapter.addFooterView(loadMoreFooter);
        wrapAdapter.setAdapter(adapter);
        recyclerView.setAdapter(wrapAdapter);

        // The first load starts here, so the presenter must already be attached.
        presenter.load(-1);
    }

    public void attachPresenter(PageContract.PagePresenter presenter) {
        if (presenter != null) {
            this.presenter = presenter;
        }
    }


    @Override
    public void initEmpty() {
        loadingLayout.setVisibility(View.GONE);
        blankView.setTipText(getString(R.string.no_new_goods));
        blankView.setActionGone();
        blankView.setVisibility(View.VISIBLE);
        // In the empty state, tapping the blank view does nothing.
        blankView.setOnClickListener(null);
    }


    public void showItems(int itemKey, List<GoodsItemEntity> items) {
        // A successful first page hides both the blank view and the loading layout.
        blankView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        adapter.updateGoods(itemKey, items);
    }

    public void refreshItems(int itemKey, List<GoodsItemEntity> items) {
        // Stops the pull-to-refresh indicator before the refreshed items reach the adapter.
        refreshLayout.refreshComplete();
        adapter.updateGoods(itemKey, items);
    }

    public void appendItems(int itemKey, List<GoodsItemEntity> items) {
        adapter.updateGoods(itemKey, items);
    }

    @Override
    public void initializeError(String msg, String code) {
        loadingLayout.setVisibility(View.GONE);
        blankView.setTipText(getString(R.string.error_string));
        blankView.setActionVisible();
        blankView.setVisibility(View.VISIBLE);
        // Re-attaches the retry action in case initEmpty removed it earlier.
        blankView.setOnClickListener(retryClickListener);

    }

    @Override
    public void onRefreshError(String msg, String code) {
        refreshLayout.refreshComplete();
    }

    @Override
    public void onLoadMoreError(String msg, String code) {
        // The footer's Failed state offers a retry, which runs onRetry above.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the presenter when the fragment is destroyed.
        presenter.detach();
    }
}

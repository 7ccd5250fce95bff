/*
 * Base for a fragment that shows a paged list which can load more pages, be refreshed, and be
 * retried from a blank view. onCreateView asks the subclass for its load-more flag, data list,
 * adapter and page size, and wires them into a LoadMoreController. It then requests the first
 * page. Later loads arrive through onLoadMore, handleRefresh and handleBlankClick, and each of
 * them calls the subclass's loadData with a mode value (-1 for first load or retry, 0 for next
 * page, 1 for refresh) and the current page number.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.pba.R;
import com.android.pba.util.LoadMoreController;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;

import java.util.List;

public abstract class StandLoadMoreListFragment extends BaseFragmentWithCount implements LoadMoreController.BlankClickListener,
        LoadMoreController.RefreshListener, LoadMoreListView.OnLoadMoreListener {
    /**
     * Links the list view, adapter, data list, loading view and blank view, and the same instance
     * is passed to every loadData call.
     */
    private LoadMoreController listHelper = new LoadMoreController();
    private LoadMoreListView listView;
    private View loadingLayout;
    protected BlankView blankView;
    protected View rootView;
    private BaseAdapter adapter;
    private List dataList;

    private boolean loadMoreEnabled = true;

    /**
     * One-based number of the most recently requested page; onLoadMore advances it and
     * handleRefresh resets it to 1.
     */
    private int startPage = 1;
    protected int pageSize = 10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container nothing is inflated and no load starts.
        if (container == null) {
            return null;
        }
        rootView = inflater.inflate(R.layout.activity_standard_list, null);
        // The subclass hooks must be read before findViews and initLoadMore, because those use
        // loadMoreEnabled, adapter and dataList.
        loadMoreEnabled = shouldLoadMore();
        dataList = getDataList();
        adapter = createAdapter();
        // A zero or negative override falls back to 10; for example, getPageSize() returning 0
        // gives pageSize 10.
        pageSize = getPageSize() > 0 ? getPageSize() : 10;
        hideTitleLayout(rootView);
        findViews(rootView);
        initListView(listView);
        initLoadMore();
        // 设置空列表文字
        setBlankText(blankView);
        // The first load uses mode -1 and page 1.
        loadData(-1, listHelper, startPage, pageSize);
        return rootView;
    }

    protected void initListView(LoadMoreListView listView) {
    }

    protected int getPageSize() {
        return 10;
    }

    protected LoadMoreListView getListView() {
        return listView;
    }

    private void hideTitleLayout(View rootView) {
        rootView.findViewById(R.id.layout_title).setVisibility(View.GONE);
    }

    private void findViews(View rootView) {
        listView = ((LoadMoreListView) rootView.findViewById(R.id.loadmore_listview));
        loadingLayout = rootView.findViewById(R.id.loading_layout);
        blankView = ((BlankView) rootView.findViewById(R.id.blank_view));
    }

    protected void initLoadMore() {
        // Every setter runs before listHelper.initListView(). The fragment registers itself for
        // blank clicks and refresh, and registers as the load-more listener only when loading more
        // is enabled.
        listView.setAdapter(adapter);
        listHelper.setListView(listView);
        listHelper.setAdapter(adapter);
        listHelper.setDataList(dataList);
        listHelper.setLoadingView(loadingLayout);
        listHelper.setBlankView(blankView);
        listHelper.setBlankClickListener(this);
        listHelper.setLoadListener(this);
        if (loadMoreEnabled) {
            listHelper.setLoadMoreEnabled(true);
            listView.setCanLoadMore(true);
            listView.setAutoLoadMore(true);
            listHelper.setLoadMoreListener(this);
        } else {
            listHelper.setLoadMoreEnabled(false);
            listView.setCanLoadMore(false);
            listView.setAutoLoadMore(false);
        }
        listHelper.initListView();
        listView.setDividerHeight(0);
    }

    /**
     * 设置空列表文字
     */
    protected void setBlankText(BlankView blankView) {
        blankView.setTipText("暂无内容");
        blankView.setActionText("请点此刷新");
    }

    @Override
    public void onLoadMore() {
        // The page is advanced before the request, so loadData receives the page to fetch: 1
        // becomes 2.
        startPage = startPage + 1;
        loadData(0, listHelper, startPage, pageSize);
    }

    @Override
    public void handleBlankClick() {
        // Retries the current page as a first load.
        loadData(-1, listHelper, startPage, pageSize);
    }

    @Override
    public void handleRefresh() {
        // Refresh restarts from page 1, so the next onLoadMore asks for page 2.
        startPage = 1;
        loadData(1, listHelper, startPage, pageSize);
    }

    /**
     * loadInit is -1 for the first load and the blank-view retry, 0 for the next page, and 1 for a
     * refresh.
     */
    protected abstract void loadData(int loadInit, LoadMoreController listHelper, int startPage, int pageSize);

    protected abstract boolean shouldLoadMore();

    protected abstract List getDataList();

    protected abstract BaseAdapter createAdapter();
}

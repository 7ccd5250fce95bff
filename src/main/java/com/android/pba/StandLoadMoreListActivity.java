/*
 * Base for pages that show one paged list with pull-to-refresh, optional load-more and a blank
 * page. onCreate runs in a fixed order: it sets the layout, asks the subclass for its settings,
 * list and adapter, then wires them into a LoadMoreCallback together with the list, loading and
 * blank views, and finally requests the first page. The subclass fetches data in getData and
 * reports results through the callback it is given. This class keeps the page number: load-more
 * advances it, and refreshes reset it to 1.
 */
package com.android.pba;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.util.LoadMoreCallback;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;

import java.util.List;

/**
 * 基础的上拉加载列表
 */
public abstract class StandLoadMoreListActivity extends BaseFragmentActivity_
        implements LoadMoreCallback.RefreshListener, LoadMoreCallback.BlankClickListener,
        LoadMoreListView.OnLoadMoreListener {

    private View mLoadLayout;// 加载布局
    private BlankView mBlankView;// 空白页
    private LoadMoreListView mListView;// 列表View
    private BaseAdapter mAdapter;// 适配器
    private List mList;// 数据源

    /**
     * Load types passed to getData: NORMAL for the first load, a blank retry and
     * handleRefreshNormal, HEADER for pull-to-refresh, FOOTER for load-more. This class never
     * passes REFRESH.
     */
    public static final int NORMAL = -1;
    public static final int REFRESH = -2;
    public static final int FOOTER = 0;
    public static final int HEADER = 1;
    public static final int DEFAULT_COUNT = 10;

    private LoadMoreCallback listViewUtil = new LoadMoreCallback();

    /**
     * Current page: onLoadMore advances it before requesting, and both refresh handlers reset it
     * to 1.
     */
    private int page = 1;
    protected int count = DEFAULT_COUNT;

    /**
     * Replaced in onCreate by the subclass's isLoadMore() before initView reads it.
     */
    private boolean isLoadMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setListContentView();
        // The subclass hooks run before any view is looked up, so getList and getAdapter cannot
        // rely on this class's views.
        isLoadMore = isLoadMore();
        mList = getList();
        mAdapter = getAdapter();
        // Values that are not positive fall back to 10: an override returning 0 gives a count of
        // 10, one returning 20 gives 20.
        count = getCount() > 0 ? getCount() : DEFAULT_COUNT;
        initTitle();
        findView();
        initView();
        // Runs after initView, so an override sees the callback already wired.
        initBlankView(mBlankView);
        getData(NORMAL, listViewUtil, page, count);
    }

    /**
     * 设置自定义的主页面布局
     */
    protected void setListContentView() {
        // An override must still provide txt_tip, txt_title, txt_back, loadmore_listview,
        // loading_layout and blank_view, which initTitle and findView look up.
        setContentView(R.layout.activity_standard_list);
    }

    /**
     * 返回加载更多列表相关辅助
     *
     * @return 返回加载更多列表相关辅助
     */
    public LoadMoreCallback getListViewUtil() {
        return listViewUtil;
    }

    /**
     * 返回列表View
     *
     * @return 返回自定义的LoadMoreListView的实例
     */
    public LoadMoreListView getmListView() {
        return mListView;
    }

    /**
     * 设置每页条目数量,默认是10
     */
    protected int getCount() {
        return DEFAULT_COUNT;
    }

    private void initTitle() {
        findViewById(R.id.txt_tip).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txt_title)).setText(setTitle());
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StandLoadMoreListActivity.this.finish();
            }
        });
    }

    private void findView() {
        mListView = (LoadMoreListView) findViewById(R.id.loadmore_listview);
        mLoadLayout = findViewById(R.id.loading_layout);
        mBlankView = (BlankView) findViewById(R.id.blank_view);
    }

    protected void addheader(LoadMoreListView listView) {

    }

    protected void initView() {

        // Subclasses add header views through addheader, which runs before setAdapter.
        addheader(mListView);
        mListView.setAdapter(mAdapter);

        listViewUtil.setListView(mListView);
        listViewUtil.setAdapter(mAdapter);
        listViewUtil.setList(mList);
        listViewUtil.setLoadingView(mLoadLayout);
        listViewUtil.setBlankView(mBlankView);
        // The callback calls back into this activity for pull-to-refresh and blank clicks.
        listViewUtil.setRefreshListener((LoadMoreCallback.RefreshListener) this);
        listViewUtil.setBlankClickListener((LoadMoreCallback.BlankClickListener) this);

        // Load-more is enabled on both the callback and the list only when the subclass asks for
        // it; otherwise onLoadMore is never registered.
        if (isLoadMore) {
            listViewUtil.setLoadMore(true);
            mListView.setCanLoadMore(true);
            mListView.setAutoLoadMore(true);
            listViewUtil.setOnLoadMoreListener((LoadMoreListView.OnLoadMoreListener) this);
        } else {
            listViewUtil.setLoadMore(false);
            mListView.setCanLoadMore(false);
            mListView.setAutoLoadMore(false);
        }

        // init runs after every setter, so the callback already holds all its views and listeners.
        listViewUtil.init();
        mListView.setDividerHeight(0);
    }

    protected void initBlankView(BlankView mBlankView) {
        mBlankView.setTipText("暂无内容");
        mBlankView.setActionText("请点此刷新");
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // The page grows before the request: starting from page 1, the first load-more asks for
        // page 2.
        page++;
        getData(FOOTER, listViewUtil, page, count);
    }

    /**
     * 点击空白页的刷新
     */
    @Override
    public void handleBlankClick() {
        // Retries the current page rather than page 1: after a failed load of page 3, a click
        // retries page 3.
        getData(NORMAL, listViewUtil, page, count);
    }

    /**
     * 下拉刷新
     */
    @Override
    public void handleRefresh() {
        page = 1;
        getData(HEADER, listViewUtil, page, count);
    }

    /**
     * Like handleRefresh but with NORMAL, for a full reload that does not come from
     * pull-to-refresh.
     */
    public void handleRefreshNormal() {
        page = 1;
        getData(NORMAL, listViewUtil, page, count);
    }

    protected abstract String setTitle();

    protected abstract List getList();

    protected abstract BaseAdapter getAdapter();

    protected abstract boolean isLoadMore();

    /**
     * 加载更多列表数据
     *
     * @param loadType   加载类型
     * @param util       列表工具
     * @param pageIndex  页码
     * @param countIndex 每页获取结果数量
     */
    protected abstract void getData(int loadType, LoadMoreCallback util,
                                    int pageIndex, int countIndex);

}

/*
 * Base list screen in which subclasses supply the title, adapter, backing list, page size and a
 * getData loader, and this class wires them into a LoadMoreListView through a LoadMoreController.
 * Each request carries a load type and a 1-based page number. Loading more advances the page,
 * while a pull refresh or handleRefreshNormal resets it to 1. A tap on the blank view retries the
 * current page.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.pba.R;
import com.android.pba.util.LoadMoreController;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;

import java.util.List;

public abstract class StandLoadMoreListActivity extends PBABaseActivity implements LoadMoreController.BlankClickListener, LoadMoreController.RefreshListener, LoadMoreListView.OnLoadMoreListener {
	private LoadMoreListView mListView;
	private View mLoadLayout;
	private BlankView mBlankView;
	private BaseAdapter mAdapter;
	/**
	 * 列表加载控制
	 */
	private LoadMoreController listViewUtil = new LoadMoreController();;
	private List mList;
	/**
	 * 当前页数
	 */
	private int page = 1;
	/**
	 * NORMAL is used for the first load, blank-view retries and handleRefreshNormal; HEADER and
	 * FOOTER mark refresh and load-more requests passed to getData.
	 */
	public static final int NORMAL = -1;
	public static final int REFRESH = -2;
	/**
	 * 加载更多
	 */
	public static final int FOOTER = 0;
	/**
	 * 刷新
	 */
	public static final int HEADER = 1;
	/**
	 * 当前页面数据量
	 */
	protected int count = DEFAULT_COUNT;
	/**
	 * 默认10条
	 */
	public static final int DEFAULT_COUNT = 10;
	private boolean isLoadMore = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListContentView();
		// The subclass hooks are read here, before initView, because initView hands the adapter
		// and list to the controller and picks load-more mode from isLoadMore.
		isLoadMore = isLoadMore();
		mList = getList();
		mAdapter = getAdapter();
		// A non-positive getCount falls back to 10; for example, an override returning 20 gives
		// pages of 20, while 0 gives 10.
		count = getCount() > 0 ? getCount() : DEFAULT_COUNT;
		initTitle();
		findView();
		initView();
		initBlankView(mBlankView);
		// The first load uses NORMAL with page 1.
		getData(NORMAL, listViewUtil, page, count);
	}

	protected void setListContentView() {
		setContentView(R.layout.activity_standard_list);
	}

	public LoadMoreController getListViewUtil() {
		return listViewUtil;
	}

	
	public LoadMoreListView getmListView() {
		return mListView;
	}

	protected int getCount() {
		return DEFAULT_COUNT;
	}

	private void initTitle() {
		initToolbar(setTitle());
	}

	private void findView() {
		mListView = (LoadMoreListView) findViewById(R.id.loadmore_listview);
		mLoadLayout = findViewById(R.id.loading_layout);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
	}

	protected void addheader(LoadMoreListView mListView) {
	}

	protected void initView() {
		// Runs before setAdapter so subclasses can add header views first.
		addheader(mListView);
		mListView.setAdapter(mAdapter);
		listViewUtil.setListView(mListView);
		listViewUtil.setAdapter(mAdapter);
		// The controller gets the same list object getList returned, so subclass and controller
		// share it.
		listViewUtil.setDataList(mList);
		listViewUtil.setLoadingView(mLoadLayout);
		listViewUtil.setBlankView(mBlankView);
		listViewUtil.setBlankClickListener(this);
		listViewUtil.setLoadListener(this);
		// Load-more is switched on or off together in the controller and the list view, and only
		// the enabled case registers this class as the load-more listener.
		if (isLoadMore) {
			listViewUtil.setLoadMoreEnabled(true);
			mListView.setCanLoadMore(true);
			mListView.setAutoLoadMore(true);
			listViewUtil.setLoadMoreListener(this);
		} else {
			listViewUtil.setLoadMoreEnabled(false);
			mListView.setCanLoadMore(false);
			mListView.setAutoLoadMore(false);
		}
		listViewUtil.initListView();
		mListView.setDividerHeight(0);
	}

	protected void initBlankView(BlankView mBlankView) {
		mBlankView.setTipText("暂无内容");
		mBlankView.setActionText("请点此刷新");
	}

	/**
	 * 
	 * @return 标题
	 */
	protected abstract String setTitle();

	/**
	 * 获取数据
	 * 
	 * @param load_type
	 * @param listViewUtil
	 * @param page
	 * @param count
	 */
	protected abstract void getData(final int load_type, final LoadMoreController listViewUtil, final int page, final int count);

	/**
	 * 数据适配
	 * 
	 * @return
	 */
	protected abstract BaseAdapter getAdapter();

	/**
	 * 获取存放数据的list 对象
	 * 
	 * @return
	 */
	protected abstract List getList();

	/**
	 * 是否加载更多
	 * 
	 * @return
	 */
	protected abstract boolean isLoadMore();

	@Override
	public void onLoadMore() {
		page = page + 1;
		getData(FOOTER, listViewUtil, page, count);
	}

	@Override
	public void handleBlankClick() {
		// Keeps the current page, so a retry after a load-more asks for that same page again.
		getData(NORMAL, listViewUtil, page, count);
	}

	@Override
	public void handleRefresh() {
		page = 1;
		getData(HEADER, listViewUtil, page, count);

	}


	public void handleRefreshNormal() {
		page = 1;
		getData(NORMAL, listViewUtil, page, count);

	}

}

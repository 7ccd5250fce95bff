/*
 * Base class for paged list screens. Subclasses supply the layout, the views, the page request and
 * how the data is handled. Load types are -1 for a first or repeated load, 1 for pull-to-refresh
 * and 0 for load-more. onRefresh resets page to 1, and onLoadMore increments page before calling
 * loadPage. Subclass callbacks report back through onResult or onError. A failed load-more
 * decrements page, so the next attempt asks for the same page again. For example, if page 3 fails,
 * page goes back to 2 and the next load-more requests 3 again.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.pba.net.RequestManager;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;

public abstract class HttpRequestBaseFragmentActivity extends BaseFragmentActivity_
		implements LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2 {
	protected RequestQueue requestManager;
	protected LoadMoreListView listView;
	protected LinearLayout loadingLayout;
	protected BlankView blankView;

	/**
	 * Pages are counted from 1. pageSize is kept as a string, ready to be used directly as a
	 * request parameter.
	 */
	protected int page = 1;
	protected String pageSize = "10";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initViews, so subclasses can look up their views there.
		setContentView(getLayoutId());
		requestManager = RequestManager.getInstance();
		initViews();
	}

	public void onResult(String jsonSource, int loadType) {
		switch (loadType) {
		case -1: // type == -1 重新加载
			listView.setVisibility(View.VISIBLE);
			if (blankView != null) {
				blankView.setVisibility(View.GONE);
			}
			refreshList();
			break;
		case 1: // type == 1 下拉刷新
			refreshList();
			listView.onRefreshComplete();
			break;
		case 0: // type == 0 加载更多
			listView.onLoadMoreComplete();
			break;
		default:
			break;
		}
		// Runs for every load type, including unknown ones, after the list's loading state has
		// been updated.
		onDataLoaded(jsonSource);
	}

	public void onError(String tip, int loadType) {
		switch (loadType) {
		case -1: // type == -1 重新加载
			listView.setVisibility(View.GONE);
			if (blankView != null) {
				blankView.setTipText(tip);
				blankView.setVisibility(View.VISIBLE);
			}
			break;
		case 1: // type == 1 下拉刷新
			listView.onRefreshComplete();
			if (!TextUtils.isEmpty(tip)) {
				ToastUtil.show(tip);
			}
			break;
		case 0: // type == 0 加载更多
			listView.onLoadMoreComplete();
			// Undoes the increment made in onLoadMore, so the failed page is requested again next
			// time.
			page--;
			if (!TextUtils.isEmpty(tip)) {
				ToastUtil.show(tip);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore() {
		page++;
		loadPage(0);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadPage(1);
	}

	/**
	 * 刷新列表
	 */
	protected abstract void refreshList();

	/**
	 * 加载页面
	 */
	protected abstract void loadPage(int loadType);

	/**
	 * 初始化 view
	 */
	protected abstract void initViews();

	/**
	 * 获取 layout id
	 */
	protected abstract int getLayoutId();
	
	/**
	 * 数据源处理
	 */
	protected abstract void onDataLoaded(String jsonSource);
}

/*
 * Base activity for screens with a LoadMoreListView. Subclasses give the layout id, find their
 * views in initView, and fetch data in doGetData. Pull-to-refresh resets page to 1 and fetches
 * with type 1, while load-more increments page and fetches with type 0. Subclasses report back
 * through doGetDataSuccess or doGetDataFailed. These settle the list's refresh or load-more state
 * for that type, and on success pass the JSON to handleDataSuccess.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;

/**
 * 发送请求的业务条件基类。 继承此BaseFragmentActivity 则 页面有一个LoadMoreListView
 */
public abstract class HttpRequestBaseFragmentActivity extends
		PBABaseActivity implements LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {
	protected LoadMoreListView mListView;
	protected BlankView mBlankView;
	/**
	 * Page number for the next request: reset to 1 on refresh and incremented before each
	 * load-more request.
	 */
	protected int page = 1;
	protected String count = "10";
	protected LinearLayout mLoadLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before initView so its views can be found. initView must assign
		// mListView, since both result methods use it.
		setContentView(getContentViewResId());
		initView();
	}

	protected abstract int getContentViewResId();

	protected abstract void initView();

	/**
	 * 获取数据给list
	 * 
	 * @param type
	 */
	protected abstract void doGetData(int type);

	/**
	 * 成功获取list数据后，清空页面API数据或者更新页面数据
	 */
	protected abstract void clearData();

	/**
	 * 
	 * 获取数据成功的处理
	 */
	public void doGetDataSuccess(String json, int type) {
		switch (type) {
		// Type -1 makes the list visible and clears old data before the new JSON is handled.
		case -1:
			// 获取列表数据成功，清空原有API信息
			mListView.setVisibility(View.VISIBLE);
			clearData();
			break;
		case 0:
			mListView.onLoadMoreComplete();
			break;
		case 1:
			clearData();
			mListView.onRefreshComplete();
			break;
		// Unknown types skip list-state handling but still reach handleDataSuccess.
		default:
			break;
		}

		handleDataSuccess(json);
	}

	/**
	 * 
	 * 获取数据成功后的处理数据
	 * 
	 * @param json
	 */
	protected abstract void handleDataSuccess(String json);

	/**
	 * 获取数据失败的处理
	 */
	public void doGetDataFailed(String errorMsg, int type) {
		switch (type) {
		case -1:
			mListView.setVisibility(View.GONE);
			// Without a blank view, a failed type -1 load only hides the list.
			if(mBlankView != null){
				mBlankView.setTipText(errorMsg);
				mBlankView.setVisibility(View.VISIBLE);
			}
			break;
		case 0:
			mListView.onLoadMoreComplete();
			if (!TextUtils.isEmpty(errorMsg)) {
				ToastUtils.showShortToast(errorMsg);
			}
			break;
		case 1:
			mListView.onRefreshComplete();
			if (!TextUtils.isEmpty(errorMsg)) {
				ToastUtils.showShortToast(errorMsg);
			}
			break;
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		doGetData(1);
	}

	@Override
	public void onLoadMore() {
		page++;
		doGetData(0);
	}

}

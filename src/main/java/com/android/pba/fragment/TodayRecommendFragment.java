/*
 * Deprecated list screen that inflates a load-more list, a blank view and a loading layout in
 * onCreate and returns that same view from onCreateView. No request is sent from this code; the
 * retry listener only switches to the loading view and hides the blank view and list.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.net.RequestQueueProvider;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.h;

/**
 * 今日推荐
 */
@Deprecated
public class TodayRecommendFragment extends BaseFragment implements LoadMoreListView.LoadMoreListener, LoadMoreListView.OnLoadListener {
	private LoadMoreListView listView;
	private View rootView;
	private LinearLayout loadingLayout;
	private BlankView blankView;
	private h requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 实例化数据
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_today_recommend, null);
		requestQueue = RequestQueueProvider.getRequestQueue();
		// 实例化视图
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setOnBtnClickListener(retryListener);
		blankView.setOnActionClickListener(retryListener);
		blankView.setTipText("暂无分享内容");
		blankView.setActionText("请点此刷新");
		// Returning true consumes every touch on the blank view itself, so touches do not fall
		// through to views beneath it.
		blankView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.loading_layout);
		// 事件监听器
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
	}

	/**
	 * 重新加载数据按钮监听器
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view built in onCreate is reused, so it is detached from any previous parent before
		// being returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRefresh() {
	}

}

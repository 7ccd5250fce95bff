/*
 * Lists member welfare offers with pull-to-refresh and no load-more. All loading goes through
 * doGetList, whose mode argument decides how the result is applied: -1 for the first load, 1 for a
 * refresh and 0 for load-more, which no shown call passes. The adapter holds the shared mListInfo
 * list, so results are copied into it and announced with notifyDataSetChanged instead of swapping
 * adapters. A receiver registered in onCreate fetches again in refresh mode when a welfare
 * countdown ends or a claim succeeds; onDestroy cancels the adapter's countdown timers and
 * unregisters it.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.MembersWelfareAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.MembersWelfareInfo;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MembersWelfareActivity extends BaseActivity implements
		LoadMoreListView.OnRefreshListener {
	private LoadMoreListView listView;
	private LinearLayout mLoadLayout;

	/**
	 * Shared with the adapter by reference, so only its contents are edited; assigning a new list
	 * here would leave the adapter showing the old one.
	 */
	private List<MembersWelfareInfo> mListInfo;
	private MembersWelfareAdapter mAdapter;

	private BlankView blackView;
	private WelfareReceiver mReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_welfare);
		mListInfo = new ArrayList<MembersWelfareInfo>();
		initView();
		doGetList(-1);// 获取列表数据
		registerBroad();

	}

	private void initView() {
		((TextView) findViewById(R.id.header_name)).setText("会员福利");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		blackView = (BlankView) findViewById(R.id.black_view);
		blackView.setTipText("无法获取到数据");
		blackView.setActionGone();
		listView = (LoadMoreListView) findViewById(R.id.listview);
		// Removing the footer and turning off both load-more switches leaves pull-down refresh as
		// the only list gesture.
		listView.removeFooterView();
		// 是否可上拉加载更多
		listView.setCanLoadMore(false);
		// 是否自动加载更多
		listView.setAutoLoadMore(false);
		// 是否可下拉刷新
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		mAdapter = new MembersWelfareAdapter(this, mListInfo);
		listView.setAdapter(mAdapter);
	}

	private void registerBroad() {
		mReceiver = new WelfareReceiver();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction("com.jalsaria.welfare.time.finish");
		mFilter.addAction("com.jalsaria.welfare.apply.sucess");
		// Paired with unregisterReceiver in onDestroy, which needs this same receiver instance.
		registerReceiver(mReceiver, mFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every non-null countdown timer the adapter tracks, so none fires after the
		// screen is destroyed.
		if (mAdapter != null) {
			Map<String, MembersWelfareAdapter.WelfareCountDownTimer> cuTimers = mAdapter
					.getCountDownTimers();
			if (cuTimers != null && !cuTimers.isEmpty()) {
				Set<String> keys = cuTimers.keySet();
				Iterator<String> itor = keys.iterator();
				while (itor.hasNext()) {
					String key = itor.next();
					MembersWelfareAdapter.WelfareCountDownTimer cuTimer = cuTimers.get(key);
					if (cuTimer != null) {
						cuTimer.cancel();
					}
				}
			}
		}
		unregisterReceiver(mReceiver);
		System.gc();
	}

	private void doGetList(final int model) {
		ResponseListener<String> listener = new ResponseListener<String>() {

			@Override
			public void onResponse(String t) {
				if (isFinishing())
					return;
				// An empty response is handled like a failure for the same mode; on the first
				// load, for example, it shows the no-welfare tip.
				if (!VolleyManager.getInstance().isEmptyResponse(t)) {
					Type type = new TypeToken<List<MembersWelfareInfo>>() {
					}.getType();
					List<MembersWelfareInfo> list = new Gson().fromJson(t,
							type);
					getSucessData(model, list);
				} else {
					getFailedData(model);
				}
			}

		};

		ErrorListener errorListener = new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (isFinishing())
					return;
				if (error != null && !TextUtils.isEmpty(error.getErrMsg())) {
					ToastUtils.showShortToast(error.getErrMsg());
				}
				getFailedData(model);
			}
		};
		VolleyManager.getInstance().getSimple("http://app.service.example/api/welfare/list/", listener, errorListener,
				TAG);
	}

	/**
	 * Mode -1 swaps the loading layout for the blank view with a no-welfare tip. Mode 0 ends
	 * load-more and turns it off. Mode 1 only ends the refresh animation and keeps the old rows.
	 */
	private void getFailedData(int model) {
		switch (model) {
		case -1:
			blackView.setTipText("暂无福利");
			mLoadLayout.setVisibility(View.GONE);
			blackView.setVisibility(View.VISIBLE);
			break;
		case 0:
			listView.onLoadMoreComplete();
			listView.removeFooterView();
			// 是否可上拉加载更多
			listView.setCanLoadMore(false);
			// 是否自动加载更多
			listView.setAutoLoadMore(false);
			break;
		case 1:
			listView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	private void getSucessData(int model, List<MembersWelfareInfo> list) {
		switch (model) {
		case -1:
			mLoadLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			blackView.setVisibility(View.GONE);
			// First load: a non-empty list replaces the rows, while null or empty shows the blank
			// view instead of an empty list.
			if (list != null && !list.isEmpty()) {
				mListInfo.clear();
				mListInfo.addAll(list);
				mAdapter.notifyDataSetChanged();
			} else if (list == null || list.size() == 0) {
				blackView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		// Load-more appends, while refresh clears and replaces; an empty refresh result keeps the
		// previous rows on screen.
		case 0:
			listView.onLoadMoreComplete();
			if (list != null && !list.isEmpty()) {
				mListInfo.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			listView.onRefreshComplete();
			if (list != null && !list.isEmpty()) {
				mListInfo.clear();
				mListInfo.addAll(list);
				mAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		doGetList(1);
	}

	private class WelfareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions trigger the same refresh-mode fetch, so the list reflects offers that
			// were claimed or have run out of time.
			if (action.equals("com.jalsaria.welfare.time.finish")) {
				doGetList(1);
			} else if (action.equals("com.jalsaria.welfare.apply.sucess")) {
				doGetList(1);
			}
		}
	}
}

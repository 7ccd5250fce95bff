/*
 * Shows the member welfare list from one list endpoint, with pull-to-refresh and load-more
 * switched off. loadWelfare sends a GET and routes by mode: an empty response or an error goes to
 * updateFooter, and a parsed list goes to applyWelfareList. Both update only the shared
 * welfareList the WelfareAdapter was built on, plus the list and blank views. A receiver
 * registered in onCreate reloads in refresh mode when a welfare timer finishes or an application
 * succeeds; onDestroy cancels the adapter's timers and unregisters the receiver.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.WelfareAdapter;
import com.android.pba.d.ApiRequest;
import com.android.pba.d.RequestManager;
import com.android.pba.entity.MembersWelfareInfo;
import com.android.pba.g.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MembersWelfareActivity extends BaseFragmentActivity_ implements LoadMoreListView.OnRefreshListener2 {

	private LoadMoreListView listView;
	private LinearLayout loadingLayout;
	private BlankView blankView;

	private WelfareAdapter adapter;
	private List<MembersWelfareInfo> welfareList;

	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_welfare);
		requestQueue = RequestManager.getRequestQueue();
		// Created before initViews because the adapter is built on this list; later loads change
		// it in place and notify the adapter.
		welfareList = new ArrayList<MembersWelfareInfo>();
		initViews();

		loadWelfare(-1);
		registerTimeReceiver();
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_name)).setText("会员福利");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.black_view);
		blankView.setTipText("无法获取到数据");
		blankView.hideButton();
		listView = (LoadMoreListView) findViewById(R.id.listview);
		// The request sends no page parameter, so load-more is switched off and only
		// pull-to-refresh is offered.
		listView.hideFooter();
		listView.setCanLoadMore(false);
		listView.setAutoLoadMore(false);
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		adapter = new WelfareAdapter(this, welfareList);
		listView.setAdapter(adapter);
	}

	private void registerTimeReceiver() {
		receiver = new WelfareReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalsaria.welfare.time.finish");
		filter.addAction("com.jalsaria.welfare.apply.sucess");
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Each non-null WelfareTask kept by the adapter is cancelled, so no timer outlives the
			// screen.
			Map<String, WelfareAdapter.WelfareTask> timeMap = adapter.getTimerMap();
			if (timeMap != null && !timeMap.isEmpty()) {
				Set<String> keySet = timeMap.keySet();
				for (String key : keySet) {
					WelfareAdapter.WelfareTask timerTask = timeMap.get(key);
					if (timerTask != null) {
						timerTask.cancel();
					}
				}
			}
		}

		unregisterReceiver(receiver);
		System.gc();
	}

	// mode：-1 初次加载；0 加载更多；1 刷新
	private void loadWelfare(final int mode) {
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.example/api/welfare/list/");

		// Method 0 is a Volley GET.
		StringRequest strRequest = new StringRequest(0, request.buildUrl(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("dev4", "res == " + response);
						if (ApiRequest.isEmptyResponse(response)) {
							updateFooter(mode);
						} else {
							List<MembersWelfareInfo> welfareList = new Gson().fromJson(response,
									new TypeToken<List<MembersWelfareInfo>>() {
									}.getType());
							applyWelfareList(mode, welfareList);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null && !TextUtils.isEmpty(error.b())) {
							ToastUtil.show(error.b());
						}
						// Errors take the same path as an empty response for the given mode.
						updateFooter(mode);
					}
				});

		this.requestQueue.add(strRequest);
	}

	private void updateFooter(int mode) {
		switch (mode) {
		case -1:
			// In initial mode this replaces the "无法获取到数据" tip set in initViews.
			blankView.setTipText("暂无福利");
			loadingLayout.setVisibility(View.GONE);
			blankView.setVisibility(View.VISIBLE);
			break;
		case 0:
			listView.stopLoadMore();
			listView.hideFooter();
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			break;
		case 1:
			// A failed or empty refresh only stops the spinner; the old rows stay.
			listView.stopRefresh();
			break;
		default:
			break;
		}
	}

	private void applyWelfareList(int mode, List<MembersWelfareInfo> welfareList) {
		switch (mode) {
		case -1:
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			// Initial mode replaces the list, or shows the blank view instead of the list when
			// nothing came back.
			if (welfareList != null && !welfareList.isEmpty()) {
				this.welfareList.clear();
				this.welfareList.addAll(welfareList);
				adapter.notifyDataSetChanged();
			} else if (welfareList == null || welfareList.size() == 0) {
				blankView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		case 0:
			listView.stopLoadMore();
			if (welfareList != null && !welfareList.isEmpty()) {
				// Mode 0 appends without removing duplicates.
				this.welfareList.addAll(welfareList);
				adapter.notifyDataSetChanged();
			}
			break;
		case 1:
			listView.stopRefresh();
			// An empty refresh result keeps the current rows rather than clearing them.
			if (welfareList != null && !welfareList.isEmpty()) {
				this.welfareList.clear();
				this.welfareList.addAll(welfareList);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		loadWelfare(1);
	}

	private WelfareReceiver receiver;

	/**
	 * Registered in onCreate for the timer-finished and apply-succeeded actions, and unregistered
	 * in onDestroy.
	 */
	private class WelfareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Both actions trigger the same refresh-mode reload.
			if (action.equals("com.jalsaria.welfare.time.finish")) {
				loadWelfare(1);
			} else if (action.equals("com.jalsaria.welfare.apply.sucess")) {
				loadWelfare(1);
			}
		}
	}
}

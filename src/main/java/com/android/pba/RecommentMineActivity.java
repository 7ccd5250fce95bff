/*
 * Shows the current user's invitees as a paged list fetched over HTTP with Volley. onCreate builds
 * the views and starts the first load. Pull-to-refresh, scroll-to-end and the blank view's button
 * all call loadData with an operation code: -1 for the first load, 0 for load more, 1 for refresh.
 * loadData's callbacks hide the loading layout and pass the response to handleResult, which parses
 * it with Gson into Member objects, or to handleError. These paths share the page counter and the
 * members list, which the adapter reads directly, so each successful change ends in
 * notifyDataSetChanged.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.MemberAdapter;
import com.android.pba.entity.Member;
import com.android.pba.request.ApiRequest;
import com.android.pba.request.RequestManager;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecommentMineActivity extends BaseFragmentActivity_ implements
		LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2 {

	private LoadMoreListView listView;
	private MemberAdapter adapter;
	/**
	 * Backing list shared with the adapter; it is only cleared and refilled in place, never
	 * reassigned, so the adapter always sees the current data.
	 */
	private List<Member> members = new ArrayList<Member>();
	private BlankView blankView;
	/**
	 * 1-based page number sent to the server. Callers change it before building a request, and
	 * handleError rolls it back when a load-more fails.
	 */
	private int page = 1;
	private static final int PAGE_SIZE = 10;
	/**
	 * Optional filter taken from the launching intent's "type" extra; it is forwarded only when
	 * non-empty.
	 */
	private String type;
	private RequestQueue requestQueue;
	private LinearLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		initViews();
		requestQueue = RequestManager.getRequestQueue();
		type = getIntent().getStringExtra("type");
		loadData(-1);
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_name)).setText("我的邀请");
		findViewById(R.id.sure_text).setVisibility(View.GONE);

		listView = (LoadMoreListView) findViewById(R.id.include_listview);
		// The list stays hidden until the first load succeeds; if the first load fails, the blank
		// view is shown instead.
		listView.setVisibility(View.GONE);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(this);
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		listView.setDividerHeight(DensityUtil.dip2px(this, 0.5f));
		adapter = new MemberAdapter(this, members, false);
		adapter.setInviteMode(true);
		listView.setAdapter(adapter);

		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setTipText("无法获取到数据");
		blankView.showButton();
		blankView.setImageResource(R.drawable.bg_friends_blank);
		blankView.setOnBtnClickListener(blankClickListener);
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 before the request makes a refresh replace the list with the first
		// page.
		page = 1;
		loadData(1);
	}

	@Override
	public void onLoadMore() {
		// The increment happens before the request, so loadData asks for the next page. For
		// example, page 2 becomes 3; if that request fails, handleError puts it back to 2, so the
		// next scroll asks for page 3 again.
		page++;
		loadData(0);
	}

	/**
	 * 
	 * @param operatorId
	 *            -1表示第一次进入页面;
	 *            0:表示上拉加载更多;1表示下拉刷新;
	 */
	private void loadData(final int operatorId) {
		ApiRequest apiRequest = ApiRequest.newInstance();
		apiRequest.setUrl("http://app.service.example/api/inviteuser/listuser/");
		apiRequest.addParam("page", String.valueOf(page));
		// Same value as PAGE_SIZE, which handleResult uses to detect the last page.
		apiRequest.addParam("count", String.valueOf(10));
		if (type != null && !type.equals("")) {
			Log.i("test", "type = " + type);
			apiRequest.addParam("type", type);
		}
		StringRequest stringRequest = new StringRequest(apiRequest.buildUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingLayout.setVisibility(View.GONE);
						// An empty body is treated as an error. On the first load this shows the
						// blank view; on a later page it rolls page back and shows a toast.
						if (ApiRequest.isEmptyResponse(response)) {
							handleError("获取数据为空", operatorId);
						} else {
							handleResult(response, operatorId);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						// The text from error.b() is shown when it is non-empty; otherwise a
						// generic network message is shown.
						handleError(TextUtils.isEmpty(error.b()) ? "您的网络不给力"
								: error.b(), operatorId);
					}
				});
		requestQueue.add(stringRequest);

	}

	private void handleResult(String result, int operatorId) {
		// This local Type variable hides the type field inside this method. The TypeToken captures
		// List<Member> so Gson can build the generic list.
		Type type = new TypeToken<List<Member>>() {
		}.getType();
		List<Member> arr;
		try {
			arr = new Gson().fromJson(result, type);
		} catch (JsonParseException e) {
			handleError("无法获取到数据", operatorId);
			return;
		}
		// A short page means nothing follows it: 7 items turns further loading off. Exactly 10
		// keeps loading on, and the next, empty page then goes through the empty-response branch
		// in loadData.
		if (arr != null && arr.size() < PAGE_SIZE) {
			// 不需要再加载数据
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.onAllDataLoaded();
		} else {
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
		}
		switch (operatorId) {
		// First load and refresh both clear the list before adding; only load-more appends.
		case -1:
			listView.setVisibility(View.VISIBLE);
			members.clear();
			members.addAll(arr);
			break;
		case 0:
			members.addAll(arr);
			listView.onLoadMoreComplete();
			break;
		case 1:
			members.clear();
			members.addAll(arr);
			listView.onRefreshComplete();
			break;
		}
		adapter.notifyDataSetChanged();
	}

	private void handleError(String msg, int operatorId) {
		switch (operatorId) {
		// On the first load the msg argument is not shown; the blank view gets its own fixed tip,
		// which replaces the one set in initViews.
		case -1:
			blankView.setTipText("您当前未邀请好友");
			blankView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			break;
		case 0:
			// Undoes the increment from onLoadMore so the failed page is requested again.
			page--;
			ToastUtil.show(msg);
			listView.onLoadMoreComplete();
			break;
		case 1:
			ToastUtil.show(msg);
			listView.onRefreshComplete();
			break;
		}
	}

	/**
	 * Retrying from the blank view repeats a first load: the blank view is hidden and the loading
	 * layout is shown until a callback hides it again.
	 */
	private View.OnClickListener blankClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			blankView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadData(-1);
		}
	};
}

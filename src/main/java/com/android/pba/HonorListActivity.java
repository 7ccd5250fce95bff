/*
 * Shows the honor category list from one GET request, parsed by Gson into HonorListEntity items.
 * The first load starts from initListeners, and each pull-to-refresh repeats it through onRefresh.
 * An empty response or a failure hides the list and shows the BlankView. Tapping the blank view's
 * button or action runs retry(), which shows the loading layout again and reloads. Each non-empty
 * result replaces the whole adapter rather than appending to it.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.HonorListAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.HonorListEntity;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HonorListActivity extends BaseFragmentActivity_ implements LoadMoreListView.OnRefreshListener2{
	private static final String TAG = HonorListActivity.class.getSimpleName();
	private LoadMoreListView listView;
	private HonorListAdapter adapter;

	private RequestQueue requestManager;
	private LinearLayout loadingLayout;
	private BlankView blankView;
	private List<HonorListEntity> honors = new ArrayList<HonorListEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor_list);
		requestManager = RequestManager.getInstance();
		initViews();
		initListeners();
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_name)).setText("荣誉榜单");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		listView = (LoadMoreListView) findViewById(R.id.event_listview);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.blank_view);
	}

	private void initListeners() {
		blankView.setTipText("获取数据失败");
		blankView.setActionText("请点此刷新");

		// One listener serves both the button and the action text, so either tap starts the same
		// reload.
		blankView.setOnBtnClickListener(retryListener);
		blankView.setOnActionClickListener(retryListener);
		
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		
		// The first fetch starts only after the refresh listener is set, so a response can end the
		// refresh state safely.
		loadHonors();
	}
	
	private android.view.View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			retry();
		}
	};

	/**
	 * Shows the loading layout and hides the blank view before fetching, so the earlier error text
	 * does not stay on screen during the reload.
	 */
	private void retry() {
		loadingLayout.setVisibility(View.VISIBLE);
		blankView.setVisibility(View.GONE);
		loadHonors();
	}

	private void loadHonors() {
		String url = "http://app.shop.example/api/statistic/honorcategorylist/";
		
		StringRequest request = new StringRequest(url, 
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// Ends the loading and refresh states first, whatever the body holds.
						loadingLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						listView.onRefreshComplete();
						// An empty body swaps the list for the blank view with the "no data" tip.
						// Its retry actions stay wired from initListeners.
						if(ApiRequest.isEmptyResponse(response)){
							blankView.setTipText("获取数据为空");
							blankView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}else{
							Type type = new TypeToken<List<HonorListEntity>>(){}.getType();
							// Replaces the honors list on every response, so a refresh never keeps
							// rows from an earlier one.
							honors = new Gson().fromJson(response, type);
							System.out.println("查看："+honors.toString());
							// An empty array leaves the previous adapter and rows on screen
							// unchanged.
							if(!honors.isEmpty()){
								LogUtil.i(TAG, "--- size---"+honors.size());
								// Builds a new adapter for each result instead of updating the old
								// one's data.
								adapter = new HonorListAdapter(HonorListActivity.this, honors);
								listView.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listView.onRefreshComplete();
						loadingLayout.setVisibility(View.GONE);
						// Falls back to the fixed failure text when b() is empty. The same text
						// goes to both the blank view and a toast.
						String tip = TextUtils.isEmpty(error.b()) ? "获取数据失败" : error.b();
						listView.setVisibility(View.GONE);
						blankView.setTipText(tip);
						blankView.setVisibility(View.VISIBLE);
						ToastUtil.show(tip);
					}
				});
		requestManager.add(request);
	}

	@Override
	public void onRefresh() {
		loadHonors();
	}
}

/*
 * Shows the user's @-mention messages as a paged list that loads more pages as the user scrolls.
 * The activity keeps a one-based pageIndex and sends it with a page size of 10 to a notifications
 * endpoint through Volley. Each JSON response is parsed with Gson into MineMsgV3Entity objects and
 * handed to a LoadMoreCallback, which initListView wires to the list view, adapter, shared message
 * list, loading view and blank view. The three listener callbacks set pageIndex and pick a load
 * mode before calling loadData.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.pba.adapter.MessageAdapter;
import com.android.pba.network.ApiRequest;
import com.android.pba.network.RequestManager;
import com.android.pba.entity.MineMsgV3Entity;
import com.android.pba.util.LoadMoreCallback;
import com.android.pba.util.LogUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MsgAtActivity extends BaseFragmentActivity_ implements LoadMoreCallback.RefreshListener, LoadMoreCallback.BlankClickListener,LoadMoreListView.OnLoadMoreListener{

	private LoadMoreListView listView;
	private BaseAdapter adapter;
	private View loadingLayout;
	private BlankView blankView;
	private LoadMoreCallback loadHelper = new LoadMoreCallback();

	/**
	 * The adapter and loadHelper share this list; initListView replaces it with a fresh list
	 * before giving it to both, so they hold the same instance.
	 */
	private List<MineMsgV3Entity> messages = new ArrayList<MineMsgV3Entity>();
	/**
	 * Sent as the page parameter; it is reset to 1 for initial loads and refreshes, and onLoadMore
	 * raises it before each load-more request.
	 */
	private int pageIndex = 1;
	/**
	 * Static, so every instance shares it; it is sent as count and also passed to appendData.
	 */
	private static int pageSize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_standard_list);
		initBackButton();
		setTitleText("@我的");
		bindViews();
		
		initListView();
		// Must follow initListView, because the response handlers report through loadHelper, which
		// is only wired there.
		loadData(-1);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent on the running activity restarts from the first page as an initial load.
		pageIndex = 1;
		loadData(-1);
	}

	private void setTitleText(String title) {
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		txt_title.setText(title);
	}

	private void bindViews() {
		listView = (LoadMoreListView) findViewById(R.id.loadmore_listview);
		
		loadingLayout = findViewById(R.id.loading_layout);
		
		blankView = (BlankView) findViewById(R.id.blank_view);
	}
	

	private void initListView() {
		listView = (LoadMoreListView) findViewById(R.id.loadmore_listview);
		
		loadingLayout = findViewById(R.id.loading_layout);
		
		blankView = (BlankView) findViewById(R.id.blank_view);
		messages = new ArrayList<MineMsgV3Entity>();
		// The adapter gets the same list object that loadHelper receives below, so rows appended
		// through loadHelper appear through this adapter.
		adapter = new MessageAdapter(this, messages,MessageAdapter.TYPE_AT);
		listView.setAdapter(adapter);

		loadHelper.setListView(listView);
		loadHelper.setAdapter(adapter);
		loadHelper.setDataList(messages);
		loadHelper.setLoadingView(loadingLayout);
		loadHelper.setBlankView(blankView);
		loadHelper.setRefreshListener(this);
		loadHelper.setBlankClickListener(this);
		loadHelper.setLoadMoreListener(this);
		loadHelper.setLoadEnabled(true);
		loadHelper.start();
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setDividerHeight(0);
		
		blankView.setTipText("暂无内容");
		blankView.setActionText("请点此刷新");
	}
	
	// loadMode: -1 initial load, 0 load more, 1 refresh
	private void loadData(final int loadMode) {
		ApiRequest apiRequest = ApiRequest.newInstance();
		apiRequest.setUrl("http://app.shop.example/api/my/notificationlist/v/5/type/105/");
		apiRequest.addParam("page", String.valueOf(pageIndex));
		apiRequest.addParam("count", String.valueOf(pageSize));
		StringRequest stringRequest = new StringRequest(
				apiRequest.build(),
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// An empty response goes to showEmpty with the current mode and is not
						// parsed.
						if(ApiRequest.isEmptyResponse(response)){
							loadHelper.showEmpty(loadMode, "暂时无更多数据");
							return;
						}
						
						Gson gson = new Gson();
						Type gsonType = new TypeToken<List<MineMsgV3Entity>>(){}.getType();
						// The whole body is parsed as a JSON array of entities.
						List<MineMsgV3Entity> inCommingMessages = gson.fromJson(response, gsonType);

						loadHelper.appendData(inCommingMessages, loadMode, pageSize);
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.d("BaseFragmentActivity_", "msg all list error:--");
						// Undoes the increment from onLoadMore so that the next attempt asks for
						// the same page; for example, a failed request for page 3 leaves pageIndex
						// at 2. The pageIndex > 1 guard keeps it from dropping below 1.
						if (loadMode == 0 && pageIndex > 1) {
							pageIndex--;
						}
						loadHelper.showError(loadMode, error);
					}
				}
				);
		RequestManager.getInstance().add(stringRequest);
	}

	
	@Override
	public void onLoadMore() {
		// The page is raised before the request goes out, and the error handler lowers it again if
		// the request fails.
		pageIndex++;
		loadData(0);
	}

	@Override
	public void handleBlankClick() {
		// Tapping the blank view starts over as an initial load (-1) from page 1.
		pageIndex = 1;
		loadData(-1);
	}

	@Override
	public void handleRefresh() {
		// Pull-to-refresh asks for page 1 in refresh mode (1).
		pageIndex = 1;
		loadData(1);
	}

	private void initBackButton() {
		View backBtn = findViewById(R.id.txt_back);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Sent before finishing so receivers of "com.jalsaria.refresh" can update. The back button also
		// goes through here.
		Intent intent = new Intent("com.jalsaria.refresh");
		sendBroadcast(intent);
		finish();
	}

}

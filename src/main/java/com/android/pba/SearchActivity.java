/*
 * Runs the keyword search screen. The input's text decides whether the single button closes the
 * screen or searches. doSearch posts the first page and builds a new adapter, while onLoadMore
 * posts further share pages, appends them to searchEntity and rebuilds the whole results list. The
 * results list is shared by both response handlers, the adapter and the receiver; onDestroy sets
 * it to null, and both success handlers return early once it is null. SearchReceiver applies
 * follow-state broadcasts to the Member at a given position, and startSearchInfo opens
 * SearchInfoActivity with the current keyword.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.pba.adapter.SearchAdapter;
import com.android.pba.json.SearchResultConverter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Member;
import com.android.pba.entity.Search;
import com.android.pba.entity.SearchEntity;
import com.android.pba.entity.Share;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索
 */
public class SearchActivity extends BaseFragmentActivity implements View.OnClickListener ,LoadMoreListView.OnLoadMoreListener{
	
	private static final String TAG=SearchActivity.class.getSimpleName();
	private EditText searchInput;
	private Button searchButton;
	private LoadMoreListView listView;
	private SearchAdapter searchAdapter;
	/**
	 * Rows built by SearchResultConverter from searchEntity; set to null in onDestroy so that
	 * replies arriving later are dropped.
	 */
	private List<Search> results = new ArrayList<Search>();
	private LinearLayout loadingLayout;
	private BlankView blankView;
	
	/**
	 * Lets anonymous listeners pass the activity to the adapter and the list view without
	 * SearchActivity.this.
	 */
	SearchActivity activity;
	private RequestQueue requestQueue;
	private SearchReceiver receiver;
	
	/**
	 * Trimmed input captured in doSearch; getParams, the adapter and SearchInfoActivity all read
	 * this value, not the live text.
	 */
	private String keyword;
	
	/**
	 * Reset to 1 by doSearch and raised before each load-more request; a failed load-more lowers
	 * it again, so the same page is asked for next time.
	 */
	private int page=1;//页码
	/**
	 * A share page shorter than this, say 7 of 10, is taken as the last one and turns load-more
	 * off.
	 */
	private final int pageSize=10;
	
	/**
	 * Last first-page response; load-more appends shares to it, and the direct-action receiver
	 * path reads its goods count.
	 */
	private SearchEntity searchEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_layout);
		activity = this;
		requestQueue= RequestManager.getRequestQueue();
		receiver=new SearchReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.search.action");
		intentFilter.addAction("com.search_direct.action");
		// Unregistered in onDestroy; both actions reach the same SearchReceiver, which branches on
		// the action.
		registerReceiver(receiver, intentFilter);
		initViews();
	}

	private void initViews() {
		searchInput = (EditText) findViewById(R.id.search_et);
		searchButton = (Button) findViewById(R.id.search_btn);
		listView = (LoadMoreListView) findViewById(R.id.search_list_view);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setImageResource(R.drawable.nodata_search);
		blankView.showActionButton();
		blankView.setTipText("暂时没有相关数据");
		blankView.setHtml4Search(getEmptyHint());
		blankView.setOnActionClickListener(retryClickListener);
		searchButton.setOnClickListener(this);
		// Starts as the cancel label because the input is empty; onClick compares against this
		// exact text to choose between closing and searching.
		searchButton.setText("取消");
		// Until a search runs, list and loading views stay hidden and only the blank view shows.
		listView.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		searchInput.addTextChangedListener(textWatcher);
		
		searchInput.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
				searchInput.requestFocus();
			}
		});
		// Opens the keyboard 200 ms after setup through handler rather than at once.
		handler.sendEmptyMessageDelayed(0, 200);
	}
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// 开启软键盘
			InputMethodManager m = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// toggleSoftInput flips the keyboard state, so it shows only if it was hidden.
			m.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			searchInput.requestFocus();
		};
	};
	
	TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Any non-empty text, even spaces only, switches the label to search; doSearch then
			// trims, so spaces-only input searches with an empty keyword.
			if (s != null && s.length() > 0) {
				searchButton.setText("搜索");
			}
			else {
				searchButton.setText("取消");
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * 该方法目前不需要
	 */
	@Override
	public void refreshViewAfterLogin() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			
			// The label set by textWatcher is the only state that picks the branch.
			if (searchButton.getText().equals("取消")) {
				finish();
			}
			else {
				doSearch();
			}
			
			// Runs after both branches, so the keyboard also closes when a search starts.
			hideKeyboard(searchInput);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Used by the blank view's action button; it re-reads the input, so it searches the current
	 * text, not the previous keyword.
	 */
	private final View.OnClickListener retryClickListener=new View.OnClickListener() {
		public void onClick(View v) {
			doSearch();
		}
	};
	
	/**
	 * SearchInfoActivity loads members for type 1 and goods for type 2; other values give a screen
	 * with no list and no request.
	 */
	public void startSearchInfo(int type) {
		Intent intent = new Intent(this, SearchInfoActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("keyWord", keyword);
		startActivity(intent);
	}
	
	private void doSearch() {
		// Resetting page makes the next load-more ask for page 2.
		page=1;
		loadingLayout.setVisibility(View.VISIBLE);
		blankView.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		keyword = searchInput.getText().toString().trim();
		
		// 1 = POST
		StringRequest request=new StringRequest(1, "http://api.example/api/search/index/", new Response.Listener<String>() {
			public void onResponse(String response) {
				if(results==null){
					return;
				}
				// Hidden first, so the spinner also goes away when the response turns out empty.
				loadingLayout.setVisibility(View.GONE);
				
				if(!ApiRequest.isEmptyResult(response)){
					listView.setVisibility(View.VISIBLE);
					blankView.setVisibility(View.GONE);
					
					searchEntity=new Gson().fromJson(response, SearchEntity.class);
					LogUtil.d(TAG, "======= "+searchEntity.toString());
					results.clear();
					if(searchEntity!=null){
						//填充结果,试探是否能加载更多
						if(searchEntity.getShare().isEmpty() || searchEntity.getShare().size() < pageSize){
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.setNoMoreData();
						}else{
							listView.setCanLoadMore(true);
							listView.setAutoLoadMore(true);
							listView.setOnLoadListener(activity);
						}
						
						// The converter flattens the whole entity; an empty conversion falls
						// through to the blank view even when the response was not empty.
						results.addAll(SearchResultConverter.convert(searchEntity));
						if (results.isEmpty()) {
							listView.setVisibility(View.GONE);
							blankView.setTipText("暂时没有相关数据");
							blankView.setHtml4Search(getEmptyHint());
							blankView.setVisibility(View.VISIBLE);
						} else {
							// A new adapter per search replaces the previous rows and keyword
							// highlighting; setSelection(0) scrolls back to the top.
							searchAdapter = new SearchAdapter(activity, results);
							listView.setAdapter(searchAdapter);
							searchAdapter.setKeyword(keyword);
							listView.setSelection(0);
						}
					}
				}else{
					listView.setVisibility(View.GONE);
					blankView.setTipText("暂时没有相关数据");
					blankView.setHtml4Search(getEmptyHint());
					blankView.setVisibility(View.VISIBLE);
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				// Only errors whose b() text is non-empty show the blank view with that text;
				// otherwise the spinner hides and the list and blank view both stay hidden.
				if(!TextUtils.isEmpty(error.b())){
					String tip = error.b();
					listView.setVisibility(View.GONE);
					blankView.setTipText(tip);
					blankView.setHtml4Search("");
					blankView.setVisibility(View.VISIBLE);
				}
			}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("keyword", keyword);
				// Goods and members are fixed at 6 each; no page or count is sent for shares here.
				params.put("goods_count", String.valueOf(6));
				params.put("member_count", String.valueOf(6));
				return params;
			}
		};
		requestQueue.a(request);
	}

	private void hideKeyboard(EditText edt) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(edt.getWindowToken(), 0);
	}
	
	/**
	 * 搜索结果广播
	 */
	public class SearchReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				int item=intent.getIntExtra("item", -1);
				int focus=intent.getIntExtra("focus", -1);
				LogUtil.log(TAG, "========= + "+item+"/"+focus );
				// For the search action, item indexes results directly; for the direct action,
				// item counts members only and is shifted by getGoodsCount(), so item 2 with 6
				// goods patches results index 8.
				if(intent.getAction().equals("com.search.action")){
					if(item!=-1 && focus!=-1 && isResultIndex(item)){
						Member member=results.get(item).getMember();
						if(member!=null){
							// focus 1 marks the member as followed; any other value except -1
							// marks it as not followed.
							member.setIs_follow(focus==1);
							searchAdapter.notifyDataSetChanged();
						}
					}
				}else{
					if(item!=-1 && focus!=-1 && searchEntity!=null && isResultIndex(item+getGoodsCount())){
						Member member=results.get(item+getGoodsCount()).getMember();
						if(member!=null){
							member.setIs_follow(focus==1);
							searchAdapter.notifyDataSetChanged();
						}
					}
				}
			}
		}

	}
	
	/**
	 * Treats null goods as 0; needs searchEntity to be non-null, which the only caller checks
	 * first.
	 */
	private int getGoodsCount(){
		List<GoodsList> goods=searchEntity.getGoods();
		return goods!=null?goods.size():0;
	}

	/**
	 * Also needs an adapter, because each caller notifies it after the change.
	 */
	private boolean isResultIndex(int index){
		return results!=null && index>=0 && index<results.size() && searchAdapter!=null;
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(results!=null){
			results.clear();
			// Once results is null, in-flight success handlers return early and isResultIndex
			// rejects every position.
			results=null;
		}
		if(receiver!=null){
			unregisterReceiver(receiver);
			receiver=null;
		}
		System.gc();
	}
	
	private String getEmptyHint() {
		// HTML for the blank view; the font tag colours part of the hint.
		return "请尝试<font color='#ff3881'>减少关键词</font>再进行搜索哦";
	}

	@Override
	public void onLoadMore() {
		// getParams reads page when the request is sent, so it sends the raised value.
		page++;
		StringRequest request=new StringRequest(1, "http://api.example/api/search/share/", new Response.Listener<String>() {
			public void onResponse(String response) {
				if(results==null){
					return;
				}
				// Stops the footer spinner before any branch, so every reply path ends the load.
				listView.onLoadMoreComplete();//停止加载
				
				if(!ApiRequest.isEmptyResult(response)){
					Type type=new TypeToken<List<Share>>(){}.getType();
					List<Share> data=new Gson().fromJson(response,type);
					if(data!=null){
						// Same rule as the first page: a reply of fewer than 10 shares, such as 3,
						// turns paging off but is still merged below.
						if(data.isEmpty() || data.size() < pageSize) {
							ToastUtil.show("无更多数据");
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.setNoMoreData();
						}else{
							listView.setCanLoadMore(true);
							listView.setAutoLoadMore(true);
						}
						// Appends to the entity, then rebuilds results from the whole entity
						// rather than adding the new rows alone, and notifies the existing
						// adapter.
						searchEntity.getShare().addAll(data);
						//for searchResult
						results.clear();
						results.addAll(SearchResultConverter.convert(searchEntity));
						searchAdapter.notifyDataSetChanged();
					}else{//显示：无更多数据
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.setNoMoreData();
					}
				}else{
					ToastUtil.show("无更多数据");
					listView.setCanLoadMore(false);
					listView.setAutoLoadMore(false);
					listView.setNoMoreData();
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				listView.onLoadMoreComplete();
				// Undoes the raise in onLoadMore, so a retry asks for the same page.
				page--;
				String message=!TextUtils.isEmpty(error.b()) ? error.b():"获取数据失败";
				ToastUtil.show(message);
			}
		}){
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("keyword", keyword);
				params.put("page", String.valueOf(page));
				params.put("count", String.valueOf(pageSize));
				return params;
			}
		};
		requestQueue.a(request);
	}
}

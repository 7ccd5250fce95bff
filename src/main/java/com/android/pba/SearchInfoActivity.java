/*
 * Shows a paged list of either members (type 1) or goods (type 2) for a keyword passed in by the
 * launching intent. loadByType sends each load to loadMembers or loadGoods with a mode: -1 for the
 * first load, 1 for pull-to-refresh and 0 for load-more. First load and refresh replace the list,
 * while load-more appends to it. Both loaders share page: onRefresh resets it, onLoadMore raises
 * it and load-more error handlers lower it again. SearchReceiver updates a member's follow state
 * and forwards changes at the first five positions to the search screen.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.MemberAdapter2;
import com.android.pba.adapter.GoodsAdapter2;
import com.android.pba.image.ImageRecycler;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Member;
import com.android.pba.util.ToastUtil;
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

public class SearchInfoActivity extends BaseFragmentActivity implements LoadMoreListView.OnLoadMoreListener,LoadMoreListView.OnRefreshListener2{

	/**
	 * From the intent with default 0; a value other than 1 or 2 creates no adapter and sends no
	 * request.
	 */
	private int type = 0;
	private String keyword;
	private LoadMoreListView listView;
	private GoodsAdapter2 goodsAdapter;
	private MemberAdapter2 memberAdapter;

	/**
	 * Shared by both loaders; for the first load it is 1, matching the first page.
	 */
	private int page=1;
	private int pageSize=10;
	
	private TextView titleView;
	private ImageButton closeButton;
	private LinearLayout loadingLayout;
	
	private RequestQueue requestQueue;
	private SearchReceiver receiver;

	private SearchInfoActivity activity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_info);
		activity = this;
		requestQueue=RequestManager.getRequestQueue();
		keyword = this.getIntent().getStringExtra("keyWord");
		type = this.getIntent().getIntExtra("type", 0);
		initViews();
		// Runs after initViews, because the response handlers use the list view and the adapter
		// chosen there.
		loadByType(-1, type);
		
		receiver=new SearchReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.search.info.action");
		registerReceiver(receiver, intentFilter);
	}

	private void initViews() {
		loadingLayout=(LinearLayout)findViewById(R.id.loading_layout);
		listView = (LoadMoreListView)findViewById(R.id.info_list);
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
		// Only one adapter is made for the type; the loader for the other type would find a null
		// adapter.
		switch (type) {
		case 1:
			memberAdapter = new MemberAdapter2(activity, memberList);
			memberAdapter.setKeyword(keyword);
			listView.setAdapter(memberAdapter);
			break;
		case 2:
			goodsAdapter = new GoodsAdapter2(activity, goodsList);
			goodsAdapter.setKeyword(keyword);
			listView.setAdapter(goodsAdapter);
			break;
		}
		
		titleView = (TextView)findViewById(R.id.title);
		closeButton = (ImageButton)findViewById(R.id.close_btn);
		switch (type) {
			case 1:
				titleView.setText("相关用户");
				break;
			case 2:
				titleView.setText("相关商品");
				break;
		}
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	// loadMode: -1 首次加载, 1 下拉刷新, 0 加载更多
	private void loadByType(int loadMode,int type){
		switch (type) {
		case 1:
			loadMembers(loadMode);
			break;
		case 2:
			loadGoods(loadMode);
			break;
		}
	}

	/**
	 * Declared below initViews but set at construction, so they exist when onCreate builds the
	 * adapters; the loaders change them in place and then notify the adapter.
	 */
	private List<GoodsList> goodsList=new ArrayList<GoodsList>();
	private List<Member> memberList=new ArrayList<Member>();
	
	private void loadGoods(final int loadMode){
		StringRequest request=new StringRequest(1, "http://api.example/api/search/goods/", new Response.Listener<String>() {
			public void onResponse(String response) {
				loadingLayout.setVisibility(View.GONE);
				if(!ApiRequest.isEmptyResult(response)){
					Type type=new TypeToken<List<GoodsList>>(){}.getType();
					List<GoodsList> data=new Gson().fromJson(response, type);
					if(data!=null && !data.isEmpty()){
						// A short page, say 3 of 10, ends paging before the rows are merged, so
						// those rows still show.
						if(data.size() < pageSize) {
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.setNoMoreData();
						}
						
						switch (loadMode) {
						case -1:
						case 1:
							// Refresh and first load share the branch; onRefreshComplete also ends
							// the first-load state.
							listView.onRefreshComplete();
							goodsList.clear();
							goodsList.addAll(data);
							break;
						case 0:
							listView.onLoadMoreComplete();
							goodsList.addAll(data);
							break;
						}
						goodsAdapter.notifyDataSetChanged();
					}
				}else{
					// A first load (-1) with an empty result matches no case, so the list simply
					// stays empty.
					switch (loadMode) {
					case 0:
						ToastUtil.show("无更多数据");
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.setNoMoreData();
						listView.onLoadMoreComplete();
						break;
					case 1:
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.setNoMoreData();
						listView.onRefreshComplete();
						break;
					}
					
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				// Shows a fixed message, and only when b() gives non-empty text; the list state is
				// reset either way.
				if(!TextUtils.isEmpty(error.b())){
					ToastUtil.show("获取数据失败");
				}
				
				switch (loadMode) {
				case -1:
				case 1:
					listView.onRefreshComplete();
					break;
				case 0:
					// Undoes the raise from onLoadMore, so the failed page is requested again.
					page--;
					listView.onLoadMoreComplete();
					break;
				}
				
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
	
	/**
	 * Same flow as loadGoods, but for the member endpoint, memberList and memberAdapter.
	 */
	private void loadMembers(final int loadMode){
		StringRequest request=new StringRequest(1, "http://api.example/api/search/member/", new Response.Listener<String>() {
			public void onResponse(String response) {
				loadingLayout.setVisibility(View.GONE);
				if(!ApiRequest.isEmptyResult(response)){
					Type type=new TypeToken<List<Member>>(){}.getType();
					List<Member> data=new Gson().fromJson(response, type);
					if(data!=null && !data.isEmpty()){
						if(data.size() < pageSize) {
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.setNoMoreData();
						}
						
						switch (loadMode) {
						case -1:
						case 1:
							listView.onRefreshComplete();
							memberList.clear();
							memberList.addAll(data);
							break;
						case 0:
							listView.onLoadMoreComplete();
							memberList.addAll(data);
							break;
						}
						memberAdapter.notifyDataSetChanged();
					}
				}else{
					switch (loadMode) {
					case 0:
						ToastUtil.show("无更多数据");
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.setNoMoreData();
						listView.onLoadMoreComplete();
						break;
					case 1:
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.setNoMoreData();
						listView.onRefreshComplete();
						break;
					}
				}
			}
		}, new Response.ErrorListener() {
			public void onErrorResponse(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(error.b())){
					ToastUtil.show("获取数据失败");
				}
				
				switch (loadMode) {
				case -1:
				case 1:
					listView.onRefreshComplete();
					break;
				case 0:
					page--;
					listView.onLoadMoreComplete();
					break;
				}
				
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

	/**
	 * 该方法目前不需要
	 */
	@Override
	public void refreshViewAfterLogin() {
		
	}
	
	public class SearchReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				int item=intent.getIntExtra("item", -1);
				int focus=intent.getIntExtra("focus", -1);
				// Bounds check against memberList plus a non-null adapter; a missing extra
				// defaults to -1 and is ignored.
				if(item>=0 && item<memberList.size() && focus!=-1 && memberAdapter!=null){
					Member member=memberList.get(item);
					if(member!=null){
						member.setIs_follow(focus==1);
						memberAdapter.notifyDataSetChanged();
						//同步到搜索页
						if(item<5){
							Intent intent1 = new Intent();
							intent1.setAction("com.search_direct.action");
							intent1.putExtra("item", item);
							intent1.putExtra("focus", focus);
							sendBroadcast(intent1);
						}
					}
				}
			}
		}

	}

	@Override
	public void onLoadMore() {
		// Raised before the load; loadGoods and loadMembers lower it again if the request fails.
		page++;
		loadByType(0, type);
	}
	
	@Override
	public void onRefresh() {
		page=1;
		// A short page may have turned paging off; a refresh starts over from page 1 and turns it
		// back on.
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		loadByType(1, type);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered first, so a broadcast arriving during teardown is not applied to lists that
		// are about to be cleared.
		if(receiver!=null){
			unregisterReceiver(receiver);
			receiver=null;
		}
		
		if(!goodsList.isEmpty()){
			goodsList.clear();
		}
		
		if(!memberList.isEmpty()){
			memberList.clear();
		}
		
		if(memberAdapter!=null){
			// Images gathered by each adapter that was created are recycled; for a given type only
			// one of the two adapters exists.
			ImageRecycler recycler=new ImageRecycler(memberAdapter.getImages());
			recycler.recycle();
		}
		
		if(goodsAdapter!=null){
			ImageRecycler recycler=new ImageRecycler(goodsAdapter.getImages());
			recycler.recycle();
		}
		System.gc();
	}
}

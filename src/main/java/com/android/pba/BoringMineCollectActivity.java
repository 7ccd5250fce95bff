/*
 * Shows the user's saved items in one paged list, and the "tag" intent extra chooses between
 * lookpic favourites (BoringCollectAdapter) and shownail favourites (NailartAdapter). onCreate
 * sets up the blank view, initViews picks the branch and starts the first load with mode -1, and
 * onLoadMore advances the shared page counter and loads with mode 0. Both loaders handle responses
 * the same way: mode -1 replaces the list and may show the blank view, while mode 0 appends and
 * closes the list footer. A broadcast receiver is registered in onCreate and unregistered in
 * onDestroy; when either select action arrives it resets page to 1 and reloads.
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

import com.android.pba.adapter.BoringCollectAdapter;
import com.android.pba.adapter.NailartAdapter;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.BoringCollectEntity;
import com.android.pba.entity.NailartSelectEntity;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

public class BoringMineCollectActivity extends BaseFragmentActivity_ implements View.OnClickListener , LoadMoreListView.OnLoadMoreListener , LoadMoreListView.OnRefreshListener2{
	
	private RequestQueue requestQueue;
	/**
	 * 1-based page number sent as "page". onLoadMore increments it before each append request, and
	 * a failed append decrements it again, so the next scroll asks for the same page.
	 */
	private int page = 1;
	/**
	 * Sent as "count". The response handlers treat fewer than 10 items as the last page, so this
	 * value and that literal have to change together.
	 */
	private int pageSize = 10;
	private LoadMoreListView listView ;
	private LinearLayout loadingLayout ;
	private BoringCollectAdapter boringAdapter ;
	private List<BoringCollectEntity>   boringCollects ;
	/**
	 * Read from the intent in initViews. "broing" and "nailart" select the list type, and
	 * onLoadMore and the blank-view button branch on the same strings; any other value leaves both
	 * adapters unset and loads nothing.
	 */
	private String tag ;
	private ResumeReceiver resumeReceiver ;
	private List<NailartSelectEntity>  nailartSelects ;
	private BlankView blankView ;
	private NailartAdapter nailartAdapter ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boring_collect);
		requestQueue = RequestManager.getQueue();
		boringCollects = new ArrayList<BoringCollectEntity>();
		nailartSelects = new ArrayList<NailartSelectEntity>();
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setActionText("去逛逛");
		blankView.setImageResource(R.drawable.blank_share_content);
		blankView.setTipText("你还没有任何收藏");
		blankView.setOnBtnClickListener(emptyBtnListener);
		initViews();
		// Registered after initViews because the receiver uses listView.
		registerSelectReceiver() ;
	}


	private void registerSelectReceiver() {
		resumeReceiver = new ResumeReceiver() ;
		IntentFilter filter = new IntentFilter() ;
		filter.addAction("com.android.pba.boring.select") ;
		filter.addAction("com.android.pba.nailart.select") ;
		registerReceiver(resumeReceiver, filter) ;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(resumeReceiver != null){
			unregisterReceiver(resumeReceiver) ;
		}
	}

	private void initViews() {
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		listView = (LoadMoreListView) findViewById(R.id.listView);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setOnLoadListener(this);
		
		tag = getIntent().getStringExtra("tag");
		if(tag.equals("broing")){
			((TextView)findViewById(R.id.header_name)).setText("我的收藏");
			boringAdapter = new BoringCollectAdapter(this, boringCollects) ;
			listView.setAdapter(boringAdapter) ;
			loadBoringCollects(-1) ;
		}else if(tag.equals("nailart")){
			((TextView)findViewById(R.id.header_name)).setText("我喜欢的");
			nailartAdapter = new NailartAdapter(this, nailartSelects) ;
			listView.setAdapter(nailartAdapter) ;
			loadNailartCollects(-1) ;
		}
	
	}

	
	/**
	 * Requests one page of lookpic favourites. Mode -1 is a first load or reload: it replaces the
	 * list and shows the blank view when nothing comes back. Mode 0 is a load-more that appends.
	 * The callbacks run on the main thread and change the views and boringCollects directly.
	 */
	private void loadBoringCollects(final int mode) {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.beauty.example/api/lookpic/myfav/");
		apiRequest.addParam("page", String.valueOf(page));
		apiRequest.addParam("count", String.valueOf(pageSize));
		StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("devlog", "response = "+ response) ;
						// Both overlays are hidden first, and the branches below decide whether
						// the blank view comes back.
						blankView.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						// An empty response switches paging off. The blank view appears only on a
						// first load, because after a load-more the earlier rows stay on screen.
						if(VolleyManager.getInstance().isEmptyResponse(response)){
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.setNoMore() ;
							if(mode == -1){
								blankView.setVisibility(View.VISIBLE) ;
							}
						}else{
							List<BoringCollectEntity> list = JsonParser.parseBoringCollects(response) ;
							// The list is cleared only when replacing it, so a reload triggered by
							// the receiver does not duplicate rows. A load-more instead closes the
							// footer spinner.
							if(mode == -1){
								boringCollects.clear();
							}else if(mode == 0){
								listView.onLoadMoreComplete();
							}
							// With pageSize 10, a page of 7 items switches paging off. A page of
							// exactly 10 leaves it on, so the next scroll asks for page+1, and if
							// that comes back empty the branch above stops paging.
							if(list == null || list.isEmpty() || list.size() < 10){
								listView.setCanLoadMore(false);
								listView.setAutoLoadMore(false);
								listView.setNoMore() ;
							}
							if(list != null){
								boringCollects.addAll(list);
							}
							boringAdapter.notifyDataSetChanged() ;
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						// Shows the error's own message if it has one, otherwise a fixed
						// network-failure text.
						ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg())?error.getErrMsg():
							"您的网络不给力");
						// A failed append rolls the page back and closes the footer. A failed
						// first load shows the blank view so its button is still reachable.
						if(mode == 0){
							page-- ;
							listView.onLoadMoreComplete();
						}else{
							blankView.setVisibility(View.VISIBLE);
						}
					}
				});
		requestQueue.add(request);
	} 
	/**
	 * Same flow as loadBoringCollects, but against the shownail favourites endpoint, filling
	 * nailartSelects through nailartAdapter.
	 */
	private void loadNailartCollects(final int mode) {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.beauty.example/api/shownail/listmyfavorite/");
		apiRequest.addParam("page", String.valueOf(page));
		apiRequest.addParam("count", String.valueOf(pageSize));
		StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("test", "responseaaaaaa = "+ response) ;
						blankView.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.GONE);
						if(VolleyManager.getInstance().isEmptyResponse(response)){
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.setNoMore() ;
							if(mode == -1){
								blankView.setVisibility(View.VISIBLE) ;
							}
						}else{
							List<NailartSelectEntity> list = JsonParser.parseNailartSelects(response) ;
							if(mode == -1){
								nailartSelects.clear();
							}else if(mode == 0){
								listView.onLoadMoreComplete();
							}
							if(list == null || list.isEmpty() || list.size() < 10){
								listView.setCanLoadMore(false);
								listView.setAutoLoadMore(false);
								listView.setNoMore() ;
							}
							if(list != null){
								Log.i("test", "nailartInfos = "+ list.size()) ;
								nailartSelects.addAll(list);
							}
							nailartAdapter.notifyDataSetChanged() ;
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg())?error.getErrMsg():
							"您的网络不给力");
						if(mode == 0){
							page-- ;
							listView.onLoadMoreComplete();
						}else{
							blankView.setVisibility(View.VISIBLE);
						}
					}
				});
		requestQueue.add(request);
	} 

	@Override
	public void onClick(View v) {
	}
	
	/**
	 * The blank-view button opens the browsing screen that matches the tag and then finishes this
	 * activity, so Back skips the empty list.
	 */
	private View.OnClickListener emptyBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(tag.equals("broing")){
				Intent intent = new Intent(BoringMineCollectActivity.this, BoringActivity.class) ;
				startActivity(intent) ;
			}else if(tag.equals("nailart")){
				Intent intent = new Intent(BoringMineCollectActivity.this, NailartActivity.class) ;
				startActivity(intent) ;
			}
			finish() ;
			
		}
	} ;

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request is queued; the error handler undoes it for mode 0.
		page ++ ;
		if(tag.equals("broing")){
			loadBoringCollects(0) ;
		}else if(tag.equals("nailart")){
			loadNailartCollects(0) ;
		}
	}
	
	/**
	 * Either select action restarts from page 1, re-enables loading and reloads with mode -1,
	 * which clears the old rows on success.
	 */
	public class ResumeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.android.pba.boring.select")){
				page = 1;
				listView.setCanLoadMore(true);
				listView.setAutoLoadMore(true);
				loadBoringCollects(-1);
			}else if(intent.getAction().equals("com.android.pba.nailart.select")){
				page = 1;
				listView.setCanLoadMore(true);
				listView.setAutoLoadMore(true);
				loadNailartCollects(-1);
			}
		}
	}
}

/*
 * Shows a paged, pull-to-refresh ranking of nail-art entries in a WaterFallListView, under a
 * header title taken from the shared nailart_config object. Every load goes through loadNailarts.
 * Its callbacks pass the result to showNailarts or to showError, and both use the same refreshType
 * to decide between replacing and appending. The page field is shared by onLoadMore, onRefresh and
 * the broadcast receiver. nailartList is the same list object the adapter renders, so it is
 * changed in place and then followed by notifyDataSetChanged. A receiver is registered in onCreate
 * and unregistered in onDestroy, and it reloads or closes the screen when app broadcasts arrive.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.NailartAdapter2;
import com.android.pba.entity.NailartConfigEntity;
import com.android.pba.entity.NailartListEntity;
import com.android.pba.image.ImageRecycler;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.WaterFallListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NailartRankActivity extends BaseFragmentActivity_ implements OnClickListener,WaterFallListView.OnLoadListener ,WaterFallListView.OnRefreshListener{
	private WaterFallListView listView;
	private LinearLayout loadingLayout;
	private BlankView blankView;
	/**
	 * Backing list shared with NailartAdapter2; it is cleared and refilled rather than replaced so
	 * the adapter keeps rendering the same object, and onDestroy sets it to null.
	 */
	private List<NailartListEntity> nailartList = new ArrayList<NailartListEntity>();
	/**
	 * One-based page number sent as the page param; onLoadMore increments it before requesting,
	 * while onRefresh and the receiver reset it to 1.
	 */
	private int page = 1;
	private int pageSize = 20;
	private NailartAdapter2 adapter;
	private RequestQueue requestQueue;
	private ResumeReceiver resumeReceiver;
	private TextView rankTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nailart_rank);
		requestQueue = RequestManager.getQueue();
		initViews();
		// The first load uses -1, so a failure here shows the blank view rather than a toast.
		loadNailarts(-1);
		registerReceiver2();
	}
	
	private void registerReceiver2() {
		resumeReceiver = new ResumeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.pba.nailart.prase");
		intentFilter.addAction("com.android.pba.sendnailart.sucess");
		intentFilter.addAction("com.android.pba.nailart.select");
		registerReceiver(resumeReceiver, intentFilter);
	}

	private void initViews() {
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		TextView headerText = (TextView) findViewById(R.id.header_name);
		headerText.setText("美甲排行");
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setTipText("获取数据失败");
		blankView.setImageResource(R.drawable.bg_make_blank_view);
		blankView.dismissActionText();
		blankView.setOnBtnClickListener(emptyClickListener);
		
		findViewById(R.id.btn_photo).setOnClickListener(this);
		
		listView = (WaterFallListView) findViewById(R.id.hot_water_listview);
		View headview = LayoutInflater.from(this).inflate(R.layout.nailart_rank_headview, null);
		rankTitle = (TextView) headview.findViewById(R.id.nailart_rank_title);
		// Casts the object stored under nailart_config in the application map and calls
		// getRanking_manual on it, so that object must already be present.
		NailartConfigEntity nailartConfigEntity = (NailartConfigEntity) UIApplication.getInstance().getObjMap().get("nailart_config");
		rankTitle.setText(nailartConfigEntity.getRanking_manual());
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
		// The header is added before setAdapter is called.
		listView.addHeaderView(headview);
		adapter = new NailartAdapter2(NailartRankActivity.this, nailartList);
		listView.setAdapter(adapter);
	}

	/**
	 * 获取美甲图片列表
	 * @param refreshType 0加载、1刷新、-1重新加载
	 */
	private void loadNailarts(final int refreshType) {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://service.example/api/shownail/listranking/");
		// Adds the current page and pageSize to the shared request, e.g. page 3 with count 20.
		apiRequest.addParam("page",String.valueOf(page));
		apiRequest.addParam("count",String.valueOf(pageSize));
		StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(), new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response) {
				Log.i("tracer",
						"responseaaaaaaaaaaaaaa = " + response);
				// Both callbacks first hide the loading layout and show the list, so the screen
				// leaves its loading state whatever the outcome.
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// A response judged empty is reported through showError, which also turns paging
				// off.
				if(VolleyManager.getInstance().isEmptyResponse(response)){
					showError(refreshType,"无更多图片");
				}else{
					listView.setVisibility(View.VISIBLE);
					JSONObject json = null;
					// Only the showlist field is passed on; if the body is not a JSON object, the
					// exception is printed and the raw body is parsed instead, and optString gives
					// an empty string when showlist is absent.
					try {
						json = new JSONObject(response);
						response = json.optString("showlist");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					showNailarts(refreshType, response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// When getErrMsg() is empty, a fixed network message is shown instead.
				String message = TextUtils.isEmpty(volleyError.getErrMsg())?"您的网络不给力":volleyError.getErrMsg();
				showError(refreshType,message);
			}
		});
		requestQueue.add(request);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 解析并显示美甲
	 * @param refreshType 0加载、1刷新、-1重新加载
	 * @param content 数据源
	 */
	private void showNailarts(int refreshType, String content) {
		List<NailartListEntity> nailartListentity = JsonParser.parseNailartList(content);
		// nailartList is null only after onDestroy, so a result arriving that late is parsed but
		// not shown.
		if (nailartList != null) {
			switch (refreshType) {
			// Initial, retry or broadcast load replaces the contents without touching the refresh
			// or load-more indicators.
			case -1:
				nailartList.clear();
				nailartList.addAll(nailartListentity);
				break;
			// Load-more appends and ends the footer's loading state.
			case 0:
				nailartList.addAll(nailartListentity);
				listView.onLoadMoreComplete();
				break;
			// Pull-to-refresh replaces the contents and closes the refresh header.
			case 1:
				nailartList.clear();
				nailartList.addAll(nailartListentity);
				listView.onRefreshComplete();
				break;
			}
			adapter.notifyDataSetChanged();
			// A batch under 10 items is taken as the last page: 7 returned items stop paging and
			// hide the footer, while 15 of a requested 20 keep paging on.
			if (nailartListentity.size()<10) {
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.hideFooter();
			}
		}
	}
	
	/**
	 * 请求网络失败处理
	 * @param refreshType 0加载、1刷新、-1重新加载
	 * @param message 错误提示
	 */
	private void showError(int refreshType,String message){
		// Every case turns paging off, and only onRefresh or the blank view's retry turns it back on. -1 hides the list
		// behind the blank view. 0 and 1 keep the list and show a toast.
		switch (refreshType) {
		case -1:
			blankView.setTipText(message);
			blankView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.hideFooter();
			break;
		case 0:
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.hideFooter();
			// page was already advanced by onLoadMore and stays advanced here; only onRefresh or
			// the receiver set it back to 1.
			listView.onLoadMoreComplete();
			ToastUtils.showShortToast(message);
			
			break;
		case 1:
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.hideFooter();
			listView.onRefreshComplete();
			ToastUtils.showShortToast(message);
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		// If the view, adapter or list is null, which holds for the list after onDestroy, the
		// reload is skipped and only logged.
		if (listView != null && adapter != null && nailartList != null) {
			// Restarts from page 1 and re-enables the paging that showError or a short batch may
			// have turned off.
			page = 1;
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
			loadNailarts(1); 
		}else{
			Logger.logError("BaseFragmentActivity_", "onRefresh -- mListView == null || adapter == null || dailyMakeUpList == null");
		}
	}

	@Override
	public void onLoadMore() {
		// Advances before requesting, so after the first load the request asks for page 2.
		page++;
		loadNailarts(0);
	}
	
	
	private OnClickListener emptyClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Retry from the blank view shows loading, re-enables paging and reloads with -1; page
			// keeps its current value.
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
			loadNailarts(-1);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photo:
			Intent intent = new Intent(this, SendNailartActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(adapter!=null){
			// Recycles the bitmaps collected by the adapter before the list is dropped.
			new ImageRecycler(adapter.getBitmapList()).recycle();
		}
		nailartList = null;
		System.gc();
		// Pairs with registerReceiver2 in onCreate.
		unregisterReceiver(resumeReceiver);
	}

	public class ResumeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The prase and select actions reload from page 1 and replace the list; the sucess
			// action closes this screen.
			if (intent.getAction().equals("com.android.pba.nailart.prase") || intent.getAction().equals("com.android.pba.nailart.select")) {
				page = 1;
				loadNailarts(-1);
			} else if(intent.getAction().equals("com.android.pba.sendnailart.sucess")){
				NailartRankActivity.this.finish();
			}
		}
	}

}

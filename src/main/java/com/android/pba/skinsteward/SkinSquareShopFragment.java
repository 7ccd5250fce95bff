/*
 * Shows a paged list of evaluated goods inside a fragment, with pull-to-refresh and load-more.
 * onCreate inflates the view tree and requests the first page, and onCreateView returns that same
 * rootView each time. Every request carries a type code (-1 initial, 0 load more, 1 refresh).
 * Empty, unparsable or failed results go through showTipOrFinish, while parsed lists go through
 * applyShopResult, which replaces or extends the shops list backing the adapter. The page counter
 * is advanced before a load-more, stepped back when that request fails, and reset to 1 on refresh.
 */
package com.android.pba.skinsteward;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.adapter.SkinSquareShopAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.SkinSquareShopEntity;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.LoadMoreListView.OnLoadMoreListener;
import com.android.pba.view.LoadMoreListView.OnRefreshListener2;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SkinSquareShopFragment extends BaseFragment implements
		OnLoadMoreListener, OnRefreshListener2 {
	private RequestQueue requestQueue;

	private LoadMoreListView listView;
	private BlankView blankView;
	private View rootView;
	private LinearLayout loadingLayout;
	/**
	 * Shared with the adapter, which is why the list is only cleared and refilled and never
	 * reassigned.
	 */
	private final List<SkinSquareShopEntity> shops = new ArrayList<SkinSquareShopEntity>();
	private SkinSquareShopAdapter adapter;
	/**
	 * One-based page sent with every request. onLoadMore, onRefresh and the load-more error path
	 * change it.
	 */
	private int page = 1;
	private int pageSize = 10;
	

	/**
	 * The request is queued first and the visibility changes follow. Volley delivers its callbacks
	 * on the main thread, so they run only after this handler has returned, and they hide the
	 * overlay and show the list again.
	 */
	private OnClickListener retryListener = new OnClickListener() {

		@SuppressWarnings("deprecation")
		@Override
		public void onClick(View v) {
			loadShops(-1);
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		}
	};

	/**
	 * Stores type in the arguments bundle; the code shown never reads it back.
	 */
	public static SkinSquareShopFragment newInstance(String type) {
		SkinSquareShopFragment fragment = new SkinSquareShopFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getQueue();
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_skin_select_shop, null);
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setOnBtnClickListener(retryListener);
		blankView.setOnActionClickListener(retryListener);
		blankView.setTipText("暂无内容");
		blankView.setActionText("请点此刷新");
		// Returning true consumes any touch that reaches the blank view itself, so the touch does
		// not pass to views underneath it.
		blankView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.loading_layout);
		// Refresh and load-more both start enabled. Later results turn load-more off when a short
		// page arrives, and a full refresh turns it back on.
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		adapter = new SkinSquareShopAdapter(getActivity(), shops);
		listView.setAdapter(adapter);
		// The first page is requested before any view is attached, which works because the views
		// are inflated above without a parent.
		loadShops(-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is reused across view recreation, so the parent it was last added to is emptied
		// first. Without this, adding rootView to a new container would fail because a view can
		// have only one parent.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return rootView;
	}

	private void loadShops(final int type) {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.skinsteward.example/api/share/evaluategoodslist/");
		apiRequest.addParam("page", String.valueOf(page));
		apiRequest.addParam("count", String.valueOf(pageSize));
		StringRequest stringRequest = new StringRequest(Method.GET,
				apiRequest.buildUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("skinlog4", "responsedddddddddddd = " + response);
						loadingLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// On empty data the list stays visible. Only the initial load shows the
						// blank tip; refresh just ends its spinner, and load-more also ends paging.
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							loadingLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							showTipOrFinish(type, "该分类别没有商品");
							// An empty load-more result also shows the no-more footer and toast,
							// and turns auto load-more off.
							if (type == 0) {
								finishWithNoMoreData();
							}
						} else {
							Type listType = new TypeToken<List<SkinSquareShopEntity>>() {
							}.getType();
							List<SkinSquareShopEntity> skinShopList;
							// Malformed JSON is reported with the failure text and ends the
							// spinner for the request type. The page counter is left unchanged on
							// this path.
							try {
								skinShopList = new Gson().fromJson(response, listType);
							} catch (JsonSyntaxException e) {
								showTipOrFinish(type, "获取数据失败");
								return;
							}
							// The parsed list may be null, and applyShopResult treats that as
							// having no more data.
							applyShopResult(type, skinShopList);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						loadingLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						String message = "获取数据失败";
						if (!TextUtils.isEmpty(volleyError.getErrMsg())) {
							message = volleyError.getErrMsg();
						}
						// Example: if loading page 3 fails, page drops back to 2, so the next
						// onLoadMore asks for page 3 again.
						if (type == 0) {
							page -= 1;
						}
						// Uses the server's error message when one is present, otherwise the
						// generic failure text. The same text is used for both the tip and the
						// toast.
						showTipOrFinish(type, message);
						ToastUtils.showShortToast(message);
					}
				});
		requestQueue.add(stringRequest);
	}
	
	/**
	 * Marks the list as finished and turns only auto load-more off. Manual load-more stays as it
	 * was.
	 */
	private void finishWithNoMoreData() {
		listView.setNoMoreData();
		ToastUtils.showShortToast("无更多数据");
		listView.setAutoLoadMore(false);
	}
	
	/**
	 * On a first load the text shows in the blank view. For load-more and refresh, only the
	 * spinner is ended and the text is not shown.
	 */
	private void showTipOrFinish(final int type, String text) {
		switch (type) {
		case -1:
			blankView.setTipText(text);
			blankView.setVisibility(View.VISIBLE);
			break;
		case 0:
			listView.onLoadMoreComplete();
			break;
		case 1:
			listView.onRefreshComplete();
			break;
		}
	}
	
	@SuppressWarnings("unchecked")
	private void applyShopResult(final int type, Object skinShopList) {
		List<SkinSquareShopEntity> list = (List<SkinSquareShopEntity>) skinShopList;
		switch (type) {
		case -1:
			if (list != null) {
				shops.clear();
				shops.addAll(list);
				adapter.notifyDataSetChanged();
				// Example: a first page of 4 items with pageSize 10 fills the list and turns all
				// paging off.
				if (list.size() < pageSize) {
					listView.setAutoLoadMore(false);
					listView.setCanLoadMore(false);
					listView.setNoMoreData();
				}
			} else {
				finishWithNoMoreData();
			}
			break;
		case 0:
			// Ends the load-more spinner before the new items are appended.
			listView.onLoadMoreComplete();
			if (list != null) {
				shops.addAll(list);
				adapter.notifyDataSetChanged();
				if (list.size() < pageSize) {
					listView.setAutoLoadMore(false);
					listView.setCanLoadMore(false);
					listView.setNoMoreData();
				}
			} else {
				finishWithNoMoreData();
			}
			break;
		case 1:
			listView.onRefreshComplete();
			if (list != null) {
				shops.clear();
				shops.addAll(list);
				adapter.notifyDataSetChanged();
				if (list.size() < pageSize) {
					listView.setAutoLoadMore(false);
					listView.setCanLoadMore(false);
					listView.setNoMoreData();
				} else {
					// A full refresh page turns paging back on, undoing an earlier short page that
					// had switched it off.
					listView.setAutoLoadMore(true);
					listView.setCanLoadMore(true);
				}
			} else {
				finishWithNoMoreData();
			}
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// The page is advanced before the request is sent. The error callback undoes this step if
		// the request fails.
		page += 1;
		loadShops(0);
	}

	@Override
	public void onRefresh() {
		// Restarts from the first page. The refresh result then replaces the whole list.
		page = 1;
		loadShops(1);
	}
}

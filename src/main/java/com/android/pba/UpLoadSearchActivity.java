/*
 * Lets the user search goods by keyword and pick items. A keyword is POSTed with page and count
 * form parameters through the shared Volley queue, and Gson turns the JSON reply into GoodsList
 * items that fill goodsList shown by ProductAdapter. Selection state lives in
 * UIApplication.selectedGoods, and leaving by back or by the confirm button broadcasts
 * com.upload_good.action. The finished flag, set in onDestroy, makes late network callbacks return
 * before they touch views or the cleared list.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.ProductAdapter;
import com.android.pba.d.ApiRequest;
import com.android.pba.d.RequestManager;
import com.android.pba.entity.GoodsList;
import com.android.pba.g.ToastUtil;
import com.android.pba.image.ImageRecycler;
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

public class UpLoadSearchActivity extends BaseFragmentActivity_ implements
		View.OnClickListener, LoadMoreListView.OnLoadMoreListener {

	private RequestQueue requestQueue;
	private TextView headerName;
	private EditText searchEdit;
	private Button searchButton, selectButton;
	private LoadMoreListView listView;
	private LinearLayout loadingLayout;
	private BlankView blankView;
	private ProductAdapter goodsAdapter;
	private List<GoodsList> goodsList = new ArrayList<GoodsList>();

	/**
	 * Page number sent with each request; a first search resets it to 1 and onLoadMore increments
	 * it.
	 */
	private int page = 1;
	/**
	 * Sent as count; onResponse compares the result size with the literal 10, which matches this
	 * value.
	 */
	private final int pageSize = 10;
	private boolean finished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_upload_search);
		requestQueue = RequestManager.getRequestQueue();
		initViews();
	}

	private void initViews() {
		headerName = (TextView) findViewById(R.id.header_name);
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		headerName.setText("选择商品");
		searchEdit = (EditText) findViewById(R.id.search_et);
		searchButton = (Button) findViewById(R.id.search_btn);
		listView = (LoadMoreListView) findViewById(R.id.load_search_list);
		selectButton = (Button) findViewById(R.id.btn_selected_good);
		selectButton.setOnClickListener(this);
		// Must come after selectButton is assigned above, because it sets that button's text.
		refreshSelectedCount();
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.GONE);
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.init();
		blankView.setTipText("获取数据失败");
		blankView.setOnActionClickListener(emptyClickListener);
		findViewById(R.id.back_btn).setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// The button starts as cancel; onClick chooses between searching and closing by comparing
		// this label text.
		searchButton.setText("取消");
		goodsAdapter = new ProductAdapter(this, goodsList);
		listView.setAdapter(goodsAdapter);

		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Only switches the label to search; nothing here switches it back when the text
				// is cleared.
				if (s != null && s.length() > 0) {
					searchButton.setText("搜索");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});
		// Posts message 1 to handler on the main thread 100 ms later, so showKeyboard runs after
		// onCreate has returned; the message content is ignored.
		handler.sendEmptyMessageDelayed(1, 100);
	}

	// 隐藏软键盘
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
	}

	private void showKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (inputMgr != null) {
			inputMgr.toggleSoftInput(0, 1);
			searchEdit.requestFocus();
		}
	}

	// 刷新选中商品数量
	public void refreshSelectedCount() {
		// Example: with 2 selected entries the label reads 确定选择(2).
		if(UIApplication.selectedGoods.size()==0){
			selectButton.setText("确定选择");
		}else{
			selectButton.setText("确定选择("
					+ UIApplication.selectedGoods.size()+")");
		}		
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showKeyboard();

		}

	};
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			// Retry from the blank view always starts over as a first search.
			search(-1);
		}
	};

	// 查询{current模式：0下滚， 1上拉， -1首次}
	private void search(final int type) {
		// An empty keyword sends nothing: a toast asks for input and the loading view is hidden.
		if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
			// Only the first-search mode resets page; modes 0 and 1 reuse the current value.
			if (type == -1) {
				page = 1;
			}
			goodsAdapter.setKeyword(1, searchEdit.getText().toString());
			StringRequest request = new StringRequest(1 /* POST */,
					"http://app.example/api/search/goods/",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// Guards callbacks that arrive after onDestroy, when goodsList is
							// already null.
							if (finished)
								return;
							loadingLayout.setVisibility(View.GONE);
							// ApiRequest.isEmptyData picks the no-data branch before any parsing.
							if (!ApiRequest.isEmptyData(response)) {
								Type collectionType = new TypeToken<List<GoodsList>>() {
								}.getType();
								Gson gson = new Gson();
								List<GoodsList> goodsLists = gson.fromJson(
										response, collectionType);
								if (goodsLists == null || goodsLists.isEmpty()) {
									if (type == -1) {
										blankView.setTipText("获取数据为空");
										blankView.setVisibility(View.VISIBLE);
										listView.setVisibility(View.GONE);
									}
								} else {
									listView.setVisibility(View.VISIBLE);
									blankView.setVisibility(View.GONE);
									// A page of fewer than 10 is treated as the last one, so
									// load-more is turned off and the footer removed. Example: 7
									// results disables it; 10 keeps it.
									if (goodsLists.size() < 10) {
										listView.setCanLoadMore(false);
										listView.setAutoLoadMore(false);
										listView.removeFooter();
									}
									// Mode 0 appends to the list; modes -1 and 1 replace it.
									switch (type) {
									case 0:
										listView.onLoadMoreComplete();
										goodsList.addAll(goodsLists);
										break;
									case -1:
									case 1:
										listView.onRefreshComplete();
										goodsList.clear();
										goodsList.addAll(goodsLists);
										break;
									}
									goodsAdapter.notifyDataSetChanged();
								}
							} else {// 没有数据
								// With no data, mode 0 ends paging with a toast, -1 shows the
								// blank view, and 1 ends both the refresh and paging.
								switch (type) {
								case 0:
									ToastUtil.show("无更多数据");
									listView.setCanLoadMore(false);
									listView.setAutoLoadMore(false);
									listView.removeFooter();
									listView.onLoadMoreComplete();
									break;

								case -1:
									blankView.setTipText("获取数据为空");
									blankView.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
									break;

								case 1:
									listView.setCanLoadMore(false);
									listView.setAutoLoadMore(false);
									listView.removeFooter();
									listView.onRefreshComplete();
									break;
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (finished)
								return;
							loadingLayout.setVisibility(View.GONE);
							// The toast appears only when error.b() is non-empty; the handling for
							// each mode below runs either way.
							if (!TextUtils.isEmpty(error.b())) {
								ToastUtil.show("获取数据失败");
							}
							switch (type) {
							case -1:
								blankView.setTipText("获取数据失败");
								blankView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								break;

							case 0:
								listView.onLoadMoreComplete();
								break;

							case 1:
								listView.onRefreshComplete();
								break;
							}
						}
					}) {

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Volley calls getParams when it builds the body, so the keyword and page are
					// read then, not when search was called.
					Map<String, String> params = new HashMap<String, String>();
					params.put("keyword", searchEdit.getText()
							.toString());
					params.put("page", String.valueOf(page));
					params.put("count", String.valueOf(pageSize));
					return params;
				}
			};
			requestQueue.add(request);
		} else {
			ToastUtil.show("请输入搜索关键字");
			loadingLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back and confirm both broadcast com.upload_good.action before finishing; only confirm
		// sets result code 456.
		case R.id.back_btn:
			Intent intent = new Intent();
			intent.setAction("com.upload_good.action");
			sendBroadcast(intent);
			finish();
			break;
		case R.id.search_btn:
			// The label decides the action: search once text has been typed, otherwise close the
			// screen.
			if (searchButton.getText().toString().equals("搜索")) {
				loadingLayout.setVisibility(View.VISIBLE);
				search(-1);
				hideKeyboard();
			} else {
				finish();
			}
			break;
		case R.id.btn_selected_good:

			Intent intent2 = new Intent();
			intent2.setAction("com.upload_good.action");
			sendBroadcast(intent2);
			setResult(456);
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// With nothing selected this is a plain back; otherwise the broadcast is sent first.
		if (UIApplication.selectedGoods.isEmpty()) {
			super.onBackPressed();
		} else {
			Intent intent = new Intent();
			intent.setAction("com.upload_good.action");
			sendBroadcast(intent);
			finish();
			super.onBackPressed();
		}

	}

	@Override
	public void onLoadMore() {
		// Only advances the page counter; no request is sent from here.
		page++;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before goodsList is nulled, so pending callbacks see it and return.
		finished = true;
		if (goodsList != null) {
			goodsList.clear();
			goodsList = null;
		}
		if (goodsAdapter != null) {
			// Images held by the adapter are handed to ImageRecycler.
			new ImageRecycler(goodsAdapter.getImageList()).recycle();
		}
		System.gc();
	}
}

/*
 * Runs a keyword search screen. doSearch sends the trimmed text to a search endpoint, flattens the
 * SearchEntity reply into Search rows with SearchConverter, and shows them in a LoadMoreListView,
 * or shows a BlankView when there are no rows or on error. Paging fetches only more share entries;
 * onLoadMore appends them to the kept SearchEntity and rebuilds every row. A receiver registered
 * in onCreate and unregistered in onDestroy updates the follow flag of members in rows. search,
 * searchs, msg and page are shared by the first search, paging and the receiver.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.SearchAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Member;
import com.android.pba.entity.Search;
import com.android.pba.entity.SearchEntity;
import com.android.pba.entity.Share;
import com.android.pba.logic.SearchConverter;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.util.AppUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements OnClickListener,
		LoadMoreListView.OnLoadMoreListener {

	private static final String TAG = SearchActivity.class.getSimpleName();
	private EditText mEditText;
	private Button mButton;
	private LoadMoreListView mListView;
	private LinearLayout mLoadLayout;
	private BlankView mBlankView;
	/**
	 * Last parsed search reply. Paging appends to its share list, so doSearch must have set it
	 * before onLoadMore runs.
	 */
	private SearchEntity search;

	/**
	 * Same list instance the adapter holds; it is cleared and refilled in place so the adapter
	 * keeps seeing it. Set to null in onDestroy.
	 */
	private List<Search> searchs = new ArrayList<Search>();
	/**
	 * Current share page: reset to 1 by each search, raised before a load-more request and lowered
	 * back if that request fails.
	 */
	private int page = 1;
	/**
	 * Share page size; a page shorter than this ends paging.
	 */
	private final int count = 10;

	private SearchAdapter adapter;
	private SearchReceiver receiver;

	/**
	 * Keyword of the last search, reused for paging and passed to SearchInfoActivity.
	 */
	private String msg;// 关键字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		receiver = new SearchReceiver();

		IntentFilter filter = new IntentFilter();
		// SearchReceiver tells the two actions apart: one indexes rows directly, the other offsets
		// the index by the goods count.
		filter.addAction("com.search.action");
		filter.addAction("com.search_direct.action");
		registerReceiver(receiver, filter);
		init();
	}

	private void init() {
		mEditText = (EditText) findViewById(R.id.search_et);
		mButton = (Button) findViewById(R.id.search_btn);
		mListView = (LoadMoreListView) findViewById(R.id.search_list_view);
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
		mBlankView.setImageResource(R.drawable.nodata_search);
		mBlankView.setActionGone();
		mBlankView.setTipText("暂时没有相关数据");
		mBlankView.setHtml4Search(getSpannerString());
		mBlankView.setOnActionClickListener(listener);
		mButton.setOnClickListener(this);
		mButton.setText("");
		mLoadLayout.setVisibility(View.GONE);
		mEditText.addTextChangedListener(watcher);
		mEditText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppUtils.toggleSoftInput2(SearchActivity.this);
				mEditText.requestFocus();
			}
		});

		adapter = new SearchAdapter(this, searchs);
		mListView.setAdapter(adapter);
		mEditText.postDelayed(new Runnable() {

			@Override
			public void run() {
				AppUtils.toggleSoftInput2(SearchActivity.this);
				mEditText.requestFocus();
			}
		}, 200);
	}

	private void keybordDismiss(EditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Switches the button label on whether the field has text; onClick later reads that label to
	 * decide what a click does.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (s != null && s.length() > 0) {
				mButton.setText("");
			} else {
				mButton.setText("");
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

	private String getSpannerString() {
		return "";
	}

	/**
	 * The blank view's action repeats the search with the current text.
	 */
	private final OnClickListener listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			doSearch();
		}
	};

	private void doSearch() {
		// A new search restarts paging at the first page.
		page = 1;
		mLoadLayout.setVisibility(View.VISIBLE);
		mBlankView.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		msg = mEditText.getText().toString().trim();
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", msg);
		// The first request asks for six goods and six members; only shares are paged afterwards.
		params.put("goods_count", String.valueOf(6) );
		params.put("member_count", String.valueOf(6) );
		
		ZhugeAnalytics.trackEventWithProps(R.string.zhuge_search_home, "", msg);
		VolleyManager.getInstance().getWithParams("http://app.example/api/search/index/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// The reply can arrive after the screen starts finishing; returning early
						// keeps views from being updated then.
						if (isFinishing()) {
							return;
						}
						mLoadLayout.setVisibility(View.GONE);
						if (!VolleyManager.getInstance().isEmptyResponse(response)) {
							mListView.setVisibility(View.VISIBLE);
							mBlankView.setVisibility(View.GONE);
							
							search = new Gson().fromJson(response,
									SearchEntity.class);
							// Old rows are dropped before refilling; if parsing yields null, the
							// list stays empty but visible.
							searchs.clear();
							
							if (search != null) {
								// Fewer than 10 shares in the first reply means there are no more
								// pages. For example, 7 shares disables loading more and removes
								// the footer, while exactly 10 enables it with this activity as
								// the listener.
								if(search.getShare().isEmpty() || search.getShare().size() < 10 ){
									mListView.setCanLoadMore(false);
									mListView.setAutoLoadMore(false);
									mListView.removeFooterView();
								}else{
									mListView.setCanLoadMore(true);
									mListView.setAutoLoadMore(true);
									mListView.setOnLoadListener(SearchActivity.this);
								}
								
								searchs.addAll(SearchConverter.convert(search));
								if (searchs.isEmpty()) {
									mListView.setVisibility(View.GONE);
									mBlankView.setTipText("暂时没有相关数据");
									mBlankView.setHtml4Search(getSpannerString());
									mBlankView.setVisibility(View.VISIBLE);
								} else {
									adapter.notifyDataSetChanged();
									adapter.setKey(msg);
									mListView.setSelection(0);
								}
							}
						} else {
							mListView.setVisibility(View.GONE);
							mBlankView.setTipText("暂时没有相关数据");
							mBlankView.setHtml4Search(getSpannerString());
							mBlankView.setVisibility(View.VISIBLE);
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						mLoadLayout.setVisibility(View.GONE);
						// With an empty error message only the loading layout is hidden; the list
						// and blank view stay hidden as doSearch left them, so nothing is shown.
						if(TextUtils.isEmpty(error.getErrMsg())){
							return;
						}
						String errMsg = error.getErrMsg();
						mListView.setVisibility(View.GONE);
						mBlankView.setTipText(errMsg);
						mBlankView.setHtml4Search("");
						mBlankView.setVisibility(View.VISIBLE);
					}
				}, TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// The label is compared with a fixed text: a match closes the screen, otherwise a
			// search runs. The keyboard is hidden in both cases.
			if (mButton.getText().equals("")) {
				finish();
			} else {
				doSearch();
			}
			keybordDismiss(mEditText);

			break;

		default:
			break;
		}
	}

	/**
	 * Opens SearchInfoActivity for one result type, carrying the last searched keyword.
	 */
	public void showIntent(int type) {
		Intent intent = new Intent(this, SearchInfoActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("keyWord", msg);
		startActivity(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling searchs makes late paging replies skip the merge and makes isValidItem return
		// false for any broadcast.
		if (searchs != null) {
			searchs.clear();
			searchs = null;
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	@Override
	public void onLoadMore() {
		// Raised before the request; the error callback lowers it, so a retry asks for the same
		// page again.
		page++;
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", msg);
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		VolleyManager.getInstance().getWithParams("http://app.example/api/search/share/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						if (isFinishing()) {
							return;
						}
						mListView.onLoadMoreComplete();
						if (!VolleyManager.getInstance().isEmptyResponse(response)) {
							// Unlike the first search, this reply is parsed as a bare list of
							// Share.
							Type type = new TypeToken<List<Share>>() {}.getType();
							List<Share> lsShare = new Gson().fromJson(response,type);
							// A null parse ends paging without changing the rows.
							if(lsShare  == null ){
								mListView.setCanLoadMore(false);
								mListView.setAutoLoadMore(false);
								mListView.removeFooterView();
							}else{
								// A short page, such as 4 items against a count of 10, shows a
								// toast and stops paging, but its items are still merged below.
								if(lsShare.isEmpty() || lsShare.size() < count ){
									ToastUtils.showShortToast("");
									mListView.setCanLoadMore(false);
									mListView.setAutoLoadMore(false);
									mListView.removeFooterView();
								}else{
									mListView.setCanLoadMore(true);
									mListView.setAutoLoadMore(true);
								}
								if (searchs != null) {
									// Shares are appended to the kept entity and the whole entity
									// is converted again, so every row is rebuilt rather than only
									// new ones added.
									search.getShare().addAll(lsShare);
									searchs.clear();
									searchs.addAll(SearchConverter.convert(search));
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							ToastUtils.showShortToast("");
							mListView.setCanLoadMore(false);
							mListView.setAutoLoadMore(false);
							mListView.removeFooterView();
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						mListView.onLoadMoreComplete();
						// Undoes the page increment from onLoadMore.
						page--;
						String errMsg = !TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "";
						ToastUtils.showShortToast(errMsg);
					}
				}, TAG);
	}

	public class SearchReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				// Both default to -1 when missing, which makes the broadcast be ignored. A focus
				// of 1 sets followed; any other value clears it.
				int item = intent.getIntExtra("item", -1);
				int focus = intent.getIntExtra("focus", -1);
				// For this action, item is a direct index into searchs.
				if (intent.getAction().equals("com.search.action")) {
					if (item != -1 && focus != -1 && isValidItem(item)) {
						Member member = searchs.get(item).getMember();
						if (member != null) {
							member.setIs_follow(focus == 1);
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// Here item is shifted by the goods count of the last reply; for example, 3
					// goods and item 2 update row 5. search must be non-null because getTrueItem
					// reads it.
					if (item != -1 && focus != -1 && search != null
							&& isValidItem(item + getTrueItem())) {
						Member member = searchs.get(
								item + getTrueItem()).getMember();
						if (member != null) {
							member.setIs_follow(focus == 1);
							adapter.notifyDataSetChanged();
						}
					}
				}

			}
		}
	}

	/**
	 * Bounds check on searchs; it returns false once searchs is null.
	 */
	private boolean isValidItem(int position) {
		return searchs != null && position >= 0 && position < searchs.size();
	}

	/**
	 * Goods count of the last reply, or 0 when its goods list is null. search must be non-null,
	 * which the only caller checks first.
	 */
	private int getTrueItem() {
		int size = 0;
		List<GoodsList> gLists = search.getGoods();
		if (gLists != null) {
			size = gLists.size();
		}
		return size;
	}

}

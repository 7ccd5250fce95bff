/*
 * Lets the user pick people from a paged fans list fetched over HTTP, or from keyword search
 * results, and returns the picks as a ContactSelection. Both fetches feed handleContactsResponse,
 * which merges a page into the shared contacts list behind the adapter, tags each row with a group
 * string and re-sorts. A style code travels with each request: -1 for the first load or a new
 * search, 0 for load-more and 1 for pull-to-refresh. It decides whether rows are replaced or
 * appended and which list indicator to stop. Search mode is keyed off whether topLayout is shown;
 * entering it snapshots the fans list into cachedContacts, and exitSearchMode restores it.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.ContactAdapter;
import com.android.pba.core.ContactSelection;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.entity.ContactEntity;
import com.android.pba.image.ImageRecycler;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.LogUtil;
import com.android.pba.util.PinyinComparator;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.IndexScrollBar;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 联系人选择页面 */
public class ContactActivity extends BaseFragmentActivity_ implements
		View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener  {

	private static final String TAG = ContactActivity.class.getSimpleName();
	private ContactActivity context;

	private LoadMoreListView listView; // 主列表
	private IndexScrollBar indexScrollBar; // 右侧字母索引
	private View headerView; // 头部搜索header

	private BlankView blankView; // 无数据页面
	private LinearLayout loadingLayout; // 加载进度画面

	private Button confirmButton; // 底部确认按钮

	private LinearLayout topLayout;
	private LinearLayout searchLayout;
	private EditText searchEditText;
	private Button searchButton;

	/**
	 * Arrives through the "upload_remind_contact" extra when earlier picks exist, so reopening the
	 * page keeps them; getSelection, selectContact and removeContact expose it to other code.
	 */
	private ContactSelection selection; // 选中的@联系人结果集

	private RequestQueue requestQueue;
	private ContactAdapter adapter;
	private LoadingDialog loadingDialog;

	// 普通状态参数
	private int fansPage = 1; // 页码
	private int pageSize = 10; // 每页显示条目，默认

	// 搜索状态参数
	private int searchPage = 1;
	/**
	 * Search paging has its own counters, so paging through results leaves the fans page position
	 * untouched.
	 */
	private int searchPageSize = 10;

	/**
	 * This same instance is handed to ContactAdapter, so it is always changed in place and
	 * followed by notifyDataSetChanged; assigning a new list would detach it from the adapter.
	 */
	private List<ContactEntity> contacts = new ArrayList<ContactEntity>();
	/**
	 * Filled only when a search starts with style -1 and the cache is empty, so a second search
	 * keeps the original fans list rather than the first result set; exitSearchMode empties it
	 * after restoring.
	 */
	private List<ContactEntity> cachedContacts = new ArrayList<ContactEntity>(); // 搜索前的缓存

	/**
	 * Set in onDestroy; each network callback checks it first so late responses do not touch the
	 * views or dialog of a finished activity.
	 */
	private boolean destroyed = false;
	private boolean fromPrivate = false; // 是否是来自私信 联系人名单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		context = this;

		selection = (ContactSelection) getIntent().getSerializableExtra(
				"upload_remind_contact");
		fromPrivate = getIntent().getBooleanExtra("is_from_private", false);
		if (selection == null) {
			LogUtil.log(TAG, "---开始选择@人---");
			selection = new ContactSelection();
		}

		// initHeader must run first because initViews adds headerView to the list.
		initHeader();
		initViews();
		updateSelectedCount();
	}

	private void initViews() {
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.header_name);
		title.setText(fromPrivate ? "选择联系人" : "选择粉丝");
		if (fromPrivate)
			findViewById(R.id.btn_layout_bottom).setVisibility(View.GONE);

		requestQueue = RequestManager.getQueue();
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		// 主列表
		listView = (LoadMoreListView) findViewById(R.id.contact_listview);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);

		// 字母索引栏
		indexScrollBar = (IndexScrollBar) findViewById(R.id.scroll_indexer);
		indexScrollBar.setOnTouchBarListener(indexTouchListener);
		indexScrollBar.setVisibility(View.GONE);

		confirmButton = (Button) findViewById(R.id.btn_selected_good);

		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);

		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setImageResource(R.drawable.nodata_search);
		blankView.showImage();
		blankView.setTipText("暂时没有相关数据");
		// Tapping the blank view's action retries the first load through emptyActionListener.
		blankView.setOnActionClickListener(emptyActionListener);

		confirmButton.setOnClickListener(this);

		listView.addHeaderView(headerView);
		adapter = new ContactAdapter(this, contacts);
		listView.setAdapter(adapter);
		adapter.setFromPrivate(fromPrivate);
		loadingDialog = new LoadingDialog(this);

		// First load uses style -1; loadingLayout stays visible until either callback hides it.
		loadContacts(-1);
	}

	private void initHeader() {
		headerView = LayoutInflater.from(context).inflate(
				R.layout.header_search, null);
		// 头部搜索区域
		topLayout = (LinearLayout) headerView.findViewById(R.id.top_layout_);
		searchLayout = (LinearLayout) headerView
				.findViewById(R.id.searLayout_);
		searchEditText = (EditText) headerView.findViewById(R.id.search_et_real);
		searchButton = (Button) headerView.findViewById(R.id.search_btn);

		searchLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);

		// 删除关键字自动切换到普通状态
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s != null && s.length() == 0)
					exitSearchMode();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Restores the list only when a snapshot exists; load-more is switched back on because a short
	 * search page or an error may have turned it off.
	 */
	private void exitSearchMode() {
		topLayout.setVisibility(View.GONE);
		searchLayout.setVisibility(View.VISIBLE);
		hideKeyboard(searchEditText);
		// 还原普通状态的数据
		if (!cachedContacts.isEmpty()) {
			contacts.clear();
			contacts.addAll(cachedContacts);
			adapter.notifyDataSetChanged();

			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);

			cachedContacts.clear();
		}
	}

	private void showKeyboard(EditText v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// toggleSoftInput flips the keyboard's state rather than forcing it open.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			v.requestFocus();
		}
	}

	private void hideKeyboard(EditText v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * 字母索引栏touch监听器
	 */
	private IndexScrollBar.OnTouchBarListener indexTouchListener = new IndexScrollBar.OnTouchBarListener() {
		@Override
		public void onTouchLetter(String letter) {
			scrollToLetter(letter);
		}
	};

	/**
	 * 滚动到指定字母索引列表位置
	 * 
	 * @param letter
	 *            (特殊字符一律在'＃'组里边)
	 */
	private void scrollToLetter(String letter) {
		if (TextUtils.isEmpty(letter) || contacts.isEmpty())
			return;

		int size = contacts.size();
		for (int i = 0; i < size; i++) {
			ContactEntity entity = contacts.get(i);
			if (entity == null || TextUtils.isEmpty(entity.getPinyin())) {
				return;
			}
			if (entity.getPinyin().equals(letter)) {
				listView.setSelection(i);
				return;
			}
		}
	}

	// 搜索
	private void searchContacts(final int style) {
		final String nickname = searchEditText.getText().toString();
		if (TextUtils.isEmpty(nickname)) {
			ToastUtil.show("请输入搜索内容");
			return;
		}
		loadingDialog.show();

		// 切换到搜索状态则缓存加载好的数据
		if (style == -1
				&& cachedContacts.isEmpty()) {
			cachedContacts.addAll(contacts);
		}

		// keyword, page and count are sent as POST form fields built in getParams below.
		StringRequest request = new StringRequest(Request.Method.POST,
				"http://app.example/api/member/searchfanslist/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!destroyed) {
							loadingDialog.dismiss();
							// An empty response stops the indicator matching the style; style -1
							// has no list indicator to stop.
							if (!ApiRequest.isEmptyResponse(response))
								handleContactsResponse(style, response);
							else {
								ToastUtil.show("无相关用户");
								if (style == 0)
									listView.onLoadMoreComplete();
								else if (style == 1)
									listView.onRefreshComplete();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (destroyed)
							return;
						loadingDialog.dismiss();
						// Falls back to a fixed message when the error's text is empty.
						ToastUtil.show(TextUtils.isEmpty(error.b()) ? "搜索失败"
								: error.b());
						if (style == 0)
							listView.onLoadMoreComplete();
						else if (style == 1)
							listView.onRefreshComplete();
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("keyword", nickname);
				params.put("page", String.valueOf(searchPage));
				params.put("count", String.valueOf(searchPageSize));
				return params;
			}
		};

		requestQueue.add(request);
	}

	/**
	 * 加载粉丝列表
	 * 
	 * @param style
	 *            加载风格:（只分三种,-1 主页, 0 上拉加载, 1 下拉刷新）
	 */
	private void loadContacts(final int style) {
		ApiRequest request = ApiRequest.create();
		request.setUrl("http://app.example/api/member/fanslist/");
		request.addParam("page", String.valueOf(fansPage));
		request.addParam("count", String.valueOf(pageSize));

		StringRequest stringRequest = new StringRequest(request.build(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!destroyed) {
							loadingLayout.setVisibility(View.GONE); // 加载动画
							if (!ApiRequest.isEmptyResponse(response)) {
								handleContactsResponse(style, response);
							} else {
								// An empty page is reported through the same path as a failure,
								// with a "no more data" message.
								showLoadError(style, "已无更多数据");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (!destroyed) {
							loadingLayout.setVisibility(View.GONE); // 加载动画
							showLoadError(style, TextUtils.isEmpty(error.b()) ? "获取数据失败"
											: error.b());
						}
					}
				});

		requestQueue.add(stringRequest);
	}

	/**
	 * Parses the body as a JSON array with Gson and a TypeToken for List<ContactEntity>; a null or
	 * empty list leaves the list and its indicators unchanged.
	 */
	private void handleContactsResponse(final int style, String response) {
		Type mapType = new TypeToken<List<ContactEntity>>() {
		}.getType();

		Gson _gson = new Gson();
		List<ContactEntity> list = _gson.fromJson(response, mapType);

		if (list != null && !list.isEmpty()) {
			switch (style) {
			// The list is shown again here because showLoadError(-1) may have hidden it.
			case -1:
				contacts.clear();
				listView.setVisibility(View.VISIBLE);
				addContacts(list);
				break;
			case 0:
				listView.onLoadMoreComplete();
				addContacts(list);
				break;
			case 1:
				listView.onRefreshComplete();
				contacts.clear();
				addContacts(list);
				break;
			}
			// 字母索引排序
			Collections.sort(contacts, new PinyinComparator());
			adapter.notifyDataSetChanged();

			// A page shorter than 10 rows is taken as the last one: 7 rows turns load-more off and
			// shows the no-more footer. The literal 10 is compared, not pageSize or
			// searchPageSize.
			if (list.size() < 10) {
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.showNoMore();
			}
		} 
	}

	/**
	 * 加载出错处理
	 * 
	 * @param style
	 *            加载类型
	 * @param msg
	 */
	private void showLoadError(int style, String msg) {
		// Style -1 swaps the list for the blank view with msg; styles 0 and 1 toast and turn
		// load-more off so auto-load stops retrying, and onRefresh turns it back on.
		switch (style) {
		case -1:
			listView.setVisibility(View.GONE);
			blankView.setTipText(msg);
			blankView.setVisibility(View.VISIBLE);
			break;
		case 0:
			ToastUtil.show(msg);
			listView.onLoadMoreComplete();
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.showNoMore();
			break;
		case 1:
			ToastUtil.show(msg);
			listView.onRefreshComplete();
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			break;
		}
	}

	private void addContacts(List<ContactEntity> list) {
		int size = list.size();
		for (int i = 0; i < size; i++) {
			ContactEntity entity = list.get(i);
			if (entity == null)
				continue;

			// 空分组字母或数字归入#组
			if (topLayout.isShown()) {
				entity.setPinyin("搜索结果");
			} else {
				// An empty letter or a single digit becomes "#": "3" gives "#", "" gives "#", "K"
				// stays "K"; matches("[0-9]") accepts exactly one digit, so "12" is kept.
				String letter = entity.getMember_indexletter();
				if (TextUtils.isEmpty(letter))
					letter = "#";
				if (letter.equals("#") || letter.matches("[0-9]"))
					letter = "#";
				if (letter.equals("#"))
					letter = "#";
				entity.setPinyin(letter);
			}
			contacts.add(entity);
		}
	}

	/** 更新已选择人数 */
	public void updateSelectedCount() {
		// With 3 picks the label reads "已选择3/" followed by MAX_COUNT; no picks gives the 0 form.
		int count = selection == null ? 0 : selection.getSelected().size();
		confirmButton.setText((count > 0) ? "已选择" + count + "/"
				+ ContactSelection.MAX_COUNT
				: "已选择0/" + ContactSelection.MAX_COUNT);
	}

	/** 选择联系人 */
	public void selectContact(String atName, ContactEntity entity) {
		// Picks are keyed by atName, and removeContact drops them by the same name.
		selection.add(atName, entity);
		updateSelectedCount();
	}

	/** 取消@此人 */
	public void removeContact(String atName) {
		selection.remove(atName);
		updateSelectedCount();
	}

	/** 获取当前已选择的对象 */
	public ContactSelection getSelection() {
		return selection;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
		case R.id.back_btn:
			// 优先处理是否需要清除当前搜索状态
			if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
				exitSearchMode();
				searchEditText.setText("");
			} else {
				finishWithResult();
			}
			break;
		case R.id.btn_selected_good:
			finishWithResult();
			break;
		// A new search always restarts at page 1 with style -1.
		case R.id.search_btn: // 搜索
			searchPage = 1;
			searchContacts(-1);
			hideKeyboard(searchEditText);
			break;
		case R.id.searLayout_: // 开启搜索模式
			// Showing topLayout is what routes onLoadMore and onRefresh to search.
			topLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			showKeyboard(searchEditText);
			break;
		}
	}
	
	private void finishWithResult() {
		Intent intent = new Intent();
		// Result code 100 and this extra key are what the caller reads the picks from.
		intent.putExtra("contact_retrun_resutl", selection);
		setResult(100, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
			exitSearchMode();
			searchEditText.setText("");
		} else {
			finishWithResult();
			super.onBackPressed();
		}
	}

	/**
	 * Hides the blank view, shows the loading layout and reloads as a first load.
	 */
	private final View.OnClickListener emptyActionListener = new View.OnClickListener() {
		public void onClick(View v) {
			blankView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadContacts(-1);
		}
	};

	@Override
	public void onLoadMore() {
		// 处理搜索与普通状态加载不同
		if (topLayout.isShown()) {
			searchPage += 1;
			searchContacts(0);
		} else {
			fansPage += 1;
			loadContacts(0);
		}
	}

	@Override
	public void onRefresh() {
		// 处理搜索与普通状态加载不同
		if (topLayout.isShown()) {
			searchPage = 1;
			searchContacts(1);
		} else {
			fansPage = 1;
			loadContacts(1);
		}
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Hands the images the adapter holds to ImageRecycler to recycle.
			ImageRecycler recycler = new ImageRecycler(adapter.getImages());
			recycler.recycle();
		}

		destroyed = true;
		System.gc();
	}
}

/*
 * Shows the user's fans, or contacts when opened for a private message, fetched page by page from
 * a signed HTTP API, and lets the user search them and pick entries. onCreate takes a selection
 * holder from the Intent, builds the search header and the list, then requests page one. Every
 * response goes to getDataSuccess or getDataFailed with a flag: -1 for a first load, 0 for load
 * more, 1 for refresh. setFirstPinyin tags each loaded entity with a section letter and appends it
 * to the shared contacts list the adapter shows, which is then sorted. A search reuses that list:
 * the fan list is stashed in searchContacts first and restored by showContact when search mode
 * ends.
 */
package com.android.pba.activity;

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

import com.android.pba.R;
import com.android.pba.adapter.ContactAdapter;
import com.android.pba.util.ContactComparator;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.ContactEntity;
import com.android.pba.executive.ContactSelectPro;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.IndexScrollBar;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the list's own load-more and refresh listener, so which request those callbacks send
 * depends on whether the search input row is showing.
 */
public class ContactActivity extends PBABaseActivity implements View.OnClickListener,
		LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {
	private static final String TAG = ContactActivity.class.getSimpleName();
	private ContactActivity _this;
	// 请求队列
	private RequestQueue queue;
	// 页数
	private int page = 1;
	// 每页数量
	private int count = 10;
	/**
	 * Search paging is kept apart from page so that paging through results leaves the fan list's
	 * position alone; a new search and a refresh both reset it to 1.
	 */
	private int searchPage = 1;
	// 每页数量
	private int searchCount = 10;
	/**
	 * The adapter is bound to this exact list, which is changed in place and followed by
	 * notifyDataSetChanged, so it must not be reassigned.
	 */
	private List<ContactEntity> contacts = new ArrayList<ContactEntity>();
	/**
	 * Non-empty only while a search is active; it holds the fan list as it was just before the
	 * first search, waiting for showContact to restore it.
	 */
	private List<ContactEntity> searchContacts = new ArrayList<ContactEntity>();
	// 联系人列表适配器
	private ContactAdapter adapter;
	private LoadDialog mDialog;
	// boolean类型用来标识当前Activity是否被销毁了
	private boolean isDestory = false;

	// UI
	private LoadMoreListView mListView;
	private IndexScrollBar mIndexScrollBar;
	private View mHeaderView;
	private BlankView mBlankView; // 无数据提示空布局
	private Button mContactSelectBtn; // 选择已选择联系人数量按钮

	private LinearLayout mInputLayout; // 搜索布局
	private LinearLayout mLoadLayout; // 加载状态布局
	private LinearLayout mLayout; // 搜索按钮布局
	private EditText mSearchEt; // 搜索框
	private Button mSearchBtn; // 搜索按钮

	// 已选择的联系人列表
	private ContactSelectPro mSelectContacts;
	private boolean isFromPrivate = false; // 是否来自发私信

	/**
	 * @function 重载父类方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		_this = this;
		mSelectContacts = (ContactSelectPro) getIntent().getSerializableExtra("upload_remind_contact");
		isFromPrivate = getIntent().getBooleanExtra("is_from_private", false);
		// A caller may pass a holder with earlier choices; otherwise an empty one is made, so
		// mSelectContacts is non-null from here on.
		if (mSelectContacts == null) {
			Logger.logError(TAG, "---开始选择@人---");
			mSelectContacts = new ContactSelectPro();
		}
		// The header must exist before initView adds it to the list, and setFirstPinyin later
		// reads mInputLayout from it.
		initHeaderView();
		initView();
		// Needs mContactSelectBtn, so it can only run after initView.
		setSelectedNums(); // 更新已选择联系人数量到按钮上面
	}

	// 初始化UI控件
	private void initView() {

		// 标题栏
		initToolbar(isFromPrivate ? "选择联系人" : "选择粉丝");
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// In private-message mode the bottom button layout is hidden.
		if (isFromPrivate) {

			// 是否来自发私信
			findViewById(R.id.btn_layout_bottom).setVisibility(View.GONE);
		}
		queue = RequestManager.getQueue();
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mListView = (LoadMoreListView) findViewById(R.id.contact_listview);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setCanLoadMore(true);
		mListView.setOnLoadListener(this);
		mListView.setOnRefreshListener(this);

		mIndexScrollBar = (IndexScrollBar) findViewById(R.id.scroll_indexer);
		mIndexScrollBar.setOnTouchBarListener(indexListener);
		mIndexScrollBar.setVisibility(View.GONE);

		mContactSelectBtn = (Button) findViewById(R.id.btn_selected_good);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
		mBlankView.setImageResource(R.drawable.nodata_search);
		mBlankView.setActionGone();
		mBlankView.setTipText("暂时没有相关数据");
		mBlankView.setOnActionClickListener(listener);

		mContactSelectBtn.setOnClickListener(this);
		// Added before setAdapter, since older ListView versions reject headers added after an
		// adapter is set.
		mListView.addHeaderView(mHeaderView);

		adapter = new ContactAdapter(this, contacts);
		mListView.setAdapter(adapter);
		adapter.setIsFromPrivate(isFromPrivate);

		mDialog = new LoadDialog(this);
		// Uses flag -1, so a failure here replaces the list with the blank view instead of showing
		// a toast.
		doGetFans(-1);
	}

	/**
	 * Retry from the blank view: swaps it for the loading layout and repeats the first load with
	 * page unchanged.
	 */
	private final View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mBlankView.setVisibility(View.GONE);
			mLoadLayout.setVisibility(View.VISIBLE);
			doGetFans(-1);
		}

	};

	private void initHeaderView() {
		// 头部搜索View
		mHeaderView = LayoutInflater.from(_this).inflate(R.layout.header_search, null);
		mInputLayout = (LinearLayout) mHeaderView.findViewById(R.id.top_layout_);
		mLayout = (LinearLayout) mHeaderView.findViewById(R.id.searLayout_);
		mSearchEt = (EditText) mHeaderView.findViewById(R.id.search_et_real);
		mSearchBtn = (Button) mHeaderView.findViewById(R.id.search_btn);
		mLayout.setOnClickListener(this);
		mSearchBtn.setOnClickListener(this);
		mSearchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Emptying the search box leaves search mode and brings back the stashed fan list.
				if (s != null && s.length() == 0) {
					showContact();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Returns the header to its collapsed search button and restores the stashed list if there is
	 * one. Paging is turned back on because a short or failed search page may have disabled it.
	 * The stash is then cleared so the next search takes a fresh snapshot.
	 */
	private void showContact() {
		mInputLayout.setVisibility(View.GONE);
		mLayout.setVisibility(View.VISIBLE);
		dismissKeyBoard(mSearchEt);

		if (!searchContacts.isEmpty()) {
			contacts.clear();
			contacts.addAll(searchContacts);
			adapter.notifyDataSetChanged();
			mListView.setCanLoadMore(true);
			mListView.setAutoLoadMore(true);
			searchContacts.clear();
		}
	}

	/**
	 * 显示输入法
	 * 
	 * @param edt
	 */
	private void showKeyBoard(EditText edt) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			// toggleSoftInput flips the keyboard's current state, not just shows it.
			inputManager.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
			edt.requestFocus();
		}
	}

	private void dismissKeyBoard(EditText edt) {
		InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(edt.getWindowToken(), 0); // 隐藏键盘
	}

	// 右侧搜尋bar
	private IndexScrollBar.OnTouchBarListener indexListener = new IndexScrollBar.OnTouchBarListener() {

		@Override
		public void onIndexSelected(String arg0) {
			setListSelection(arg0);
		}
	};

	/**
	 * Scans contacts from the top for the first entity whose tag matches the touched index letter
	 * and scrolls to it; e.g. tags [A, A, B] with "B" touched select index 2. The scan stops
	 * without scrolling at a null entity or one with an empty tag.
	 */
	private void setListSelection(String select) {
		if (TextUtils.isEmpty(select) || contacts.isEmpty()) {
			return;
		}
		final int size = contacts.size();
		for (int i = 0; i < size; i++) {
			ContactEntity entity = contacts.get(i);
			if (entity == null || TextUtils.isEmpty(entity.getPinyin())) {
				return;
			}
			if (entity.getPinyin().equals(select)) {
				mListView.setSelection(i);
				break;
			}
		}
	}

	/**
	 * 获取搜索到的记录
	 * 
	 * @param type
	 */
	private void doGetSearchFans(final int type) {
		String key = mSearchEt.getText().toString();
		if (TextUtils.isEmpty(key)) {
			ToastUtils.showShortToast("请输入搜索内容");
			return;
		}

		mDialog.show();

		// Only the first search takes the snapshot; later searches keep it, so restoring returns
		// the fan list rather than earlier search results.
		if (type == -1 && searchContacts.isEmpty()) {
			searchContacts.addAll(contacts);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("keyword", key);
		params.put("page", String.valueOf(searchPage));
		params.put("count", String.valueOf(searchCount));
		VolleyManager.getInstance().postSigned("http://app.service.example/api/member/searchfanslist/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						// Drops responses that arrive after the screen has begun finishing, so its
						// views are not touched.
						if (isFinishing()) {
							return;
						}
						mDialog.dismiss();
						// For a new search an empty result only shows a toast and keeps the
						// current list; an empty page while paging goes through getDataFailed so
						// loading more stops.
						if (!VolleyManager.getInstance().isEmptyResponse(response)) {
							// 联系人列表
							getDataSuccess(type, response);
						} else if (type == -1) {
							ToastUtils.showShortToast("无相关用户");
						} else {
							getDataFailed(type, "已无更多数据");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						mDialog.dismiss();
						String msg = (TextUtils.isEmpty(error.getErrMsg())) ? "搜索失败" : error.getErrMsg();
						if (type == -1) {
							ToastUtils.showShortToast(msg);
						} else {
							getDataFailed(type, msg);
						}
					}
				}, "ContactActivity_doGetSearchFans");
		addVolleyTag("ContactActivity_doGetSearchFans");

	}

	// 请求粉丝列表
	private void doGetFans(final int type) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		VolleyManager.getInstance().getSigned("http://app.service.example/api/member/fanslist/", params,
				new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (isFinishing()) {
					return;
				}
				// Also hides the loading layout the blank view's retry made visible.
				mLoadLayout.setVisibility(View.GONE);
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					// 联系人列表
					getDataSuccess(type, response);
				} else {
					getDataFailed(type, "已无更多数据");
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (isFinishing()) {
					return;
				}
				mLoadLayout.setVisibility(View.GONE);
				getDataFailed(type, (TextUtils.isEmpty(error.getErrMsg())) ? "获取数据失败" : error.getErrMsg());
			}
		}, "ContactActivity_doGetFans");
		addVolleyTag("ContactActivity_doGetFans");

	}

	/**
	 * 获取数据成功处理
	 * 
	 * @param flag
	 *            -1 初始化，0 加载更多，1 刷新
	 * @param response
	 */
	private void getDataSuccess(int flag, String response) {
		// Parses the response as a JSON array of ContactEntity; a null or empty parse returns
		// before any list change.
		Gson gson = new Gson();
		Type listType = new TypeToken<List<ContactEntity>>() {
		}.getType();
		List<ContactEntity> entities = gson.fromJson(response, listType);
		if (entities == null || entities.isEmpty()) {
			return;
		}
		// Flags -1 and 1 replace the list, and 0 appends to it.
		switch (flag) {
		case -1:
			contacts.clear();
			mListView.setVisibility(View.VISIBLE);
			setFirstPinyin(entities);
			break;
		case 0:
			mListView.onLoadMoreComplete();
			setFirstPinyin(entities);
			break;
		case 1:
			mListView.onRefreshComplete();
			contacts.clear();
			setFirstPinyin(entities);
			break;
		default:
			break;
		}
		// The whole list, earlier pages included, is sorted again after each merge.
		Collections.sort(contacts, new ContactComparator());
		// 通知数据更新
		adapter.notifyDataSetChanged();

		// 当返回的数据小于每页显示的条数，不再显示footer
		if (entities.size() < 10) {
			mListView.setCanLoadMore(false);
			mListView.setAutoLoadMore(false);
			mListView.removeFooterView();
		}
	}

	/**
	 * 获取数据失败处理
	 * 
	 * @param flag
	 *            当前获取数据类型
	 * @param msg
	 */
	private void getDataFailed(int flag, String msg) {
		// Load more shows a toast and stops further paging; refresh shows a toast and stops paging
		// but keeps the footer; a first load replaces the list with the blank view showing msg.
		switch (flag) {
		case 0:
			ToastUtils.showShortToast(msg);
			mListView.onLoadMoreComplete();
			mListView.setCanLoadMore(false);
			mListView.setAutoLoadMore(false);
			mListView.removeFooterView();
			break;
		case 1:
			ToastUtils.showShortToast(msg);
			mListView.onRefreshComplete();
			mListView.setCanLoadMore(false);
			mListView.setAutoLoadMore(false);
			break;
		case -1:
			mListView.setVisibility(View.GONE);
			mBlankView.setTipText(msg);
			mBlankView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加列表头字母
	 */
	private void setFirstPinyin(List<ContactEntity> entities) {
		final int size = entities.size();
		for (int i = 0; i < size; i++) {
			ContactEntity entity = entities.get(i);
			if (entity == null) {
				continue;
			}
			// While the search input row is showing, every result gets the single section tag
			// "搜索结果" so results form one group; otherwise the server's index letter is used.
			if (mInputLayout.isShown()) {
				entity.setPinyin("搜索结果");
			} else {
				String firstPY = entity.getMember_indexletter();
				if (TextUtils.isEmpty(firstPY)) {
					firstPY = "#";
				}
				// An empty letter or a single digit goes into the "#" group; e.g. "3" becomes "#"
				// and "K" stays "K".
				if (firstPY.equals("#") || firstPY.matches("[0-9]")) {
					firstPY = "#";
				}
				if (firstPY.equals("#")) {
					firstPY = "#";
				}
				entity.setPinyin(firstPY);
			}
			// Each entity is appended here; callers that replace the list clear contacts before
			// calling.
			contacts.add(entity);
		}
	}

	/**
	 * 初始化选择好友数量
	 */
	public void setSelectedNums() {
		int selectedNum = 0;
		if (mSelectContacts == null) {
			selectedNum = 0;
		} else {
			selectedNum = mSelectContacts.getSelected().size();
		}
		// The button reads the selected count over the limit, e.g. "已选择3/" followed by
		// ContactSelectPro.CONTTACT_SELECT_NUM; zero gives the same format.
		String selectedTips = selectedNum > 0 ? "已选择" + selectedNum + "/" + ContactSelectPro.CONTTACT_SELECT_NUM
				: "已选择0/" + ContactSelectPro.CONTTACT_SELECT_NUM;
		mContactSelectBtn.setText(selectedTips);
	}

	/**
	 * 添加已选择的联系人
	 * 
	 * @param uid
	 * @param contact
	 */
	public void add2Selecet(String uid, ContactEntity contact) {
		// The button count is refreshed after each add or remove.
		mSelectContacts.addToSelectes(uid, contact);
		setSelectedNums();
	}

	/**
	 * 取消选择
	 * 
	 * @param selectKey
	 */
	public void removeFromSeleceted(String selectKey) {
		mSelectContacts.remove(selectKey);
		setSelectedNums();
	}

	/**
	 * 获取当前选择状态
	 */
	public ContactSelectPro getContactSelect() {
		return mSelectContacts;
	}

	/**
	 * 点击响应
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_selected_good:
			sendIntentBack();
			break;
		case R.id.searLayout_:
			mInputLayout.setVisibility(View.VISIBLE);
			mLayout.setVisibility(View.GONE);
			showKeyBoard(mSearchEt);
			break;
		case R.id.search_btn:
			// Each press of the search button starts a new search from page 1 with flag -1.
			searchPage = 1;
			doGetSearchFans(-1);
			dismissKeyBoard(mSearchEt);
			break;
		default:
			break;
		}
	}

	/**
	 * The caller reads the selection holder from extra "contact_retrun_resutl" with result code
	 * 100.
	 */
	private void sendIntentBack() {
		Intent intent = new Intent();
		intent.putExtra("contact_retrun_resutl", mSelectContacts);
		setResult(100, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// With text in the search box, back leaves search mode and clears the text instead of
		// closing the screen.
		if (!TextUtils.isEmpty(mSearchEt.getText().toString())) {
			showContact();
			mSearchEt.setText("");
		} else {
			sendIntentBack();
			super.onBackPressed();
		}
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Whether the search input row is showing decides if paging continues the search or the
		// fan list.
		if (mInputLayout.isShown()) {
			searchPage++;
			doGetSearchFans(0);
		} else {
			page++;
			doGetFans(0);
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		if (mInputLayout.isShown()) {
			searchPage = 1;
			doGetSearchFans(1);
		} else {
			page = 1;
			doGetFans(1);
		}
		// Paging is turned back on because an earlier short page or failure may have turned it
		// off.
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestory = true;
	}

}

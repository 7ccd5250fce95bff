/*
 * Shows a message screen that puts notice categories and the members the user has exchanged
 * private letters with into one PrivateMsgAdapter over the messages list. onCreate starts both
 * loads at once. Notice categories go through LoadMoreCallback, while contacts are paged ten at a
 * time by the page counter and driven by LoadMoreListView callbacks. Contacts that arrive while
 * messages is still empty wait in tempMessages and are added after the notice response. Deleting a
 * contact takes two steps: setTargetMember records the member and row and shows a GuidePopup, and
 * the popup's state listener sends the delete request.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.adapter.PrivateMsgAdapter;
import com.android.pba.json.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.MsgAllEntity;
import com.android.pba.entity.PrivateMsgEntity;
import com.android.pba.image.ImageRecycler;
import com.android.pba.util.LoadMoreCallback;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.GuidePopup;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MsgAllActivity extends BaseFragmentActivity_ implements View.OnClickListener, LoadMoreCallback.RefreshListener,
		LoadMoreCallback.BlankClickListener, LoadMoreListView.OnLoadMoreListener {

	private LoadMoreListView listView;
	private View loadingView;
	private BlankView blankView;
	private RequestQueue requestQueue;
	private ArrayList<MsgAllEntity> messages;
	private PrivateMsgAdapter adapter;
	/**
	 * Holds contact rows built while messages was empty; loadNoticeCategories appends them to
	 * messages after its response and then clears it.
	 */
	private List<MsgAllEntity> tempMessages = new ArrayList<MsgAllEntity>();
	private LoadMoreCallback listController = new LoadMoreCallback();
	/**
	 * 1-based page number for the contacts request; onLoadMore raises it before requesting,
	 * handleRefresh resets it to 1, and a failed load-more lowers it again.
	 */
	private int page = 1;
	private GuidePopup stateHelper;
	/**
	 * -1 together with an empty targetMemberId means no delete is pending; setTargetMember sets
	 * both, and both are checked before deleteContact runs.
	 */
	private int deletePosition = -1;
	private String targetMemberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_msg_all);
		findViewById(R.id.layout_standard).setBackgroundColor(getResources().getColor(R.color.white));
		bindClickListeners();
		setHeaderTitle("消息");
		initViews();
		requestQueue = RequestManager.getRequestQueue();
		// pageNum -1 marks the first load, 1 a pull-to-refresh and 0 a load-more; the response
		// handlers and showLoadResult branch on these values.
		loadNoticeCategories(-1);
		loadContacts(-1);
		stateHelper = new GuidePopup(this, "key", "value", findViewById(R.id.layout_standard));
		stateHelper.setMode(1);
		stateHelper.setStateListener(new GuidePopup.StateListener() {

			@Override
			public void onStateChanged(int state) {
				// Only popup state 0, with a row and member id already recorded, sends the delete;
				// other states leave the target as it is.
				if (state == 0 && deletePosition != -1 && !TextUtils.isEmpty(targetMemberId)) {
					deleteContact();
				}
			}
		});
	}

	private void setHeaderTitle(String title) {
		TextView headerTv = (TextView) findViewById(R.id.header_name);
		headerTv.setText(title);
		TextView sureBtn = (TextView) findViewById(R.id.sure_text);
		sureBtn.setText("发私信");
		sureBtn.setTextColor(getResources().getColor(R.color.deeppink));
		sureBtn.setOnClickListener(this);
	}

	private void initViews() {
		listView = (LoadMoreListView) findViewById(R.id.loadmore_listview);
		loadingView = findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.blank_view);
		messages = new ArrayList<MsgAllEntity>();
		adapter = new PrivateMsgAdapter(this, messages);
		listView.setAdapter(adapter);
		listController.setListView(listView);
		listController.setAdapter(adapter);
		listController.setData(messages);
		listController.setLoadingView(loadingView);
		listController.setBlankView(blankView);
		listController.setRefreshListener((LoadMoreCallback.RefreshListener) this);
		listController.setBlankClickListener((LoadMoreCallback.BlankClickListener) this);
		listController.setLoadMoreEnabled(false);
		listController.init();
		listView.setCanLoadMore(true); // 设置支持自动加载更多
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(this);
		listView.setClickable(false);
		listView.setDividerHeight(0);
		blankView.setTipText("暂无消息内容");
		blankView.setActionText("请点此刷新");
	}

	/**
	 * Records which member's conversation to delete and its row index in messages, then shows the
	 * popup, whose state listener decides whether deleteContact runs.
	 */
	public void setTargetMember(String memId, int deletePosition) {
		this.targetMemberId = memId;
		this.deletePosition = deletePosition;
		stateHelper.show();
	}

	private void deleteContact() {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://personal-letter.mall.example/api/personalletter/deletedialog/");
		apiRequest.addParam("member_id", targetMemberId);
		StringRequest deleteRequest = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (!ApiRequest.isEmptyResponse(response)) {
					String result = response;
					// Only a body of exactly "1" removes the row at deletePosition and redraws the
					// list; any other non-empty body leaves the list unchanged.
					if (result.equals("1")) {
						messages.remove(deletePosition);
						adapter.notifyDataSetChanged();
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtil.show(TextUtils.isEmpty(error.b()) ? "您的网络不给力" : error.b());
			}
		});
		requestQueue.add(deleteRequest);
	}

	@Override
	public void handleBlankClick() {

	}

	@Override
	public void handleRefresh() {
		// Resets paging before reloading; notices use pageNum 1, the refresh value, while contacts
		// use -1, the first-load path.
		page = 1;
		loadNoticeCategories(1);
		loadContacts(-1);
	}

	private void loadNoticeCategories(final int pageNum) {
		ApiRequest requestApi = ApiRequest.getInstance();
		requestApi.setUrl("http://app.mall.example/api/noticecategory/noticecategorylist/");
		StringRequest msgAllRequest = new StringRequest(requestApi.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				if (ApiRequest.isEmptyResponse(response)) {
					listController.showEmpty(pageNum, "暂时无更多数据");
					return;
				} else {
					ArrayList<MsgAllEntity> list = new ArrayList<MsgAllEntity>();
					JsonParser.parseMsgAll(list, response);
					// The third argument is the parsed count plus one, e.g. 4 for three notice
					// categories.
					listController.showData(list, pageNum, list.size() + 1);
					// Contacts that arrived earlier while messages was empty are added only now,
					// after showData has handled the notice list, and the buffer is then emptied.
					messages.addAll(tempMessages);
					tempMessages.clear();
					adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.error("BaseFragmentActivity_", "msg all list error:--");
				listController.showError(pageNum, error);
			}
		});
		requestQueue.add(msgAllRequest);
	}

	private void bindClickListeners() {
		(findViewById(R.id.back_btn)).setOnClickListener(this);
		(findViewById(R.id.back_layout)).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Sends a "com.jalsaria.refresh" broadcast before closing, both for the system back key
		// and for the header back views.
		Intent intent = new Intent("com.jalsaria.refresh");
		sendBroadcast(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.sure_text:
			Intent intent = new Intent(MsgAllActivity.this, ContactActivity.class);
			intent.putExtra("is_from_private", true);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void loadContacts(final int pageNum) {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://personal-letter.mall.example/api/personalletter/contactedmemberlist/");
		// page is read when the URL is built, so onLoadMore must raise it before calling here;
		// count 10 matches the size check in showContacts.
		apiRequest.addParam("page", String.valueOf(page));
		apiRequest.addParam("count", String.valueOf(10));
		final StringRequest request = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				loadingView.setVisibility(View.GONE);
				if (ApiRequest.isEmptyResponse(response)) {
					// Empty body: on the first load the user sees a toast saying there are no
					// private letters; on load-more or refresh, showLoadResult only ends the
					// footer or header animation.
					if (pageNum == -1) {
						showLoadResult(pageNum, "你还没有任何私信", 1);
					} else {
						showLoadResult(pageNum, "无更多数据了", 0);
					}
				} else {
					showContacts(pageNum, response);
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingView.setVisibility(View.GONE);
				// A failed load-more undoes its page increment, e.g. a failure on page 3 drops
				// page back to 2, and the next onLoadMore asks for 3 again.
				if (pageNum == 0) {
					page--;
				}
				// error may be null here; both that case and an empty error.b() fall back to the
				// default network message.
				String msgStr = error == null || TextUtils.isEmpty(error.b()) ? "您的网络不给力!" : error.b();
				showLoadResult(pageNum, msgStr, 2);
			}
		});
		requestQueue.add(request);
	}

	private void showContacts(int pageNum, String response) {

		// Gson parses the body as a list of PrivateMsgEntity; a null or empty result only stops
		// the list's loading indicators.
		Type type = new TypeToken<List<PrivateMsgEntity>>() {}.getType();
		List<PrivateMsgEntity> list = new Gson().fromJson(response, type);

		if (list == null || list.isEmpty()) {
			listView.onLoadMoreComplete();
			listView.onRefreshComplete();
			return;
		}

		// Fewer than 10 rows means this was the last page, so the footer is hidden and automatic
		// loading is turned off; a full page of 10 keeps it on.
		if (list.size() < 10) {
			listView.hideFooter();
			listView.setAutoLoadMore(false);
			listView.setCanLoadMore(false);
		} else {
			listView.setAutoLoadMore(true);
			listView.setCanLoadMore(true);
		}
		listView.onLoadMoreComplete();
		listView.onRefreshComplete();
		appendMessages(list);
		adapter.notifyDataSetChanged();
	}

	private void showLoadResult(int pageNum, String msgStr, int state) {
		// pageNum alone decides the outcome: 0 ends load-more, 1 ends refresh, and any other
		// value, such as the first load's -1, shows msgStr as a toast.
		switch (pageNum) {
		case 0:
			listView.onLoadMoreComplete();
			break;
		case 1:
			listView.onRefreshComplete();
			break;
		default:
			ToastUtil.show(msgStr);
			break;
		}
	}

	/**
	 * Wraps each parsed item in a MsgAllEntity. While messages is empty, the rows go to
	 * tempMessages for loadNoticeCategories to add later; otherwise they are appended directly.
	 * Clearing first means any earlier buffered batch is replaced.
	 */
	private void appendMessages(List<PrivateMsgEntity> list) {
		tempMessages.clear();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			MsgAllEntity entity = new MsgAllEntity();
			entity.setPme(list.get(i));
			if (messages != null) {
				if (messages.isEmpty()) {
					tempMessages.add(entity);
				} else {
					messages.add(entity);
				}
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null) {
			return;
		}
		int dataInt = intent.getIntExtra("data", -1);
		// A "data" extra of 1 reloads the notice categories as a refresh.
		if (dataInt == 1) {
			loadNoticeCategories(1);
		}
		PrivateMsgEntity pme = (PrivateMsgEntity) intent.getSerializableExtra("private_from_send");
		if (pme == null) {
			return;
		}
		// Looks for an existing row for the same member so the conversation is not listed twice;
		// the first match wins.
		int indexIn = -1;
		int countSize = messages.size();
		for (int i = 0; i < countSize; i++) {
			if (messages.get(i).getPme() != null
					&& pme.getMember_id().equals(messages.get(i).getPme().getMember_id())) {
				indexIn = i;
				break;
			}
		}
		if (indexIn != -1) {
			messages.remove(indexIn);
		}
		MsgAllEntity entiMsgAllEntity = new MsgAllEntity();
		entiMsgAllEntity.setPme(pme);
		// A row found at index 0, or not found at all, is added at the end; a row found elsewhere
		// goes back to its old index, e.g. a match at 3 is removed and reinserted at 3.
		if (indexIn == 0 || indexIn == -1) {
			messages.add(entiMsgAllEntity);
		} else {
			messages.add(indexIn, entiMsgAllEntity);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		// Raises the page before the request so loadContacts builds the URL for the next page; the
		// error handler undoes this.
		page++;
		loadContacts(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			// Frees the images held in the adapter's cache when the screen is destroyed.
			ImageRecycler recycler = new ImageRecycler(adapter.getImageCache());
			if (recycler != null) {
				recycler.recycle();
			}
		}
		System.gc();
	}
}

/*
 * Builds a message center list that mixes notice categories with private-message contacts, both
 * stored as MsgAllEntity items in mList. On create, getData fetches the categories and
 * doGetContactList fetches page 1 of the contacts in parallel. Contacts that arrive while mList is
 * still empty are parked in mTempList and appended once the categories land. Both loaders share
 * mode values: -1 for the first load, 1 for pull-to-refresh and 0 for load-more. Long-pressing a
 * contact opens a popup whose choice 0 deletes that dialog on the server and then from the list.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.MsgAllAdapter;
import com.android.pba.entity.MsgAllEntity;
import com.android.pba.entity.PrivateMsgEntity;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.LoadMoreController;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.SharePopup2;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心
 */
public class MsgAllActivity extends PBABaseActivity implements View.OnClickListener,
		LoadMoreController.BlankClickListener, LoadMoreController.RefreshListener,
		LoadMoreListView.OnLoadMoreListener {
	private ArrayList<MsgAllEntity> mList;
	private MsgAllAdapter mAdapter;
	private View mLoadLayout;
	private LoadMoreListView mListView;
	private BlankView mBlankView;
	/**
	 * Holds contact entries that arrived before any category; it is emptied once getData appends
	 * them.
	 */
	private List<MsgAllEntity> mTempList = new ArrayList<MsgAllEntity>();
	private LoadMoreController listViewUtil = new LoadMoreController();
	/**
	 * 1-based page of the contact list, raised by onLoadMore and lowered again if that load fails.
	 */
	private int page = 1;//当前页
	private SharePopup2 deletePopupWindow;
	/**
	 * -1 means no row is chosen; onLongClick sets it together with memberId before the popup
	 * shows.
	 */
	private int deletePosition = -1;// 删除内容的位置
	private String memberId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_for_msg_all);
		findViewById(R.id.layout_standard).setBackgroundColor(getResources().getColor(R.color.pba_color_white));
		initTitle("消息");
		initView();
		// Both requests start together, so either response may be handled first;
		// setMsgListToAdapter and getData reconcile the order through mTempList.
		getData(-1);
		doGetContactList(-1);
		deletePopupWindow = new SharePopup2(this, "key", "value", findViewById(R.id.layout_standard));
		deletePopupWindow.setMode(1);
		deletePopupWindow.setListener(new SharePopup2.ShareChoiceListener() {
			@Override
			public void onChoice(int statusCode) {
				// Deletes only when the popup reports choice 0 and a long press has picked a row.
				if (statusCode == 0) {
					if (deletePosition != -1 && !TextUtils.isEmpty(memberId)) {
						deletePrivate();
					}
				}
			}
		});

	}

	private void initTitle(String title) {
		initToolbar(title);
		((TextView) findViewById(R.id.header_name)).setText(title);
		TextView headerMenu = ((TextView) findViewById(R.id.header_menu));
		headerMenu.setText("发私信");
		headerMenu.setTextColor(getResources().getColor(R.color.pba_color_red));
		headerMenu.setOnClickListener(this);
	}

	private void initView() {
		mListView = (LoadMoreListView) findViewById(R.id.loadmore_listview);
		mLoadLayout = findViewById(R.id.loading_layout);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
		mList = new ArrayList<MsgAllEntity>();
		mAdapter = new MsgAllAdapter(this, mList);
		mListView.setAdapter(mAdapter);
		listViewUtil.setListView(mListView);
		listViewUtil.setAdapter(mAdapter);
		listViewUtil.setDataList(mList);
		listViewUtil.setLoadingView(mLoadLayout);
		listViewUtil.setBlankView(mBlankView);
		listViewUtil.setBlankClickListener(this);
		listViewUtil.setLoadListener(this);
		// The controller's own load-more is off; paging of contacts runs through mListView's
		// listener, onLoadMore.
		listViewUtil.setLoadMoreEnabled(false);
		listViewUtil.initListView();
		mListView.setCanLoadMore(true);// 有更多数据
		mListView.setAutoLoadMore(true);
		mListView.setOnLoadListener(this);
		mListView.setClickable(false);
		mListView.setDividerHeight(0);
		mBlankView.setTipText("暂无消息内容");
		mBlankView.setActionText("请点此刷新");
	}

	/**
	 * 长按(弹窗，删除)
	 */
	public void onLongClick(String member_id, int position) {
		memberId = member_id;
		deletePosition = position;
		deletePopupWindow.show();
	}

	private void deletePrivate() {
		Map<String, String> params = new HashMap<>();
		params.put("member_id", memberId);
		VolleyManager.getInstance().getWithParams("http://personal-letter.mall.example/api/personalletter/deletedialog/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (isFinishing()) {
							return;
						}
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							return;
						}
						// Only a body of exactly "1" counts as success; any other body leaves the
						// list unchanged and shows no message.
						if (response.equals("1")) {
							if (isFinishing()) {
								return;
							}
							// Skips the removal when deletePosition is no longer inside the list,
							// as can happen if rows were removed after the long press.
							if (deletePosition < mList.size()) {
								mList.remove(deletePosition);
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				},
				new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						ToastUtils.showShortToast(TextUtils
								.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error
								.getErrMsg());
					}
				}, "MsgAllActivity_deletePrivate");
		addVolleyTag("MsgAllActivity_deletePrivate");
	}

	/**
	 * 点击下拉刷新空白页面
	 */
	@Override
	public void handleBlankClick() {
		
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void handleRefresh() {
		// page is reset before the contact request so the refresh asks for page 1. The contact
		// load runs in mode -1, so an empty or failed result shows a toast rather than ending the
		// refresh indicator.
		getData(1);
		page = 1;
		doGetContactList(-1);
	}

	/**
	 * 通知分类列表
	 */
	private void getData(final int mode) {
		VolleyManager.getInstance().getSimple("http://app.mall.example/api/noticecategory/noticecategorylist/", new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (isFinishing()) {
					return;
				}
				if (VolleyManager.getInstance().isEmptyResponse(response)) {
					listViewUtil.onLoadError(mode, "暂时无更多数据");
					return;
				}
				ArrayList<MsgAllEntity> dataList = new ArrayList<MsgAllEntity>();
				JsonParser.addMsgEntities(dataList, response);
				listViewUtil.updateListWithEmptyCheck(dataList, mode,
						dataList.size() + 1);
				// 私信先于分类返回时暂存在mTempList
				mList.addAll(mTempList);
				// Cleared so a later category response does not add the parked contacts a second
				// time.
				mTempList.clear();
				mAdapter.notifyDataSetChanged();
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (isFinishing()) {
					return;
				}
				listViewUtil.onLoadVolleyError(mode, error);
			}
		}, "MsgAllActivity_getData");
		addVolleyTag("MsgAllActivity_getData");
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.header_menu){
			Intent i = new Intent(this, ContactActivity.class);
			i.putExtra("is_from_private", true);
			startActivity(i);
		}
	}

	// 设置adapter
	private void setMsgListToAdapter(List<PrivateMsgEntity> list) {

		// Each call starts a fresh parking buffer. Contacts go to mTempList only while mList is
		// empty, otherwise straight onto the end of mList. Because mList stays empty during the
		// loop, a batch is either parked whole or appended whole.
		mTempList.clear();
		int size = list.size();
		for (int i = 0; i < size; i++) {
			MsgAllEntity entity = new MsgAllEntity();
			entity.setPme(list.get(i));
			if (mList != null) {
				if (mList.isEmpty()) {
					mTempList.add(entity);
				} else {
					mList.add(entity);
				}
			}
		}
	}

	// 私信列表
	private void doGetContactList(final int mode) {
		Map<String, String> params = new HashMap<>();
		params.put("page", String.valueOf(page));
		// The page size is 10; getDataSuccess uses the same number to decide whether more pages
		// exist.
		params.put("count", String.valueOf(10));
		VolleyManager.getInstance().getWithParams("http://personal-letter.mall.example/api/personalletter/contactedmemberlist/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (isFinishing()) {
							return;
						}
						mLoadLayout.setVisibility(View.GONE);
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							// An empty first load shows a toast; an empty refresh or load-more
							// only ends the matching indicator through getDataFailed.
							if (mode == -1) {
								getDataFailed(mode, "你还没有任何私信", 1);
							} else {
								getDataFailed(mode, "无更多数据了", 0);
							}
						} else {
							getDataSuccess(mode, response);
						}

					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						mLoadLayout.setVisibility(View.GONE);
						String errMsg = "您的网络不给力!";
						if (error != null
								&& !TextUtils.isEmpty(error.getErrMsg()))
							errMsg = error.getErrMsg();
						// Undoes the increment from onLoadMore so the next attempt requests the
						// same page, e.g. page 2 goes to 3 on load-more and back to 2 on failure.
						if (mode == 0) {
							page--;
						}
						getDataFailed(mode, errMsg, 2);
					}
				}, "MsgAllActivity_doGetContactList");
		addVolleyTag("MsgAllActivity_doGetContactList");
	}

	private void getDataSuccess(int mode, String response) {
		Type typeToken = new TypeToken<List<PrivateMsgEntity>>() {
		}.getType();
		// pme : private message entity
		// 返回contact 列表
		List<PrivateMsgEntity> pmelist = new Gson().fromJson(response, typeToken);
		// A null or empty parse only stops both indicators; the list and the page number are left
		// as they are.
		if (pmelist == null || pmelist.isEmpty()) {
			mListView.onLoadMoreComplete();
			mListView.onRefreshComplete();
			return;
		}
		// A short page marks the end: fewer than 10 contacts turns paging off and removes the
		// footer. A full page of 10 keeps it on, so an exact multiple of 10 costs one more request
		// that comes back empty.
		if (pmelist.size() < 10) {
			mListView.removeFooterView();
			mListView.setAutoLoadMore(false);
			mListView.setCanLoadMore(false);
		} else {
			mListView.setAutoLoadMore(true);
			mListView.setCanLoadMore(true);
		}
		mListView.onLoadMoreComplete();
		mListView.onRefreshComplete();
		setMsgListToAdapter(pmelist);
		mAdapter.notifyDataSetChanged();
	}

	private void getDataFailed(int mode, String errMsg, int type) {
		// Mode 1 ends the refresh indicator and mode 0 ends the load-more footer. Any other mode,
		// in practice the first load with -1, shows the message as a toast.
		switch (mode) {
		case 1:
			mListView.onRefreshComplete();
			break;
		case 0:
			mListView.onLoadMoreComplete();
			break;
		default:
			ToastUtils.showShortToast(errMsg);
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent == null)
			return;
		// An int extra "data" of 1 reloads the categories in refresh mode; the message handling
		// below still runs.
		if (intent.getIntExtra("data", -1) == 1) {//refresh
			getData(1);
		}
		PrivateMsgEntity privateMsgEntity = (PrivateMsgEntity) intent
				.getSerializableExtra("private_from_send");
		if (privateMsgEntity == null) {
			return;
		}
		int size = mList.size();
		int indexToBeRemoved = -1;
		// Finds the first row holding a private message from the same member; category rows have
		// no pme and are skipped.
		for (int i = 0; i < size; i++) {
			if (mList.get(i).getPme() != null
					&& privateMsgEntity.getMember_id().equals(
							mList.get(i).getPme().getMember_id())) {
				indexToBeRemoved = i;
				break;
			}
		}
		if (indexToBeRemoved != -1) {
			mList.remove(indexToBeRemoved);
		}
		
		MsgAllEntity entity = new MsgAllEntity();
		entity.setPme(privateMsgEntity);
		// If the member's row was found at an index above 0, the new entry takes that same index;
		// if it was at 0 or absent, the entry is appended at the end. Example: found at 3, it is
		// removed and reinserted at 3; found at 0, it moves to the last position.
		if (indexToBeRemoved == 0 || indexToBeRemoved == -1) {
			mList.add(entity);
		} else {
			mList.add(indexToBeRemoved, entity);
		}
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request and lowered again by the error handler if the
		// request fails.
		page++;
		doGetContactList(0);
	}

}

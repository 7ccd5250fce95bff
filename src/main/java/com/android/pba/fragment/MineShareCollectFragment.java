/*
 * Lists either the user's own shares (type "0") or their favourites (type "1") in a
 * pull-to-refresh, auto-paging list whose view is built once in onCreate. The type given to
 * newInstance picks the request method for every load, the adapter's data source, and which
 * broadcast triggers a reload. Loads carry a state: -1 for a first or reload fetch, 0 for
 * load-more and 1 for refresh. Parsed results go to updateList; empty bodies are handled per
 * state, and failures go to handleLoadState. A receiver registered in onCreate and unregistered in
 * onDestroy reloads the list from page 1 when a share is deleted or a favourite is cancelled.
 */
package com.android.pba.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UpLoadActivity;
import com.android.pba.adapter.ShareContentAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.Logger;
import com.android.pba.entity.Share;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.activity.ShareInfoActivity;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 模块: 我的 - 分享note, 收藏note
 * </p>
 */
public class MineShareCollectFragment extends BaseFragment implements
		LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {
	public static final String TAG = MineShareCollectFragment.class.getSimpleName();

	private LoadMoreListView listView;
	private View rootView;
	private LinearLayout loadingLayout;
	private BlankView blankView;
	private ShareContentAdapter adapter;

	/**
	 * Either "0" or "1". For any other value no list request is sent from any path.
	 */
	private String type;

	private int pageSize = 10; // 每页显示数量
	private int page = 1;// 页码
	private List<Share> shares = new ArrayList<Share>();

	/**
	 * Raised in onCreate and cleared by the first setUserVisibleHint, so the first request fires
	 * once per instance.
	 */
	private boolean needLoad = false;
	
	// 分享删除、取消收藏广播
	private ShareActionReceiver receiver;

	public static MineShareCollectFragment newInstance(String type) {
		MineShareCollectFragment fragment = new MineShareCollectFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		needLoad = true;
		// Read first because the adapter setup and the first load below branch on it. getArguments
		// must be non-null, which newInstance ensures.
		type = getArguments().getString("type");

		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_mine_share_collect, null);
		listView = (LoadMoreListView) rootView.findViewById(R.id.listView);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setActionText("去分享");
		blankView.setTipText("你还没有任何分享");
		blankView.setOnBtnClickListener(emptyListener);
		blankView.setOnActionClickListener(actionListener);

		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);

		int dataSource = 0;
		if (type.equals(String.valueOf(0))) {
			dataSource = 5;
		} else if (type.equals(String.valueOf(1))) {
			dataSource = 7;
		}
		adapter = new ShareContentAdapter(getActivity(), shares, dataSource);
		adapter.isShowTime(true, 8);
		if (type.equals(String.valueOf(0))) {
		    adapter.isLongGridView(true);
		}
		listView.setAdapter(adapter);
		
		//注册分享删除、取消收藏广播
		receiver = new ShareActionReceiver();
		// Registered on the activity, so onDestroy must unregister it. ShareActionReceiver handles
		// both actions.
		IntentFilter intentFilter = new IntentFilter("com.action.share_delete_in_shareinfo");
		intentFilter.addAction("com.action.share_cancel_colloct");
		getActivity().registerReceiver(receiver, intentFilter);
		// The pager hints its pages before their onCreate, so the first load starts here.
		setUserVisibleHint(getUserVisibleHint());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The first load runs whatever isVisibleToUser says. Calls made before onCreate find
		// needLoad still false and do nothing.
		if (needLoad) {
			needLoad = false;
			if (type.equals(String.valueOf(0))) {
				requestShares(-1);
			} else if (type.equals(String.valueOf(1))) {
				requestFavorites(-1);

			}
		}
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
	    // throws IllegalArgumentException.
	    getActivity().unregisterReceiver(receiver);
	    receiver = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The same rootView is returned each time. If it still sits in an old container, all of
		// that container's children are removed, without a layout pass, so the view can be
		// attached again.
		ViewGroup parent = (ViewGroup) rootView.getParent();

		if (parent != null) {
			parent.removeAllViewsInLayout();
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ShareInfoActivity.class);
				// List positions run one ahead of shares indexes, so position 1 opens
				// shares.get(0). A null or empty share id is sent as an empty string.
				intent.putExtra(
						"share_id",
						TextUtils.isEmpty(shares.get(position - 1).getShare_id()) ? "" : shares
								.get(position - 1).getShare_id());
				intent.putExtra("is_praise", shares.get(position-1).getIs_praise());
				startActivity(intent);

			}
		});
		return rootView;
	}

	/**
	 * <p>
	 * 请求收藏列表
	 * </p>
	 */
	private void requestFavorites(final int loadState) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(pageSize));
		VolleyManager.getInstance().getWithParams("http://app.example/api/my/favoritelist/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						loadingLayout.setVisibility(View.GONE);
						if (!VolleyManager.getInstance().isEmptyResponse(response)) {
							updateList(loadState, parseShares(response));
						} else {
							// On an empty body, a first load switches the blank view to the
							// no-favourites tip and hides its action. For load-more or refresh,
							// paging stops and handleLoadState rolls page back or ends the
							// refresh.
							if (loadState == -1) {
								blankView.setVisibility(View.VISIBLE);
								blankView.setTipText("你还没有任何收藏");
								listView.setVisibility(View.GONE);
								blankView.setActionGone();
							} else {
								listView.setAutoLoadMore(false);
								listView.removeFooterView();
								handleLoadState(loadState);
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError response) {
						loadingLayout.setVisibility(View.GONE);
						handleLoadState(loadState);
						ToastUtils.showShortToast(!TextUtils.isEmpty(response.getErrMsg())?response.getErrMsg():"获取数据失败");
					}
				}, TAG);
	}

	/**
	 * updateList relies on this returning a non-null list.
	 */
	private List<Share> parseShares(String shareStr) {
		return JsonParser.parseShareList(shareStr);
	}

	private void requestShares(final int loadState) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(pageSize));
		VolleyManager.getInstance().getWithParams("http://app.example/api/my/sharelist/", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						loadingLayout.setVisibility(View.GONE);
						if (!VolleyManager.getInstance().isEmptyResponse(response)) {
							updateList(loadState, parseShares(response));
						} else {
							// The first-load blank view keeps the tip and action set in onCreate,
							// unless a failure has hidden the action.
							if (loadState == -1) {
								blankView.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							} else {
								listView.setAutoLoadMore(false);
								listView.removeFooterView();
								handleLoadState(loadState);
								// An empty refresh also empties the list, so no stale shares stay
								// on screen.
								if (loadState == 1) {
									shares.clear();
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError response) {
						loadingLayout.setVisibility(View.GONE);
						handleLoadState(loadState);
						ToastUtils.showShortToast(!TextUtils.isEmpty(response.getErrMsg())?response.getErrMsg():"获取数据失败");
					}
				}, TAG);
	}

	/**
	 * datas must be non-null because size() is called unguarded. With pageSize 10, a first page of
	 * 4 shares turns auto-loading off and removes the footer, a page of 10 leaves it on, and an
	 * empty page shows the blank view.
	 */
	private void updateList(int loadState, List<Share> datas) {
		switch (loadState) {
			case -1:
				listView.setVisibility(View.VISIBLE);
				blankView.setVisibility(View.GONE);
				listView.setAutoLoadMore(true);
				listView.setCanLoadMore(true);
				if (datas.size() < pageSize) {
					listView.setAutoLoadMore(false);
					listView.removeFooterView();
				}

				if (datas.isEmpty()) {
					listView.setVisibility(View.GONE);
					blankView.setVisibility(View.VISIBLE);
				}
				// Cleared after the paging checks and refilled by the append below: states -1 and
				// 1 replace the list, state 0 appends.
				shares.clear();
				break;
			case 0:
				listView.onLoadMoreComplete();
				if (datas.size() < pageSize) {
					listView.setAutoLoadMore(false);
					listView.removeFooterView();
				}
				break;
			case 1:
				listView.onRefreshComplete();
				listView.setAutoLoadMore(true);
				listView.setCanLoadMore(true);
				if (datas.size() < pageSize) {
					listView.setAutoLoadMore(false);
					listView.removeFooterView();
				}
				shares.clear();
				break;
		}

		// An empty result skips the adapter notification.
		if (!datas.isEmpty()) {
			shares.addAll(datas);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A load-more failure undoes the page increment from onLoadMore; a refresh failure only ends
	 * its indicator.
	 */
	private void handleLoadState(int loadState) {
		switch (loadState) {
			case -1:
				blankView.setTipText("加载数据失败");
				blankView.setActionGone();
				listView.setVisibility(View.GONE);
				blankView.setVisibility(View.VISIBLE);
				break;
			case 1:
				listView.onRefreshComplete();
				break;
			case 0:
				page--;
				listView.onLoadMoreComplete();
				break;
		}
	}

	private View.OnClickListener emptyListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Retry from the blank view: the spinner shows again and page is left as it is.
			loadingLayout.setVisibility(View.VISIBLE);
			if (type.equals(String.valueOf(0))) {
				requestShares(-1);
			} else if (type.equals(String.valueOf(1))) {
				requestFavorites(-1);
			}
		}
	};

	private View.OnClickListener actionListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent it = new Intent(getActivity(), UpLoadActivity.class);
			startActivity(it);
			// Opens the upload screen and closes the host activity.
			getActivity().finish();
		}
	};

	@Override
	public void onLoadMore() {
		// Advanced before the request and rolled back if it fails.
		page++;
		if (type.equals(String.valueOf(0))) {
			requestShares(0);
		} else if (type.equals(String.valueOf(1))) {
			requestFavorites(0);
		}
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts at page 1; updateList state 1 re-enables paging when data
		// arrives.
		page = 1;
		if (type.equals(String.valueOf(0))) {
			requestShares(1);
		} else if (type.equals(String.valueOf(1))) {
			requestFavorites(1);
		}
	}
	/**
	 * 分享删除广播，取消收藏广播
	 */
	class ShareActionReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A deleted share reloads only when delete_id is non-empty; a cancelled favourite
			// always reloads. Each reloads only in its own tab, from page 1.
			if(intent!=null&& intent.getAction()!=null && intent.getAction().equals("com.action.share_delete_in_shareinfo")){
				String delID = intent.getStringExtra("delete_id");
				Logger.logInfo(TAG, "--删除分享成功的时候-- "+delID);
				if(!TextUtils.isEmpty(delID) && type.equals(String.valueOf(0))){
					// page is reset before the request so the reload reads from the top, replacing
					// the list through state -1.
					page = 1;
					requestShares(-1);
				}
			}else if(intent!=null && intent.getAction()!=null && intent.getAction().equals("com.action.share_cancel_colloct")){
				if (type.equals(String.valueOf(1))) {
					page = 1;
					requestFavorites(-1);
				}
			}
			
		}
		
	}
	
}

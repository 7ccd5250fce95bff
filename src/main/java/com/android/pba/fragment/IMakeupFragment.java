/*
 * Shows a paged, two-column staggered list of makeup entries fetched over HTTP: one member's list
 * when a member id is set, otherwise the user's own list. Pull-down and retry reset to page 1 and
 * replace the list, while pull-up asks for the next page and appends to it. The first fetch waits
 * until the fragment first becomes visible. The entities list is shared by the network callbacks
 * and the praise handler `update`, which marks a matching entry as praised and raises its count.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.module.makeup.MakeupAdapter;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.logic.MakeUpObserver;
import com.android.pba.logic.MakeUpObserver2;
import com.android.pba.logic.JsonParser;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class IMakeupFragment extends BaseFragment implements MakeUpObserver,
		MakeUpObserver2 {
	private View rootView;
	private PullToRefreshRecyclerView pullRefreshList;
	private RecyclerView recyclerView;
	/**
	 * Cleared on the first visible hint, so later visibility changes never refetch on their own.
	 */
	private boolean firstLoad = true;
	/**
	 * One-based page number sent to the server; a failed pull-up steps it back.
	 */
	private int page = 1;
	private MakeupAdapter adapter;
	private BlankView blankView;
	private View loadingLayout;
	/**
	 * Decides the endpoint on each request, so it must be set before the first visible load to
	 * affect that load.
	 */
	private String memberId;
	private String mine;

	public static IMakeupFragment newInstance(String spm) {
		IMakeupFragment fragment = new IMakeupFragment();
		Bundle args = new Bundle();
		args.putString("mine", spm);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mine = getArguments().getString("mine");
		}
		// Inflated once per instance with no parent, so `onCreateView` can hand back the same view
		// each time and `initViews` can look up children now.
		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_imakup, null);
		initViews();
		initRefresh();
	}

	private void initRefresh() {
		pullRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<RecyclerView> refreshView) {
						page = 1;
						loadData(0);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<RecyclerView> refreshView) {
						// Advanced before the request is sent; the error handler undoes this.
						page++;
						loadData(-1);
					}
				});
	}

	private void initViews() {
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setTipText("获取数据失败");
		blankView.setImageResource(R.drawable.bg_make_blank_view);
		blankView.setActionGone();
		blankView.setOnBtnClickListener(retryListener);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		pullRefreshList = (PullToRefreshRecyclerView) rootView
				.findViewById(R.id.pull_refresh_list_makeup);
		recyclerView = pullRefreshList.getRefreshableView();
		// Starts in both directions; each response narrows it to pull-down only when a page comes
		// back short.
		pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
		recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2,
				StaggeredGridLayoutManager.VERTICAL));
		adapter = new MakeupAdapter(getActivity());
		recyclerView.setAdapter(adapter);
	}

	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			page = 1;
			loadData(0);
		}
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (firstLoad) {
				firstLoad = false;
				loadData(0);
			}
		}
	}

	public void setMemberId(String id) {
		this.memberId = id;
	}

	// direction 0 reloads the first page, -1 appends the next page
	private void loadData(final int direction) {
		Map<String, String> params = new HashMap<String, String>();
		String url;
		if (!TextUtils.isEmpty(memberId)) {
			url = "http://app.example/api/makeup/otherlist/";
			params.put("member_id", memberId);
		} else {
			url = "http://app.example/api/makeup/mylist/";
		}
		params.put("page", String.valueOf(page));
		// Page size of 10; the short-page check in `onResponse` compares against the same number.
		params.put("count", "10");
		VolleyManager.getInstance().getWithParams(url,
				params, new ResponseListener<String>() {

					@Override
					public void onResponse(String json) {
						// The loading layout and the refresh animation end for every response,
						// empty or not.
						loadingLayout.setVisibility(View.GONE);
						pullRefreshList.onRefreshComplete();
						if (!VolleyManager.getInstance().isEmptyResponse(json)) {
							blankView.setVisibility(View.GONE);
							List<DailyMakeUpEntity> makeupList = JsonParser.parseMakeUpList(json);
							// The old items are cleared only after a non-empty reply arrives, so a
							// failed or empty reload leaves the previous items in place.
							if (direction == 0) {
								entities.clear();
							}
							entities.addAll(makeupList);
							adapter.updateList(-1, entities);
							// For example, a page of 7 items turns off pull-up because no further
							// page is expected. A full page of 10 keeps pull-up on, even if the
							// next page then turns out empty.
							if (makeupList.size() < 10) {
								pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								pullRefreshList.setMode(PullToRefreshBase.Mode.BOTH);
							}
						} else {
							// An empty append changes nothing on screen; only an empty reload
							// shows the no-makeup tip.
							if (direction == 0) {
								blankView.setTipText(getResources().getString(
										R.string.no_makup));
								blankView.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						pullRefreshList.onRefreshComplete();
						// Example: pull-up moves page from 2 to 3; if that request fails, page
						// returns to 2, so the next pull asks for page 3 again.
						if (direction == -1) {
							page--;
						}
						loadingLayout.setVisibility(View.GONE);
						// Shown after any failure, including a failed pull-up over items already
						// listed.
						blankView.setVisibility(View.VISIBLE);
					}
				}, tag);
	}

	/**
	 * All loaded pages in display order; the adapter is always handed this whole list.
	 */
	private List<DailyMakeUpEntity> entities = new ArrayList<DailyMakeUpEntity>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The reused view may still be attached to an earlier container, and adding a view that
		// already has a parent throws `IllegalStateException`.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void notifyObservers(Object args) {
		Object[] arrLocal;
		synchronized (this) {
			// Copied under the lock so the loop below runs on a snapshot, from the last observer
			// to the first.
			arrLocal = observers.toArray();
		}
		for (int i = arrLocal.length - 1; i >= 0; i--) {
			((MakeUpObserver2) arrLocal[i]).update(IMakeupFragment.this, args);
		}
	}

	private Vector<MakeUpObserver2> observers = new Vector<MakeUpObserver2>(3);

	@Override
	public void update(MakeUpObserver o, Object arg) {
		// The argument must be a makeup id string; any other type throws `ClassCastException`.
		String makeup_id = (String) arg;
		if (!TextUtils.isEmpty(makeup_id)) {
			if (entities == null || entities.isEmpty()) {
				return;
			}
			for (DailyMakeUpEntity entity : entities) {
				String makeupId = entity.getMakeup_id();
				// Only unpraised entries change, so a repeated notice for the same id is not
				// counted twice. A count of "12" becomes "13", and a non-numeric count throws
				// `NumberFormatException`.
				if (entity.getIs_praise() == 0 && makeup_id.equals(makeupId)) {
					entity.setIs_praise(1);
					entity.setPraise_count(String.valueOf(Integer
							.valueOf(entity.getPraise_count()) + 1));
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
}

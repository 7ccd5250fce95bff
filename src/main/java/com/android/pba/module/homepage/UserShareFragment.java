/*
 * Shows a member's shared posts as a paged list fetched ten at a time, with a load-more footer and
 * an empty or error view. Three entry points feed loadData: refresh from the host activity, a tap
 * on the empty view for a full reload, and the scroll listener or footer retry for the next page.
 * The page field counts pages already loaded and is shared by all three. Delete and title-edit
 * events from the event bus patch the loaded list in place, with registration tied to onCreate and
 * onDestroy.
 */
package com.android.pba.module.homepage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.entity.Share;
import com.android.pba.entity.event.DynamicEvent;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreFooter;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.google.gson.reflect.TypeToken;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserShareFragment extends UserHomeBaseFragment {

	private View loadingLayout;
	private RecyclerView recyclerView;
	private UserShareContentAdapter adapter;
	private LoadMoreFooter footer;
	/**
	 * Backing list passed to the adapter; each change below is followed by notifyDataSetChanged.
	 */
	private List<Share> shareList = new ArrayList<Share>();
	private BlankView emptyView;
	/**
	 * Number of pages loaded so far. Each request asks for page + 1, and only a successful
	 * response advances it.
	 */
	private int page;

	public static UserShareFragment newInstance(String memberId) {
		Bundle arg = new Bundle();
		arg.putString("memberId", memberId);
		UserShareFragment f = new UserShareFragment();
		f.setArguments(arg);
		return f;
	}

	@Override
	public void onCreate(Bundle args) {
		super.onCreate(args);
		// Registered here so onEventMainThread receives share changes, and paired with the
		// unregister in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup parent) {
		rootView = inflater.inflate(R.layout.fragment_user_share, parent, false);
		initViews();
		initListeners();
		return rootView;
	}

	private void initListeners() {
		recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
			@Override
			public void onLoadNextPage(View currentView) {
				super.onLoadNextPage(currentView);
				// Once the footer reports the end, scrolling to the bottom sends no further
				// request.
				if (!footer.isEnd()) {
					loadData(0);
				}
			}
		});

		footer.setRetryClickListener(new LoadMoreFooter.OnRetryClickListener() {
			@Override
			public void onRetry() {
				loadData(0);
			}
		});

		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				loadData(-1);
			}
		});
	}

	private void initViews() {
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		emptyView = (BlankView) rootView.findViewById(R.id.empty_view);
		emptyView.setImageResource(R.drawable.blank_share_content);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_user_share);
		recyclerView.setLayoutManager(new LinearLayoutManager(homePageActivity));

		adapter = new UserShareContentAdapter(homePageActivity, shareList, 3);
		adapter.setFixedGridSize(true);
		com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter wrapperAdapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter(adapter);

		footer = new LoadMoreFooter(homePageActivity);
		wrapperAdapter.addFooterView(footer);

		recyclerView.setAdapter(wrapperAdapter);
	}

	@Override
	public void refresh() {
		// Resets paging so the request asks for page 1. The list itself is cleared only when the
		// response arrives, so old rows stay visible if the refresh fails.
		page = 0;
		footer.setState(LoadMoreFooter.Loading);
		loadData(-2);
	}

	// type: -1 reload showing the loading view, -2 refresh, 0 next page
	@Override
	public void loadData(final int type) {
		if (-1 == type) {
			page = 0;
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
				footer.setState(LoadMoreFooter.Loading);
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page + 1));
		params.put("count", "10");
		params.put("member_id", memberId);
		VolleyManager.getInstance().getSigned("http://service.example/api/member/sharelist/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (homePageActivity.isFinishing()) {
					return;
				}
				List<Share> list = null;
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					list = VolleyManager.getInstance().parseJson(response, new TypeToken<List<Share>>() {
					});
				}
				// refresh
				if (-1 == type || -2 == type) {
					// For a reload or refresh, the old rows are cleared only now and page becomes
					// 1. An empty response shows the empty view, and fewer than 10 items marks the
					// end. For example, 25 shares load as 10, 10 and then 5, and the third page
					// sets the footer to TheEnd.
					loadingLayout.setVisibility(View.GONE);
					shareList.clear();
					adapter.notifyDataSetChanged();
					homePageActivity.refreshComplete();
					page += 1;

					if (list == null) {
						footer.setState(LoadMoreFooter.None);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setTipText("还没有发布分享，快去分享吧！");
						emptyView.setActionGone();
					} else if (list.size() < 10) {
						footer.setState(LoadMoreFooter.TheEnd);
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
				// loadMore
				else if (0 == type) {
					// A next-page response advances page even when it returns nothing; a null or
					// short page ends paging.
					page += 1;
					if (list == null || list.size() < 10) {
						footer.setState(LoadMoreFooter.TheEnd);
					}
				}

				// Items are appended after the branch, so a fresh first page and a further page
				// both land in order.
				if (list != null) {
					shareList.addAll(list);
					adapter.notifyDataSetChanged();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (homePageActivity.isFinishing()) {
					return;
				}
				// Failures leave page unchanged, so a footer retry requests the same page again. A
				// failed refresh only stops the refresh indicator and keeps the old rows.
				if (-1 == type) {
					loadingLayout.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setTipText("出异常了！");
				} else if (-2 == type) {
					homePageActivity.refreshComplete();
				} else if (0 == type) {
					footer.setState(LoadMoreFooter.Failed);
				}
			}
		}, UserShareFragment.class.getSimpleName() + "_getData");
		activity.addVolleyTag(UserShareFragment.class.getSimpleName() + "_getData");
	}

	public void onEventMainThread(DynamicEvent event) {
		if (event == null) {
			return;
		}
		int type = event.getType();
		String dynamicId = event.getDynamicId();
		// Type 0 removes the share with the event's id and type 1 replaces its title. Other types,
		// or ids not loaded here, change nothing.
		if (type == 0) {
			int dynamicIndex = findShareIndex(dynamicId);
			if (dynamicIndex != -1) {
				shareList.remove(dynamicIndex);
				adapter.notifyDataSetChanged();
			}
		} else if (1 == type) {
			int dynamicIndex = findShareIndex(dynamicId);
			if (dynamicIndex != -1) {
				shareList.get(dynamicIndex).setShare_title(event.getTitle());
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Linear search that returns the first index whose share id equals the given one, or -1 when
	 * none does.
	 */
	private int findShareIndex(String shareId) {
		int size = shareList.size();
		for (int i = 0; i < size; i++) {
			if (shareId.equals(shareList.get(i).getShare_id())) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}

/*
 * Shows the goods a member has bought as a paged list fetched ten at a time, with a load-more
 * footer and an empty or error view. refresh, a tap on the empty view, and the scroll listener or
 * footer retry all go through loadData, whose type selects reload, refresh or next page. The page
 * field counts pages already loaded. Responses clear, extend or end the list and set the footer
 * state to match.
 */
package com.android.pba.module.homepage;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.entity.GoodsList;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreFooter;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserShopFragment extends UserHomeBaseFragment {

	private View loadingLayout;
	private BlankView emptyView;
	private RecyclerView recyclerView;
	private LoadMoreFooter footer;
	private UserBuyAdapter adapter;
	private List<GoodsList> goodsList = new ArrayList<GoodsList>();
	/**
	 * Pages loaded so far. Requests ask for page + 1 and only successful responses advance it, so
	 * a failed page is requested again on retry.
	 */
	private int page;

	public static UserShopFragment newInstance(String memberId) {
		Bundle arg = new Bundle();
		arg.putString("memberId", memberId);
		UserShopFragment f = new UserShopFragment();
		f.setArguments(arg);
		return f;
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup parent) {
		rootView = inflater.inflate(R.layout.fragment_user_shop, parent, false);
		initViews();
		initListeners();
		return rootView;
	}

	private void initListeners() {
		recyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
			@Override
			public void onLoadNextPage(View currentView) {
				super.onLoadNextPage(currentView);
				// No request is sent once the footer is at the end, so scrolling after the last
				// page stays quiet.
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
		emptyView.setImageResource(R.drawable.bg_make_blank_view);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view_user_shop);
		recyclerView.setLayoutManager(new LinearLayoutManager(homePageActivity));

		adapter = new UserBuyAdapter(homePageActivity, goodsList);
		// The adapter is wrapped so the load-more footer sits after the goods rows.
		com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter wrapperAdapter = new com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter(adapter);

		footer = new LoadMoreFooter(homePageActivity);
		wrapperAdapter.addFooterView(footer);

		recyclerView.setAdapter(wrapperAdapter);
	}

	@Override
	public void refresh() {
		// Requests page 1 again while keeping the current rows until the response replaces them.
		page = 0;
		footer.setState(LoadMoreFooter.Loading);
		loadData(-2);
	}

	// type: -1 reload showing the loading view, -2 refresh, 0 next page
	@Override
	public void loadData(final int type) {
		// A full reload resets paging and shows the loading layout, which the response or error
		// hides again.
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
		VolleyManager.getInstance().getSigned("http://service.example/api/member/buygoods/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// Responses arriving after the activity starts finishing are dropped, so no views
				// of a closing screen are touched.
				if (homePageActivity.isFinishing()) {
					return;
				}
				List<GoodsList> goodsEntities = null;
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					goodsEntities = VolleyManager.getInstance().parseJson(response, new
							TypeToken<List<GoodsList>>() {
							});
				}
				// refresh
				if (-1 == type || -2 == type) {
					// Clearing happens here rather than at request time. A null result shows the
					// empty view with its action hidden. A short page, such as 4 items, sets the
					// footer to TheEnd, while exactly 10 leaves more to load.
					loadingLayout.setVisibility(View.GONE);
					goodsList.clear();
					adapter.notifyDataSetChanged();
					homePageActivity.refreshComplete();
					page += 1;

					if (goodsEntities == null) {
						footer.setState(LoadMoreFooter.None);
						emptyView.setVisibility(View.VISIBLE);
						emptyView.setTipText("还没有购买过任何商品!");
						emptyView.setActionGone();
					} else if (goodsEntities.size() < 10) {
						footer.setState(LoadMoreFooter.TheEnd);
						emptyView.setVisibility(View.GONE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
				// loadMore
				else if (0 == type) {
					// A next-page response advances page even when it is empty; a null or short
					// result ends paging.
					page += 1;
					if (goodsEntities == null || goodsEntities.size() < 10) {
						footer.setState(LoadMoreFooter.TheEnd);
					}
				}

				// add data.
				if (goodsEntities != null) {
					goodsList.addAll(goodsEntities);
					adapter.notifyDataSetChanged();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (homePageActivity.isFinishing()) {
					return;
				}
				// A failed reload hides the loading layout and shows the empty view with an error
				// tip. A failed refresh only ends the refresh indicator, and a failed next page
				// sets the footer to Failed.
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
		}, UserShopFragment.class.getSimpleName() + "_getData");
		activity.addVolleyTag(UserShopFragment.class.getSimpleName() + "_getData");
	}
}

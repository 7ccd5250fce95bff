/*
 * Builds the share home screen: a banner child fragment, a search header, and a pull-to-refresh
 * list of recommended shares with a "load more" footer and a back-to-top button. loadRecommend
 * fetches the first 15 recommended posts and either fills the list behind contentAdapter through
 * showShares or hands the failure to onTypeFailed. onTypeLoaded and onTypeFailed also take results
 * from the category fragment, and refreshAll stops the banner scroll, refreshes notifications and
 * categories, reloads recommendations and asks MainActivity to refresh. The root view is inflated
 * once in onCreate and reused by onCreateView.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.a.ErrorListener;
import com.android.pba.a.RequestManager;
import com.android.pba.a.ResponseListener;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.SearchActivity;
import com.android.pba.activity.UpLoadActivity;
import com.android.pba.adapter.ShareContentAdapter;
import com.android.pba.c.Logger;
import com.android.pba.c.ToastUtil;
import com.android.pba.entity.Share;
import com.android.pba.logic.ShareParser;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.umeng.analytics.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 分享 主页
 */
public class ShareHomePageFragment extends BaseFragmentWithCount implements
		View.OnClickListener, LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadListener {
	private final static String TAG = ShareHomePageFragment.class
			.getSimpleName();
	private View rootView;
	private NewShareFragment_ newShareFragment;
	private HashMap<String, Fragment> fragmentMap = new HashMap<String, Fragment>();
	private BannerFragment bannerFragment;
	private LoadMoreListView listView;
	private BlankView blankView;
	private PlateFragment plateFragment;
	private NotificationFragment notificationFragment;
	private ShareContentAdapter contentAdapter;
	private ImageButton toTopButton;
	private View footerView;
	private TextView footerText;
	private LinearLayout loadingLayout;
	private boolean autoRefresh = true;
	/**
	 * Backing list shared with contentAdapter; showShares replaces its contents in place.
	 */
	private List<Share> shares = new ArrayList<Share>();

	/**
	 * The type is kept in the arguments bundle, which the framework restores when it recreates the
	 * fragment.
	 */
	public static ShareHomePageFragment newInstance(String type) {
		ShareHomePageFragment fragment = new ShareHomePageFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	public void setShareFragment(NewShareFragment_ fragment) {
		newShareFragment = fragment;
	}

	/**
	 * Shared by the blank view's action text and button; passing -1 means a failed retry shows the
	 * blank view again.
	 */
	private View.OnClickListener refreshListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			Logger.debug(TAG, "do 4 refresh");
			loadingLayout.setVisibility(View.VISIBLE);
			refreshAll(-1);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_share_home_page2, null);
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setTipText("无法获取到数据");
		blankView.setActionText("请点此刷新");
		blankView.setOnActionClickListener(refreshListener);
		blankView.setOnBtnClickListener(refreshListener);
		toTopButton = (ImageButton) rootView.findViewById(R.id.to_up);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		// Hides itself and jumps to the top row; onPositionChanged shows it again after scrolling
		// down.
		toTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toTopButton.setVisibility(View.GONE);
				listView.setSelection(0);
			}
		});
		listView = (LoadMoreListView) rootView.findViewById(R.id.today_listView);
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.share_home_footview, null);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.home_page_headview, null);
		footerText = ((TextView) footerView.findViewById(R.id.name));
		LinearLayout footView = (LinearLayout) footerView.findViewById(R.id.loadmore_footview);
		footerText.setText(getResources().getString(R.string.today_list_load_more));
		footView.setOnClickListener(this);
		footerText.setOnClickListener(this);
		// Scroll paging is off; more posts are reached only through the footer, which switches the
		// parent share fragment to page 1.
		listView.setCanLoadMore(false);
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		// Header and footer go in before setAdapter, which older Android versions require for
		// header views.
		listView.addHeaderView(view);
		listView.addFooterView(footerView);
		contentAdapter = new ShareContentAdapter(getActivity(), shares, 0);
		contentAdapter.isShowTime(false, 8);
		listView.setAdapter(contentAdapter);
		listView.setOnRefreshListener(this);
		listView.setVisibleListener(this);
		initBanner();
		initViews();
		initListeners();
		// The first load uses -1, so a failed first load shows the blank view.
		loadRecommend(-1);
		view.findViewById(R.id.searLayout_).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent i = new Intent(getActivity(), SearchActivity.class);
						startActivity(i);
					}
				});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is reused; it is detached from any earlier container so it can be returned
		// again without the "already has a parent" error.
		ViewGroup rootParent = (ViewGroup) rootView.getParent();
		if (rootParent != null) {
			rootParent.removeAllViewsInLayout();
		}
		return rootView;
	}

	/**
	 * 刷新
	 */
	private void refreshAll(int code) {
		if (bannerFragment != null) {
			bannerFragment.stopScroll();
		}
		if (notificationFragment != null) {
			notificationFragment.refresh();
		}
		if (plateFragment != null) {
			plateFragment.reload();
		}
		// code reaches loadRecommend unchanged: -1 from the blank view, 1 from pull-to-refresh.
		// The cast below requires this fragment to be hosted by MainActivity.
		loadRecommend(code); // 加载推荐
		((MainActivity) getActivity()).refresh4Request();
	}

	public void clearTypes() {
	}

	/**
	 * 数据加载完毕
	 */
	public void onTypeLoaded() {
		Logger.info(TAG, "--getTypeSuccess--");
		loadingLayout.setVisibility(View.GONE);
		blankView.setVisibility(View.GONE);
	}

	public void onTypeFailed(int code, String errorMsg) {
		// Code -1 also toasts and hides the loading layout; any other code, such as 1 from
		// pull-to-refresh or the category fragment, only logs.
		Logger.info(TAG, "--getTypeFailed--");
		// 只有 code 为 -1 时才显示空白图
		if (code == -1) {
			ToastUtil.show("无更多数据了");
			loadingLayout.setVisibility(View.GONE);
			blankView.setTipText(errorMsg);
			blankView.setImageResource(R.drawable.blank_type);
			blankView.setVisibility(View.VISIBLE);
		}
	}

	private void initBanner() {
		// The banner is added into top_layout with tag "0"; commitAllowingStateLoss lets this run
		// even after state was saved, in which case the transaction can be lost on restore.
		bannerFragment = BannerFragment.newInstance(String.valueOf(0));
		FragmentTransaction fragmentTransaction = getChildFragmentManager()
				.beginTransaction();
		fragmentTransaction.add(R.id.top_layout, bannerFragment,
				String.valueOf(0));
		fragmentTransaction.commitAllowingStateLoss();
	}

	private void initViews() {

	}

	private void initListeners() {

	}

	/**
	 * 加载推荐的帖子
	 */
	private void loadRecommend(final int pageIndex) {
		Map<String, String> map = new HashMap<String, String>();
		// Always requests page 1 with 15 items; the pageIndex argument only steers error handling,
		// not the query.
		map.put("page", String.valueOf(1));
		map.put("count", String.valueOf(15));
		String url = "http://app.community.example/api/share/commendlist/";
		RequestManager.getInstance().post(url, map, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				// The refresh indicator is stopped on both an error reply and a good one.
				listView.onRefreshComplete();
				if (RequestManager.getInstance().isError(response)) {
					// Only the -1 path hides the list on an error reply; onTypeFailed then shows
					// the blank view in its place.
					if (pageIndex == -1) {
						listView.setVisibility(View.GONE);
					}
					onTypeFailed(pageIndex, "无更多数据了");
				} else {
					onTypeLoaded();
					List<Share> sharelist = parseShares(response);
					showShares(sharelist);
				}

			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Unlike an error reply, a network error leaves the list visible.
				onTypeFailed(pageIndex, error.getErrMsg());
				listView.onRefreshComplete();
			}
		}, TAG);

	}

	private List<Share> parseShares(String response) {
		return ShareParser.parseShares(response);
	}

	/**
	 * 显示数据
	 */
	private void showShares(List<Share> list) {
		// An empty or null result hides the list and keeps the previous shares in memory.
		listView.setVisibility(View.VISIBLE);
		if (list == null || list.isEmpty()) {
			if (list == null || list.size() == 0) {
				listView.setVisibility(View.GONE);
			}
			return;
		}
		Logger.debug(TAG, "获得的数量 ： " + list.size());
		shares.clear();
		shares.addAll(list);
		// Fewer than 15 results means no further page, so the footer is dropped; a full page
		// re-adds it if a shorter one removed it.
		if (shares.size() < 15) {
			listView.removeFooterView(footerView);
		} else {
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerView);
			}
		}
		contentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Footer text and footer container both switch the parent share fragment to page 1.
		case R.id.name:
		case R.id.loadmore_footview:
			if (newShareFragment != null) {
				newShareFragment.showPage(1);
			}
			break;
		case R.id.sure_text:
			startActivity(new Intent(getActivity(), UpLoadActivity.class));
			b_2.b(getActivity(), "share_send");
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws held data and restarts banner scrolling stopped by refreshAll; no network
		// request is made.
		if (contentAdapter != null) {
			contentAdapter.notifyDataSetChanged();
		}
		if (bannerFragment != null) {
			bannerFragment.startScroll();
		}
		if (plateFragment != null) {
			plateFragment.refreshAdapters();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only requests a collection; the runtime may ignore it.
		System.gc();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh passes 1, so a failure is only logged, not shown as the blank view.
		refreshAll(1);
	}

	@Override
	public void onScrollChanged(int scrolled) {
	}

	@Override
	public void onPositionChanged(int visibleHeadPosition, int visibleTailPosition,
			int itemCount) {
		// Shows the back-to-top button once the first visible position passes 1, e.g. 2 shows it
		// and 1 hides it.
		if (visibleHeadPosition > 1) {
			this.toTopButton.setVisibility(View.VISIBLE);
		} else {
			this.toTopButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollOffset(int offset) {
	}
}

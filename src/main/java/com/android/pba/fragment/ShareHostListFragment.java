/*
 * Shows one category's shares as a paged, pull-to-refresh list under a header built from the
 * category. The "type" argument, parsed in onCreate, picks one of three endpoints. Each loader
 * sends the shared page and pageCount fields plus an optional time cursor, then hands the parsed
 * result to updateList with a mode code: -1 for a first load, 0 for load-more, 1 for
 * pull-to-refresh. All views are inflated once in onCreate and reused by onCreateView. Broadcast
 * receivers registered in onCreate trigger deletes or reloads and are unregistered in onDestroy,
 * after which the destroyed flag makes any later network callback a no-op.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.ShareContentAdapter;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.JsonParser;
import com.android.pba.entity.CategoryTag;
import com.android.pba.entity.Share;
import com.android.pba.entity.ShareCategory;
import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ShareHeadProductAdapter;
import com.android.pba.view.UnScrollGridView;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareHostListFragment extends BaseFragmentWithCount implements LoadMoreListView.OnScrollPositionListener,
		LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener {

	private static final String TAG = ShareHostListFragment.class.getSimpleName();

	/**
	 * Set in onAttach and then used to inflate views, build adapters and register and unregister
	 * receivers, so onAttach must run before onCreate.
	 */
	private Activity hostActivity; // 绑定的activity

	private View rootView;

	private BlankView blankView; // 无内容界面

	private LinearLayout loadingLayout;

	/** 分享列表 */
	private LoadMoreListView listView;
	/** 返回顶部 */
	private ImageButton toTopButton;
	/**
	 * Created in refreshHeader, and only when the category has at least one tag.
	 */
	private ShareHeadProductAdapter headProductAdapter;

	private ShareContentAdapter contentAdapter;

	/** 分享类型：1、普通2、精华3、最新 */
	private int shareType;
	/** 第一次进来加载一次数据标签 */
	private boolean needLoad;

	/**
	 * shareReceiver is registered in onCreate for every type, but manageReceiver only when
	 * shareType is 1, so manageReceiver stays null otherwise and onDestroy checks both.
	 */
	private ShareActionReceiver shareReceiver;
	private ManageReceiver manageReceiver;

	private View headerView;
	ImageView headImage;
	private TextView titleText, priceText, themeText, topicText;
	private LinearLayout productLayout;
	private UnScrollGridView productGrid;

	/** 客服中心 */
	private LinearLayout customerLayout;

	private TextView customerText;

	private View customerView;

	/**
	 * Only loadNewestShares sends this, as category_id. refreshHeader overwrites it from the
	 * category, so a value set with setCategoryId is replaced once a non-null category is applied.
	 */
	private String categoryId;

	/**
	 * Read once by initHeaderView during onCreate, so it must be set before the fragment is
	 * created for the header to be filled at startup; later changes need an explicit refreshHeader
	 * call.
	 */
	private ShareCategory category;

	public void setCategoryId(String categoryId) {
		Logger.logWarn(TAG, "---set data 4 request---");
		this.categoryId = categoryId;
	}
	public void setCategory(ShareCategory category) {
		Logger.logWarn(TAG, "---set data 4 request---");
		this.category = category;
	}

	/**
	 * The same list instance is handed to contentAdapter, so it is only cleared, added to or
	 * removed from in place, followed by notifyDataSetChanged; reassigning it would detach it from
	 * the adapter.
	 */
	private List<Share> shares = new ArrayList<Share>();
	/**
	 * One-based page index sent with each request. onLoadMore increments it, while onRefresh and
	 * both receivers reset it to 1.
	 */
	private int page = 1;
	/**
	 * Page size sent as count. ManageReceiver lowers it to 10 and nothing here raises it again, so
	 * later requests keep using 10.
	 */
	private int pageCount = 20;

	/**
	 * Set last in onDestroy; every response and error callback checks it before touching views.
	 */
	private boolean destroyed = false;
	private List<CategoryTag> categoryTags = new ArrayList<CategoryTag>();

	/**
	 * The type is stored as a string and parsed with Integer.parseInt in onCreate, so it must be a
	 * decimal string. "1", "2" and "3" select the common, essence and newest lists; any other
	 * number creates the fragment but never loads.
	 */
	public static ShareHostListFragment newInstance(String type) {
		ShareHostListFragment fragment = new ShareHostListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.logInfo(TAG, "---Attach Activity Success---");
		hostActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated here rather than in onCreateView so the list, its loaded rows and its scroll
		// state survive the fragment's view being destroyed and recreated.
		rootView = LayoutInflater.from(hostActivity).inflate(R.layout.fragment_detail, null);

		shareType = Integer.parseInt(getArguments().getString("type"));
		// Paired with the setUserVisibleHint call below, this makes the first load happen exactly
		// once per onCreate.
		needLoad = true;
		
		initViews(rootView);

		// 注册分享成功以及在分享详情界面删除分享广播
		shareReceiver = new ShareActionReceiver();
		// One receiver handles both actions, and ShareActionReceiver.onReceive tells them apart by
		// action string.
		IntentFilter shareFilter = new IntentFilter("com.action.share_delete_in_shareinfo");
		shareFilter.addAction("com.action.share_success");
		hostActivity.registerReceiver(shareReceiver, shareFilter);

		// 注册管理员操作广播
		if (shareType == 1) {
			manageReceiver = new ManageReceiver();
			IntentFilter manageFilter = new IntentFilter("com.action.manage");
			hostActivity.registerReceiver(manageReceiver, manageFilter);
		}
		// The pager hints its pages before their onCreate, so the first load starts here.
		setUserVisibleHint(getUserVisibleHint());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView may still be attached to a container from an earlier onCreateView. Clearing
		// that old parent's children lets it be added again without Android's "child already has a
		// parent" exception.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// needLoad is only set true in onCreate, so the first visibility hint after onCreate loads
		// once, whether the hint is true or false.
		if (needLoad) {
			needLoad = false;

			if (shareType == 1) {
				loadCommonShares(-1, null);
			} else if (shareType == 2) {
				loadEssenceShares(-1, null);
			} else if (shareType == 3) {
				loadNewestShares(-1, (String) null);
			}
		}
	}

	/**
	 * Fills the header views from the category, and a null category leaves the header unchanged.
	 * The price is only written when non-empty, and the product grid is only shown and given a new
	 * adapter when the category has at least one tag, so with zero tags the grid keeps its layout
	 * default.
	 */
	public void refreshHeader(ShareCategory category) {

		Logger.logDebug(TAG, "---刷新头部---");
		if (category != null) {
			titleText.setText(category.getCategory_name());
			themeText.setText("讨论  " + category.getTopic_count());
			topicText.setText("今日 " + category.getTopic_day_count());
			if (category.getShop_price() != null && !category.getShop_price().equals("")) {
				priceText.setText("¥" + category.getShop_price());
			}

			ImageLoader.getInstance().displayImage(getActivity(), category.getCategory_icon(), headImage);

			// Also updates categoryId, which loadNewestShares sends on its next request.
			categoryTags = category.getCategory_tag();
			categoryId = category.getCategory_id();
			if (categoryTags.size() > 0) {
				productLayout.setVisibility(View.VISIBLE);
				headProductAdapter = new ShareHeadProductAdapter(hostActivity, categoryTags);
				productGrid.setAdapter(headProductAdapter);
			}

			// The customer-service row is shown only when both the id and the name match. Its
			// online or offline state comes from TimeFormatUtil.isWithinBusinessHours at the time
			// of this call and is not updated afterwards.
			if (category.getCategory_id().equals("12") && category.getCategory_name().equals("客服中心")) {
				customerLayout.setVisibility(View.VISIBLE);
				customerView.setVisibility(View.VISIBLE);
				// 判断在线客服是否在线
				if (TimeFormatUtil.isWithinBusinessHours()) {
					customerText.setText("在线");
					customerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_customer_online, 0, 0, 0);
					customerText.setTextColor(getResources().getColor(R.color.pba_color_red));
					customerLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							
						}
					});
				} else {
					customerText.setText("离线");
					customerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_customer_unline, 0, 0, 0);
					customerText.setTextColor(getResources().getColor(R.color.new_share_type));
				}

			}
		}

	}

	/**
	 * Builds the list header from its own layout. initViews adds it to listView, so this must run
	 * first, and it fills the header from whatever category is set at that point.
	 */
	private void initHeaderView() {

		headerView = LayoutInflater.from(hostActivity).inflate(R.layout.header_plate_detail, null);
		headImage = (ImageView) headerView.findViewById(R.id.share_head_image);
		titleText = (TextView) headerView.findViewById(R.id.share_head_title);
		priceText = (TextView) headerView.findViewById(R.id.share_head_price);
		themeText = (TextView) headerView.findViewById(R.id.share_head_theme);
		topicText = (TextView) headerView.findViewById(R.id.share_head_topic);
		productLayout = (LinearLayout) headerView.findViewById(R.id.share_head_product);
		productGrid = (UnScrollGridView) headerView.findViewById(R.id.share_head_product_grid);
		customerLayout = (LinearLayout) headerView.findViewById(R.id.customer_layout);
		customerText = (TextView) headerView.findViewById(R.id.layout_text_right);
		customerView = headerView.findViewById(R.id.customer_view);
		refreshHeader(category);
	}

	/**
	 * 初始化界面控件
	 * 
	 */
	private void initViews(View view) {

		initHeaderView();

		loadingLayout = (LinearLayout) view.findViewById(R.id.loading_layout);

		listView = (LoadMoreListView) view.findViewById(R.id.listView);
		listView.addHeaderView(headerView);


		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
		listView.setVisibleListener(this);

		// 无数据视图
		blankView = (BlankView) view.findViewById(R.id.blank_view);

		blankView.setOnBtnClickListener(retryListener);
		blankView.setOnActionClickListener(retryListener);

		blankView.setTipText("暂无分享内容");
		blankView.setActionText("请点此刷新");
		// Returning true consumes touches that reach the blank view itself, so they do not fall
		// through to the list beneath it.
		blankView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// The list passed here is the shares field itself, so the adapter sees every in-place
		// change.
		contentAdapter = new ShareContentAdapter(hostActivity, shares, 6);
		if (shareType == 1) {
			contentAdapter.isShowTime(true, 9);
		} else if (shareType == 2) {
			contentAdapter.isShowTime(true, 8);
		} else if (shareType == 3) {
			contentAdapter.isShowTime(true, 8);
		}
		listView.setAdapter(contentAdapter);

		toTopButton = (ImageButton) view.findViewById(R.id.to_up);
		toTopButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listView.setSelection(0);
			}
		});

	}

	/**
	 * Used by both blank-view controls. It shows the loading layout and repeats the first load
	 * with mode -1, whose success path makes the list visible again; page is left unchanged.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 主动点击操作
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			if (shareType == 1) {
				loadCommonShares(-1, null);
			} else if (shareType == 2) {
				loadEssenceShares(-1, null);
			} else if (shareType == 3) {
				loadNewestShares(-1, (String) null);
			}
		}
	};

	/**
	 * Only this loader sends categoryId. An empty response or the strings "[]" or "null" count as
	 * no data: with mode -1 that shows the blank view, and with any other mode it turns off
	 * further loading and removes the footer.
	 */
	private void loadNewestShares(int mode, String lasttime) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		map.put("count", String.valueOf(pageCount));
		map.put("category_id", categoryId);
		// The cursor is only sent when non-empty, so first loads and refreshes, which pass null,
		// request from the start.
		if (!TextUtils.isEmpty(lasttime)) {
			map.put("last_comment_time", lasttime);
		}
		String url = "http://app.community.example/api/share/newestlist/";

		VolleyManager.getInstance().getWithParams(url, map, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {

				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {
						updateList(mode, parseShares(response));
					} else {
						completeLoading(mode);
						if (mode == -1) {
							blankView.setImageResource(R.drawable.blank_share_content);
							blankView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.removeFooterView();
						}
					}
				}
			}
		}, new ErrorListener() {
			// A toast appears only when the error object is non-null, using its message or else
			// the default text. On a first load the same text also goes into the blank view.
			@Override
			public void onError(VolleyError error) {

				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					completeLoading(mode);
					String errorTip = "获取数据失败";
					if (error != null) {
						if (!TextUtils.isEmpty(error.getErrMsg())) {
							errorTip = error.getErrMsg();
						}
						ToastUtils.showShortToast(errorTip);
					}
					if (mode == -1) {
						blankView.setTipText(errorTip);
						blankView.setImageResource(R.drawable.blank_share_content);
						blankView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.removeFooterView();
					}
				}
			}
		}, TAG);

	}

	/**
	 * Same response and error handling as loadNewestShares, but without the category_id parameter.
	 */
	private void loadEssenceShares(int mode, String lasttime) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		map.put("count", String.valueOf(pageCount));
		if (!TextUtils.isEmpty(lasttime)) {
			map.put("last_comment_time", lasttime);
		}
		String url = "http://app.community.example/api/share/essenceshare/";

		VolleyManager.getInstance().getWithParams(url, map, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {

				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {
						updateList(mode, parseShares(response));
					} else {
						completeLoading(mode);
						if (mode == -1) {
							blankView.setImageResource(R.drawable.blank_share_content);
							blankView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.removeFooterView();
						}
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {

				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					completeLoading(mode);
					String errorTip = "获取数据失败";
					if (error != null) {
						if (!TextUtils.isEmpty(error.getErrMsg())) {
							errorTip = error.getErrMsg();
						}
						ToastUtils.showShortToast(errorTip);
					}
					if (mode == -1) {
						blankView.setTipText(errorTip);
						blankView.setImageResource(R.drawable.blank_share_content);
						blankView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.removeFooterView();
					}
				}
			}
		}, TAG);

	}

	/**
	 * Orders by comment count, descending, and limits results to shares since local midnight
	 * today; response and error handling match the other loaders.
	 */
	private void loadCommonShares(int mode, String lasttime) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("page", String.valueOf(page));
		map.put("count", String.valueOf(pageCount));
		map.put("order", "comment_count desc");

		// 获取今天的时间截
		Calendar calendarnow = new GregorianCalendar();
		Calendar calender = new GregorianCalendar();
		// clear() zeroes every field, so after only year, month and day are set the time is
		// 00:00:00.000 local time on today's date. For example, at 15:30 the value sent is the
		// epoch second of that same day's midnight.
		calender.clear();
		calender.set(Calendar.YEAR, calendarnow.get(Calendar.YEAR));
		calender.set(Calendar.MONTH, calendarnow.get(Calendar.MONTH));
		calender.set(Calendar.DAY_OF_MONTH, calendarnow.get(Calendar.DAY_OF_MONTH));
		int start_time = (int) (calender.getTimeInMillis() / 1000);
		map.put("start_time", String.valueOf(start_time));
		if (!TextUtils.isEmpty(lasttime)) {
			map.put("last_comment_time", lasttime);
		}
		String url = "http://app.community.example/api/share/commonlist/";

		VolleyManager.getInstance().getWithParams(url, map, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {

				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(response) && !response.equals("[]") && !response.equals("null")) {
						Logger.logInfo(TAG, "===得到data=== " + response);
						updateList(mode, parseShares(response));
					} else {
						completeLoading(mode);
						if (mode == -1) {
							blankView.setImageResource(R.drawable.blank_share_content);
							blankView.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.removeFooterView();
						}
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {

				if (!destroyed) {
					loadingLayout.setVisibility(View.GONE);
					completeLoading(mode);
					String errorTip = "获取数据失败";
					if (error != null) {
						if (!TextUtils.isEmpty(error.getErrMsg())) {
							errorTip = error.getErrMsg();
						}
						ToastUtils.showShortToast(errorTip);
					}
					if (mode == -1) {
						blankView.setTipText(errorTip);
						blankView.setImageResource(R.drawable.blank_share_content);
						blankView.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					} else {
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.removeFooterView();
					}
				}
			}
		}, TAG);


	}

	/**
	 * Ends the list's current loading state when there is no data to show: mode -1 hides the list,
	 * 0 finishes load-more and 1 finishes refresh. Any other mode does nothing.
	 */
	private void completeLoading(int mode) {
		switch (mode) {
		case -1:
			listView.setVisibility(View.GONE);
			break;
		case 0:
			listView.onLoadMoreComplete();
			break;
		case 1:
			listView.onRefreshComplete();
			break;
		}
	}

	/**
	 * 跟新内容列表adapter
	 * 
	 * @param mode
	 *            更新方式
	 * @param list
	 *            更新的数据
	 */
	private void updateList(int mode, List<Share> list) {
		// Mode -1 replaces the rows, or shows the blank view on an empty result. Mode 0 appends.
		// Mode 1 replaces only when the result is non-empty, so an empty refresh keeps the old
		// rows.
		switch (mode) {
		// 首次加载
		case -1:
			listView.setVisibility(View.VISIBLE);
			if (list != null && !list.isEmpty()) {
				Logger.logInfo(TAG,"获得的数量 ： " + list.size());
				shares.clear();
				shares.addAll(list);
				contentAdapter.notifyDataSetChanged();
			} else {
				// 获取到空集合
				blankView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}
			break;
		// 加载更多
		case 0:
			listView.onLoadMoreComplete();
			if (list != null && !list.isEmpty()) {
				shares.addAll(list);
				contentAdapter.notifyDataSetChanged();
			}
			break;
		// 下拉刷新
		case 1:
			listView.onRefreshComplete();
			if (list != null && !list.isEmpty()) {
				shares.clear();
				shares.addAll(list);
				contentAdapter.notifyDataSetChanged();
			}
			break;
		}

		// Any result shorter than 10 is taken as the last page, whatever pageCount is. With
		// pageCount 20, a page of 15 rows keeps load-more enabled, while a page of 8 disables it
		// and removes the footer. The toast is shown only for load-more and refresh.
		if (list == null || list.isEmpty() || list.size() < 10) {
			// 数据加载完后的设置
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.removeFooterView();
			if (mode != -1) {
				ToastUtils.showShortToast("已无更多数据");
			}
		}

	}

	/**
	 * 解析获取到的分享集合
	 * 
	 * @param string
	 *            json数据
	 * @return 当前页最新的分享集合
	 */
	private List<Share> parseShares(String string) {
		// Delegates to JsonParser; updateList accepts either a null or an empty result from it.
		return JsonParser.parseShareList(string);
	}

	/**
	 * page is advanced before the request is sent. The last row supplies the cursor: its last
	 * comment time for type 1, or its add time for types 2 and 3. With no rows, or a null last
	 * row, the cursor stays null.
	 */
	@Override
	public void onLoadMore() {
		// 加载更多操作
		this.page++;
		String lasttime = null;
		if (!shares.isEmpty() && shares.get(shares.size() - 1) != null) {
			if (shareType == 1) {
				lasttime = shares.get(shares.size() - 1).getLast_comment_time();
			} else if (shareType == 2) {
				lasttime = shares.get(shares.size() - 1).getAdd_time();
			} else if (shareType == 3) {
				lasttime = shares.get(shares.size() - 1).getAdd_time();
			}
		}

		if (shareType == 1) {
			loadCommonShares(0, lasttime);
		} else if (shareType == 2) {
			loadEssenceShares(0, lasttime);
		} else if (shareType == 3) {
			loadNewestShares(0, lasttime);
		}
	}

	/**
	 * Resets page to 1 and re-enables loading; updateList may turn loading off again if the
	 * refreshed page is short. The request is asynchronous, so the re-enabling below runs before
	 * the response arrives.
	 */
	@Override
	public void onRefresh() {
		// 刷新操作
		this.page = 1;
		if (shareType == 1) {
			loadCommonShares(1, null);
		} else if (shareType == 2) {
			loadEssenceShares(1, null);
		} else if (shareType == 3) {
			loadNewestShares(1, (String) null);
		}

		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
	}

	/**
	 * A delete arrives with a delete_id extra and is applied to the list directly. A share_success
	 * broadcast reloads the first page only when shareType is 1, using mode -1 so the rows are
	 * replaced.
	 */
	class ShareActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null && null != intent.getAction()
					&& intent.getAction().equals("com.action.share_delete_in_shareinfo")) {
				String delete_id = intent.getStringExtra("delete_id");
				Logger.logInfo(TAG, "--删除分享成功的时候-- " + delete_id);
				if (!TextUtils.isEmpty(delete_id)) {
					removeShare(delete_id);
				}
			}
			if (intent != null && null != intent.getAction()
					&& intent.getAction().equals("com.action.share_success") && shareType == 1) {
				page = 1;
				loadCommonShares(-1, null);
			}

		}
	}

	/**
	 * Scans the whole list and keeps the index of the last row whose id matches, so only one row
	 * is removed even if the id appears twice. An unknown id changes nothing.
	 */
	public void removeShare(String id) {
		if (!TextUtils.isEmpty(id)) {
			int index = -1;
			Share share = null;
			int count = shares.size();
			for (int a = 0; a < count; a++) {
				share = shares.get(a);
				if (share != null && share.getShare_id().equals(id)) {
					index = a;
				}
			}
			if (-1 != index) {
				shares.remove(index);
				contentAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * A manage broadcast tagged "manager_operation" restarts the common list from page 1 with a
	 * page size of 10. This receiver is only registered when shareType is 1.
	 */
	public class ManageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && null != intent.getAction() && intent.getAction().equals("com.action.manage")) {
				if (intent.getStringExtra("tag").equals("manager_operation")) {
					page = 1;
					pageCount = 10;
					loadCommonShares(-1, null);
				}
			}
		}
	}

	/**
	 * Unregistering here matches the registration in onCreate, since both use hostActivity.
	 * destroyed is set afterwards so that pending requests no longer update views.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (shareReceiver != null) {
			hostActivity.unregisterReceiver(shareReceiver);
			shareReceiver = null;
		}
		if (manageReceiver != null) {
			hostActivity.unregisterReceiver(manageReceiver);
			manageReceiver = null;
		}
		destroyed = true;
	}

	@Override
	public void onScrollChanged(int newY) {

	}

	@Override
	public void onPositionChanged(int firstVisiblePosition, int visibleCount, int totalCount) {
		// The back-to-top button shows once the first visible position passes 10, where list
		// positions include the header view.
		if (firstVisiblePosition > 10) {
			toTopButton.setVisibility(View.VISIBLE);
		} else {
			toTopButton.setVisibility(View.GONE);
		}

	}

	@Override
	public void onScrollOffset(int offset) {

	}

}

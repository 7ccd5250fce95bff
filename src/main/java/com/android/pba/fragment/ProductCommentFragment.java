/*
 * Shows the comments for one product (type 0) or one merchant (type 1), chosen by fragment
 * arguments, and builds a different view tree for each in onCreate. Comments are fetched a page at
 * a time through the Volley queue. parseComments turns each response into a ProductCommentEntity,
 * and updateList merges it into the shared comments list behind the adapter according to a flag:
 * -1 initial, 0 load more, 1 refresh. Product pages load at once in onCreate, while merchant pages
 * wait for the first setUserVisibleHint call after onCreate. Only merchant pages have
 * pull-to-refresh and auto load-more, which set page before requesting.
 */
package com.android.pba.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.ProductInfoActivity;
import com.android.pba.R;
import com.android.pba.adapter.CommentAdapter4;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.ProductComment;
import com.android.pba.entity.ProductCommentEntity;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCommentFragment extends BaseFragment implements
		View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2 {

	private static final String tag = ProductCommentFragment.class
			.getSimpleName();
	/**
	 * Built once in onCreate and returned by every onCreateView, so the same widgets and list
	 * contents are reused each time the fragment's view is requested.
	 */
	private View rootView;// 缓存Fragment view

	/**
	 * Decides which widgets exist: loadingLayout, blankView and totalCountText are inflated only
	 * for 1, footerView and shareHeaderText only for 0, so code that touches them checks type
	 * first.
	 */
	private int type = 0;// 页面类型 0:产品 1：商家
	private ListView listView;
	private View headerView;
	private TextView totalCountText;
	private View footerView;
	private TextView footerText;
	private View shareHeaderView;
	private TextView shareHeaderText;

	private RequestQueue requestQueue;

	private List<ProductComment> comments = new ArrayList<ProductComment>();// 评论列表
	private CommentAdapter4 commentAdapter;

	private String sourceId;// 商家或产品id
	private LinearLayout loadingLayout;// 加载布局
	private ProductCommentEntity commentEntity;
	private BlankView blankView;

	// 加载更多数据
	private int page = 1;
	/**
	 * Sent as the request's count, but updateList compares page sizes against a literal 10, so
	 * both must change together.
	 */
	private int pageSize = 10;

	/**
	 * Set in onCreate and cleared by whichever path starts the first load, so the initial request
	 * with flag -1 runs once; a hint that arrives before onCreate finds it false and loads
	 * nothing.
	 */
	private boolean needsInitialLoad = false;// 是否需要初始化加载评论数据

	/**
	 * Shared by both blank-view buttons; it casts the host to ProductInfoActivity, so this
	 * fragment must live in that activity.
	 */
	private View.OnClickListener activityClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((ProductInfoActivity) getActivity()).openProductComment();

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d(tag, "--onCreate--");
		requestQueue = RequestManager.getRequestQueue();
		needsInitialLoad = true;
		
		// type arrives as a string argument and is parsed here; a non-numeric value makes parseInt
		// throw.
		type = Integer.parseInt(getArguments().getString("type"));
		sourceId = getArguments().getString("source_id");
		// 初始化页面
		if (1 == type) {
			// 商家评论
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.fragment_merchant_comment_listview, null);
			// Merchant mode uses LoadMoreListView, which the casts in updateList and
			// handleLoadError depend on; those casts are reached for flags 0 and 1 only through
			// this widget's own callbacks.
			listView = (LoadMoreListView) rootView
					.findViewById(R.id.list_view);
			loadingLayout = (LinearLayout) rootView
					.findViewById(R.id.loading_layout);
			blankView = (BlankView) rootView.findViewById(R.id.blank_view);
			blankView.setImageResource(R.drawable.blank_comment);
			blankView.setTipText("没有相关评价");
			blankView.setActionText("去评价");
			blankView.setOnBtnClickListener(activityClickListener);
			blankView.setOnActionClickListener(activityClickListener);

			((LoadMoreListView) listView).setCanLoadMore(true);
			((LoadMoreListView) listView).setCanRefresh(true);
			((LoadMoreListView) listView).setAutoLoadMore(true);
			((LoadMoreListView) listView).setMoveToFirstItemAfterRefresh(true);
			((LoadMoreListView) listView).setOnRefreshListener(this);
			((LoadMoreListView) listView).setOnLoadListener(this);
			headerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.merchant_list_view_headview, null);
			totalCountText = (TextView) headerView
					.findViewById(R.id.num_comments);
			// Headers and footers are added before setAdapter below, the order ListView needs on
			// older platform versions.
			listView.addHeaderView(headerView);
		} else if (type == 0) {
			// 产品评论
			rootView = LayoutInflater.from(getActivity()).inflate(
					R.layout.include_listview, null);
			listView = (UnScrollListView) rootView.findViewById(R.id.list_view);

			footerView = LayoutInflater.from(getActivity()).inflate(
					R.layout.include_product_info, null);
			footerText = (TextView) footerView.findViewById(R.id.name);
			footerText.setText("点击查看更多");
			footerText.setOnClickListener(this);
			listView.addFooterView(footerView);

			shareHeaderView = LayoutInflater.from(getActivity()).inflate(
					R.layout.product_listview_header, null);
			shareHeaderText = (TextView) shareHeaderView
					.findViewById(R.id.intelligent_share);
			shareHeaderText.setText("精彩点评");
			listView.addHeaderView(shareHeaderView);

			// Product pages load at once, whether or not the fragment is visible, so the first
			// hint does not load again.
			needsInitialLoad = false;
			// The adapter is created below, after this call, but Volley delivers the response on
			// the main thread later, so commentAdapter is set by then.
			loadComments(-1);
		}

		// The adapter wraps the comments list itself, so updateList mutates that list and calls
		// notifyDataSetChanged rather than replacing the adapter.
		commentAdapter = new CommentAdapter4(getActivity(), comments, type);
		listView.setAdapter(commentAdapter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.d(tag, "--setUserVisibleHint--");
		if(needsInitialLoad){
			needsInitialLoad = false;
			loadComments(-1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.d(tag, "--onCreateView--");
		// A view can have only one parent, so the cached rootView is detached from a previous
		// container before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// R.id.name is footerText, which exists only in product mode.
		case R.id.name:
			((ProductInfoActivity) getActivity()).onCarNumChanged(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a fresh commentEntity for every response. listdata is read as a string and parsed
	 * again as an array; an empty string or "[]" skips parsing and goes straight to updateList
	 * without setting a list. A malformed body goes to handleLoadError with the same flag.
	 */
	private void parseComments(String response, int flag) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			commentEntity = new ProductCommentEntity();
			commentEntity.setTotal(jsonObject.optString("total"));
			String listStr = jsonObject.optString("listdata");

			if (!TextUtils.isEmpty(listStr) && !listStr.trim().equals("[]")) {
				JSONArray listArray = new JSONArray(listStr);
				ProductComment orderComment = null;
				List<ProductComment> listData = new ArrayList<ProductComment>();
				int length = listArray.length();
				for (int i = 0; i < length; i++) {
					jsonObject = listArray.getJSONObject(i);
					orderComment = new ProductComment();
					orderComment.setComent_id(jsonObject.optString("coment_id"));
					orderComment.setComment_content(jsonObject
							.optString("comment_content"));
					orderComment.setComment_pics(jsonObject
							.optString("comment_pics"));
					orderComment.setAdd_time(jsonObject.optString("add_time"));
					orderComment.setMember_id(jsonObject.optString("member_id"));
					orderComment.setMember_nickname(jsonObject
							.optString("member_nickname"));
					orderComment.setMember_figure(jsonObject
							.optString("member_figure"));
					if (orderComment != null) {
						listData.add(orderComment);
					}
				}
				commentEntity.setListdata(listData);
				
				// The count header is updated only when the list is non-empty; for a total of
				// "23", a product page shows 精彩点评(23).
				if (type == 1) {
					totalCountText.setText(commentEntity.getTotal());
				} else if (type == 0) {
					shareHeaderText.setText("精彩点评("
							+ commentEntity.getTotal() + ")");
				}
				updateList(flag, commentEntity);
			} else {
				updateList(flag, commentEntity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			handleLoadError(flag);
		}
	}

	/** 获取评论列表，flag: -1 初始化 0 加载更多 1 刷新 */
	private void loadComments(final int flag) {
		ApiRequest api = ApiRequest.getInstance();
		api.setUrl("http://app.example/api/comment/list/v/3/");
		// The request type is fixed at 3 for both page types; only source_id tells product and
		// merchant comments apart.
		api.addParam("type", "3");
		api.addParam("source_id", sourceId);
		api.addParam("page", String.valueOf(page));
		api.addParam("count", String.valueOf(pageSize));
		String url = api.build();

		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The merchant loading overlay is hidden on every reply, valid or not.
						if (type == 1) {
							loadingLayout.setVisibility(View.GONE);
						}
						// Only a true result from isValid is parsed; false is handled like a
						// network failure.
						if (ApiRequest.isValid(response)) {
							parseComments(response, flag);
						} else {
							// An invalid body on a product page hides the whole list, header and
							// footer included.
							handleLoadError(flag);
							if (type == 0) {
								listView.setVisibility(View.GONE);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (type == 1) {
							loadingLayout.setVisibility(View.GONE);
						}
						handleLoadError(flag);
						if (type == 0) {
							listView.setVisibility(View.GONE);
						} else {
							// Falls back to the default message when the error's text is empty.
							String msg = !TextUtils.isEmpty(error.b()) ? error.b()
									: "数据加载失败";
							ToastUtil.show(msg);
						}
					}
				});
		requestQueue.add(request);
	}

	/**
	 * Merges commentEntity into comments. -1 appends, except that an empty merchant result shows
	 * blankView and returns before notifying; 0 appends and ends the load-more spinner; 1 clears
	 * and replaces, then ends the refresh spinner. A page of fewer than 10 items marks the end: a
	 * page returning 7 calls setNoMoreData.
	 */
	private void updateList(int flag, Object entity) {
		switch (flag) {
		case -1:// 初始化
			if ((commentEntity.getListdata() == null || commentEntity
					.getListdata().isEmpty())
					&& type == 1) {
				blankView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				break;
			}
			if (commentEntity.getListdata() != null) {
				comments.addAll(commentEntity.getListdata());
			}
			commentAdapter.notifyDataSetChanged();
			break;
		case 0:
			((LoadMoreListView) listView).onLoadMoreComplete();
			if (commentEntity.getListdata() != null) {
				comments.addAll(commentEntity.getListdata());
				commentAdapter.notifyDataSetChanged();

				if (commentEntity.getListdata().size() < 10) {
					((LoadMoreListView) listView).setNoMoreData();
				}
			}
			break;
		case 1:
			((LoadMoreListView) listView).onRefreshComplete();
			if (commentEntity.getListdata() != null) {
				comments.clear();
				comments.addAll(commentEntity.getListdata());
				commentAdapter.notifyDataSetChanged();

				if (commentEntity.getListdata().size() < 10) {
					((LoadMoreListView) listView).setNoMoreData();
				}
			}
			break;
		}

		// Runs after every flag, so a short first page on a merchant list also stops auto
		// load-more.
		if (type == 1 && commentEntity.getListdata() != null
				&& commentEntity.getListdata().size() < 10) {
			((LoadMoreListView) listView).setNoMoreData();
			((LoadMoreListView) listView).setAutoLoadMore(false);
		}
	}

	/**
	 * For merchants, any failure marks no more data, so auto load-more stops after an error.
	 * commentEntity can still be null when the first request fails, hence the null check before
	 * showing the blank view.
	 */
	private void handleLoadError(int flag) {
		if(type == 1){
		((LoadMoreListView) listView).setNoMoreData();
		}
		switch (flag) {
		case -1:// 初始化
			if ((type == 1)) {
				totalCountText.setText("0");
				if (commentEntity == null
						|| commentEntity.getListdata() == null
						|| commentEntity.getListdata().isEmpty()) {
					blankView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
			break;
		case 0:
			((LoadMoreListView) listView).onLoadMoreComplete();
			break;
		case 1:
			((LoadMoreListView) listView).onRefreshComplete();
			break;
		}
	}

	@Override
	public void onLoadMore() {
		// page is advanced before the request, so the request asks for the next page.
		page ++;
		loadComments(0);
	}

	@Override
	public void onRefresh() {
		// Refresh restarts from the first page, and flag 1 makes updateList replace the list
		// instead of appending.
		page=1;
		loadComments(1);
	}
}

/*
 * Shows a paged list of questions for the category id given in the arguments, with a footer row of
 * advisor cards filled by a second request. onCreate builds the whole view tree once, and
 * onCreateView only re-parents it. Every load goes through loadQuestions with a mode: -1 for the
 * first load or a retry, 0 for load more, and 1 for pull-to-refresh. The response path uses that
 * mode to pick how the list is updated and which spinner is ended. pageIndex is shared by these
 * paths: onLoadMore raises it, onRefresh resets it to 1, and a failed load more lowers it again.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.a.ApiClient;
import com.android.pba.a.ErrorListener;
import com.android.pba.a.ResponseListener;
import com.android.pba.activity.BeauticianInfoActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.BeautyConsultationAdapter;
import com.android.pba.c.LogUtil;
import com.android.pba.c.ToastUtil;
import com.android.pba.c.ViewFinder;
import com.android.pba.entity.KeFuType;
import com.android.pba.entity.Question2Entiy;
import com.android.pba.entity.QuestionListEntiy;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuestionFragment extends BaseFragmentWithCount implements
		LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {

	private View rootView;

	private LoadMoreListView listView;

	private LinearLayout loadingLayout;
	private BlankView blankView;
	private BeautyConsultationAdapter adapter;
	private LinearLayout kefuLayout;
	private String categoryId;
	/**
	 * A 1-based page number sent as "page". It names the page the next request asks for.
	 */
	private int pageIndex = 1;
	/**
	 * Sent as "count". A page that comes back with fewer items than this is taken as the last one.
	 */
	private final int pageCount = 5;
	private boolean needLoad = false;
	/**
	 * Makes the footer removal and auto-load switch-off after an empty or failed response happen
	 * at most once.
	 */
	private boolean autoLoadMore = true;

	public LoadMoreListView getListView() {
		return listView;
	}

	private List<Question2Entiy> questions = new ArrayList<Question2Entiy>();
	private ArrayList<KeFuType> kefuTypes = new ArrayList<KeFuType>();
	public int state = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first load waits until the page is visible and happens only once per onCreate.
		needLoad = true;
		categoryId = getArguments().getString("type");
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_shop_content, null);
		listView = (LoadMoreListView) rootView
				.findViewById(R.id.shop_content_listView);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.loading_layout);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		adapter = new BeautyConsultationAdapter(getActivity(), questions);
		// The footer is added before setAdapter. Its advisor request starts here, so the cards
		// fill in whenever that response arrives.
		View kefuView = createKefuView();
		listView.addFooterView(kefuView);
		listView.setAdapter(adapter);

		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setOnBtnClickListener(retryClickListener);
		blankView.setOnActionClickListener(retryClickListener);
		blankView.setTipText("该类别没有商品");
		blankView.setActionText("请点此刷新");
		// If the page is already visible when it is created, it loads now and clears needLoad so
		// that setUserVisibleHint does not load a second time.
		if (getUserVisibleHint()) {
			needLoad = false;
			loadQuestions(-1);
		}
	}

	private View createKefuView() {
		View kefuView = LayoutInflater.from(getActivity()).inflate(
				R.layout.kefu_horizontallist, null);
		kefuLayout = (LinearLayout) kefuView.findViewById(R.id.ll_kefu);
		loadKefuTypes();
		return kefuView;

	}

	/**
	 * 填充美容顾问条目
	 */
	private void addKefuItems() {
		// Each card takes a quarter of the screen width. On a 1080-pixel screen a card is 270
		// wide, so four fit across.
		int itemWidth = UIApplication.ScreenWidth / 4;
		for (int i = 0; i < kefuTypes.size(); i++) {
			View itemview = LayoutInflater.from(getActivity()).inflate(
					R.layout.kefu_item, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			itemview.setLayoutParams(params);
			kefuLayout.addView(itemview);
			ImageView kefuImage = (ImageView) ViewFinder.find(itemview,
					R.id.iv_kefu);
			TextView kefuNameTv = (TextView) ViewFinder.find(itemview,
					R.id.tv_kefu_name);
			TextView kefuDescTv = (TextView) ViewFinder.find(itemview,
					R.id.tv_kefu_desc);
			KeFuType kefuType = kefuTypes.get(i);
			ImageLoader.getInstance().loadAvatar(getActivity(), kefuType.getAvatar(), kefuImage);
			kefuNameTv.setText(kefuType.getNickname().replace("Glow美容顾问-",
					"Glow"));
			// Cuts the description to at most its first 7 characters. A 10-character text shows
			// characters 0 to 6, and a 4-character one is shown whole.
			kefuDescTv.setText(kefuType.getDesc().subSequence(0,
					kefuType.getDesc().length() > 7 ? 7 : kefuType.getDesc()
							.length()));

			// Copied into a final local so each click listener keeps its own card position.
			final int index = i;
			itemview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							BeauticianInfoActivity.class);
					intent.putExtra("index", index);
					// The activity gets the whole advisor list plus the tapped position, not a
					// single advisor.
					intent.putExtra("advisor_id", kefuTypes);
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView outlives view re-creation. Removing the children of its old parent detaches it
		// so it can be returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		LogUtil.debug(TAG, "---ShopContentFragment setUserVisibleHint---"
				+ isVisibleToUser);
		// This may be called several times. needLoad lets only the first call after onCreate start
		// a load; a call before onCreate leaves the first load to onCreate.
		if (needLoad) {
			needLoad = false;
			int mode = -1;
			loadQuestions(mode);
		}
	}

	private final View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Shows the loading state and reloads as a first load (mode -1) with the current
			// pageIndex.
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			loadQuestions(-1);
		}
	};

	private void loadQuestions(final int mode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("order", "homehot");
		params.put("page", String.valueOf(pageIndex));
		params.put("count", String.valueOf(pageCount));
		params.put("category_id", categoryId);

		ApiClient.getInstance().query("http://app.beauty.example/api/qa/questionlist", params,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// Responses that arrive after the fragment is detached are ignored, so the
						// views of a removed page are not touched.
						if (isAdded()) {
							loadingLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);

							// An empty response shows the message that fits the mode: the blank
							// view on a first load, otherwise it only ends the list's spinner.
							if (ApiClient.getInstance().isEmptyResponse(response)) {
								loadingLayout.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								if (autoLoadMore) {
									autoLoadMore = false;
									listView.removeFooterView();
									listView.setAutoLoadMore(false);
								}
								showLoadResult(mode, "该分类暂无相关问题哦");
							} else {
								QuestionListEntiy objectFromData = new Gson()
										.fromJson(response,
												QuestionListEntiy.class);
								handleQuestionList(mode, objectFromData);
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The page is rolled back before the isAdded check, so it happens even
						// when the fragment is detached. If a request for page 3 fails, pageIndex
						// goes back to 2 and the next load more asks for page 3 again.
						if (mode == 0) {
							pageIndex--;
						}
						if (isAdded()) {
							loadingLayout.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							String errMsg = "获取数据失败";
							if (!TextUtils.isEmpty(error.getErrMsg())) {
								errMsg = error.getErrMsg();
							}
							if (autoLoadMore) {
								autoLoadMore = false;
								listView.removeFooterView();
								listView.setAutoLoadMore(false);
							}
							showLoadResult(mode, errMsg);
							ToastUtil.show(errMsg);
						}
					}
				}, TAG);
	}

	private void showNoMoreData() {
		listView.removeFooterView();
		ToastUtil.show("无更多数据");
		listView.setAutoLoadMore(false);
	}

	/**
	 * 加载失败，没有数据时显示缺省页
	 */
	private void showLoadResult(int mode, String errMsg) {
		// Mode -1 shows the blank view with the message, modes 0 and 1 only end the load-more or
		// refresh spinner, and any other mode does nothing.
		switch (mode) {
		case -1:
			blankView.setTipText(errMsg);
			blankView.setVisibility(View.VISIBLE);
			break;
		case 0:
			listView.onLoadMoreComplete();
			break;
		case 1:
			listView.onRefreshComplete();
			break;
		default:
			break;
		}
	}

	private void handleQuestionList(final int mode,
			QuestionListEntiy questionList) {
		// Modes -1 and 1 replace questions, while mode 0 appends to it. In all three, a page
		// shorter than pageCount (for example 3 items against 5) turns off load more and removes
		// the footer. A null list shows the no-more-data toast instead.
		List<Question2Entiy> list = questionList.getListdata();
		switch (mode) {
		case -1:
			if (list != null) {
				questions.clear();
				questions.addAll(list);
				adapter.notifyDataSetChanged();
				if (list.size() < pageCount) {
					listView.setAutoLoadMore(false);
					listView.setCanLoadMore(false);
					listView.removeFooterView();
				}
			} else {
				showNoMoreData();
			}
			break;
		// 加载
		case 0:
			// The spinner is ended first so it stops whether or not the page has items.
			listView.onLoadMoreComplete();
			if (list != null) {
				questions.addAll(list);
				adapter.notifyDataSetChanged();
				if (list.size() < pageCount) {
					listView.setAutoLoadMore(false);
					listView.setCanLoadMore(false);
					listView.removeFooterView();
				}

			} else {
				showNoMoreData();
			}

			break;
		// 刷新
		case 1:
			listView.onRefreshComplete();
			if (list != null) {
				questions.clear();
				questions.addAll(list);
				adapter.notifyDataSetChanged();
				if (list.size() < pageCount) {
					listView.setAutoLoadMore(false);
					listView.setCanLoadMore(false);
					listView.removeFooterView();
				}
			} else {
				showNoMoreData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 获取美容顾问列表
	 */
	private void loadKefuTypes() {
		ApiClient.getInstance().get("http://app.beauty.example/api/qa/beautylist/",
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (isAdded()) {
							// Only a non-empty response rebuilds kefuTypes (cleared first) and
							// adds the cards.
							if (!ApiClient.getInstance().isEmptyResponse(response)) {
								// A TypeToken is needed for Gson to parse a generic List of
								// advisors.
								Type type = new TypeToken<List<KeFuType>>() {
								}.getType();
								List<KeFuType> tempKefuTypes = new Gson()
										.fromJson(response, type);
								kefuTypes.clear();
								kefuTypes.addAll(tempKefuTypes);
								addKefuItems();
							}
						}
					}
				}, null, TAG);
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request is sent, and the error listener lowers it again
		// for mode 0.
		pageIndex++;
		int mode = 0;
		loadQuestions(mode);
	}

	@Override
	public void onRefresh() {
		// Starts over at page 1 and switches load more and refresh back on, since a short last
		// page may have turned load more off.
		pageIndex = 1;
		listView.setAutoLoadMore(true);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		int mode = 1;
		loadQuestions(mode);
	}

}

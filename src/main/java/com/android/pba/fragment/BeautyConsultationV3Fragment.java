/*
 * Shows a consultation home screen: a pull-to-refresh list whose header holds two service cards
 * and a strip of question-category tabs, whose body lists questions for the chosen category, and
 * whose footer holds a row of advisors. onCreate inflates the root view once, wires the views,
 * starts the loads and then binds listeners, while onCreateView hands back that same root each
 * time. refreshData fires independent loads for the header cards, the banner child fragment, the
 * categories and the advisors. The category response then starts the question request, and
 * questions per tab are kept in questionCache. A second tab strip pinned above the list appears
 * once the list scrolls past the header tabs, and both strips are kept on the same tab.
 */
package com.android.pba.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.network.ErrorListener;
import com.android.pba.network.ApiClient;
import com.android.pba.network.ResponseListener;
import com.android.pba.activity.BeauticianInfoActivity;
import com.android.pba.activity.MoreQuestionActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.BeautyConsultationAdapter;
import com.android.pba.util.KeyboardUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.ViewFinder;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.BeauticianService;
import com.android.pba.entity.HotQuestionType;
import com.android.pba.entity.KeFuType;
import com.android.pba.entity.Question2Entiy;
import com.android.pba.entity.QuestionListEntiy;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.customer.ConsultationHistory;
import com.android.pba.module.customer.QuestionAddActivity;
import com.android.pba.view.BlankView;
import com.android.pba.view.TabLayoutIndicator;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyConsultationV3Fragment extends BaseFragmentWithCount implements
		View.OnClickListener {

	/**
	 * Inflated once in onCreate and reused by every onCreateView call, so loaded data and view
	 * state survive the fragment's view being recreated.
	 */
	private View rootView;
	private LoadDialog loadDialog;
	private BlankView blankView;
	private LinearLayout loadingLayout;
	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	private BeautyConsultationAdapter adapter;
	private ImageView freeImage;
	private TextView freeTitle;
	private TextView freeDesc;
	private ImageView professionalImage;
	private TextView professionalTitle;
	private TextView professionalDesc;
	private TextView professionalInfo;
	private LinearLayout kefuLayout;
	private LinearLayout tabMoreLayout;
	private LinearLayout moreLayout;
	/**
	 * Top of moreLayout inside the list header, in list scroll coordinates; read lazily in the
	 * scroll callback while it is still 0 and compared with the computed scroll offset.
	 */
	private float tabOffset;
	/**
	 * Pinned strip found in the root layout; topTabIndicator below is the strip inside the list
	 * header, found by the same id in the header's view tree.
	 */
	private TabLayoutIndicator tabIndicator;
	private TabLayoutIndicator topTabIndicator;
	/**
	 * Backing list given to the adapter; it is cleared and refilled in place rather than replaced,
	 * because the adapter holds this reference.
	 */
	private List<Question2Entiy> questions = new ArrayList<Question2Entiy>();
	private ArrayList<KeFuType> kefuTypes = new ArrayList<KeFuType>();
	private List<BeauticianService> beauticianServices;
	// 默认选择第一个位置的问题类型
	private int currentTabIndex;
	private List<HotQuestionType> hotQuestionTypes = new ArrayList<HotQuestionType>();
	/** 缓存数据，用于点击不同tab立即显示数据 */
	private SparseArray<List<Question2Entiy>> questionCache = new SparseArray<List<Question2Entiy>>();
	/**
	 * Tab重复被点击的监听器 用于服务器数据放回后在Tab被重复点击时调用
	 */
	private TabLayoutIndicator.OnTabReselectedListener tabReselectListener = new TabLayoutIndicator.OnTabReselectedListener() {

		// Cached questions are shown at once with no request; otherwise the dialog is shown and
		// the list loaded, and the response fills the cache for later visits.
		@Override
		public void onTabReselected(int index) {
			currentTabIndex = index;
			List<Question2Entiy> temp = questionCache.get(index);
			if (temp != null) {
				questions.clear();
				questions.addAll(temp);
				adapter.notifyDataSetChanged();
			} else {
				loadDialog.show();
				loadQuestionList(index);
			}
			// 上拉菜单和话题菜单选中同步
			if (tabMoreLayout.getVisibility() == View.GONE) {
				tabIndicator.setCurrentItem(index);
			} else {
				topTabIndicator.setCurrentItem(index);
			}
			// The event name carries the tab index, e.g. "beauty_question_type_2" for the third
			// tab.
			MobclickAgent.onEvent(getActivity(), "beauty_question_type_" + index);
		}
	};
	/**
	 * Retry from the blank view: swaps it for the loading layout and reloads every section.
	 */
	private View.OnClickListener blankClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			blankView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			refreshData();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A view can have only one parent, so the root is detached from the container of a
		// previous view creation before being returned again; note removeAllViewsInLayout clears
		// every child of that parent, not just rootView.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = getActivity().getLayoutInflater().inflate(
				R.layout.fragment_beautyconsultation_v3, null);

		// initViews must run before refreshData because the response callbacks write to the views
		// it looks up.
		initViews();
		refreshData();
		bindListeners();
	}

	private void bindListeners() {
		blankView.setOnActionClickListener(blankClickListener);
		blankView.setOnBtnClickListener(blankClickListener);
		topTabIndicator.setOnTabReselectedListener(tabReselectListener);
		tabIndicator.setOnTabReselectedListener(tabReselectListener);
		// 根据列表滚动距离显示或隐藏悬浮的话题菜单
		pullRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Last seen height and top of the list child at one adapter position.
			class ScrollItemInfo {
				int height = 0;
				int top = 0;
			}

			// Filled only for positions that have been the first visible child; a position skipped
			// by a fast fling has no record and adds nothing to the offset.
			private SparseArray<ScrollItemInfo> itemInfos = new SparseArray<ScrollItemInfo>(
					0);
			private int firstVisible = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@SuppressLint("NewApi")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				firstVisible = firstVisibleItem;
				View v = view.getChildAt(0);
				if (v != null) {
					ScrollItemInfo sii = itemInfos.get(firstVisibleItem);
					if (sii == null) {
						sii = new ScrollItemInfo();
					}
					sii.height = v.getHeight();
					sii.top = v.getTop();
					itemInfos.append(firstVisibleItem, sii);
				}
				// Offset is rebuilt from recorded heights because AbsListView gives no direct
				// scroll distance.
				int offset = computeScrollOffset();
				if(tabOffset == 0){
					tabOffset = moreLayout.getTop();
				}
				// Example: with tabOffset 300, an offset of 320 shows the pinned strip and an
				// offset of 280 hides it.
				if(offset >= tabOffset){
					tabMoreLayout.setVisibility(View.VISIBLE);
				}else if(offset <= tabOffset){
					tabMoreLayout.setVisibility(View.GONE);
				}
			}

			// Sums the recorded heights of all positions above the first visible one, then
			// subtracts that child's top, which is zero or negative when it is partly scrolled
			// off. Example: heights 400 and 120 for positions 0 and 1, first visible 2 with top
			// -30, gives 400 + 120 + 30 = 550.
			private int computeScrollOffset() {
				int offset = 0;
				for (int i = 0; i < firstVisible; i++) {
					ScrollItemInfo sii = itemInfos.get(i);
					if (sii != null) {
						offset += sii.height;
					}
				}
				ScrollItemInfo sii = itemInfos.get(firstVisible);
				if (sii == null) {
					sii = new ScrollItemInfo();
				}
				offset -= sii.top;
				return offset;
			}

		});
	}

	/**
	 * Called at creation, by the blank-view retry and after a pull-down; the banner fragment is
	 * added on the first call and only refreshed afterwards, so repeated refreshes do not stack
	 * child fragments.
	 */
	private void refreshData() {
		loadHomeTop();
		if (bannerFragment == null) {
			addBannerFragment();
		} else {
			bannerFragment.refresh();
		}
		loadQuestionCategories();
		loadKefuList();
	}

	private BannerFragment bannerFragment;

	private void addBannerFragment() {
		// The same string "2" is passed to newInstance and used as the transaction tag.
		bannerFragment = BannerFragment.newInstance(String.valueOf(2));
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();
		transaction.add(R.id.fl_banner, bannerFragment,
				String.valueOf(2));
		transaction.commit();
	}

	/**
	 * 获取问题类型数据
	 */
	private void loadQuestionCategories() {
		// An empty response ends the pull indicator and shows the blank view; otherwise the
		// categories are stored, pushed to both tab strips, and the questions for the current tab
		// are requested.
		ApiClient.getInstance().request("http://app.example/api/qa/getcategory/",
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (isAdded()) {
							loadingLayout.setVisibility(View.GONE);
							if (ApiClient.getInstance().isEmptyResponse(response)) {
								pullRefreshList.onRefreshComplete();
								blankView.setTipText("获取数据为空");
								blankView.setVisibility(View.VISIBLE);
							} else {
								blankView.setVisibility(View.GONE);
								Type type = new TypeToken<List<HotQuestionType>>() {
								}.getType();
								List<HotQuestionType> hotQuestionTypes = new Gson()
										.fromJson(response, type);
								// The local list above shadows the field of the same name, so the
								// qualified name is needed to reach the field.
								BeautyConsultationV3Fragment.this.hotQuestionTypes
										.clear();
								BeautyConsultationV3Fragment.this.hotQuestionTypes
										.addAll(hotQuestionTypes);
								topTabIndicator
										.setHotQuestionTypes(BeautyConsultationV3Fragment.this.hotQuestionTypes);
								topTabIndicator.notifyDataSetChanged();

								tabIndicator
										.setHotQuestionTypes(BeautyConsultationV3Fragment.this.hotQuestionTypes);
								tabIndicator.notifyDataSetChanged();

								// Questions are requested only after categories arrive because
								// loadQuestionList reads the category id from hotQuestionTypes.
								loadQuestionList(currentTabIndex);
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (isAdded()) {
							loadingLayout.setVisibility(View.GONE);
							String msg;
							// Falls back to a generic failure text when the error carries no
							// message.
							if (!TextUtils.isEmpty(error.getErrMsg())) {
								msg = error.getErrMsg();
							} else {
								msg = "获取数据失败";
							}
							pullRefreshList.onRefreshComplete();
							blankView.setTipText(msg);
							blankView.setVisibility(View.VISIBLE);
						}
					}
				}, TAG);
	}

	/**
	 * 获取hometop广告数据
	 */
	private void loadHomeTop() {
		// Loads the entries for the two header cards; an error is shown as a toast of the form
		// "errNo: errMsg".
		ApiClient.getInstance().request("http://app.example/api/qa/hometop/",
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (isAdded() && !ApiClient.getInstance().isEmptyResponse(response)) {
							Gson gson = new Gson();
							Type type = new TypeToken<List<BeauticianService>>() {
							}.getType();
							beauticianServices = gson.fromJson(response,
									type);
							if (beauticianServices != null)
								updateHeader();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (isAdded()) {
							ToastUtil.show(error.getErrNo() + ": "
									+ error.getErrMsg());
						}
					}
				}, TAG);

	}

	/**
	 * Each entry whose link equals "995" fills the free card and every other entry fills the
	 * professional card; if several entries land on one card, the last processed wins.
	 */
	protected void updateHeader() {
		int length = beauticianServices.size();
		for (int i = 0; i < length; i++) {
			BeauticianService bService = beauticianServices.get(i);
			if (bService.getLink().equals("995")) {
				ImageLoader.getInstance().displayImage(getActivity(), bService.getUrl(), freeImage);
				freeTitle.setText(bService.getTitle());
				freeDesc.setText(bService.getDesc());
			} else {
				ImageLoader.getInstance().displayImage(getActivity(), bService.getUrl(),
						professionalImage);
				professionalTitle.setText(bService.getTitle());
				professionalDesc.setText(bService.getDesc());
				professionalInfo.setText(bService.getShowtime());
			}
		}
	}

	private void initViews() {
		((TextView) rootView.findViewById(R.id.header_name)).setText("PBA美容咨询");
		((TextView) rootView.findViewById(R.id.header_name)).setTextColor(
				getActivity().getResources().getColor(R.color.white));
		rootView.findViewById(R.id.back_layout).setVisibility(View.GONE);

		rootView.findViewById(R.id.header).setBackgroundResource(
				R.drawable.corner_main_shape);
		((TextView) rootView.findViewById(R.id.sure_text))
				.setOnClickListener(this);
		((TextView) rootView.findViewById(R.id.sure_text)).setText("");
		((TextView) rootView.findViewById(R.id.sure_text))
				.setBackgroundResource(R.drawable.icon_history);
		((TextView) rootView.findViewById(R.id.sure_text)).setTextColor(Color.WHITE);
		blankView = (BlankView) rootView.findViewById(R.id.bv_beaty);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		listView = pullRefreshList.getRefreshableView();
		// With PULL_FROM_START only the pull-down gesture is enabled, which leads to
		// delayedRefresh.
		pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setRefreshListener();
		adapter = new BeautyConsultationAdapter(getActivity(), questions);

		View headerView = getActivity().getLayoutInflater().inflate(
				R.layout.header_beautyconsultation_list, null);
		freeImage = (ImageView) headerView
				.findViewById(R.id.iv_free_consultation);
		freeTitle = (TextView) headerView
				.findViewById(R.id.tv_title_free_consultation);
		freeDesc = (TextView) headerView
				.findViewById(R.id.tv_title_desc_free_consultation);
		professionalImage = (ImageView) headerView
				.findViewById(R.id.iv_professional_consultation);
		professionalTitle = (TextView) headerView
				.findViewById(R.id.tv_title_professional_consultation);
		professionalDesc = (TextView) headerView
				.findViewById(R.id.tv_desc_professional_consultation);
		professionalInfo = (TextView) headerView
				.findViewById(R.id.tv_professional_info);
		headerView.findViewById(R.id.tv_more_quesetion)
				.setOnClickListener(this);
		// A view with this id exists both in the header and in the root layout, and both route to
		// onClick.
		rootView.findViewById(R.id.tv_more_quesetion).setOnClickListener(this);
		headerView.findViewById(R.id.rl_free_consultation)
				.setOnClickListener(this);
		headerView
				.findViewById(R.id.rl_professional_consultation)
				.setOnClickListener(this);

		topTabIndicator = (TabLayoutIndicator) headerView.findViewById(R.id.indicator_beauty);
		tabIndicator = (TabLayoutIndicator)rootView.findViewById(R.id.indicator_beauty);
		moreLayout = (LinearLayout)headerView.findViewById(R.id.ll_more);
		// The header is added before setAdapter, since older ListView versions reject headers
		// added after an adapter is set.
		listView.addHeaderView(headerView);

		// Despite the method name, this view is used as the list footer and holds the advisor row.
		View footerView = createKefuHeader();
		listView.addFooterView(footerView);
		listView.setAdapter(adapter);
		loadDialog = new LoadDialog(getActivity(),
				R.style.loading_dialog_themes);
		tabMoreLayout = (LinearLayout) rootView.findViewById(R.id.ll_tab_more);
	}

	/**
	 * Sent as the page and count parameters of the question request; page starts at 1.
	 */
	private int page = 1;
	private int pageSize = 5;

	/**
	 * 加载问题列表
	 */
	private void loadQuestionList(int index) {
		// The index is clamped to the last category, e.g. with 3 categories an index of 5 becomes
		// 2; the unclamped index is kept for the stale-response check.
		final int tempIndex = index >= hotQuestionTypes.size() ? hotQuestionTypes.size() - 1 : index;
		final int requestedIndex = index;
		Map<String, String> map = new HashMap<String, String>();
		map.put("order", "homehot");
		map.put("page", String.valueOf(page));
		map.put("count", String.valueOf(pageSize));
		map.put("category_id", hotQuestionTypes.get(tempIndex).getId());

		ApiClient.getInstance().requestWithParams("http://app.example/api/qa/questionlist", map,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (isAdded()) {
							loadingLayout.setVisibility(View.GONE);
							loadDialog.cancel();
							pullRefreshList.onRefreshComplete();
							if (!ApiClient.getInstance().isEmptyResponse(response)) {
								Gson gson = new Gson();
								QuestionListEntiy bean = gson.fromJson(
										response, QuestionListEntiy.class);
								List<Question2Entiy> tempQuestions = bean
										.getListdata();
								// The result is cached under the clamped index, but the visible
								// list is only replaced if the user is still on the requested tab,
								// so a slow reply for an earlier tab cannot overwrite the current
								// one.
								questionCache.put(tempIndex, tempQuestions);
								if (requestedIndex == currentTabIndex) {
									questions.clear();
									questions.addAll(tempQuestions);
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure only the dialog and pull indicator are cleared; the list
						// keeps its previous content.
						if (isAdded()) {
							loadDialog.cancel();
							pullRefreshList.onRefreshComplete();
						}

					}
				}, TAG);
	}

	private View createKefuHeader() {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.kefu_horizontallist, null);
		kefuLayout = (LinearLayout) v.findViewById(R.id.ll_kefu);
		return v;
	}

	/**
	 * Passes no error listener, so a failed request leaves the advisor row as it was.
	 */
	private void loadKefuList() {
		ApiClient.getInstance().request("http://app.example/api/qa/beautylist/",
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (isAdded() && !ApiClient.getInstance().isEmptyResponse(response)) {
							Type type = new TypeToken<List<KeFuType>>() {
							}.getType();
							// This local list shadows the questions field; only kefuTypes is
							// changed here.
							List<KeFuType> questions = new Gson().fromJson(
									response, type);
							kefuTypes.clear();
							kefuTypes.addAll(questions);
							renderKefuList();
						}
					}
				}, (ErrorListener) null, TAG);
	}

	/**
	 * Rebuilds the row from scratch on each call; every item is a quarter of the screen width, so
	 * four fit across, e.g. 270 px each on a 1080 px screen.
	 */
	private void renderKefuList() {
		kefuLayout.removeAllViews();
		for (int i = 0; i < kefuTypes.size(); i++) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.kefu_item, null);
			LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
					UIApplication.ScreenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(lay);

			kefuLayout.addView(view);

			ImageView kefuImage = (ImageView) ViewFinder.find(view, R.id.iv_kefu);
			TextView kefuName = (TextView) ViewFinder.find(view, R.id.tv_kefu_name);
			TextView kefuDesc = (TextView) ViewFinder.find(view, R.id.tv_kefu_desc);
			final KeFuType item = kefuTypes.get(i);
			ImageLoader.getInstance().displayAvatar(getActivity(),
					item.getAvatar() + "!appavatar", kefuImage);
			kefuName.setText(item.getNickname());
			kefuDesc.setText(item.getDesc());
			// The position is captured for the click, and the whole advisor list goes with it so
			// the opened screen receives all advisors plus the tapped index.
			final int position = i;
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							BeauticianInfoActivity.class);
					intent.putExtra("index", position);
					intent.putExtra("advisor_id", kefuTypes);
					startActivity(intent);
				}
			});
		}
	}

	protected void setRefreshListener() {
		pullRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						delayedRefresh();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						loadMore();
					}
				});
	}

	protected void loadMore() {
	}

	protected void delayedRefresh() {
		// Reloading starts 600 ms after the pull-down gesture.
		pullRefreshList.postDelayed(new Runnable() {

			@Override
			public void run() {
				refreshData();
			}
		}, 600L);
	}

	@Override
	public void onClick(View v) {
		// History and both consultation cards pass through KeyboardUtil.checkLogin before anything
		// opens; the more-questions entry does not.
		switch (v.getId()) {
		case R.id.sure_text:
			MobclickAgent.onEvent(getActivity(), "beauty_history");
			if (KeyboardUtil.checkLogin(getActivity())) {
				Intent intent = new Intent(getActivity(),
						ConsultationHistory.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_more_quesetion:
			MobclickAgent.onEvent(getActivity(), "beauty_more");
			Intent intent = new Intent(getActivity(), MoreQuestionActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_free_consultation:
			MobclickAgent.onEvent(getActivity(), "beauty_free");
			if (KeyboardUtil.checkLogin(getActivity())) {
				openConsultation(0);
			}
			break;
		case R.id.rl_professional_consultation:
			MobclickAgent.onEvent(getActivity(), "beauty_professional");
			if (KeyboardUtil.checkLogin(getActivity())) {
				openConsultation(1);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Type 0 opens the question entry screen; any other value takes the second branch.
	 */
	private void openConsultation(int type) {
		if (type == 0) {
			Intent intent = new Intent(getActivity(), QuestionAddActivity.class);
			startActivity(intent);
		} else {
			com.taobao.openimui.b_2.a().a(getActivity(), "random", 0);
		}
	}

}

/*
 * Shows a waterfall list of daily makeup posts found by the keyword typed in the search box,
 * pulling results page by page from the server. Typing text turns the button from closing the
 * activity into starting a search, which resets paging and calls loadData with mode -1; scrolling
 * to the end calls onLoadMore, which calls it with mode 0. Each response goes to handleListResult
 * or handleEmptyResult by mode, and both edit the shared entityList that the adapter renders.
 * onResume inserts a post handed over through the static uploadedEntity and may show a chest
 * animation; tapping the chest opens it over the network and shows a TreasureDialog. EventBus
 * praise and comment events raise the counts of the entry at the given list position in place.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UploadMakeUpActivity;
import com.android.pba.adapter.HomeDailyMakeUpAdapter;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.TreasureDialog;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.MakeupCommentEvent;
import com.android.pba.entity.event.MakeupPraiseEvent;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.WaterFallListView;
import com.android.pba.util.AppUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import de.greenrobot.event.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 妆后感搜索页
 */
public class DayMakeUpSeachFragment extends BaseFragmentWithCount implements View.OnClickListener, WaterFallListView.OnLoadListener, WaterFallListView.OnRefreshListener {

	/**
	 * Also passed to every VolleyManager call in this class as the request tag.
	 */
	private static final String TAG = DayMakeUpSeachFragment.class.getSimpleName();

	/** 搜索框 */
	private EditText searchEditText;

	/** 搜索按钮 */
	private Button searchButton;
	/** 根布局 */
	private View rootView;

	/** 列表视图 */
	private WaterFallListView listView;

	/** 空数据提示 */
	private BlankView blankView;

	/** 宝箱动画父布局 */
	private LinearLayout animationLayout;

	/** 宝箱图片 */
	private ImageView chestImage;

	/** 宝盒动画 */
	private AnimationDrawable chestDrawable;

	/** 加载提示 */
	private LoadDialog loadDialog;

	/** 宝物界面 */
	private TreasureDialog treasureDialog;

	/** 加载布局 */
	private LinearLayout loadingLayout;

	/** 上下文对象 */
	private FragmentActivity activity;

	/** 妆后感集合 */
	private List<DailyMakeUpEntity> entityList = new ArrayList<DailyMakeUpEntity>();

	/** 列表适配器 */
	private HomeDailyMakeUpAdapter adapter;

	/** 页码 */
	private int page = 1;

	/** 每页加载条数 */
	private int pageSize = 20;

	/** 回到顶部按钮 */
	private View toTopView;

	/** 刚发布的妆后感 */
	public static DailyMakeUpEntity uploadedEntity;

	/** 是否请求今日数据 */
	private boolean isGetTodayData = false;

	/** 今日是否已经分享 */
	private String shareStatus = "0";

	/** 存放自己最近的一份日志详情 */
	private DailyMakeUpEntity myEntity;

	/** 今日发布总数 */
	private String todayTotal;

	/** 滚动回调 */
	private PLA_AbsListView.OnScrollListener scrollListener = new PLA_AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// The back-to-top view appears once the first visible index is 7 or more, i.e. from
			// the eighth item on, and hides again at index 6 or less.
			if (firstVisibleItem > 6) {
				toTopView.setVisibility(View.VISIBLE);
			} else {
				toTopView.setVisibility(View.GONE);
			}
		}
	};

	/** 重试事件 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
		}
	};

	/**
	 * The "type" argument is read only in handleEmptyResult, where "mine" makes an empty new
	 * search show the blank view.
	 */
	public static DayMakeUpSeachFragment newInstance(String type) {
		DayMakeUpSeachFragment fragment = new DayMakeUpSeachFragment();
		Bundle args = new Bundle();
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.logWarn(TAG, "---onAttach---");
		// Keeps getActivity() rather than the parameter; it is used later to hide the keyboard and
		// to start the upload activity.
		this.activity = getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 加载Activity的布局 */
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_makeup_search, null);
		// All views, the adapter and the dialogs are built once here, not in onCreateView, so they
		// outlive view recreation; onCreateView only detaches and returns this root.
		toTopView = rootView.findViewById(R.id.to_up2);
		toTopView.setOnClickListener(this);
		animationLayout = (LinearLayout) rootView.findViewById(R.id.animation_layout);
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		// This tip is only the default; handleEmptyResult overwrites it with the hint of a failed
		// or empty new search.
		blankView.setTipText("没有找到哦 换个昵称试试");
		blankView.setImageResource(R.drawable.bg_make_blank_view);
		blankView.setActionGone();
		listView = (WaterFallListView) rootView.findViewById(R.id.hot_water_listview);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		loadingLayout.setVisibility(View.GONE);
		// Pull-to-refresh is off and only the load listener is registered, so paging happens only
		// through onLoadMore.
		listView.setCanRefresh(false);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(this);
		listView.setCustListener(scrollListener);

		chestImage = (ImageView) rootView.findViewById(R.id.animation_iamge);
		chestImage.setOnClickListener(chestClickListener);
		// Drawable alpha runs from 0 to 255, so 100 leaves the overlay background partly
		// transparent.
		animationLayout.getBackground().setAlpha(100);

		initSearchViews(rootView);

		adapter = new HomeDailyMakeUpAdapter(getActivity(), this, entityList);
		listView.setAdapter(adapter);
		treasureDialog = new TreasureDialog(getActivity());
		loadDialog = new LoadDialog(getActivity());
		// With shareStatus at "1", addShareTodayPlaceholder adds nothing and the upload click only
		// shows a toast; nothing in this class sets it back to "0".
		shareStatus = "1";
		// Registers the two onEventMainThread handlers below; onDetach unregisters them.
		EventBus.getDefault().register(this);
		// The list stays hidden until the first search response makes it visible.
		listView.setVisibility(View.INVISIBLE);
	}

	private View.OnClickListener chestClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// chestDrawable is null unless onResume has shown a chest, hence the check before
			// stopping it.
			if (chestDrawable != null) {
				chestDrawable.stop();
			}
			// Both the response and the error callback of openChest dismiss this dialog.
			loadDialog.show();
			openChest();
		}
	};
	/**
	 * Each text change rebinds the button: non-empty text makes it start a search, empty text
	 * makes it close the activity.
	 */
	TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && s.length() > 0) {
				searchButton.setText("搜索");
				searchButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A new search clears the list, goes back to page 1 and turns load-more
						// back on, since an earlier short or empty result may have switched it
						// off.
						entityList.clear();
						adapter.notifyDataSetChanged();
						listView.setVisibility(View.INVISIBLE);
						loadingLayout.setVisibility(View.VISIBLE);
						AppUtils.hideSoftInput(activity);
						page = 1;
						listView.setCanLoadMore(true);
						listView.setAutoLoadMore(true);
						// Mode -1 marks a new search; the raw box text, spaces included, is sent
						// as the keyword.
						loadData(-1, searchEditText.getText().toString());
					}
				});

			} else {
				searchButton.setText("取消");
				searchButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		/* 缓存的rootView需要判断是否已经被加过parent 如果有parent需要从parent删除 要不然会发生这个rootview已经有parent的错误。 */
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// removeAllViewsInLayout clears every child of the old parent, not only rootView.
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The flag is cleared before fetching, so further visibility changes do not send the
		// request again.
		if (isGetTodayData) {
			isGetTodayData = false;
			fetchTodayCount();
		}
	}

	/**
	 * 初始化搜索
	 */
	private void initSearchViews(View view) {
		searchEditText = (EditText) view.findViewById(R.id.search_et);
		searchEditText.setHint("搜索照片主人···");
		searchEditText.addTextChangedListener(searchTextWatcher);
		searchButton = (Button) view.findViewById(R.id.search_btn);
		searchButton.setText("取消");
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
	}

	/**
	 * 加载用户的妆后感集合
	 * 
	 * @param mode
	 *            加载模式-1,表示第一次加载,0,表示加载更多,1表示刷新
	 * @param keg
	 *            搜索关键词
	 */
	private void loadData(final int mode, final String keg) {
		// Page numbers start at 1 and each request asks for pageSize items, 20.
		Map<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("type", "index");
		requestMap.put("page", String.valueOf(page));
		requestMap.put("count", String.valueOf(pageSize));
		try {
			// Spaces become "%20" before encoding, so the "%" is encoded as well: "a b" becomes
			// "a%20b" and then "a%2520b". If encoding throws, the keyword is left out of the
			// request.
			requestMap.put("keyword", URLEncoder.encode(keg.replaceAll(" ", "%20"), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		VolleyManager.getInstance().post("http://app.service.example/api/makeup/list/v/2/", requestMap, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// isAdded skips the view updates when the response arrives after the fragment has
				// left its activity.
				if (isAdded()) {
					loadingLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					blankView.setVisibility(View.GONE);
					if (VolleyManager.getInstance().isEmptyResponse(response)) {
						// An empty response passes an empty hint, so in mode -1 the blank view
						// shows an empty tip.
						handleEmptyResult(mode, "");
					} else {
						listView.setVisibility(View.VISIBLE);
						handleListResult(mode, response);

					}
				}

			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (isAdded()) {
					loadingLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					String hint = "";
					if (!TextUtils.isEmpty(error.getErrMsg())) {
						hint = error.getErrMsg();
					} else {
						hint = "您的网络不给力";
					}
					// In mode -1 this hint becomes the blank view's tip; in modes 0 and 1 it is
					// not shown.
					handleEmptyResult(mode, hint);
				}
			}
		}, TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是否有发布妆后感操作
		if (uploadedEntity != null) {
			Logger.logInfo(TAG, "----发布每日一桩成功-----");
			Logger.logInfo(TAG, uploadedEntity.toString());
			shareStatus = "1";
			if (!entityList.isEmpty()) {
				// Drops the current head entry so the uploaded one takes index 0, and a non-empty
				// list keeps its size.
				entityList.remove(0);
			}
			// 设置排名
			String rank;
			// Rank uses todayTotal when fetchTodayCount has set it; otherwise it is the list size
			// after the removal plus one, e.g. 5 entries, one removed, leaves 4, so the rank is
			// "5"; an empty list gives "1".
			if (TextUtils.isEmpty(todayTotal)) {
				if (entityList.isEmpty()) {
					rank = "1";
				} else {
					int lastIndex = entityList.size() + 1;
					rank = String.valueOf(lastIndex);
				}
			} else {
				rank = todayTotal;
			}

			uploadedEntity.setPraise_level(rank);
			// add_time is stored in whole seconds since the epoch.
			uploadedEntity.setAdd_time(String.valueOf(System.currentTimeMillis() / 1000));
			uploadedEntity.setIsShowArferSendToday(1);
			myEntity = uploadedEntity;
			entityList.add(0, uploadedEntity);
			// adapter加载数据
			adapter.notifyDataSetChanged();
			adapter.setIsShareToday(0);
			// 有宝物掉落
			if (uploadedEntity.getIs_chest() == 1) {
				chestImage.setVisibility(View.VISIBLE);
				animationLayout.setVisibility(View.VISIBLE);
				chestDrawable = (AnimationDrawable) chestImage.getDrawable();
				chestDrawable.start();
			}
			// Cleared so that a later onResume does not insert the same post again.
			uploadedEntity = null;
		}
	}

	/**
	 * 获取今日发布总数
	 */
	private void fetchTodayCount() {
		// optString gives "" when total_today is missing, and the rank code treats an empty
		// todayTotal as unset; no error listener is passed.
		VolleyManager.getInstance().getSimple("http://app.service.example/api/makeup/index/", new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					try {
						JSONObject json = new JSONObject(response);
						todayTotal = json.optString("total_today");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		},

		null, TAG);
	}

	/**
	 * 宝盒点击打开事件
	 */
	private void openChest() {
		// Both callbacks hide the chest overlay, so the chest can be opened once per display; JSON
		// errors in showTreasure are only printed.
		VolleyManager.getInstance().getSimple("http://app.service.example/api/makeup/openchest/", new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				loadDialog.dismiss();
				animationLayout.setVisibility(View.GONE);
				chestImage.setVisibility(View.GONE);
				if (VolleyManager.getInstance().isEmptyResponse(response)) {
					ToastUtils.showShortToast("加载数据失败");
				} else {
					try {
						showTreasure(response);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				loadDialog.dismiss();
				chestImage.setVisibility(View.GONE);
				animationLayout.setVisibility(View.GONE);
				ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
			}
		}, TAG);
	}

	/**
	 * 宝物展示
	 */
	private void showTreasure(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		// "type" picks the dialog's drawable and "template" its tip text; "data", when present, is
		// parsed as GoodsList to set the picture URL.
		int type = json.optInt("type");
		String template = json.optString("template");
		String data = json.optString("data");
		if (!VolleyManager.getInstance().isEmptyResponse(data)) {
			Gson gson = new Gson();
			GoodsList goodsList = gson.fromJson(data, GoodsList.class);
			treasureDialog.setRightUrl(goodsList.getList_picture());
		}
		treasureDialog.setDrawableId(type);
		treasureDialog.setTip(template);
		treasureDialog.show();
	}

	/**
	 * 处理list加载成功的结果
	 * 
	 * @param mode
	 *            -1,换关键字加载,0表示下一页,1表示刷新
	 */
	private void handleListResult(int mode, String response) {
		if (entityList != null) {
			// Mode 0 appends the parsed page; modes 1 and -1 rebuild the list with myEntity first,
			// then the results, then an optional share placeholder at the head.
			List<DailyMakeUpEntity> managerList = JsonParser.parseMakeUpList(response);
			switch (mode) {
			case 0:// 加载更多
				entityList.addAll(managerList);
				listView.onLoadMoreComplete();
				break;
			case 1:// 刷新
				if (entityList != null) {
					entityList.clear();
					if (myEntity != null) {
						entityList.add(myEntity);
					}
					entityList.addAll(managerList);
					listView.onRefreshComplete();
					addShareTodayPlaceholder();
				}
				break;
			case -1:// 新搜索
				if (entityList != null) {
					entityList.clear();
					if (myEntity != null) {
						entityList.add(myEntity);
					}
					entityList.addAll(managerList);
					addShareTodayPlaceholder();
				}
				break;
			}
			adapter.notifyDataSetChanged();

			// Fewer than 10 parsed items stops paging even though pages hold 20; e.g. 15 items
			// keeps load-more on, and if the next page is empty handleEmptyResult mode 0 turns it
			// off.
			if (managerList.size() < 10) {
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.hideFooter();
			}
		}
	}

	/**
	 * 加入今日分享占位符
	 */
	private void addShareTodayPlaceholder() {
		// The placeholder is an entry with isShareToday set to 1, placed at index 0; on an empty
		// list add and add(0, item) give the same result.
		if (!TextUtils.isEmpty(shareStatus) && shareStatus.equals("0")) {
			DailyMakeUpEntity item = new DailyMakeUpEntity();
			item.setIsShareToday(1);
			if (entityList.isEmpty()) {
				entityList.add(item);
			} else {
				entityList.add(0, item);
			}

			adapter.setIsShareToday(1);
		}
	}

	/**
	 * 处理加载数据为空的情况
	 * 
	 * @param hint
	 *            提示语
	 */
	private void handleEmptyResult(int mode, String hint) {
		if (entityList != null) {
			switch (mode) {
			case 0:// 加载更多
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.hideFooter();
				listView.onLoadMoreComplete();
				break;
			case 1:// 刷新
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.hideFooter();
				listView.onRefreshComplete();
				break;
			case -1:// 新搜索
				// The search click has already cleared entityList, so a new search normally
				// arrives here with size 0 and shows the blank view.
				if (entityList.size() == 0) {
					blankView.setTipText(hint);
					blankView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}

				String type = getArguments().getString("type");
				// Type "mine" always shows the blank view; any other type stops paging and may add
				// the share placeholder.
				if (!TextUtils.isEmpty(type) && type.equals("mine")) {
					blankView.setTipText(hint);
					blankView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);

				} else {
					listView.setCanLoadMore(false);
					listView.setAutoLoadMore(false);
					listView.hideFooter();
					addShareTodayPlaceholder();
				}
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		// Only resets paging state to page 1 with load-more on; the guard returns early if the
		// view, adapter or list are missing.
		if (listView == null || adapter == null || entityList == null) {
			Logger.logInfo(TAG, "onRefresh -- mListView == null || adapter == null || dailyMakeUpList == null");
			return;
		}

		page = 1;
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);

	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request, and the keyword is read from the box again, so
		// text edited since the last search is used for the next page.
		page++;
		loadData(0, searchEditText.getText().toString());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.to_up2:
			Logger.logVerbose(TAG, "-------onClick----R.id.to_up2----------");
			listView.setSelection(0);
			break;

		case R.id.upload_makeup:
			if (shareStatus.equals(String.valueOf(0))) {
				intent = new Intent(activity, UploadMakeUpActivity.class);
				// Calling startActivityForResult on the activity sends the result, with request
				// code 9, to the activity's onActivityResult rather than to this fragment.
				activity.startActivityForResult(intent, 9);
			} else {
				ToastUtils.showShortToast("你今日已发过妆容");
			}
			break;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		entityList = null;
		// uploadedEntity is static, so it is cleared here to keep a pending post from reaching a
		// later instance.
		uploadedEntity = null;
		EventBus.getDefault().unregister(this);
		System.runFinalization();
		System.gc();
	}

	/**
	 * 处理赞的刷新
	 */
	public void onEventMainThread(MakeupPraiseEvent praiseEvent) {
		if (praiseEvent != null) {
			// The event position indexes entityList directly and must be a valid index; the praise
			// count is parsed as an int and raised by one, e.g. "12" becomes "13".
			int position = praiseEvent.getPosition();
			DailyMakeUpEntity makeUpEntity = entityList.get(position);
			if (makeUpEntity != null) {
				Logger.logInfo(TAG, "---实时更新列表点赞总数---");
				makeUpEntity.setIs_praise(1);// 是否赞过
				makeUpEntity.setPraise_count(String.valueOf(Integer.parseInt(makeUpEntity.getPraise_count()) + 1));
				// 更新最近赞的列表
				Mine mine = ((Mine) UIApplication.getInstance().getObjMap().get("mine"));
				if (mine != null) {
					Logger.logInfo(TAG, "---我的不为空---");
					// 创建赞过我的人的实体
					DailyMakeUpEntity.PriseUserInfo member = makeUpEntity.new PriseUserInfo();
					member.setAvatar(mine.getAvatar());
					member.setMember_id(mine.getMember_id());
					member.setMember_nickname(mine.getMember_nickname());
					if (makeUpEntity.getPraise_member() != null) {
						// Keeps at most three recent praisers: at three, the oldest at index 0 is
						// removed before the current user is appended.
						if (makeUpEntity.getPraise_member().size() == 3) {
							makeUpEntity.getPraise_member().remove(0);
						}
						makeUpEntity.getPraise_member().add(member);
					}
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 处理评论的刷新
	 */
	public void onEventMainThread(MakeupCommentEvent commentEvent) {
		if (commentEvent != null) {
			Logger.logInfo(TAG, "---更新评论总数---");
			// 更新评论数目
			DailyMakeUpEntity makeUpEntity = entityList.get(commentEvent.getPosition());
			if (makeUpEntity != null) {
				// Same count update as for praise: "4" becomes "5"; a non-numeric count throws
				// NumberFormatException.
				makeUpEntity.setComment_count(String.valueOf(Integer.parseInt(makeUpEntity.getComment_count()) + 1));
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void initFragment() {
		super.initFragment();
		setTouristLoginUtil(new TouristLoginManager(getActivity(), null));
	}

}

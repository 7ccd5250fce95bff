/*
 * Shows one beautician's profile header, two service rows and a paged, pull-to-refresh list of
 * user comments. Loading starts in setUserVisibleHint, which is also called at the end of
 * onCreate. It runs loadBeautician, and a successful response fills beautician, draws the header
 * in updateUi, then calls loadComments(0) for the first page. A pull-down resets page to 1 and
 * reloads everything. Scrolling to the footer calls loadMore, which advances page and calls
 * loadComments(1) to append. The fields page, loadingMore and commentsLoaded are shared by these
 * paths, and the footer's visibility marks whether more pages remain.
 */
package com.android.pba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pba.module.base.BaseFragmentWithCount;
import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BeauticianInfoActivity;
import com.android.pba.activity.UserActivity;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.BeauticianComment;
import com.android.pba.entity.BeauticianInfo;
import com.android.pba.entity.BeauticianService;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.BlankView;
import com.android.pba.util.AppUtils;
import com.android.pba.util.ViewFinder;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks itself for the back-to-top button and for the two header service rows.
 */
public class BeauticianFragment extends BaseFragmentWithCount implements View.OnClickListener {
	private View rootView;
	private BlankView blankView;
	private LinearLayout loadingLayout;
	private PullToRefreshListView pullRefreshList;
	private ListView listView;

	private EvaluationAdapter adapter;

	private ProgressBar loadMoreProgress;
	private TextView loadMoreText;
	private List<BeauticianComment> comments = new ArrayList<>();

	private TextView topButton;
	/**
	 * Comment page number, starting at 1. loadMore raises it before an append request, and it is
	 * lowered again when that request fails or returns an empty listdata array.
	 */
	private int page = 1;
	/**
	 * Items requested per page. A response with fewer items than this is treated as the last page
	 * and hides the footer.
	 */
	private int pageSize = 10;
	/**
	 * Stops overlapping append requests. It is cleared in each append callback, and also when no
	 * beautician is loaded yet.
	 */
	private boolean loadingMore;
	/**
	 * Set once a first page of comments has arrived. Until then, each visible hint triggers a full
	 * profile load.
	 */
	private boolean commentsLoaded;//只加载一次

	/**
	 * Last profile returned by the info request, with its services list attached. It stays null
	 * until that request succeeds, which blocks comment loading and both consult actions.
	 */
	private BeauticianInfo beautician;

	// 头
	private ImageView beauticianAvatar;
	private TextView nameText, statusText,goodAsText,authText ,profileText ;
	private LinearLayout satisfactionLayout;

	private ImageView onlineIcon,onPhoneIcon;
	private TextView onlineTitleText, onlineDescText, onlineInfoText;
	private TextView onPhoneTitleText, onPhoneDescText, onPhoneInfoText;


	/**
	 * Creates the fragment with the given text stored under the "type" argument key.
	 */
	public static BeauticianFragment newInstance(String text) {
		BeauticianFragment beauticianFragment = new BeauticianFragment();
		Bundle arguments = new Bundle();
		arguments.putString("type", text);
		beauticianFragment.setArguments(arguments);
		return beauticianFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is inflated once here rather than in onCreateView, so the views, list and
		// adapter outlive view recreation.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_beautician_info, null);
		initViews();
		initScrollListener();
		// The pager hints its pages before their onCreate, so the first load starts here.
		setUserVisibleHint(getUserVisibleHint());
	}

	private void initViews() {
		blankView = (BlankView) rootView.findViewById(R.id.bv_beaty);
		blankView.setTipText("抱歉，出现错误了哦！");
		blankView.setActionText("请点此刷新");
		// Both the button and the action text of the error view retry through loadBeautician.
		blankView.setOnBtnClickListener(retryListener );
		blankView.setOnActionClickListener(retryListener);
		blankView.setImageResource(R.drawable.blank_share_content);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		//PullToRefreshListView
		pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.pull_refresh_list);
		listView = pullRefreshList.getRefreshableView();
		// Only pull-down is enabled; further pages come from the scroll listener.
		pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		setRefreshListener();
		//顶部客服信息
		View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_kefu_info, null);
		//头像
		beauticianAvatar = (ImageView) header.findViewById(R.id.iv_beautician);
		nameText = (TextView) header.findViewById(R.id.tv_name_beautician);
		statusText = (TextView) header.findViewById(R.id.tv_staus_beautician);
		satisfactionLayout = (LinearLayout) header.findViewById(R.id.ll_satisfaction_beautician);
		goodAsText = (TextView) header.findViewById(R.id.tv_good_as);
		authText = (TextView) header.findViewById(R.id.tv_auth);
		profileText = (TextView) header.findViewById(R.id.tv_frofile);
		//在线
		onlineIcon = (ImageView) header.findViewById(R.id.iv_online_beautician);
		onlineTitleText = (TextView) header.findViewById(R.id.tv_online_beautician);
		onlineDescText = (TextView) header.findViewById(R.id.tv_desc_online_beautician);
		onlineInfoText = (TextView) header.findViewById(R.id.tv_online_info);
		//电话
		onPhoneIcon = (ImageView) header.findViewById(R.id.iv_onphone_beautician);
		onPhoneTitleText = (TextView) header.findViewById(R.id.tv_onphone_beautician);
		onPhoneDescText = (TextView) header.findViewById(R.id.tv_onphone_desc_beautician);
		onPhoneInfoText = (TextView) header.findViewById(R.id.tv_onPhone_info);
		header.findViewById(R.id.rl_online).setOnClickListener(this);
		header.findViewById(R.id.rl_onphone).setOnClickListener(this);

		// The header and the footer each take a list row, so the list's count is the number of
		// comments plus two and its last position is the footer.
		listView.addHeaderView(header);
		//加载更多页面
		View footer = LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_load_more, null);
		loadMoreProgress = (ProgressBar) footer.findViewById(R.id.pull_to_refresh_progress);
		loadMoreText = (TextView) footer.findViewById(R.id.load_more);
		listView.addFooterView(footer);

		adapter = new EvaluationAdapter();
		listView.setAdapter(adapter);

		topButton = (TextView)rootView.findViewById(R.id.tv_top);

	}

	private void initScrollListener(){
		topButton.setOnClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// When scrolling stops with the footer in view, the next page loads. This happens only
			// while the footer is still shown, because a short page hides it.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//加载更多
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 ) {
					if (loadMoreText.isShown() && loadMoreProgress.isShown()){
						loadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The back-to-top button appears only after more than 12 rows, the header
				// included, have scrolled past the top.
				if (firstVisibleItem > 12) {
					topButton.setVisibility(View.VISIBLE);
				} else {
					topButton.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same rootView is returned on every call, so it is first detached from any earlier
		// parent, since adding a view that still has a parent throws.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_top:
			listView.setSelection(0);
			break;
		case R.id.rl_online:
			MobclickAgent.onEvent(getActivity(), "beautician_professional");
			// The online row needs a logged-in user and a status exactly equal to "在线". The phone
			// row below skips both checks.
			if (AppUtils.checkLoggedIn(getActivity())) {
				if (beautician != null && "在线".equals(beautician.getStatus())) {
					startConsult(0);
				} else {
					ToastUtils.showShortToast("很抱歉，该美容师暂时不在线哦~");
				}
			}

			break;
		case R.id.rl_onphone:
			MobclickAgent.onEvent(getActivity(), "beautician_phone");
			startConsult(1);
			break;

		default:
			break;
		}
	}

	/**
	 * Does nothing unless there are at least two services. Type 0 opens the first service and
	 * passes the beautician's ekefu value. Any other type opens the second service, or toasts its
	 * short title when its link is empty. Services are picked here by list position, not by link
	 * as in updateUi.
	 */
	private void startConsult(int type){
		if (beautician != null && beautician.getBeauticianServices().size() > 1){
			BeauticianService service = beautician.getBeauticianServices().get(0);
			if (type == 0) {
				AppUtils.startLinkActivity(getActivity(), service.getLink(), Integer.valueOf(service.getType()), beautician.getEkefu(), "0");
			} else {
				service = beautician.getBeauticianServices().get(1);
				if (TextUtils.isEmpty(service.getLink())) {
					ToastUtils.showShortToast(service.getShorttitle());
				} else {
					AppUtils.startLinkActivity(getActivity(), service.getLink(), Integer.valueOf(service.getType()), service.getTitle(), service.getUrl());
				}
			}
		}
	}

	// 下拉刷新
	protected void setRefreshListener() {
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time before the reload starts.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				loadMore();
			}
		});
	}

	/**
	 * Returns at once while an append is in flight. Otherwise it raises page before the delayed
	 * request, so that request asks for the new number; after page 1, the first call requests page
	 * 2.
	 */
	protected void loadMore(){
		if (loadingMore) {
			return;
		}
		loadingMore = true;
		page++;
		// The request is posted to run 200 ms later on the list's message queue instead of inside
		// the scroll or pull callback.
		pullRefreshList.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadComments(1);
			}
		}, 200);
	}

	protected void refresh(){
		// Shows the footer again, undoing a hide from an earlier short page, because the fresh
		// first page may be followed by more.
		loadMoreProgress.setVisibility(View.VISIBLE);
		loadMoreText.setVisibility(View.VISIBLE);
		pullRefreshList.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page is reset inside the delayed task, just before loadBeautician, whose success
				// reloads page 1 of comments into the list.
				page = 1;
				loadBeautician();
			}
		}, 200);
	}

	/**
	 * Fills the header from beautician, and does nothing while it is null.
	 */
	protected void updateUi(){
		if (beautician != null){
			//头像
			ImageLoader.getInstance().displayImage(getActivity(), beautician.getAvatar() + "!appavatar", beauticianAvatar);
			nameText .setText(beautician.getNickname());
			statusText.setText(beautician.getStatus());
			goodAsText .setText(beautician.getDesc());
			authText.setText(beautician.getInfo());
			profileText.setText(beautician.getContent());
			//美容师评价
			double star = beautician.getStar();
			// Old hearts are removed first so that a refresh does not stack them. The cast below
			// truncates the rating, so a star value of 4.7 draws four hearts.
			satisfactionLayout.removeAllViews( );
			for (int i = 0; i < (int)star; i++) {
				ImageView imageView = new ImageView(getActivity() );
				imageView .setImageResource(R.drawable.icon_heart_fuke);
				satisfactionLayout.addView(imageView);
			}
			//美容师服务项
			List<BeauticianService> beauticianServices = beautician.getBeauticianServices();
			int size = beauticianServices.size();
			// Services whose link is "994" fill the online row and all others fill the phone row.
			// If several go to one row, the last one wins. A null link goes to the phone row.
			for (int i = 0; i < size; i++) {
				BeauticianService beauticianService= beauticianServices.get(i);
				if ("994".equals(beauticianService.getLink())) {//在线
					ImageLoader.getInstance().displayImage(getActivity(), beauticianService.getUrl() + "!appavatar", onlineIcon);
					onlineTitleText.setText(beauticianService .getTitle());
					onlineDescText.setText(beauticianService .getDesc());
					onlineInfoText.setText(beauticianService .getShorttitle());
				} else {//电话
					ImageLoader.getInstance().displayImage(getActivity(), beauticianService.getUrl() + "!appavatar", onPhoneIcon);
					onPhoneTitleText.setText(beauticianService .getTitle());
					onPhoneDescText.setText(beauticianService .getDesc());
					onPhoneInfoText.setText(beauticianService .getShorttitle());
				}
			}
		}
	}

	/**
	 * Draws rows straight from the fragment's comments list, so every change to that list needs
	 * notifyDataSetChanged afterwards.
	 */
	public class EvaluationAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getActivity().getLayoutInflater().inflate(R.layout.item_beautician_comment, null);
			}
			TextView nameText = ViewFinder.findViewCached(view, R.id.tv_nick_comment);
			TextView starText = ViewFinder.findViewCached(view, R.id.tv_star_comment);
			TextView contentText = ViewFinder.findViewCached(view, R.id.tv_content_comment);
			TextView dateText = ViewFinder.findViewCached(view, R.id.tv_comment_time);

			final BeauticianComment  comment = getItem(position);
			nameText.setText(comment .getUsername());
			starText.setText(comment .getStar());
			String content = comment.getContent();
			// Content that is empty, or that is the literal text "null", shows a placeholder line
			// instead.
			if ("null".equals(content) || TextUtils.isEmpty(content)){
				contentText.setText("该用户很懒，什么都没说！");
			} else {
				contentText.setText(content);
			}
			dateText.setText(TimeFormatUtil.formatRelativeTime(comment.getAdd_time()));
			// A new listener is set on each bind and captures this row's comment, so a recycled
			// row opens the user of the comment it shows now.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {
					Intent intent = new Intent(getActivity(), UserActivity.class);
					intent.putExtra("member", comment.getUser_id());
					startActivity(intent);
				}
			});
			return view;
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public BeauticianComment getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

	}

	private View.OnClickListener retryListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			loadBeautician();
		}
	};

	/**
	 * Type 0 replaces the list with the first page after a profile load, and type 1 appends the
	 * current page for loadMore. With no beautician loaded, it sends nothing and only releases the
	 * loadMore guard.
	 */
	private void loadComments(final int type){
		if (beautician != null){
			Map<String, String> params = new HashMap<>();
			params.put("page", String.valueOf(page));
			params.put("count", String.valueOf(pageSize));
			//美容师id
			params.put("advisor_id", beautician.getAdvisor_id());
			VolleyManager.getInstance().post("http://app.service.example/api/qa/advisorcomment", params, new ResponseListener<String>() {

				@Override
				public void onResponse(String response) {
					// The guard is released before the activity check, so a later loadMore can run
					// even when this response is dropped.
					if (type == 1) {
						loadingMore = false;
					}
					if (getActivity() != null && !getActivity().isFinishing() ){
						if (!VolleyManager.getInstance().isEmptyResponse(response)) {
							// The list is cleared only once the new first page arrives, so the old
							// comments stay visible until then.
							if (type == 0){
								comments.clear();
								commentsLoaded = true;
							}
							Gson gson = new Gson();
							Type beauticianType = new TypeToken<BeauticianComment>() {
							}.getType();
							JsonParser jsonParser = new JsonParser();
							JsonArray jsonArray = jsonParser.parse(response).getAsJsonObject().getAsJsonArray("listdata");
							int size = jsonArray.size();
							if (size > 0){
								for (int i = 0; i < size; i++) {
									BeauticianComment bc = gson.fromJson(jsonArray.get(i), beauticianType);
									comments.add(bc);
								}
							} else {
								// An empty append page undoes the increment from loadMore. If page
								// 3 comes back empty, page returns to 2, and the next attempt asks
								// for page 3 again.
								if (type == 1 && size <= 0){
									page--;
								}
							}

							// Fewer than pageSize items marks the last page. For example, 7 of 10
							// hides the footer, and the scroll listener then stops calling
							// loadMore.
							if (size < pageSize){
								loadMoreProgress.setVisibility(View.GONE);
								loadMoreText.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}
						// Ends the pull animation whether or not the response was empty.
						pullRefreshList.onRefreshComplete();
					}
				}

			}, new ErrorListener() {

				@Override
				public void onError(VolleyError error) {
					// A failed append rolls page back, so the same page is requested next time.
					if (type == 1) {
						page--;
						loadingMore = false;
					}
					pullRefreshList.onRefreshComplete();
					ToastUtils.showShortToast(error.getErrNo() + ": " + error.getErrMsg());
				}
			}, tag);
		} else if (type == 1) {
			loadingMore = false;
		}
	}

	/**
	 * Reads the advisor id of the selected entry from the host BeauticianInfoActivity, so the host
	 * must be that activity. On success it hides the loading and error views, parses the profile,
	 * then calls loadComments(0). On failure it shows the error view, whose retry calls this
	 * method again.
	 */
	public void loadBeautician() {
		if (getActivity() != null && !getActivity().isFinishing()) {
			Map<String, String> params = new HashMap<>();
			params.put("advisor_id", ((BeauticianInfoActivity) getActivity()).mKeFuTypes.get(((BeauticianInfoActivity) getActivity()).index).getAdvisor_id());
			VolleyManager.getInstance().post("http://app.service.example/api/qa/beautyinfo", params, new ResponseListener<String>() {
				@Override
				public void onResponse(String response) {
					if (getActivity() != null && !getActivity().isFinishing()) {
						if (!VolleyManager.getInstance().isEmptyResponse(response)) {
							loadingLayout.setVisibility(View.GONE);
							blankView.setVisibility(View.GONE);
							Gson gson = new Gson();

							// The profile is parsed from the whole response, and its services are
							// parsed separately from the "service" array and set on it, because
							// updateUi and startConsult read them from the profile.
							beautician = gson.fromJson(response, BeauticianInfo.class);
							//服务项
							JsonArray jsonArray = new JsonParser().parse(response).getAsJsonObject().getAsJsonArray("service");
							int size = jsonArray.size();
							Type beauticianServiceType = new TypeToken<BeauticianService>() {
							}.getType();
							List<BeauticianService> beauticianServices = new ArrayList<>();
							for (int i = 0; i < size; i++) {
								beauticianServices.add(gson.fromJson(jsonArray.get(i), beauticianServiceType));
							}
							beautician.setBeauticianServices(beauticianServices);

							updateUi();
							loadComments(0);
						}
						pullRefreshList.onRefreshComplete();
					}
				}

			}, new ErrorListener() {

				@Override
				public void onError(VolleyError error) {
					loadingLayout.setVisibility(View.GONE);
					blankView.setVisibility(View.VISIBLE);
					pullRefreshList.onRefreshComplete();
					ToastUtils.showShortToast(error.getErrNo() + ": " + error.getErrMsg());
				}
			}, tag);
		}
	}

	/**
	 * Each time the page becomes visible before any comments have loaded, the profile is fetched
	 * again. Once comments exist, showing the page sends no request, and only a pull refresh
	 * reloads.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (!commentsLoaded) {
				loadBeautician();
			}
		}
	}
}

/*
 * Shows a waterfall list of nail-art posts of one type and, for the "hot" type, a header card with
 * an admin account the user can follow. onCreate inflates the root view once, wires the list and
 * header in initViews, then starts the first list request (mode -1) and the admin-account request;
 * onCreateView only hands back that cached view. loadNailList builds a paged GET from the page and
 * pageSize fields, and its callbacks go to applyListResult on success or showLoadError on failure,
 * both keyed by the same mode (-1 first load, 0 load more, 1 pull refresh). A registered broadcast
 * receiver resets page and reloads the list on like, publish or select actions, or reloads the
 * admin account on a follow action.
 */
package com.android.pba.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.BaseFragment;
import com.android.pba.NailartManulActivity;
import com.android.pba.NailartRankActivity;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UserActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.adapter.NailartListAdapter;
import com.android.pba.common.PageListener;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.NailartListEntity;
import com.android.pba.entity.NaitalUserEntity;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.image.ImageRecycler;
import com.android.pba.view.BlankView;
import com.android.pba.view.WaterFallListView;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 美甲界面
 * 
 */
public class NailartHotOrNewFragment extends BaseFragment implements View.OnClickListener, PageListener,
		WaterFallListView.OnLoadListener, WaterFallListView.OnRefreshListener {

	/**
	 * 打印
	 */
	private static final String TAG = BoringFragment.class.getSimpleName();
	/**
	 * Static, so one value is shared by every instance; in this class it is only cleared, in
	 * onDetach.
	 */
	public static DailyMakeUpEntity dailyMakeUp;
	/**
	 * 根view
	 */
	private View rootView;
	/**
	 * 空白
	 */
	private BlankView blankView;
	/**
	 * Holds the header view only when type is "hot"; load-more and refresh callbacks from it drive
	 * onLoadMore and onRefresh.
	 */
	private WaterFallListView listView;
	/**
	 * Built over nailartList itself, so changes to that list followed by notifyDataSetChanged are
	 * what refresh the screen.
	 */
	private NailartListAdapter adapter;
	/**
	 * 载入
	 */
	private LinearLayout loadingLayout;

	/**
	 * Set in initViews and used by all three requests, so initViews must run before any load is
	 * started.
	 */
	private RequestQueue requestQueue;
	/**
	 * 美甲列表
	 */
	private List<NailartListEntity> nailartList = new ArrayList<NailartListEntity>();

	/**
	 * 教程作者
	 */
	private String memberId;
	/**
	 * 头部视图对象实体
	 */
	private NailartListEntity topEntity;
	/**
	 * 引导弹窗
	 */
	private PhotoSelectDialog guidePopup;
	/**
	 * Header widgets are bound by bindUserInfo whether or not the header was added to the list.
	 */
	private ImageView avatarView;
	private TextView userNameView;
	/**
	 * 用户地址
	 */
	private TextView userAddressView;
	/**
	 * 关注按钮
	 */
	private Button focusButton;

	/**
	 * Shown only while a follow request from followUser is in flight and dismissed in both of its
	 * callbacks.
	 */
	private LoadDialog progressDialog;
	/**
	 * 是否已关注
	 */
	private boolean isFocused = false;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the null check there covers the case
	 * where registration never ran.
	 */
	private ResumeReceiver resumeReceiver;
	/**
	 * 用户发布美甲的数据类型
	 */
	private String type;
	/**
	 * 当前页面
	 */
	private int page = 1;
	/**
	 * 加载每页数量
	 */
	private int pageSize = 20;

	/**
	 * 用户发布美甲的数据类型
	 * @param type
	 * @return
	 */
	public static NailartHotOrNewFragment newInstance(String type) {
		// The type goes into the arguments so onCreate can read it back; initViews calls equals on
		// it, so it must not be null.
		final NailartHotOrNewFragment myFragment = new NailartHotOrNewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		myFragment.setArguments(bundle);
		return myFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated once with no parent so the same view tree, and the list state in it, is reused
		// on every onCreateView.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_nailart_hotandnew, null);
		type = getArguments().getString("type");
		initViews();
		// Both requests run asynchronously; whichever response arrives first hides the loading
		// layout.
		loadNailList(-1);
		loadAdminAccount();
		registerResumeReceiver();
	}

	/**
	 * 注册动作
	 */
	private void registerResumeReceiver() {
		resumeReceiver = new ResumeReceiver();
		IntentFilter filter = new IntentFilter();
		// These four actions are exactly the ones ResumeReceiver branches on; an action added here
		// needs a branch there too.
		filter.addAction("com.android.pba.nailart.prase");
		filter.addAction("com.android.pba.sendnailart.sucess");
		filter.addAction("com.android.pba.nailart.select");
		filter.addAction("com.focus_user.action");
		getActivity().registerReceiver(resumeReceiver, filter);
	}

	private void initViews() {
		progressDialog = new LoadDialog(getActivity());
		// The header is inflated and bound in every case but is attached to the list only for the
		// "hot" type.
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.nailart_list_headview, null);
		avatarView = (ImageView) headView.findViewById(R.id.user_heard);
		avatarView.setOnClickListener(this);
		userNameView = (TextView) headView.findViewById(R.id.user_name);
		userAddressView = (TextView) headView.findViewById(R.id.user_address);
		focusButton = (Button) headView.findViewById(R.id.nailart_focus_btn);
		headView.findViewById(R.id.nailart_rank_layout).setOnClickListener(this);
		headView.findViewById(R.id.nailart_teacher_layout).setOnClickListener(this);
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setTipText("获取数据失败");
		blankView.setImageResource(R.drawable.bg_make_blank_view);
		blankView.dismissActionText();
		// The blank view's button retries the first load; the blank view itself is only made
		// visible by showLoadError for the "mine" type.
		blankView.setOnBtnClickListener(blankRetryListener);
		listView = (WaterFallListView) rootView.findViewById(R.id.hot_water_listview);
		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		if (type.equals("hot")) {
			listView.addHeaderView(headView);
		}
		// Load more starts enabled; applyListResult and showLoadError switch it off on a short or
		// failed page, and onRefresh switches it back on.
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);
		requestQueue = RequestManager.getQueue();
		adapter = new NailartListAdapter(getActivity(), nailartList);
		adapter.setPageListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view can have only one parent, so the cached view is detached from an earlier
		// container before being returned again.
		ViewGroup parens = (ViewGroup) rootView.getParent();
		if (parens != null) {
			parens.removeAllViewsInLayout();
		}
		return rootView;
	}

	/**
	 * 注销receiver
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (resumeReceiver != null) {
			getActivity().unregisterReceiver(resumeReceiver);
		}
	}

	/**
	 * Shows the loading layout again and repeats the first load with mode -1, whose result
	 * replaces the list contents.
	 */
	private View.OnClickListener blankRetryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			loadNailList(-1);
		}
	};

	/**
	 * 弹出发布引导
	 */
	private void showGuide() {
		guidePopup = new PhotoSelectDialog(getActivity(), "fromComment", "yes");
		guidePopup.show();
	}

	/**
	 * 获取管理账号
	 */
	private void loadAdminAccount() {
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.service.example/api/shownail/adminaccount/");
		StringRequest stringRequest = new StringRequest(0 /* GET */, request.buildUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.i("devlog4", "response = " + s);
				loadingLayout.setVisibility(View.GONE);
				// Only a non-empty body is parsed; Gson maps the JSON object straight onto
				// NaitalUserEntity fields.
				if (!VolleyManager.getInstance().isEmptyResponse(s)) {
					Gson gson = new Gson();
					NaitalUserEntity naitalUserEntity = gson.fromJson(s, NaitalUserEntity.class);
					bindUserInfo(naitalUserEntity);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// On failure the header keeps whatever it showed before, and the list is made
				// visible so the page is not left blank.
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(volleyError.getErrMsg())) {
					volleyError.getErrMsg();
				}
			}
		});
		requestQueue.add(stringRequest);
	}

	/**
	 * 给管理员头像赋值
	 */
	private void bindUserInfo(NaitalUserEntity naitalUserEntity) {
		if (naitalUserEntity != null) {
			// memberId is null until this response arrives; the avatar click, the follow request
			// and the tutorial page all read it.
			memberId = naitalUserEntity.getMember_id();
			if (!TextUtils.isEmpty(naitalUserEntity.getAvatar())) {
				ImageLoader.getInstance().displayCircleImage(getActivity(), naitalUserEntity.getAvatar() + "!appavatar", avatarView);
			} else {
				avatarView.setImageResource(R.drawable.no_face_circle);
			}
			userNameView.setText(naitalUserEntity.getMember_nickname());
			// The response can arrive after the fragment has left its activity, so the badge is
			// set only while getActivity is non-null.
			if (naitalUserEntity.getMember_rank() != null && getActivity() != null) {
				LevelBadgeUtils.setLevelIconFromString(getActivity(), userNameView, naitalUserEntity.getMember_rank());
			}
			userAddressView.setText(naitalUserEntity.getSignature());
			// A follow status of "1" means already followed; only the other branch attaches the
			// click listener, so a followed button never calls onClick.
			if (naitalUserEntity.getFollow_status().equals("1")) {
				focusButton.setText("已关注");
				isFocused = true;
				focusButton.setBackgroundResource(R.drawable.dynamic_focued_btn);
				focusButton.setTextColor(focusButton.getResources().getColor(R.color.new_share_type));
			} else {
				focusButton.setText(" 关注 ");
				isFocused = false;
				focusButton.setBackgroundResource(R.drawable.upload_bg);
				focusButton.setTextColor(focusButton.getResources().getColor(R.color.deeppink));
				focusButton.setOnClickListener(this);
			}
		}
	}

	/**
	 * 关注用户
	 */
	private void followUser() {
		// Sends memberId as follow_member_id and counts it as success only when the body is
		// exactly "1"; any other body shows a failure toast.
		progressDialog.show();
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.service.example/api/member/follow/");
		request.addParam("follow_member_id", memberId);
		StringRequest stringRequest = new StringRequest(request.buildUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				progressDialog.dismiss();
				if (!VolleyManager.getInstance().isEmptyResponse(s) && s.equals("1")) {
					// Setting isFocused makes onClick ignore later taps, since the listener stays
					// attached.
					isFocused = true;
					focusButton.setText("已关注");
					focusButton.setBackgroundResource(R.drawable.dynamic_focued_btn);
					focusButton.setTextColor(focusButton.getResources().getColor(R.color.new_share_type));
				}else{
					ToastUtils.showShortToast("获取资料为空，关注失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				progressDialog.dismiss();
				// Falls back to a generic network message when Volley gives no error text.
				ToastUtils.showShortToast(TextUtils.isEmpty(volleyError.getErrMsg()) ? "您的网络不给力"
						: volleyError.getErrMsg());
			}
		});
		requestQueue.add(stringRequest);
	}

	/**
	 * mode is captured by both callbacks; page and pageSize are read now, so page 3 with type
	 * "hot" sends page=3, count=20, type=hot.
	 */
	private void loadNailList(final int mode) {
		ApiRequest request = ApiRequest.getInstance();
		request.setUrl("http://app.service.example/api/shownail/list/");
		request.addParam("page", String.valueOf(page));
		request.addParam("count", String.valueOf(pageSize));
		request.addParam("type", type);
		StringRequest stringRequest = new StringRequest(0 /* GET */, request.buildUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.i("devlog4", "response = " + s);
				loadingLayout.setVisibility(View.GONE);
				if (VolleyManager.getInstance().isEmptyResponse(s)) {
					// An empty body is treated as the end of the data and handled as an error for
					// this mode.
					showLoadError(mode, "无更多图片");
				} else {
					listView.setVisibility(View.VISIBLE);
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(s);
						// optString returns an empty string when "showlist" is absent, and that
						// string is what the parser receives.
						String response = jsonObject.optString("showlist");
						Log.i("devlog4", "response aaaaa = " + response);
						applyListResult(mode, response);
					} catch (JSONException e) {
						e.printStackTrace();
						showLoadError(mode, "获取数据失败");
					}

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				loadingLayout.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				String errorMsg = !TextUtils.isEmpty(volleyError.getErrMsg()) ? volleyError.getErrMsg()
						: "您的网络不给力";
				showLoadError(mode, errorMsg);
			}
		});
		requestQueue.add(stringRequest);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 应用每页加载到列表中
	 * 
	 * @param mode
	 *            -1 首次加载，0 加载更多，1 下拉刷新
	 * @param response
	 */
	private void applyListResult(int mode, String response) {
		// A null parse result leaves the list as it was; nailartList is null after onDetach, so a
		// late response changes nothing.
		List<NailartListEntity> subList = JsonParser.parseNailartList(response);
		if (subList != null && nailartList != null) {
			switch (mode) {
			case -1:
				nailartList.clear();
				nailartList.addAll(subList);
				break;
			case 0:
				nailartList.addAll(subList);
				listView.onLoadMoreComplete();
				break;
			// Refresh rebuilds the list from scratch, putting topEntity first when it is set, then
			// ends the pull-refresh state.
			case 1:
				nailartList.clear();
				if (topEntity != null) {
					nailartList.add(topEntity);
				}
				nailartList.addAll(subList);
				listView.onRefreshComplete();
				break;
			}
			adapter.notifyDataSetChanged();
			// The cutoff is 10, not pageSize: a page of 7 items turns load more off and hides the
			// footer, while a page of 15 keeps it on.
			if (subList.size() < 10) {
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.hideFooter();
			}
		}
	}

	/**
	 * 显示加载错误
	 * 
	 * @param mode
	 *            UI更新模式{@link #applyListResult(int, String)}
	 * @param errorMsg
	 *            错误信息
	 */
	private void showLoadError(int mode, String errorMsg) {
		// Each mode ends its own UI state: the first load shows a message only for the "mine"
		// type, and load more and refresh close their footer or header and show a toast.
		switch (mode) {
		case -1://默认第一次进入加载数据
			// This local re-reads the argument and hides the field of the same name; the value is
			// the same one stored in onCreate.
			String type=getArguments().getString("type");//当type为mine时先给与提示 
			if(!TextUtils.isEmpty(type)&&type.equals("mine")){
				blankView.setTipText(errorMsg);
				blankView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.hideFooter();
			}
			break;
		case 0:
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.hideFooter();
			listView.onLoadMoreComplete();
			ToastUtils.showShortToast(errorMsg);
			break;
		case 1:
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.hideFooter();
			listView.onRefreshComplete();
			ToastUtils.showShortToast(errorMsg);
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (listView == null || adapter == null || nailartList == null) {
			Logger.logDebug(TAG, "onRefresh -- mListView == null || adapter == null || dailyMakeUpList == null");
		} else {
			// Restarts from the first page and re-enables load more, which a short or failed page
			// may have turned off.
			page = 1;
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
			loadNailList(1);
		}
	}

	@Override
	public void onLoadMore() {
		// The page number moves forward before the request, so after the first page this asks for
		// page 2.
		page += 1;
		loadNailList(0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_photo:
			showGuide();
			break;
		case R.id.user_heard:
			openUserPage(memberId);
			break;
		case R.id.nailart_focus_btn:
			// Follows only when not already followed, so repeated taps send no extra requests.
			if(!isFocused){
				followUser();
			}
			break;
		case R.id.nailart_rank_layout:
			Intent rankIntent = new Intent(getActivity(),NailartRankActivity.class);
			getActivity().startActivity(rankIntent);
			break;
		case R.id.nailart_teacher_layout:
			Intent toManualIntent = new Intent(getActivity(),NailartManulActivity.class);
			// The tutorial page receives the admin id under the "memberid" key; it is null if the
			// admin request has not answered yet.
			toManualIntent.putExtra("memberid", memberId);
			getActivity().startActivity(toManualIntent);
			break;
		}
	}

	/**
	 * 打开用户页
	 * @param memberid
	 */
	private void openUserPage(String memberid){
		Intent userIntent = new Intent(getActivity(),UserActivity.class);
		// The user page receives the id under the "member" key.
		userIntent.putExtra("member", memberid);
		startActivity(userIntent);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		Logger.logDebug(TAG, "---there will do recycle bitmap---");
		if (adapter != null) {
			// Recycles the bitmaps held by the adapter's items before the list is dropped.
			new ImageRecycler(adapter.getRecycleItems()).recycle();
		}
		// Nulling the list makes applyListResult skip any response that arrives after detach.
		nailartList = null;
		dailyMakeUp = null;
		System.gc();
	}

	/**
	 * 收到点赞、发布、精选广播时刷新列表，收到关注广播时刷新管理账号
	 */
	public class ResumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Like, publish and select actions restart the list at page 1 with mode -1, replacing
			// its contents; the follow action only refreshes the header's follow state.
			if (intent.getAction().equals("com.android.pba.nailart.prase") 
					|| intent.getAction().equals("com.android.pba.sendnailart.sucess") 
					|| intent.getAction().equals("com.android.pba.nailart.select")) {
				page = 1;
				loadNailList(-1);
			} else if (intent.getAction().equals("com.focus_user.action")) {
				loadAdminAccount();
			}
		}
	}

	/**
	 * PageListener callback from the adapter; this class does nothing with the result.
	 */
	@Override
	public void onResult(Object obj) {
		
	}
}

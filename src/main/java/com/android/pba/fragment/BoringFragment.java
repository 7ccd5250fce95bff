/*
 * Shows a paged waterfall list of pictures fetched with Volley from one of two list endpoints,
 * chosen by the type argument that newInstance stores. loadData builds a GET URL from the shared
 * page and pageSize fields and hands a mode code to its callbacks: -1 for a first or full reload,
 * 0 for load-more and 1 for pull-to-refresh. handleResponse and handleError then update the shared
 * entities list, the adapter and the list view's load-more and refresh state according to that
 * code. The list view's load and refresh callbacks, the blank-view retry button and a broadcast
 * receiver registered in onCreate all start requests through loadData.
 */
package com.android.pba.fragment;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.module.base.BaseFragment;
import com.android.pba.R;
import com.android.pba.adapter.LookpicAdapter;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.LookpicListEntity;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.image.ImageRecycler;
import com.android.pba.view.BlankView;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.pba.view.WaterFallListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

public class BoringFragment extends BaseFragment implements View.OnClickListener,
		WaterFallListView.OnLoadListener, WaterFallListView.OnRefreshListener {
	private static final String TAG = BoringFragment.class.getSimpleName();

	private View rootView;
	private WaterFallListView listView; // 瀑布流
	private LookpicAdapter adapter; // 瀑布流适配器
	private BlankView blankView; // 空白页面
	private LinearLayout loadingLayout;
	private ImageView upImage;

	// 请求信息
	private RequestQueue requestQueue; // 请求队列
	/**
	 * Placed first in the list on a pull-to-refresh (mode 1), and only when it is non-null.
	 */
	private LookpicListEntity headEntity; // 刷新时放在列表首位的条目
	/**
	 * Static and public, so every instance shares it; onDetach sets it back to null.
	 */
	public static DailyMakeUpEntity dailyMakeUp;
	/**
	 * Backing list given to LookpicAdapter in onCreate and changed in place, so the adapter sees
	 * updates after notifyDataSetChanged; onDetach sets it to null, after which handleResponse
	 * skips list work and onRefresh returns early.
	 */
	private List<com.android.pba.entity.LookpicListEntity> entities = new ArrayList<com.android.pba.entity.LookpicListEntity>();

	/**
	 * 1-based page number sent as the page parameter: onLoadMore increments it before each
	 * load-more, and onRefresh and the receiver reset it to 1; pageSize is sent as count.
	 */
	private int page = 1;
	private int pageSize = 20;
	private PhotoSelectDialog commentGuide; // 用户引导
	private ResumeReceiver resumeReceiver;

	/**
	 * Stores the value under the type key that loadData and handleError read back, so an instance
	 * needs to be created here and not through the bare constructor.
	 */
	public static BoringFragment newInstance(String url) {
		BoringFragment fragment = new BoringFragment();
		Bundle args = new Bundle();
		args.putString("type", url);
		fragment.setArguments(args);
		return fragment;
	}

	public BoringFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.logDebug(TAG, "---onAttach---");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The view tree is inflated once here, with no parent, and kept in rootView, so
		// onCreateView returns the same views each time and the first request can start before any
		// view is attached.
		rootView = LayoutInflater.from(getActivity()).inflate(
				R.layout.fregment_boring_hot, null);
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setTipText("获取数据失败");
		blankView.setImageResource(R.drawable.bg_make_blank_view);
		blankView.dismissActionText();
		BtnClickListener listener = new BtnClickListener();
		blankView.setOnBtnClickListener(listener);
		upImage = (ImageView) rootView.findViewById(R.id.up_image);
		upImage.setOnClickListener(this);

		listView = (WaterFallListView) rootView
				.findViewById(R.id.hot_water_listview);
		loadingLayout = (LinearLayout) rootView
				.findViewById(R.id.loading_layout);
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);

		/******************* 请求数据 ******************/
		requestQueue = RequestManager.getQueue();
		adapter = new LookpicAdapter(getActivity(), entities);
		listView.setAdapter(adapter);
		// Mode -1 asks for page 1 as the initial load; the receiver registered next is released in
		// onDestroy.
		loadData(-1);
		registerReceiver3();
	}
	private void registerReceiver3() {
		resumeReceiver = new ResumeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.android.pba.nailart.comment");
		intentFilter.addAction("com.android.pba.sendboring.sucess");
		// Registered on the host activity; onDestroy unregisters this same receiver instance.
		getActivity().registerReceiver(resumeReceiver, intentFilter);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView outlives the fragment's view and may still have a parent from an earlier
		// onCreateView; clearing that parent's children lets it be attached again without the
		// framework rejecting a view that already has a parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(resumeReceiver!=null){
			getActivity().unregisterReceiver(resumeReceiver);
		}
	}

	// 显示评论指导
	private void showCommentGuide() {
		commentGuide = new PhotoSelectDialog(getActivity(), "fromComment", "yes");
		commentGuide.show();
	}

	/****************** 加载数据 *******************/
	private void loadData(final int type) {
		// If the type argument was never set, urlname is null and equals throws, so this depends
		// on newInstance; any value other than hot selects the second endpoint.
		String urlname = this.getArguments().getString("type");
		ApiRequest apiRequest = ApiRequest.getInstance();
		if (urlname.equals("hot")) {
			apiRequest.setUrl("http://www.makeup.example/api/lookpic/gethot/");
		} else {
			apiRequest.setUrl("http://www.makeup.example/api/lookpic/getnew/");
		}
		// Example: after two load-more calls page is 3, so this request asks for page 3 with count
		// 20.
		apiRequest.addParam("page", String.valueOf(page));
		apiRequest.addParam("count", String.valueOf(pageSize));
		StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("devtag4", "response = " + response);
						loadingLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// An empty body goes through the error path with a fixed message; for mode
						// -1 on a type other than mine this only switches load-more off.
						if (VolleyManager.getInstance().isEmptyResponse(response)) { // 如果数据为空
							handleError(type, "无更多图片");
						} else {
							listView.setVisibility(View.VISIBLE);
							handleResponse(type, response);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// Uses the error's own message when it is non-empty, otherwise a fixed
						// network-failure text.
						String errorMsg = !TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg()
								: "您的网络不给力";
						handleError(type, errorMsg);
					}
				});
		requestQueue.add(request);
	}

	@Override
	public void onResume() {
		super.onResume();
	}


	/********************** 处理网络返回数据 *************************/
	private void handleResponse(int type, String response) {
		// Parsing happens before the null check; entities is null only after onDetach, and then
		// the parsed result is dropped.
		List<LookpicListEntity> temp = JsonParser.parseLookpicList(response);
		if (entities != null) {
			switch (type) {

			// 首次加载
			case -1:
				// Mode -1 replaces the list but leaves the refresh and load-more indicators alone,
				// since neither gesture started this request.
				entities.clear();
				entities.addAll(temp);
				break;

			// 向下加载
			case 0:
				entities.addAll(temp);
				listView.onLoadMoreComplete(); // 通知：加载完毕
				break;

			// 下拉刷新
			case 1:
				// A refresh drops every loaded page and keeps only the page-1 result, with
				// headEntity first when present.
				entities.clear();
				if (headEntity != null)
					entities.add(headEntity);
				entities.addAll(temp);
				listView.onRefreshComplete(); // 通知：刷新完毕
				break;

			}
			// 更新适配器
			adapter.notifyDataSetChanged();

			// 返回条数少于10时不再加载更多
			if (temp.size() < 10) {
				// The threshold is 10 while pageSize is 20, so a page of 12 items leaves load-more
				// on and a page of 7 turns it off until onRefresh or the receiver enables it
				// again.
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.hideFooter();
			}
		}
	}

	/***************************** 处理错误信息 **************************/
	private void handleError(int type, String errorMsg) {
		// Mode -1 shows the blank view only for the mine type, and other types keep the list
		// visible and just stop load-more; modes 0 and 1 also stop load-more, end their own
		// indicator and show the message as a toast.
		switch (type) {
		case -1:
			String urlname = this.getArguments().getString("type");
			if (!TextUtils.isEmpty(urlname)) {
				if (urlname.equals("mine")) {
					blankView.setTipText(errorMsg);
					blankView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					listView.setCanLoadMore(false);
					listView.setAutoLoadMore(false);
					listView.hideFooter();
				}
			} else {
				listView.setCanLoadMore(false);
				listView.setAutoLoadMore(false);
				listView.hideFooter();
			}
			break;

		case 0:
			// After a failed load-more, page keeps its incremented value; with load-more off, no
			// further page is requested until onRefresh or the receiver resets page to 1.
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
		// Covers the state after onDetach, when entities is null.
		if (listView == null || adapter == null || entities == null) {
			Logger.logInfo(TAG, "onRefresh -- mListView == null || adapter == null || dailyMakeUpList == null");
			return;
		} else {
			// Turns load-more back on after a short page or an error may have turned it off, then
			// asks for page 1 in mode 1.
			page = 1;
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
		}
		loadData(1);
	}

	// 加载更多
	@Override
	public void onLoadMore() {
		// Incremented before the request so that the next page number is sent.
		page++;
		loadData(0);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; only btn_photo opens the comment guide dialog.
		switch (v.getId()) {

		case R.id.btn_photo:
			showCommentGuide();
			break;
		
		default:
			break;
		}

	}

	// 清空数据,内存回收
	@Override
	public void onDetach() {
		super.onDetach();

		Logger.logInfo(TAG, "---there will do recycle bitmap---");
		if (adapter != null) {
			// The adapter's image list is handed to ImageRecycler before the list references are
			// cleared below.
			new ImageRecycler(adapter.getImageList()).recycle();
		}

		// With entities null, later response callbacks and onRefresh skip their list work.
		entities = null;
		dailyMakeUp = null;
		System.gc();

	}

	/**
	 * Retry from the blank view: shows the loading layout and repeats a mode -1 request with the
	 * current page value.
	 */
	class BtnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			loadData(-1);
		}
	}

	public class ResumeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action resets paging, turns load-more back on and reloads in mode -1, which
			// replaces the list contents.
			if (intent.getAction().equals("com.android.pba.nailart.comment")|| intent.getAction().equals("com.android.pba.sendboring.sucess")) {
				page = 1;
				listView.setCanLoadMore(true);
				listView.setAutoLoadMore(true);
				loadData(-1);
			}

		}
	}
}

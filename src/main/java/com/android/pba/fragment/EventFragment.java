/*
 * Shows a grid of discovery items fetched from a single list endpoint, keeping only items whose
 * is_open value is 1. onAttach casts the host to MainActivity, which onCreate uses to inflate the
 * view once and build the adapter. Each onResume starts a full load in mode -1 and a pull-down
 * refresh loads in mode 1. A footer load-more is closed at once without a request. Both the
 * response and the error callback use the mode code to choose between the blank view and keeping
 * the grid.
 */
package com.android.pba.fragment;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.pba.MainActivity;
import com.android.pba.R;
import com.android.pba.adapter.FindAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.FindEntity;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.PullToRefreshView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EventFragment extends BaseFragment implements PullToRefreshView.OnFooterRefreshListener,PullToRefreshView.OnHeaderRefreshListener {
	private View rootView;
	private RequestQueue requestQueue;
	private FindAdapter adapter;
	private List<FindEntity> items = new ArrayList<FindEntity>();
	private MainActivity mainActivity;
	private LinearLayout loadingLayout;
	private BlankView blankView;
	private PullToRefreshView refreshView;
	private GridView gridView;

	public static EventFragment newInstance(String url) {
		EventFragment fragment = new EventFragment();
		Bundle args = new Bundle();
		args.putString("type", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity is of any other type; onCreate
		// and getVersionCode depend on this field.
		mainActivity = (MainActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootView = LayoutInflater.from(mainActivity).inflate(R.layout.fragment_event, null);

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setTipText("获取数据失败");
		blankView.setActionText("请点此刷新");
		// The button and the action text run the same retry.
		blankView.setOnBtnClickListener(retryListener);
		blankView.setOnActionClickListener(retryListener);

		refreshView = (PullToRefreshView) rootView
				.findViewById(R.id.main_refreshview);
		gridView = (GridView) rootView.findViewById(R.id.main_grid_view);
		refreshView.setOnFooterRefreshListener(this);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.init();
		adapter = new FindAdapter(mainActivity, this, items);
		gridView.setAdapter(adapter);
		requestQueue = RequestManager.getRequestQueue();
	}

	/**
	 * A field initializer runs at construction, before onCreate, so the listener is already
	 * non-null when onCreate hands it to blankView.
	 */
	private View.OnClickListener retryListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			retry();
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume in mode -1, so coming back to the screen replaces the items, and
		// a failure shows the blank view instead of a toast.
		loadData(-1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		return rootView;
	}

	/**
	 * 获得版本号
	 **/
	private String getVersionCode() {
		// Falls back to 0 if the package lookup fails; for example, versionCode 57 gives 57, and
		// loadData then sends version as android57.
		String versionCode = null;
		PackageManager packageManager = mainActivity.getPackageManager();
		PackageInfo packageInfo;
		try {
			packageInfo = packageManager
					.getPackageInfo(mainActivity.getPackageName(), 0);
			versionCode = String.valueOf(packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			versionCode = String.valueOf(0);
		}
		return versionCode;
	}

	private void loadData(final int type) {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://www.makeup.example/api/discovery/itemlist/");
		apiRequest.addParam("version", "android" + getVersionCode());
		StringRequest request = new StringRequest(apiRequest.buildUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.GONE);
						refreshView.setVisibility(View.VISIBLE);
						refreshView.onHeaderRefreshComplete();
						Log.i("devtag2", "response = " + response);
						// Only a non-empty body is parsed, by Gson, as a list of FindEntity
						// through the TypeToken; an empty parsed list leaves the current items as
						// they are.
						if (!ApiRequest.isEmptyResponse(response)) {
							Type ftype = new TypeToken<List<FindEntity>>() {
							}.getType();
							Gson gson = new Gson();
							List<FindEntity> entities = gson.fromJson(response,
									ftype);
							if (!entities.isEmpty()) {
								items.clear();
								showItems(entities);
							}
						} else {
							// An empty body shows the blank view only in mode -1; a refresh keeps
							// the old items on screen.
							if(type == -1){
								blankView.setTipText("获取数据为空");
								blankView.setVisibility(View.VISIBLE);
								refreshView.setVisibility(View.GONE);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						refreshView.onHeaderRefreshComplete();
						loadingLayout.setVisibility(View.GONE);
						// The message comes from error.b(); when that is empty, a fixed
						// network-failure text is used.
						String errorMsg = TextUtils.isEmpty(error.b()) ? "您的网络不给力"
								: error.b();
						if (type == -1) {
							refreshView.setVisibility(View.GONE);
							blankView.setTipText(errorMsg);
							blankView.setVisibility(View.VISIBLE);
						} else {
							ToastUtil.show(errorMsg);
						}
					}
				});
		requestQueue.add(request);
	}

	/**
	 * Rebuilds items from scratch on every call, so results from earlier loads never pile up;
	 * example: five entities with is_open 1, 0, 1, 1, 0 leave three items.
	 */
	private void showItems(List<FindEntity> entities) {
		items.clear();
		int size = entities.size();
		for (int i = 0; i < size; i++) {
			FindEntity entity = entities.get(i);
			int is_open = entity.getIs_open();
			if(is_open==1){
				items.add(entity);
			}
		}
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * The response and error callbacks hide the loading layout again.
	 */
	private void retry() {
		loadingLayout.setVisibility(View.VISIBLE);
		blankView.setVisibility(View.GONE);
		loadData(-1);
	}

	@Override
	public void onRefresh(PullToRefreshView view) {
		loadData(1);
	}

	@Override
	public void onLoadMore(PullToRefreshView view) {
		view.onFooterRefreshComplete();
	}

	@Override
	protected void initTouristLoginUtil() {
		super.initTouristLoginUtil();
		// Installs a TouristLoginUtil whose login callback has an empty body here.
		setTouristLoginUtil(new TouristLoginUtil(getActivity(),new TouristLoginUtil.TouristLoginListener() {
			
			@Override
			public void onLogin(boolean isTouristLogin, TouristLoginEvent touristLoginEvent) {
				
			}
		}));
	}
}

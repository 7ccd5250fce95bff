/*
 * Shows a paged, pull-to-refresh list of help articles for one category id taken from the fragment
 * arguments. The root view is inflated once in onCreate and returned by every onCreateView, so
 * loaded rows survive the pager recreating the fragment's view. loadData sends the category, page
 * and page size. Its loadType (-1 first load, 0 load more, 1 refresh) decides whether
 * updateEntities replaces or extends the shared entities list, and how updateLoadState shows an
 * empty or failed page. onLoadMore and onRefresh set pageIndex before each request, and tapping a
 * row opens AuntHelpDetailsActivity with that row's help_id.
 */
package com.android.pba.module.aunt;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.entity.AuntListEntity;
import com.android.pba.module.base.BaseFragmentWithCount;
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

import org.json.JSONException;
import org.json.JSONObject;

public class AuntHelpFragment extends BaseFragmentWithCount
		implements LoadMoreListView.OnRefreshListener, LoadMoreListView.OnLoadMoreListener2 {
	private View rootView;
	private LinearLayout loadingLayout;
	private BlankView blankView;
	private LoadMoreListView listView;
	private HelpListAdapter adapter;
	/**
	 * HelpListAdapter is given this same list object, so updateEntities changes what is shown by
	 * mutating it in place and then notifying the adapter.
	 */
	private List<AuntListEntity> entities;

	private String catId;
	/**
	 * Page counter starting at 1 and sent as "page". onLoadMore increments it before requesting,
	 * and onRefresh resets it to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Sent as "count". The last-page check in updateEntities uses the literal 10, so both values
	 * must change together.
	 */
	private int pageSize = 10;


	/**创建fragment实例
	 * @param catId String:当前fragment 的分类id*/
	public static AuntHelpFragment newInstance(String catId) {
		AuntHelpFragment fragment = new AuntHelpFragment();
		Bundle args = new Bundle();
		args.putString("cat_id", catId);
		fragment.setArguments(args);
		return fragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated without a parent here rather than in onCreateView, so one view instance is
		// reused each time the fragment's view is recreated.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_aunthelp, null);

		// Created before initViews because the adapter built there keeps a reference to this list.
		entities  = new ArrayList<AuntListEntity>();
		initViews();

		// Arguments come from newInstance; catId must be set before loadData, which puts it into
		// the request parameters.
		catId =  getArguments().getString("cat_id");
		loadData(-1);

	}
	/**
	 * 初始化listView
	 */
	private void initViews() {

		loadingLayout = (LinearLayout) rootView.findViewById(R.id.loading_layout);
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		listView = (LoadMoreListView) rootView.findViewById(R.id.aunthelp_listView);
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setOnLoadListener(this);
		listView.setOnRefreshListener(this);

		adapter = new HelpListAdapter(entities);
		listView.setAdapter(adapter);
		blankView = (BlankView) rootView.findViewById(R.id.blank_view);
		blankView.setOnBtnClickListener(emptyClickListener);
		blankView.setOnActionClickListener(emptyClickListener);
		blankView.setTipText("暂无内容");
		blankView.setActionText("请点此刷新");
		// Returning true consumes every touch on the blank view, so the touches do not reach views
		// beneath it.
		blankView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	/**listView 列表无数据时的点击监听*/
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);

		}
	};

	/**获取助理列表数据
	 * @param loadType -1 首次加载，0 加载更多，1 下拉刷新*/
	private void loadData( final int loadType){
		Map<String, String> params = new HashMap<String,String>();
		// Parameters are built at call time, so pageIndex already includes the change made by
		// onLoadMore or onRefresh.
		params.put("cat_id",catId);
		params.put("page",String.valueOf(pageIndex));
		params.put("count", String.valueOf(pageSize));
		VolleyManager.getInstance().getWithParams("http://api.example/api/aunt/helplist/", params,new ResponseListener<String>(){
			@Override
			public void onResponse(String response) {
				loadingLayout.setVisibility(View.GONE);
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					List<AuntListEntity> data;
					Type type;
					Gson gson;
					try {
						JSONObject jsonObject = new JSONObject(response);
						// "listhelp" holds the article array. optString yields its JSON text,
						// which Gson parses using the runtime List<AuntListEntity> type.
						String response2  = jsonObject.optString("listhelp");
						Log.i("aunt_log", "response2 = " + response2);
						type = new TypeToken<List<AuntListEntity>>(){}.getType();
						gson = new Gson();
						data = gson.fromJson(response2,type);

						// A null or empty page counts as no data. On load more this ends paging,
						// on first load it shows the blank view, and on refresh it only stops the
						// refresh indicator.
						if (data != null &&!data.isEmpty()) {
							updateEntities(loadType,data);
						} else {
							updateLoadState(loadType, null);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				// Errors go through the same path as an empty page, so a failed first load also
				// shows the blank view.
				updateLoadState(loadType, error.getErrMsg());
			}
		}, tag);

	}

	/***
	 *  更新状态
	 * @param loadType
	 * @param message
	 */
	private void updateLoadState(int loadType, String message){
		// A loadType other than -1, 0 or 1 changes nothing.
		switch (loadType){
		case 0: // 加载更多
			listView.onLoadMoreComplete();
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.removeFooterView();
			break;
		case -1: // 首次加载
			blankView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			break;
		case 1: // 下拉刷新
			listView.onRefreshComplete();
			break;
		}

	}

	/**
	 * 更新adapter 数据，并刷新adapter
	 *
	 * @param loadType
	 * @param data
	 */
	private void updateEntities(int loadType, List<AuntListEntity> data){

		switch (loadType){
		case -1: // 首次加载
			entities.clear();
			entities.addAll(data);
			break;
		case 0: // 加载更多
			entities.addAll(data);
			listView.onLoadMoreComplete();
			break;
		case 1: // 下拉刷新
			entities.clear();
			entities.addAll(data);
			listView.onRefreshComplete();
			// Refresh turns loading more back on, since an earlier short or empty page may have
			// turned it off.
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
			break;
		}

		// A page shorter than 10 is treated as the last. For example, a first load of 7 items
		// fills the list and disables load more until a refresh. A full page of 10 keeps paging
		// on, and a following empty page then stops it through updateLoadState.
		if (data.size() < 10) {
			listView.setAutoLoadMore(false);
			listView.setCanLoadMore(false);
			listView.removeFooterView();
		}

		adapter.notifyDataSetChanged();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		// A View can have only one parent, so the kept rootView is detached from its previous
		// container before being returned again. Only rootView is removed from that container.
		ViewGroup viewGroup = (ViewGroup) rootView.getParent();
		if (viewGroup != null) {
			viewGroup.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onLoadMore() {
		// Example: after the first load of page 1, the first load-more requests page 2 and appends
		// its rows.
		pageIndex++;
		loadData(0);
	}

	@Override
	public void onRefresh() {
		// Fetches page 1 again, which updateEntities uses to replace the whole list.
		pageIndex = 1;
		loadData(1);
	}

	private class HelpListAdapter extends BaseAdapter {
		private List<AuntListEntity> entities;

		public HelpListAdapter(List<AuntListEntity> entities){
			this.entities  = entities;
		}
		@Override
		public int getCount() {
			return entities.size();
		}

		@Override
		public Object getItem(int i) {
			return entities.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as the item id.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			ViewHolder holder = null;
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(getActivity()).inflate(R.layout.adapter_aunt_helplist, null);
				holder.titleView = (TextView) view.findViewById(R.id.title);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			// The entity is captured and the click listener is reset on every bind, so a recycled
			// row opens the article it currently shows.
			final AuntListEntity entity = entities.get(i);
			holder.titleView.setText(entities.get(i).getTitle());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),AuntHelpDetailsActivity.class);
					intent.putExtra("help_id",entity.getHelp_id());
					startActivity(intent);
				}
			});
			return view;
		}

		class ViewHolder{
			TextView titleView;
		}
	}

}

/*
 * Loads the member task list into a pull-to-refresh expandable list. getData runs once from
 * onCreate with type -1 and again with type -2 on each pull. The type decides whether the pull
 * spinner is stopped and whether groups are expanded. Both callbacks hide the loading view and
 * show the blank view when there is nothing to display.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ApiClient;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.TaskExpandableAdapter;
import com.android.pba.entity.TaskExlistDataEntity;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterActivity extends BaseActivity {
	private ExpandableListView list2View;
	private TaskExpandableAdapter adapter;
	private View loadingView;
	private BlankView blankView;
	private PullToRefreshExpandableListView mPullRefreshListView;
	/**
	 * Shared with the adapter, so it is refilled in place and followed by notifyDataSetChanged
	 * rather than replaced.
	 */
	private List<TaskExlistDataEntity> mList = new ArrayList<TaskExlistDataEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_task_center);
		super.onCreate(savedInstanceState);
		init();
		getData(-1);
	}

	private void init() {
		mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);
		adapter = new TaskExpandableAdapter(this, mList);
		list2View = mPullRefreshListView.getRefreshableView();
		list2View.setHeaderDividersEnabled(false);
		list2View.setAdapter(adapter);
		// A null indicator removes the default expand arrow from every group.
		list2View.setGroupIndicator(null); // 去掉分组指示器

		((TextView) findViewById(R.id.txt_title)).setText("任务中心");
		findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		loadingView = findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setActionGone();
		blankView.setTipText("暂无数据");
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				// Type -2 marks a pull refresh, so the callbacks know to call onRefreshComplete.
				getData(-2);
			}

		});
	}

	/**
	 * 网络请求数据函数
	 */
	protected void getData(final int type) {

		
		// type is -1 for the first load and -2 for a pull refresh; any other value behaves like
		// -1.
		ApiClient.getInstance().request(
				"http://app.service.example/api/membertask/info/",
				new ResponseListener<String>() {
					@Override
					public void onResponse(String result) {
						if (!isFinishing()) {
							loadingView.setVisibility(View.GONE);
							if (ApiClient.getInstance().isEmptyData(result)) {
								blankView.setTipText("暂无数据");
								blankView.setVisibility(View.VISIBLE);
								// Only a pull refresh has a spinner to stop; the first load relies
								// on loadingView.
								if(type==-2){
									mPullRefreshListView.onRefreshComplete();
								}
							}else{
								blankView.setVisibility(View.GONE);
								Gson gson = new Gson();
								List<TaskExlistDataEntity> list = gson.fromJson(result,new TypeToken<List<TaskExlistDataEntity>>(){}.getType());
								List<TaskExlistDataEntity> tempList = new ArrayList<TaskExlistDataEntity>();
								// Groups whose task list is null or empty are dropped, so every
								// shown group has at least one child.
								for(TaskExlistDataEntity entity:list){
									if(entity.getTask()!=null && entity.getTask().size()!=0){
										tempList.add(entity);
									}
								}
								// Cleared only after parsing has finished, so the old rows stay in
								// the list until the new ones are ready.
								mList.clear();
								mList.addAll(tempList);
								
								if(type==-2){
									adapter.notifyDataSetChanged();
									mPullRefreshListView.onRefreshComplete();
								}else{
									adapter.notifyDataSetChanged();
									// Only the first load expands all groups; a refresh keeps
									// whatever the user had expanded or collapsed.
									for (int i = 0; i < adapter.getGroupCount(); i++) {
										if(mList.get(i).getTask()!=null){
											list2View.expandGroup(i);
					                    }
									}
								}
								
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (!isFinishing()) {
							loadingView.setVisibility(View.GONE);
							// A blank error message falls back to a generic data-error tip.
							if(TextUtils.isEmpty(error.getErrMsg())){
								blankView.setTipText("数据异常");
							}else{
								blankView.setTipText(error.getErrMsg());
							}
							blankView.setVisibility(View.VISIBLE);
							if(type==-2){
								mPullRefreshListView.onRefreshComplete();
							}
						}
					}
				}, TAG);
	}
}

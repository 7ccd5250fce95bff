/*
 * Shows the day-by-day detail of one mission log, keyed by the "logId" extra of the launching
 * intent, in a pull-to-refresh expandable list. getData fetches the log detail and reads its
 * "days" field as a list of per-day lists of BalanceTaskFitnessEntity. Each day is wrapped in a
 * group whose title carries its 1-based day number. The first load also expands every group that
 * has tasks, while a pull refresh only rebinds the data. Tapping a child opens ShareInfoActivity
 * when that task has a share id other than empty or "0".
 */
package com.jalsaria.ble.balance;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.view.BlankView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BalanceTaskLogActivity extends BaseFragmentActivity_ implements
		ExpandableListView.OnChildClickListener {
	private View loadingView;
	private BlankView blankView;
	private ExpandableListView list2View;
	private PullToRefreshExpandableListView mPullRefreshListView;
	private BalanceTaskExpandableAdapter adapter;
	/**
	 * Shared by reference with the adapter. getData clears and refills it in place, so the adapter
	 * sees the new groups once notifyDataSetChanged runs.
	 */
	private List<BalanceTaskExlistDataEntity> mList = new ArrayList<BalanceTaskExlistDataEntity>();
	private View layoutView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_balance_task_log);
		super.onCreate(savedInstanceState);
		init();
		// -1 marks the first load and -2 a pull refresh; only the first load expands the groups.
		getData(-1);
		layoutView = findViewById(R.id.layout_task_center);
	}

	private void init() {
		mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);
		adapter = new BalanceTaskExpandableAdapter(this, getIntent().getStringExtra("logId"), mList);
		list2View = mPullRefreshListView.getRefreshableView();
		// A transparent selector and no group indicator, so tapping rows shows no default
		// highlight or arrow.
		list2View.setSelector(new ColorDrawable(0));
		list2View.setAdapter(adapter);
		list2View.setGroupIndicator(null);
		list2View.setOnChildClickListener(this);
		((TextView) findViewById(R.id.txt_title)).setText("塑形任务");
		findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        });
		loadingView = findViewById(R.id.loading_layout);
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setTipText("暂无数据");
		
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
            	getData(-2);
            }
        });
	}

	/**
	 * Both load types send the same request. loadType only decides, after parsing, whether to end
	 * the refresh or to expand the groups.
	 */
	protected void getData(final int loadType) {
		ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://api.example:8002/api/mission/logdetail/");
        apiRequest.addParam("log_id", getIntent().getStringExtra("logId"));
        StringRequest request = new StringRequest(apiRequest.buildUrl(),
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // Hides the loading view and stops the refresh spinner before the body is
                        // checked, so neither stays on screen for empty or bad data.
                        loadingView.setVisibility(View.GONE);
                        mPullRefreshListView.onRefreshComplete();
                        // An empty response only shows the blank view and leaves the current
                        // groups as they are.
                        if(VolleyManager.getInstance().isEmptyResponse(response)) {
                        	blankView.setTipText("暂无数据");
            				blankView.setVisibility(View.VISIBLE);
                        }else {
                        	try {
                        		JSONObject obj = new JSONObject(response);
                        		String data = obj.optString("days");
                        		Gson gson = new Gson();
                        		Type type = new TypeToken<List<List<BalanceTaskFitnessEntity>>>(){}.getType();
                        		// A missing or malformed "days" field makes this parse, or the
                        		// size loop below, throw into the catch block, which shows the
                        		// data-error tip.
                        		List<List<BalanceTaskFitnessEntity>> list = gson.fromJson(data, type);
                        		mList.clear();
                        		for (int i = 0; i < list.size(); i++) {
									BalanceTaskExlistDataEntity entity = new BalanceTaskExlistDataEntity();
									// The title uses i + 1, so the list at index 2 becomes the
									// group for day 3.
									entity.setTitle_name("第 " + (i+1) + " 天任务");
									entity.setTask(list.get(i));
									mList.add(entity);
								}
                        		adapter.notifyDataSetChanged();
                        		Logger.logDebug("lee", list.toString());
                        		if(loadType == -2) {
                        			adapter.notifyDataSetChanged();
                        			mPullRefreshListView.onRefreshComplete();
                        		}else {
                        			adapter.notifyDataSetChanged();
                        			// Groups whose task list is null stay collapsed, since they
                        			// have no children to show.
                        			for (int i = 0; i < adapter.getGroupCount(); i++) {
                                        if (mList.get(i).getTask() != null) {// 默认展开所有一级目录
                                        	list2View.expandGroup(i);
                                        }
                                    }
                        		}
							} catch (Exception e) {
								blankView.setTipText("数据异常");
								blankView.setVisibility(View.VISIBLE);
							}
                        }
                    }}, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.logError("BaseFragmentActivity_",
                                "msg all list error:--");
                        loadingView.setVisibility(View.GONE);
                        mPullRefreshListView.onRefreshComplete();
                        // Uses a generic tip when error.getErrMsg() gives no text.
                        if(TextUtils.isEmpty(error.getErrMsg())) {
        					blankView.setTipText("数据异常");
        				}else {
        					blankView.setTipText(error.getErrMsg());
        				}
        				blankView.setVisibility(View.VISIBLE);
                    }
                });
        RequestManager.getQueue().add(request);
		
	}

	/**
	 * Returns false, so the list's own child-click handling still runs after this. When the share
	 * id is empty or "0", the tap does nothing.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		BalanceTaskFitnessEntity entity = mList.get(groupPosition).getTask().get(childPosition);
		String share_id = entity.getLink_share_id();
		if(TextUtils.isEmpty(share_id) || share_id.equals("0")){
		}else{
			Intent intent = new Intent(this, ShareInfoActivity.class);
			intent.putExtra("share_id", entity.getLink_share_id());
			startActivity(intent);
		}
		return false;
	}
	
}

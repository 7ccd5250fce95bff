/*
 * Loads the member's task groups into a pull-to-refresh expandable list. A loading layout is shown
 * until the first response, and a blank view appears for empty or failed results. loadTasks runs
 * once from onCreate with type -1 and again with -2 on each pull. The type decides whether groups
 * are auto-expanded and whether the list's k() is called. Each successful response drops groups
 * without tasks and refills taskGroups in place.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.pba.adapter.TaskExpandableAdapter;
import com.android.pba.entity.TaskExlistDataEntity;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.LogUtil;
import com.android.pba.view.BlankView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务中心
 */
public class TaskCenterActivity extends BaseFragmentActivity_ {

    private PullToRefreshExpandableListView refreshList;  // 下拉刷新listview
    private TaskExpandableAdapter taskAdapter;  //  可扩展的任务列表adater
    private View loadingLayout; // 初始化加载界面
    private BlankView blankView; // 空区域提示
    private ExpandableListView expandableListView;  // 可扩展的任务listview

    /**
     * This is the list handed to the adapter's constructor in initViews. Responses clear and
     * refill this same list instead of assigning a new one.
     */
    private List<TaskExlistDataEntity> taskGroups = new ArrayList<TaskExlistDataEntity>();  // 任务分组

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this content view in place.
        setContentView(R.layout.activity_task_center);
        super.onCreate(savedInstanceState);
        initViews();
        loadTasks(-1);
    }

    private void initViews() {
        refreshList = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);
        taskAdapter = new TaskExpandableAdapter(this, taskGroups);
        expandableListView = refreshList.getRefreshableView();
        expandableListView.setHeaderDividersEnabled(false);
        expandableListView.setAdapter(taskAdapter);
        // Passing null removes the default expand/collapse arrow from group rows.
        expandableListView.setGroupIndicator(null);

        ((TextView) findViewById(R.id.txt_title)).setText("任务中心");
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        loadingLayout = findViewById(R.id.loading_layout);
        blankView = (BlankView) findViewById(R.id.blank_view);
        blankView.init();
        blankView.setTipText("暂无数据");

        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                loadTasks(-2);
            }
        });
    }

    /**
     * 获取任务列表
     *
     * @param type 下拉刷新 为 -2  其他情况为  -1
     */
    protected void loadTasks(final int type) {
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.sample.example/api/membertask/info/");
        StringRequest stringRequest = new StringRequest(apiRequest.buildUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        // The initial loading layout is hidden on every outcome, and nothing here
                        // shows it again, so later pulls never bring it back.
                        loadingLayout.setVisibility(View.GONE);
                        if (ApiRequest.isEmptyResult(result)) {
                            blankView.setTipText("暂无数据");
                            blankView.setVisibility(View.VISIBLE);
                            // Only the pull-refresh path (-2) calls k(), here and in the other two
                            // outcomes. The first load never does.
                            if (type == -2) {
                                refreshList.k();
                            }
                        } else {
                            blankView.setVisibility(View.GONE);
                            Gson gson = new Gson();
                            // The anonymous TypeToken subclass keeps the generic
                            // List<TaskExlistDataEntity> type, so Gson can build a typed list from
                            // a JSON array.
                            TypeToken<List<TaskExlistDataEntity>> types = new TypeToken<List<TaskExlistDataEntity>>() {
                            };
                            List<TaskExlistDataEntity> newDatas = gson.fromJson(result, types.getType());
                            List<TaskExlistDataEntity> vaildDatas = new ArrayList<TaskExlistDataEntity>();
                            // 有些任务集合的task项为empty，直接过滤掉不显示
                            for (TaskExlistDataEntity entity : newDatas) {
                                // For example, if groups come back with task lists of size 2, 0
                                // and null, only the first survives, so no empty group header is
                                // shown.
                                if (entity.getTask() != null && entity.getTask().size() != 0) {  // 只有task不为空，也就是有子项，这个组才显示
                                    vaildDatas.add(entity);
                                }
                            }
                            taskGroups.clear();
                            taskGroups.addAll(vaildDatas);
                            // A pull refresh only notifies the adapter and leaves expansion as the
                            // list has it. Only the first load (-1) expands groups below.
                            if (type == -2) {
                                taskAdapter.notifyDataSetChanged();
                                refreshList.k();
                            } else {
                                // 设置判断条件，把之前所有的组全部展开，正对于没有task选项的项目不进行组展开。
                                taskAdapter.notifyDataSetChanged();
                                // The loop bound comes from the adapter while the index is used on
                                // taskGroups, so it relies on the adapter's group count matching
                                // taskGroups' size.
                                for (int i = 0; i < taskAdapter.getGroupCount(); i++) {
                                    if (taskGroups.get(i).getTask() != null) {
                                        expandableListView.expandGroup(i);
                                    }

                                }
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.error("BaseFragmentActivity_", "msg all list error:--");
                loadingLayout.setVisibility(View.GONE);
                // The error's b() text is shown when present, otherwise a fixed message.
                // taskGroups is left unchanged on failure.
                if (TextUtils.isEmpty(volleyError.b())) {
                    blankView.setTipText("数据异常");
                } else {
                    blankView.setTipText(volleyError.b());
                }
                blankView.setVisibility(View.VISIBLE);
                if (type == -2) {
                    refreshList.k();
                }
            }
        });
        RequestManager.getInstance().addRequest(stringRequest);
    }
}

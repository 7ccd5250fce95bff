/*
 * Loads the user's current skin tasks from a web API with Volley and shows them in a
 * pull-to-refresh list, along with a count derived from the number of new tasks passed in by the
 * caller. loadTasks clears the shared task list, sends a GET request and routes the result to
 * updateLoadState on an empty or failed response or to onTasksLoaded on data. The type argument,
 * -1 for the first load, 1 for refresh and 0 for load-more, decides which list state is reset
 * afterwards. A broadcast receiver reloads the list whenever a task start succeeds, and it is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.android.pba.skinsteward;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.R;
import com.android.pba.adapter.TaskAdapter;
import com.android.pba.json.RecordParser;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.SkinTaskEntity;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 皮肤任务
 */
public class TaskActivity extends BaseFragmentActivity implements
		LoadMoreListView.OnLoadMoreListener,
		LoadMoreListView.OnRefreshListener2 {

	private LoadMoreListView listView;// 任务列表
	private TaskAdapter adapter;
	/**
	 * Shared with the adapter, which was built on this same list, so changes here show after
	 * notifyDataSetChanged.
	 */
	private List<SkinTaskEntity> tasks = new ArrayList<SkinTaskEntity>(); // 当前任务列表
	private int normalTaskCount = 0; // 常态任务数量
	private LinearLayout loadingLayout;
	private TextView startNumText;
	private RequestQueue requestQueue;
	/**
	 * Raw intent extra; may be null or not numeric, so it is parsed with a zero fallback.
	 */
	private String newNumber;
	private TaskStartReceiver startReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skin_task);
		requestQueue = RequestManager.getQueue();
		initViews();

		// -1 marks the initial load; on an empty or failed result the list is hidden, not just
		// stopped.
		loadTasks(-1);

		startReceiver = new TaskStartReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.pba.task.startsuccess");
		registerReceiver(startReceiver, filter);
	}

	// 初始化布局
	private void initViews() {
		newNumber = getIntent().getStringExtra("newnumber");
		loadingLayout = (LinearLayout) this.findViewById(R.id.loading_layout);
		TextView headerName = (TextView) findViewById(R.id.header_name);
		headerName.setText("任务");
		startNumText = (TextView) this.findViewById(R.id.skin_task_start_num);
		listView = (LoadMoreListView) findViewById(R.id.listView);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// The count passed here is always 0; the real count is set later through
		// setNormalTaskCount.
		adapter = new TaskAdapter(this, tasks, normalTaskCount);
		listView.setAdapter(adapter);
	}

	// 加载列表数据
	private void loadTasks(final int type) {
		// Clearing first means a refresh shows an empty list until the response arrives, and it
		// stops old entries from being appended to twice.
		tasks.clear();
		adapter.notifyDataSetChanged();
		StringRequest request = new StringRequest(
				Request.Method.GET,
				"http://skin.example/api/skintask/currenttask/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("skinlog1", "response = " + response);
						// The strings "[]" and "null" are also treated as no data, the same as an
						// empty body.
						if (TextUtils.isEmpty(response)
								|| response.equals("[]")
								|| response.equals("null")) {
							updateLoadState(type);
						} else {
							List<SkinTaskEntity> t = RecordParser.parseSkinTasks(response);
							tasks.addAll(t);
							onTasksLoaded(type);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.i("skinlog1", "error = " + error.getErrMsg());
						updateLoadState(type);
					}

				});
		requestQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (startReceiver != null) {
			unregisterReceiver(startReceiver);
		}
	}

	/**
	 * 加载状态
	 * 
	 * @param type
	 */
	private void updateLoadState(final int type) {
		// Hides the loading view and then ends whichever list operation the type started; case 1
		// falls into default, which does nothing more.
		loadingLayout.setVisibility(View.GONE);
		switch (type) {
		case -1:
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			break;

		case 0:
			listView.onLoadMoreComplete();
			break;
		case 1:
			listView.onRefreshComplete();
		default:
			break;
		}
	}

	private void onTasksLoaded(final int type) {
		loadingLayout.setVisibility(View.GONE);
		int startNum = 0;
		// Example: 12 tasks with newnumber "3" gives 9; with newnumber "15" the result -3 is
		// negative, so all 12 are shown instead.
		startNum = tasks.size() - TextFormatUtils.parseIntOrZero(newNumber);
		if (startNum < 0) {
			startNum = tasks.size();
		}
		startNumText.setText(String.valueOf(startNum));

		normalTaskCount = 0;
		for (int i = 0; i < tasks.size(); i++) {
			// Counts tasks whose type string is "0".
			if (tasks.get(i).getTask_type().equals("0")) {
				normalTaskCount++;
			}
		}

		adapter.setNormalTaskCount(normalTaskCount);

		switch (type) {
		case -1:
			listView.setVisibility(View.VISIBLE);
			if ((tasks == null) || tasks.isEmpty()) {
				if ((tasks == null) || (tasks.size() == 0)) {
					listView.setVisibility(View.GONE);
				}
				break;
			}
			adapter.notifyDataSetChanged();

			break;

		case 0:
			listView.onLoadMoreComplete();
			if ((tasks != null) && !tasks.isEmpty()) {
				adapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if ((tasks != null) && !tasks.isEmpty()) {
				adapter.notifyDataSetChanged();
			}
			listView.onRefreshComplete();
			break;
		default:
			break;
		}
		// Fewer than 10 tasks in one response is taken as the end of the data, so load-more is
		// turned off.
		if ((tasks == null) || tasks.isEmpty() || tasks.size() < 10) {
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.onNoMoreData();
		}
	}

	public void refreshViewAfterLogin() {
	}

	@Override
	public void onRefresh() {
		loadTasks(1);
	}

	@Override
	public void onLoadMore() {
	}

	private class TaskStartReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only this action is handled, and it reloads as an initial load (type -1).
			if (intent.getAction().equals("com.android.pba.task.startsuccess")) {
				loadTasks(-1);
			}
		}
	}

}

/*
 * Shows the honor category list. On creation it binds the header, list, loading layout and blank
 * view, then fetches the list with a GET and fills a new adapter from the parsed JSON. A
 * pull-to-refresh, or a tap on either blank-view control, runs the same fetch again; the tap path
 * first shows the loading layout and hides the blank view. On success the stored list is replaced
 * by the fresh parse. On error the list is hidden and the blank view shows the server message or a
 * default text, which also appears as a toast.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.HonorListAdapter;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.HonorListEntity;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class HonorListActivity extends BaseActivity implements
		LoadMoreListView.OnRefreshListener {
	private static final String TAG = HonorListActivity.class.getSimpleName();
	private LoadMoreListView mListView;
	/**
	 * Replaced rather than appended to on each successful non-empty response, so a refresh shows
	 * only the latest server list.
	 */
	private List<HonorListEntity> honorLists = new ArrayList<HonorListEntity>();
	private LinearLayout mLoadLayout;
	private BlankView mBlankView;
	private HonorListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honor_list);
		initView();
		initData();
	}

	private void initView() {
		((TextView) findViewById(R.id.header_name)).setText("荣誉榜单");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		mListView = (LoadMoreListView) findViewById(R.id.event_listview);
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
	}

	private void initData() {
		mBlankView.setTipText("获取数据失败");
		mBlankView.setActionText("请点此刷新");
		mBlankView.setOnBtnClickListener(listener);
		mBlankView.setOnActionClickListener(listener);
		// Registering this activity as the refresh listener routes a pull-down to onRefresh, which
		// fetches without touching the loading or blank views.
		mListView.setCanRefresh(true);
		mListView.setOnRefreshListener(this);
		doGetHonorLists();
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			doRefreshRequest();
		}

	};

	private void doRefreshRequest() {
		mLoadLayout.setVisibility(View.VISIBLE);
		mBlankView.setVisibility(View.GONE);

		doGetHonorLists();
	}

	private void doGetHonorLists() {
		ResponseListener<String> lis = new ResponseListener<String>() {
			@Override
			public void onResponse(String array) {
				// Callbacks can arrive after the user has left; returning early keeps the views of
				// a finishing activity untouched.
				if (isFinishing())
					return;
				mLoadLayout.setVisibility(View.GONE);

				mListView.setVisibility(View.VISIBLE);
				// The pull-to-refresh state is ended before the body is judged, so the header
				// resets on empty and non-empty responses alike.
				mListView.onRefreshComplete();
				if (!VolleyManager.getInstance().isEmptyResponse(array)) {
					Type type = new TypeToken<List<HonorListEntity>>() {
					}.getType();

					honorLists = (List<HonorListEntity>) new Gson().fromJson(
							array, type);
					System.out.println("查看：" + honorLists.toString());
					// A non-empty body that parses to an empty list leaves the current adapter and
					// rows as they were.
					if (!honorLists.isEmpty()) {
						Logger.logDebug(TAG, "--- size---" + honorLists.size());
						adapter = new HonorListAdapter(HonorListActivity.this, honorLists);
						mListView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				} else {
					mBlankView.setTipText("获取数据为空");
					mBlankView.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}

			}
		};
		ErrorListener err = new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (isFinishing())
					return;
				mListView.onRefreshComplete();
				mLoadLayout.setVisibility(View.GONE);

				String content;
				// Falls back to the default failure text when the error carries no message.
				if (TextUtils.isEmpty(error.getErrMsg())) {
					content = "获取数据失败";
				} else {
					content = error.getErrMsg();
				}
				mListView.setVisibility(View.GONE);
				mBlankView.setTipText(content);
				mBlankView.setVisibility(View.VISIBLE);

				ToastUtils.showShortToast(content);
			}
		};
		VolleyManager.getInstance().getSimple("http://app.service.example/api/statistic/honorcategorylist/", lis, err, TAG);
	}

	@Override
	public void onRefresh() {
		doGetHonorLists();
	}

}

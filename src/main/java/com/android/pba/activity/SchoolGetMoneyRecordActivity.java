/*
 * Lists the user's past withdrawals in pages of ten. onCreate loads page 1 with type -1, which
 * also shows the total amount. Each scroll to the bottom raises page and loads with type 0 to
 * append. The shared doGetData callback parses the total and the record list and hands the records
 * to getScussData. That method merges them into the list the adapter shows and turns load-more off
 * once a page comes back short.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.SchoolMoneyRecordAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.SchoolMonerRecordEntity;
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

public class SchoolGetMoneyRecordActivity extends BaseActivity implements LoadMoreListView.OnLoadMoreListener {

	private SchoolMoneyRecordAdapter adapter;
	private LoadMoreListView mListView;
	private LinearLayout mLoadLayout;

	/**
	 * The 1-based page to request next. It is raised before a load-more request and lowered again
	 * if that request fails, so the next attempt asks for the same page.
	 */
	private int page = 1;
	/**
	 * Page size sent to the server. The short-page check in getScussData uses a literal 10 that
	 * matches this value.
	 */
	private int count = 10;

	private List<SchoolMonerRecordEntity> lists;
	private TextView totalMoneyTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmoney_record);
		lists = new ArrayList<>();
		initView();
		doGetData(-1);
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.header_name);
		title.setText("历史提现");
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mListView = (LoadMoreListView) findViewById(R.id.listview);
		mListView.setCanLoadMore(true);
		mListView.setOnLoadListener(this);
		adapter = new SchoolMoneyRecordAdapter(this, lists);
		mListView.setAdapter(adapter);
        totalMoneyTv = (TextView) findViewById(R.id.total_money);
	}

	private void doGetData(final int refreshType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("count", String.valueOf(count));
		map.put("page", String.valueOf(page));
		String requestUrl = "http://app.example/api/schoolspread/cashlog/";
		VolleyManager.getInstance().getWithParams(requestUrl, map, new ResponseListener<String>() {

			@Override
			public void onResponse(String arg0) {
				if (isFinishing()) {
					return;
				}
				mLoadLayout.setVisibility(View.GONE);

				if (VolleyManager.getInstance().isEmptyResponse(arg0)) {
					return;
				}
				JSONObject object;
				try {
					object = new JSONObject(arg0);
					// Only the first load updates the total shown at the top.
					if (refreshType==-1) {
						String totalMoney = object.optString("total_money");
						totalMoneyTv.setText(totalMoney);
					}
					String listStr = object.optString("list");
					List<SchoolMonerRecordEntity> listTemp = new ArrayList<SchoolMonerRecordEntity>();
					Type listType = new TypeToken<List<SchoolMonerRecordEntity>>() {
					}.getType();
					listTemp.addAll((List<SchoolMonerRecordEntity>)new Gson().fromJson(listStr, listType));
					 getScussData(refreshType,listTemp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError volleyError) {
				if (isFinishing()) {
					return;
				}
				mLoadLayout.setVisibility(View.GONE);
				// Only a failed load-more rolls back page and ends the footer's loading state. A
				// failed first load just shows the toast.
				if (refreshType == 0) {
					page--;
					mListView.onLoadMoreComplete();
				}
				ToastUtils.showShortToast(TextUtils.isEmpty(volleyError.getErrMsg()) ? "您的网络不给力" : volleyError.getErrMsg());
			}
		}, TAG);
	}

	private void getScussData(int refreshType,List<SchoolMonerRecordEntity> listTemp){
		if (listTemp!=null) {
			// A synthetic entry whose add_time is "1". It is inserted at position 0 on the first
			// load only, ahead of the fetched records.
			SchoolMonerRecordEntity entity  = new SchoolMonerRecordEntity();
			entity.setAdd_time("1");
			// -1 rebuilds the list with the synthetic first entry. 0 appends the new page. 1
			// replaces the list without that entry and ends the pull refresh.
			switch (refreshType) {
			case -1:
				lists.clear();
				lists.addAll(listTemp);
				lists.add(0, entity);
				break;
			case 0:
				lists.addAll(listTemp);
				mListView.onLoadMoreComplete();
				break;
			case 1:
				lists.clear();
				lists.addAll(listTemp);
				mListView.onRefreshComplete();
				break;
			}
			adapter.notifyDataSetChanged();

			// 没有更多数据的时候
			if (listTemp.size() < 10) {
				mListView.setCanLoadMore(false);
				mListView.setAutoLoadMore(false);
				mListView.removeFooterView();
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onLoadMore() {
		page++;
	    doGetData(0);
	}
}

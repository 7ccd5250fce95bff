/*
 * Shows the user's available points, this month's earned points and a paged log of point entries,
 * with a header button that opens IntegralBillActivity. onCreate builds the views and requests
 * page 1 as the initial load (pullType -1), which clears the list and fills the two header texts.
 * Each load-more callback from the list view raises page and requests again with pullType 0, and
 * the rows are appended to listString, the list the adapter reads. A failed load-more lowers page
 * again so that the same page is asked for next time.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.IntegralAdapter_;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.IntegralEntity;
import com.android.pba.entity.IntegralEntity.point_log;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的积分
 */
public class IntegralActivity_ extends

PBABaseActivity implements LoadMoreListView.OnLoadMoreListener {

	private TextView userJifuTv, guoqiJifenTv;
	/**
	 * Rows are appended to this list in place and the adapter is notified, so it must stay the
	 * same instance that was handed to the adapter in initView.
	 */
	private List<point_log> listString;
	private IntegralAdapter_ adapter;
	private LoadMoreListView mListView;
	private LinearLayout mLoadingLayout;

	/**
	 * Page numbers start at 1. onLoadMore increments this before requesting, and the error handler
	 * decrements it if a load-more fails.
	 */
	private int page = 1;
	/**
	 * Rows requested per page. The response handler also uses it as the threshold below which
	 * paging stops.
	 */
	private int count = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_);

		listString = new ArrayList<point_log>();
		initView();
		doGetData(-1);
	}

	private void initView() {

		initToolbar("我的积分");
		
		TextView rightBtn=(TextView)findViewById(R.id.header_menu);
		rightBtn.setText("账单");
		rightBtn.setVisibility(View.VISIBLE);
		userJifuTv = (TextView) findViewById(R.id.use_jifen);
		guoqiJifenTv = (TextView) findViewById(R.id.guoqi_jifen);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mListView = (LoadMoreListView) findViewById(R.id.integral_list_record);
		// Turns on load-more, so scrolling to the end calls onLoadMore on this activity through
		// the listener registered below.
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnLoadListener(this);
		adapter = new IntegralAdapter_(this, listString);
		mListView.setAdapter(adapter);

		rightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(IntegralActivity_.this,IntegralBillActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * A pullType of -1 is the initial load, which resets the list and the header texts. A pullType
	 * of 0 is a load-more, which appends rows and ends the list's loading state.
	 */
	private void doGetData(final int pullType) {

		Map<String, String> params = new HashMap<>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		VolleyManager.getInstance().getWithParams("http://service.example/api/my/point/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {

						// Responses can arrive after the activity has started finishing, and
						// returning here keeps them from touching its views.
						if (isFinishing()) {
							return;
						}
						
						mLoadingLayout.setVisibility(View.GONE);

						mLoadingLayout.setVisibility(View.GONE);
						// An empty response turns off further loading and removes the footer, and
						// the list keeps whatever rows it already holds.
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							mListView.setCanLoadMore(false);
							mListView.removeFooterView();
							return;
						}
						IntegralEntity entity = new Gson().fromJson(response, IntegralEntity.class);

						// Only the initial load clears old rows and sets the balance text and the
						// monthly text from the parsed entity.
						if (pullType == -1) {

							listString.clear();
							userJifuTv.setText("可用积分: " + entity.getPoint());
							guoqiJifenTv.setText("您本月已获得" + entity.getMonth_get_point() + "积分，赶快使用吧!>");
						}
						if (pullType == 0) {
							mListView.onLoadMoreComplete();

						}

						listString.addAll(entity.getPoint_log());

						adapter.notifyDataSetChanged();
						// Paging stops once a page returns fewer rows than requested. For
						// example, a first page of 7 rows removes the footer, and no further page
						// is requested.
						if (entity.getPoint_log() == null
								|| entity.getPoint_log().isEmpty()
								|| entity.getPoint_log().size() < count) {
									mListView.setCanLoadMore(false);
									mListView.setAutoLoadMore(false);
									mListView.removeFooterView();
								}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {

						if (isFinishing()) {
							return;
						}
						
						mLoadingLayout.setVisibility(View.GONE);
						if (pullType == 0) {
							// Undoes the increment made in onLoadMore. For example, a failed
							// request for page 3 sets page back to 2, so the next load-more asks
							// for page 3 again.
							page--;
							mListView.onLoadMoreComplete();
						}
						// Shows the server's error message when it is non-empty, and a generic
						// failure text otherwise.
						ToastUtils
								.showShortToast(!TextUtils.isEmpty(error
										.getErrMsg()) ? error.getErrMsg()
										: "获取积分记录失败，请重试");
					}
				}, "IntegralActivity_doGetData");
		addVolleyTag("IntegralActivity_doGetData");
	}

	@Override
	public void onLoadMore() {
		// Starting from page 1, the first load-more requests page 2 with pullType 0.
		page++;
		doGetData(0);
	}
}

/*
 * Lists the user's orders from the last three months so that one can be picked for an after-sale
 * request. init sets the start of the time window, then doGetOrderList fetches pages of orders.
 * Its tag argument says who asked: -1 for the first load, SCROLL_STATE_IDLE for load-more and
 * SCROLL_STATE_TOUCH_SCROLL for pull-to-refresh. afterGetRefresh uses that tag to append to or
 * replace orderList, which SaleAdapter shows. The header button takes the adapter's selected
 * order, opens ApplyServerActivity with that order's id and number, and then closes this screen.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.SaleAdapter;
import com.android.pba.entity.OrderList;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.LoadMoreListView.OnLoadMoreListener;
import com.android.pba.view.LoadMoreListView.OnRefreshListener;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请售后服务
 *
 */
public class AfterSaleActivity extends PBABaseActivity implements OnClickListener, OnLoadMoreListener,OnRefreshListener {
	public static final String TAG = AfterSaleActivity.class.getSimpleName();
	private TextView mSureTextView;
	private LoadMoreListView mListView;
	private SaleAdapter adapter;
	private List<OrderList> orderList = new ArrayList<OrderList>();
	private LinearLayout mLoadLayout;
	/**
	 * 1-based page number. onRefresh resets it, onLoadMore advances it before the request, and a
	 * failed load-more steps it back.
	 */
	private int page = 1;
	/**
	 * Page size sent to the server. afterGetRefresh treats fewer than 10 results as the last page,
	 * so the two values must stay equal.
	 */
	private int count = 10;
	/**
	 * Query window in Unix seconds; end_time stays 0.
	 */
	private long start_time;
	private long end_time;
	private String order_id;
	AfterSaleActivity _this;
	private OrderList mSelectedOrder;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aftersale);
		_this = this;

		init();
	}

	private void init() {
		initToolbar("申请售后");
		mSureTextView = (TextView) findViewById(R.id.header_menu);
		mSureTextView.setText("确定");
		mSureTextView.setVisibility(View.VISIBLE);
		mSureTextView.setOnClickListener(this);
		mLoadLayout = (LinearLayout)findViewById(R.id.loading_layout);
		mListView = (LoadMoreListView)findViewById(R.id.after_sale_listview);

		adapter = new SaleAdapter(this, orderList,3);
		mListView.setAdapter(adapter);
		// The list stays hidden until the first response or error arrives.
		mListView.setVisibility(View.GONE);
		mListView.setAutoLoadMore(true);
		mListView.setCanLoadMore(true);
		mListView.setCanRefresh(true);
		mListView.setOnLoadListener(this);
		mListView.setOnRefreshListener(this);
		
		Date date = new Date();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar.add clamps the day, so a 31st moves to the last day of a shorter month; the
		// milliseconds are divided by 1000 below to get seconds.
		cal.add(Calendar.MONTH, -3);
		long begin = cal.getTimeInMillis();
		Logger.logInfo(TAG, begin/1000 + " / "+begin);
		start_time = begin/1000;
		end_time = 0;
		doGetOrderList(-1);
	}
	
	/**
	 * 获取订单列表
	 */
	private void doGetOrderList(final int tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("start_time", String.valueOf(start_time));
		params.put("end_time", String.valueOf(end_time));
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		// Status codes are sent as one comma-separated value.
		params.put("order_status", "20,40,50");
		VolleyManager.getInstance().getWithParams("http://app.shop.example/api/order/list/", params, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				if (!isFinishing()) {
					// An empty response reaches afterGetRefresh as null, which each branch handles
					// as no more data.
					if (VolleyManager.getInstance().isEmptyResponse(response)) {
						afterGetRefresh(tag, null);
					} else {
						Gson gson = new Gson();
						Type type = new TypeToken<List<OrderList>>() {
						}.getType();
						List<OrderList> datas = gson.fromJson(response, type);
						afterGetRefresh(tag, datas);
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (!isFinishing()) {
					if (mLoadLayout.getVisibility() == View.VISIBLE) {
						mLoadLayout.setVisibility(View.GONE);
					}
					if (mListView.getVisibility() == View.GONE) {
						mListView.setVisibility(View.VISIBLE);
					}
					ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "获取数据失败");
					// Only the failed request's own state is closed. On a failed load-more the
					// page is stepped back, so if page 3 fails it returns to 2 and the next
					// onLoadMore asks for 3 again.
					if (tag == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
						mListView.onRefreshComplete();
					} else if (tag == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						page--;
						mListView.onLoadMoreComplete();
					}
				}
			}
		}, "AfterSaleActivity_doGetOrderList");
		addVolleyTag("AfterSaleActivity_doGetOrderList");
	}
	
	/**
	 * Applies one page according to tag. The first load and load-more append; a page under 10
	 * items or an empty page turns off auto-load and removes the footer, so 7 items on page 2 are
	 * appended and paging stops. Refresh replaces the list and stops paging only on an empty
	 * result.
	 */
	private void afterGetRefresh(final int tag, Object obj) {
		List<OrderList> datas = (List<OrderList>) obj;
		switch (tag) {
		case -1:
			mLoadLayout.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			if (datas != null && !datas.isEmpty()) {
				if (datas.size() < 10) {
					mListView.setAutoLoadMore(false);
					mListView.removeFooterView();
				}
				orderList.addAll(datas);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtils.showShortToast("无更多数据");
				mListView.setAutoLoadMore(false);
				mListView.removeFooterView();
			}
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:// 加载更多
			mListView.onLoadMoreComplete();
			if (obj != null && !datas.isEmpty()) {
				if (datas.size() < 10) {
					mListView.setAutoLoadMore(false);
					mListView.removeFooterView();
				}
				orderList.addAll(datas);
				adapter.notifyDataSetChanged();
			} else {
				ToastUtils.showShortToast("无更多数据");
				mListView.setAutoLoadMore(false);
				mListView.removeFooterView();
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 下拉刷新
			mListView.onRefreshComplete();
			// A non-empty refresh clears first so older pages are dropped; an empty refresh keeps
			// the old rows on screen.
			if (obj != null && !datas.isEmpty()) {
				orderList.clear();
				orderList.addAll(datas);

				adapter.notifyDataSetChanged();
			} else {
				ToastUtils.showShortToast("无更多数据");
				mListView.setAutoLoadMore(false);
				mListView.removeFooterView();
			}
			break;
		}
	}
	
	@Override
	public void onRefresh() {
		page = 1;
		// A short or empty page switched paging off; the refreshed list pages again.
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		doGetOrderList(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	@Override
	public void onLoadMore() {
		// Advanced before the request; the error path undoes this.
		page++;
		doGetOrderList(OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_menu:
			doApplyAfterSale();
			break;

		default:
			break;
		}

	}
	
	private void doApplyAfterSale(){
		// The adapter holds the selected order; null means none has been chosen.
		OrderList lister = adapter.getOrderList();
		if(lister==null){
			ToastUtils.showShortToast("请选个订单~");
		}else {
			order_id = lister.getOrder_id();
			Logger.logInfo(TAG, order_id);
			if(TextUtils.isEmpty(order_id)){
				ToastUtils.showShortToast("请选个订单~");
			}else {
				Intent intent = new Intent(this, ApplyServerActivity.class);
				intent.putExtra("order_id", order_id);
				intent.putExtra("order_sn", lister.getOrder_sn());
				startActivity(intent);
				// finish removes this screen, so going back from ApplyServerActivity does not
				// return here.
				finish();
			}
		}
	}

	
}

/*
 * Shows a paged point bill together with an explanatory text fetched from a config endpoint.
 * initView sets up the list and then starts both requests: the bill's page 1 (pullType -1) and the
 * config entry. Each bill response reads the "listdata" field, parses it with Gson into
 * IntegerBillEntity rows and appends them to listString, which the adapter displays. If the first
 * page is empty, the list is swapped for mBankText. Load-more raises page and requests with
 * pullType 0, and a failed load-more lowers page again.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.AdapterIntegerBill;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.IntegerBillEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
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

/**
 * 积分账单
 */
public class IntegralBillActivity extends

PBABaseActivity implements LoadMoreListView.OnLoadMoreListener {

	private TextView contentTv,mBankText;
	/**
	 * The adapter reads this same list instance, and responses only append to it before notifying
	 * the adapter.
	 */
	private List<IntegerBillEntity> listString;
	private AdapterIntegerBill adapter;
	private LoadMoreListView mListView;
	private LinearLayout mLoadingLayout;

	/**
	 * Page numbers start at 1. onLoadMore increments this, and the error handler decrements it
	 * when a load-more fails.
	 */
	private int page = 1;
	/**
	 * Rows requested per page. Note that the stop check further down compares against 10, not
	 * against this value.
	 */
	private int count = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralbill);

		listString = new ArrayList<>();
		initView();

	}

	private void initView() {


		initToolbar("积分账单");
		mBankText=(TextView)findViewById(R.id.tv_bank);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mListView = (LoadMoreListView) findViewById(R.id.integral_list_bill);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnLoadListener(this);
		adapter = new AdapterIntegerBill(this, listString);
		mListView.setAdapter(adapter);
		contentTv = (TextView) findViewById(R.id.content);

		// The two requests run independently and update different views, so their responses may
		// arrive in either order.
		doGetData(-1);
		doGetConfig();

	}

	/**
	 * Reads one config entry and shows its config_content string in contentTv. A missing key gives
	 * an empty text through optString, and a body that is not JSON is only logged.
	 */
	private void doGetConfig() {

		VolleyManager.getInstance().getSimple(
				"http://service.example/api/config/read/config_id/390010/",
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {

						if (!isFinishing()) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String content = jsonObject
										.optString("config_content");
								contentTv.setText(content);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				}, null, "IntegralBillActivity_doGetConfig");
		addVolleyTag("IntegralBillActivity_doGetConfig");
	}

	private void doGetData(final int pullType) {

		Map<String, String> params = new HashMap<>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		VolleyManager.getInstance().getWithParams("http://service.example/api/my/getintegraldetail/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {

						if (!isFinishing()) {

							mLoadingLayout.setVisibility(View.GONE);

							if (pullType == -1) {
							}
							// A pullType of 0 is a load-more, and the list view's loading state
							// has to be ended here before rows are appended.
							if (pullType == 0) {

								mListView.onLoadMoreComplete();

							}

							// received stays 0 if the body is not valid JSON or Gson yields no
							// list, and a count of 0 also stops paging below.
							int received = 0;
							try {
								JSONObject json = new JSONObject(response);
								// listdata holds the rows as a JSON array string, which is then
								// parsed separately with Gson into IntegerBillEntity objects.
								String str = json.optString("listdata");
								Type type = new TypeToken<List<IntegerBillEntity>>(){}.getType();
								List<IntegerBillEntity> dataList = new Gson().fromJson(str, type);
								if (null != dataList) {
									received = dataList.size();
								}
								// A non-empty page shows the list, hides the blank text and
								// appends the rows. An empty page swaps in the blank text only on
								// the initial load, so rows already shown stay visible after an
								// empty load-more.
								if (null != dataList && dataList.size() > 0) {
									mBankText.setVisibility(View.GONE);
									mListView.setVisibility(View.VISIBLE);
									listString.addAll(dataList);
									adapter.notifyDataSetChanged();
								} else {
									if (pullType == -1) {
										mListView.setVisibility(View.GONE);
										mBankText.setVisibility(View.VISIBLE);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Paging stops once a page returns fewer than 10 rows. For
							// example, 7 rows in the latest page removes the footer for good.
							if (received < 10) {
										mListView.setCanLoadMore(false);
										mListView.setAutoLoadMore(false);
										mListView.removeFooterView();
									}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							mLoadingLayout.setVisibility(View.GONE);
							if (pullType == 0) {
								mListView.onLoadMoreComplete();
								// Rolls back the increment from onLoadMore, so the next load-more
								// requests the same page again.
								page--;
							}
							ToastUtils
									.showShortToast(!TextUtils.isEmpty(error
											.getErrMsg()) ? error.getErrMsg()
											: "获取积分失败，请重试");
						}
					}
				}, "IntegralBillActivity_doGetData");
		addVolleyTag("IntegralBillActivity_doGetData");
	}

	@Override
	public void onLoadMore() {
		// Starting from page 1, the first load-more requests page 2 with pullType 0.
		page++;
		doGetData(0);
	}
}

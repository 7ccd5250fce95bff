/*
 * Lists past withdrawals page by page in a LoadMoreListView, with the overall withdrawn total
 * shown in a header text. loadRecords fetches one page of pageSize records for the current page
 * number and parses the response's list array with Gson. It passes the parsed page to
 * handleRecords, which clears or appends into the records list shared with RecordAdapter according
 * to the load type. onLoadMore advances page before fetching, and the error path steps it back for
 * a load-more so the same page is requested again next time.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.RecordAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.SchoolMonerRecordEntity;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolGetMoneyRecordActivity extends BaseFragmentActivity_ implements LoadMoreListView.OnLoadMoreListener {
	RequestQueue requestQueue;
	private LoadMoreListView recordListView;
	private LinearLayout loadingLayout;
	private TextView totalMoneyView;

	private List<SchoolMonerRecordEntity> records;
	private RecordAdapter recordAdapter;
	/**
	 * One-based page number sent with each request; only onLoadMore and a failed load-more change
	 * it.
	 */
	private int page = 1;
	/**
	 * Records per page; the last-page check in handleRecords uses the literal 10, which matches
	 * this value.
	 */
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getmoney_record);
		requestQueue = RequestManager.getRequestQueue();
		records = new ArrayList<SchoolMonerRecordEntity>();
		initViews();
		loadRecords(-1);
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_name)).setText("历史提现");
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

		recordListView = (LoadMoreListView) findViewById(R.id.listview);
		// Loading more stays enabled until handleRecords sees a short page.
		recordListView.setCanLoadMore(true);
		recordListView.setOnLoadListener(this);

		// The adapter holds this same list instance, so handleRecords mutates records in place and
		// then notifies.
		recordAdapter = new RecordAdapter(this, records);
		recordListView.setAdapter(recordAdapter);

		totalMoneyView = (TextView) findViewById(R.id.total_money);

	}

	private void loadRecords(final int loadType) {
		ApiRequest request = ApiRequest.newInstance();
		request.setUrl("http://app.campus.example/api/schoolspread/cashlog/");
		request.addParam("count", String.valueOf(pageSize));
		request.addParam("page", String.valueOf(page));
		StringRequest stringRequest = new StringRequest(0 /* GET */, request.getUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("test", "resonse = " + response);

				loadingLayout.setVisibility(View.GONE);
				if (!ApiRequest.isError(response)) {
					JSONObject jsonParse;

					try {
						jsonParse = new JSONObject(response);
						if (loadType == -1) {
							// The total is read only on the first load; later pages keep the shown
							// total.
							String total = jsonParse.optString("total_money");
							totalMoneyView.setText(total);
						}
						String list = jsonParse.optString("list");
						List<SchoolMonerRecordEntity> pmr = new ArrayList<SchoolMonerRecordEntity>();
						// A TypeToken carries the generic element type through erasure so Gson
						// builds a list of SchoolMonerRecordEntity.
						Type type = new TypeToken<List<SchoolMonerRecordEntity>>() {
						}.getType();
						pmr.addAll((List<SchoolMonerRecordEntity>) new Gson().fromJson(list, type));
						handleRecords(loadType, pmr);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				// Only a load-more undoes the page increment and releases the footer; a failed
				// first load just hides the overlay.
				if (loadType == 0) {
					page -= 1;
					recordListView.loadMoreComplete();
				}
				ToastUtil.showToast(!TextUtils.isEmpty(error.b()) ? error.b() : "您的网络不给力");
			}
		});
		requestQueue.add(stringRequest);

	}

	// loadType: -1 first load, 0 load more, 1 refresh
	private void handleRecords(int loadType, List<SchoolMonerRecordEntity> pmrs) {

		if (pmrs != null) {
			// On the first load only, a placeholder entry with add_time "1" is inserted at
			// position 0, giving the adapter one row ahead of the fetched records.
			SchoolMonerRecordEntity item = new SchoolMonerRecordEntity();
			item.setAdd_time("1");
			switch (loadType) {

			case -1:
				records.clear();
				records.addAll(pmrs);
				records.add(0, item);
				break;
			case 0:
				records.addAll(pmrs);
				recordListView.loadMoreComplete();
				break;
			case 1:
				records.clear();
				records.addAll(pmrs);
				recordListView.refreshComplete();
				break;
			}
			recordAdapter.notifyDataSetChanged();

			// A page with fewer than 10 records is treated as the last one: 7 records, for
			// example, turn off loading more and hide the footer for good.
			if (pmrs.size() < 10) {
				recordListView.setCanLoadMore(false);
				recordListView.setAutoLoadMore(false);
				recordListView.hideFooter();
			}

			recordAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request so loadRecords sends the next page number.
		page += 1;
		loadRecords(0);
	}
}

/*
 * Shows a paged list of skin-care records of one kind, picked by the "testname" extra ("mask",
 * "mist" or "care"), which sets both the header title and the endpoint. onCreate wires the
 * LoadMoreListView and starts a first load. Reaching the footer calls onLoadMore, which advances
 * page and loads again with mode 0. Each Volley GET reply either switches the empty or footer
 * state for a blank body, or goes through RecordParser into handleRecords. handleRecords merges
 * the rows into the list shared with SkinRecordAdapter, and the mode carried into the callbacks
 * decides whether rows replace or append.
 */
package com.android.pba.skinsteward;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.R;
import com.android.pba.adapter.SkinRecordAdapter;
import com.android.pba.json.RecordParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.SkinMaskRecordInfo;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.Logger;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

public class MoreRecordActivity extends BaseFragmentActivity implements
		LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2 {
	private SkinRecordAdapter recordAdapter;
	private LoadMoreListView recordListView;
	private LinearLayout emptyLayout;
	/**
	 * Held by reference in the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged rather than reassigned.
	 */
	private List<SkinMaskRecordInfo> records;
	private RequestQueue requestQueue;
	private String recordType;
	private View loadingLayout;
	/**
	 * Starts at 1 and is sent as the "page" parameter of every request.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_record);
		requestQueue = RequestManager.getQueue();
		recordType = getIntent().getStringExtra("testname");
		records = new ArrayList<SkinMaskRecordInfo>();
		initViews();
		// -1: first load, 0: load more (footer), 1: refresh (header)
		loadRecords(-1);
	}

	private void initViews() {
		emptyLayout = (LinearLayout) findViewById(R.id.noday_page);
		loadingLayout = findViewById(R.id.load_layout);
		recordListView = (LoadMoreListView) findViewById(R.id.skin_record_listview);
		// Pull-to-refresh is off, so paging happens only through the footer.
		recordListView.setCanRefresh(false);
		recordListView.setCanLoadMore(true);
		recordListView.setAutoLoadMore(true);
		recordListView.setOnLoadListener(this);

		recordAdapter = new SkinRecordAdapter(MoreRecordActivity.this, records);
		recordListView.setAdapter(recordAdapter);
		TextView mHeaderName = (TextView) findViewById(R.id.header_name);
		// A null or unrecognised type leaves the header title as the layout sets it.
		if (recordType != null) {
			if (recordType.equals("mask")) {
				mHeaderName.setText("面膜记录");
			} else if (recordType.equals("mist")) {
				mHeaderName.setText("喷雾记录");
			} else if (recordType.equals("care")) {
				mHeaderName.setText("基础护肤记录");
			}
		}

	}

	private void loadRecords(final int mode) {
		// A null recordType sends no request at all, so the loading layout stays visible.
		if (recordType != null) {
			String requestURL = null;
			if (recordType.equals("mask")) {
				requestURL = "http://skin.service.example/api/skin/facemasklist/";
			} else if (recordType.equals("mist")) {
				requestURL = "http://skin.service.example/api/skin/spraylist/";
			} else if (recordType.equals("care")) {
				requestURL = "http://skin.service.example/api/skin/cleansinglist/";
			}
			ApiRequest api = ApiRequest.getInstance();
			api.setUrl(requestURL);
			// Page is read at build time, so onLoadMore must advance it before calling here; each
			// request asks for 50 rows.
			api.addParam("page", String.valueOf(page));
			api.addParam("count", "50");
			// method 0: GET
			StringRequest requestCommend = new StringRequest(
					0, api.buildUrl(),
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							loadingLayout.setVisibility(View.GONE);
							Log.i("devlog4", "response = " + response);
							// An empty body, "[]" or the literal text "null" counts as no data. A
							// first load then shows the empty layout, a load-more stops further
							// paging, and mode 1 changes nothing beyond hiding the loading layout.
							if (TextUtils.isEmpty(response)
									|| response.equals("[]")
									|| response.equals("null")) {
								if (mode == -1) {
									emptyLayout.setVisibility(View.VISIBLE);
								} else if (mode == 0) {
									recordListView.setCanLoadMore(false);
									recordListView.setAutoLoadMore(false);
									recordListView.hideFooter();
								}
								return;
							}
							List<SkinMaskRecordInfo> listResult = RecordParser.parseRecords(response);

							handleRecords(mode, listResult);
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							loadingLayout.setVisibility(View.GONE);
							if (mode == 0) {
								recordListView.onLoadMoreComplete();
								// A failed load-more rolls page back so the next scroll asks for
								// the same page again; for example, page 3 failing returns it to
								// 2, and the next onLoadMore requests 3.
								page = page - 1;
							} else {
								emptyLayout.setVisibility(View.VISIBLE);
							}
							ToastUtils.showShortToast(error.getErrMsg());
						}
					});
			requestQueue.add(requestCommend);

		}
	}

	private void handleRecords(int mode, List<SkinMaskRecordInfo> listResult) {
		// On first load a record with only moisture "11" set goes in at index 0, ahead of the
		// server rows; appended pages and refreshes do not get it.
		SkinMaskRecordInfo mSkinMaskRecordInfo = new SkinMaskRecordInfo();
		mSkinMaskRecordInfo.setMoisture("11");
		switch (mode) {
		case -1:
			recordListView.setVisibility(View.VISIBLE);

			if (listResult != null && !listResult.isEmpty()) {
				Logger.logDebug(TAG, "获得的数量 ： " + listResult.size());
				records.clear();
				records.add(0, mSkinMaskRecordInfo);
				records.addAll(listResult);
				recordAdapter.notifyDataSetChanged();
			} else if (listResult == null || listResult.size() == 0) {
				recordListView.setVisibility(View.GONE);
			}

			break;
		case 0:// 更新
			recordListView.onLoadMoreComplete();

			if (listResult != null && !listResult.isEmpty()) {
				Log.i("devlog4", "FOOTER = ");
				records.addAll(listResult);
				recordAdapter.notifyDataSetChanged();
			}
			break;
		case 1:
			if (listResult != null && !listResult.isEmpty()) {
				records.clear();
				records.addAll(listResult);
				recordAdapter.notifyDataSetChanged();
			}
			recordListView.onRefreshComplete();
			break;

		default:
			break;
		}

		// Whatever the mode, a batch smaller than 20 rows, or none, ends paging; 12 rows hide the
		// footer, while a full 50-row batch keeps auto-load on.
		if (listResult == null || listResult.isEmpty() || listResult.size() < 20) {
			recordListView.setCanLoadMore(false);
			recordListView.setAutoLoadMore(false);
			recordListView.hideFooter();
		}
	}

	public void refreshViewAfterLogin() {

	}

	@Override
	public void onLoadMore() {
		Log.i("devlog4", "onLoadMore");
		// Advanced before the request; the error handler takes it back on failure.
		page = page + 1;
		loadRecords(0);
	}

	@Override
	public void onRefresh() {

	}
}

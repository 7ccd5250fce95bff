/*
 * Application screen for one of two roles, chosen by the tag extra. On creation it loads the
 * role's conditions from a URL picked by applyTag and lists result_one entries followed by
 * result_two entries. The apply button gets a click action only when result_all is 1. Submitting
 * calls the role's apply URL and marks the local status as under review. The blank view's buttons
 * reload the conditions after a failed load.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.BeautyApplyAdapter;
import com.android.pba.common.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.BeautyApplyEntity;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.List;

public class BeautyApplyActivity extends BaseFragmentActivity_ implements
		LoadMoreListView.OnRefreshListener {

	private RequestQueue requestQueue;
	private BeautyApplyAdapter adapter;
	private LoadMoreListView listView;
	private BlankView blankView;
	private LinearLayout loadingLayout;
	private Button applyButton;
	/**
	 * Count of result_one entries at the front of items, passed to the adapter after each load.
	 */
	private int resultOneCount = 0;
	private List<BeautyApplyEntity.BeaultyApplyItem> items = new ArrayList<BeautyApplyEntity.BeaultyApplyItem>();
	private String applyStatus;
	private int applyTag; // 0 = 美妆达人  1=荣誉管理组

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beauty_apply);
		requestQueue = RequestManager.getRequestQueue();
		// A status of 1 means an application is already under review; it sets the button text and
		// blocks resubmission.
		applyStatus = getIntent().getStringExtra("status");
		applyTag = getIntent().getIntExtra("tag", 0);
		initViews();
		loadApplyCondition();

	}

	private void initViews() {
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		// The header text follows applyTag; a value other than 0 or 1 leaves the layout's own
		// header.
		if(applyTag == 0){
			((TextView) findViewById(R.id.header_name)).setText("申请美妆达人");
		}else if(applyTag ==1){
			((TextView) findViewById(R.id.header_name)).setText("申请荣誉管理组");
		}
		blankView = (BlankView) findViewById(R.id.blank_view);
		blankView.setOnBtnClickListener(emptyClickListener);
		blankView.setOnActionClickListener(emptyClickListener);
		blankView.setTipText("暂无分享内容");
		blankView.setActionText("请点此刷新");
		// Returning true consumes touches on the blank view so they do not reach views beneath it.
		blankView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		listView = (LoadMoreListView) findViewById(R.id.listView);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		listView.setCanRefresh(false);
		listView.setAutoLoadMore(false);
		listView.setCanLoadMore(false);
		adapter = new BeautyApplyAdapter(this, items, resultOneCount);
		listView.setAdapter(adapter);
		applyButton = (Button) findViewById(R.id.btn_apply);
		// When status is 1, the button shows the under-review label from the start.
		if (applyStatus != null && applyStatus.equals("1")) {
			applyButton.setText("审核中");
			applyButton.setBackgroundColor(0xff3ab755);
		}

	}

	private void loadApplyCondition() {
		ApiRequest request = ApiRequest.getInstance();
		// The URL is chosen by applyTag on the object from ApiRequest.getInstance. With any other
		// tag, setUrl is skipped and getUrl returns whatever that object already held.
		if(applyTag == 0){
			request.setUrl("http://app.shop.example/api/beautymember/condition/");
		}else if(applyTag == 1){
			request.setUrl("http://app.shop.example/api/honouradmin/condition/");
		}
		StringRequest stringRequest = new StringRequest(Method.GET,
				request.getUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingLayout.setVisibility(View.GONE);
						blankView.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						Log.i("test", "response = " + response);
						// An empty, [] or null body keeps the current items, although the list has
						// already been made visible.
						if (TextUtils.isEmpty(response)
								|| response.equals("[]")
								|| response.equals("null")) {
							return;
						}
						BeautyApplyEntity entity = JsonParser.parseBeautyApplyEntity(response);
						// Items hold result_one entries first and result_two after. For example, 3
						// and 2 entries give 5 items with resultOneCount 3, so indices 0 to 2 come
						// from result_one.
						items.clear();
						resultOneCount = entity.getResult_one().size();
						items.addAll(entity.getResult_one());
						items.addAll(entity.getResult_two());
						adapter.setResultOneCount(resultOneCount);
						adapter.notifyDataSetChanged();
						// The click listener is attached only when result_all is 1. Otherwise this
						// code sets none, and any listener attached by an earlier load stays.
						if (entity.getResult_all().equals("1")) {
							applyButton.setBackgroundColor(0xff3ab755);
							applyButton
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											if (applyStatus != null
													&& applyStatus.equals("1")) {
												ToastUtil.show("审核中");
											} else {
												submitApply();
											}
										}
									});
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						blankView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						ToastUtil.show(error.b());
					}
				});
		requestQueue.add(stringRequest);
	}

	private void submitApply() {
		ApiRequest apiRequest = ApiRequest.getInstance();
		if(applyTag == 0){
			apiRequest.setUrl("http://app.shop.example/api/beautymember/apply/");
		}else if(applyTag == 1){
			apiRequest.setUrl("http://app.shop.example/api/honouradmin/apply/");
		}
		StringRequest stringRequest = new StringRequest(Method.GET,
				apiRequest.getUrl(), new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("test", "response = " + response);
						// An empty, [] or null body counts as no result: no toast is shown and the
						// status stays as it was.
						if (TextUtils.isEmpty(response)
								|| response.equals("[]")
								|| response.equals("null")) {
							return;
						}
						if(applyTag == 0){
							ToastUtil.show("美妆达人申请成功，请等待审核！");
						}else if(applyTag == 1){
							ToastUtil.show("荣誉管理组申请成功，请等待审核！");
						}
						// Marks the application as under review, so later clicks only show a
						// toast.
						applyStatus = "1";
						applyButton.setText("审核中");
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						ToastUtil.show(error.b());
						Log.i("test", "error = " + error);
					}
				});
		requestQueue.add(stringRequest);
	}

	@Override
	public void onRefresh() {

		loadApplyCondition();
	}

	/**
	 * Initialised as a field before onCreate runs, so initViews can hand it to the blank view. It
	 * shows the loading layout, hides the blank view and list, and reloads.
	 */
	private View.OnClickListener emptyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			loadingLayout.setVisibility(View.VISIBLE);
			blankView.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			loadApplyCondition();
		}
	};
}

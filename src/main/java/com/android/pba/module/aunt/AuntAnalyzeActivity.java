/*
 * Shows period analysis: average cycle and period lengths in two text views above a paged list of
 * records, loaded from a POST endpoint ten records per page. onCreate builds the list and starts
 * the first fetch with loadType -1. Each scroll to the end calls onLoadMore, which advances page
 * and fetches with loadType 0. Responses append to the aunts list shared with the adapter. A short
 * or empty page, or a failed load-more, turns loading off, while a failed first load hides the
 * list.
 */
package com.android.pba.module.aunt;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.adapter.AuntAnalyzeAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AuntAnalyzeEntity;
import com.android.pba.entity.AuntAvgListEntity;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 姨妈数据
 * 
 */
public class AuntAnalyzeActivity extends BaseActivity implements LoadMoreListView.OnLoadMoreListener {
	
	/**
	 * One-based page number sent with each request.
	 */
	private int page = 1;
	private LoadDialog mLoadDialog;
	private TextView mZqTextView, mJqTextView;
	private LoadMoreListView mListView;
	private AuntAnalyzeEntity analyze;
	/**
	 * Accumulates records across pages; the adapter holds this same list, so it must be filled
	 * before notifyDataSetChanged.
	 */
	private List<AuntAvgListEntity> aunts;
	private AuntAnalyzeAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aunt_analyze);
		aunts = new ArrayList<AuntAvgListEntity>();
		mLoadDialog = new LoadDialog(this);
		initView();
	}
	
	
	private void initView() {
		((TextView)this.findViewById(R.id.header_name)).setText("姨妈分析");

		mListView = (LoadMoreListView) findViewById(R.id.analyze_listView);
		mZqTextView = (TextView) findViewById(R.id.zq_days);
		mJqTextView = (TextView) findViewById(R.id.jq_days);
		
		// Hidden until the first response arrives, so only the load dialog shows meanwhile.
		mListView.setVisibility(View.GONE);
		mListView.setCanRefresh(false);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setOnLoadListener(this);
		
		adapter = new AuntAnalyzeAdapter(this, aunts);
		mListView.setAdapter(adapter);
		
		mLoadDialog.show();
		doGetDatas(-1);
	}

	/**
	 * loadType -1 marks the first load and 0 a load-more; the two differ only in how failures are
	 * handled.
	 */
	private void doGetDatas(final int loadType) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(10));
		VolleyManager.getInstance().post("https://app.vendor.example/api/aunt/record/", params, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				// Skips all UI work if the activity is closing by the time the response arrives.
				if (!isFinishing()) {
					mLoadDialog.dismiss();
					mListView.setVisibility(View.VISIBLE);//显示
					
					if (!VolleyManager.getInstance().isEmptyResponse(response)) {
						
						analyze = new Gson().fromJson(response, AuntAnalyzeEntity.class);
						
						if (analyze != null) {
							
							AuntAvgListEntity avg = analyze.getAvg();
							if (avg != null) {
								
								mZqTextView.setText("平均周期：" + avg.getZq_day() + "天");
								
								mJqTextView.setText("平均经期：" + avg.getJq_day() + "天");
							}
							
							List<AuntAvgListEntity> list = analyze.getRecordlist();
							
							if (!list.isEmpty()) {
								
								aunts.addAll(list);
								adapter.notifyDataSetChanged();
								
								// A page shorter than the requested 10 is taken as the last one;
								// for example, 7 records are shown and then paging ends.
								if (list.size() < 10) {
									mListView.removeFooterView();
									mListView.setAutoLoadMore(false);
									mListView.setCanLoadMore(false);
								}
							} else {
								mListView.removeFooterView();
								mListView.setAutoLoadMore(false);
								mListView.setCanLoadMore(false);
							}
							
						} else if (loadType == -1) {//gson解析出问题
							
							// On the first load, an empty or unparsed response leaves nothing to
							// show, so the list stays hidden. During load-more, the rows already
							// shown stay and paging stops.
							mListView.setVisibility(View.GONE);
							
						} else {
							
							mListView.removeFooterView();
							mListView.setAutoLoadMore(false);
							mListView.setCanLoadMore(false);
						}
						
					} else if (loadType == -1) {//返回error代码
						
						mListView.setVisibility(View.GONE);
						
					} else {
						
						mListView.removeFooterView();
						mListView.setAutoLoadMore(false);
						mListView.setCanLoadMore(false);
					}
				}
			}
		}, new ErrorListener() {
			
			@Override
			public void onError(VolleyError error) {
				if (!isFinishing()) {
					mLoadDialog.dismiss();
					// Falls back to a generic network message when the error carries no text.
					ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
					
					if (loadType == -1) {
						mListView.setVisibility(View.GONE);
					} else {
						// Undoes the increment made in onLoadMore, since that page was never
						// received.
						page--;
						mListView.removeFooterView();
						mListView.setAutoLoadMore(false);
						mListView.setCanLoadMore(false);
					}
				}
			}
		}, TAG);
	}
	
	@Override
	public void onLoadMore() {
		// Advances before fetching so the request asks for the next page.
		page++;
		doGetDatas(0);
	}
}

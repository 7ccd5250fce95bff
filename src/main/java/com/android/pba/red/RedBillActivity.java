/*
 * Lists the user's bill entries page by page, 15 per request, in a list that supports
 * pull-to-refresh and automatic load-more. Each request carries a method code: -1 for the first
 * load, 1 for refresh and 0 for load more. The success and error paths use this code to pick which
 * list indicator to complete and whether to replace or append to bes. A no-data reply or a page
 * shorter than 15 turns off further loading and removes the footer. The blank view appears only
 * when no bills have been loaded.
 */
package com.android.pba.red;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.network.ErrorListener;
import com.android.pba.network.RequestManager;
import com.android.pba.network.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.adapter.BillAdapter;
import com.android.pba.util.ToastUtil;
import com.android.pba.entity.BillEntity;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 钱包账单信息
 */
public class RedBillActivity extends BaseActivity implements LoadMoreListView.LoadMoreListener, LoadMoreListView.OnLoadListener {

	private LoadMoreListView mListView;
	private BillAdapter adapter;
	
	private LinearLayout mLoadLayout;
	/**
	 * Pages start at 1. onRefresh resets the page, and onLoadMore increments it before requesting.
	 */
	private int page = 1;
	
	private BlankView blankView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_bill);
		initView();
	}
	
	private List<BillEntity> bes = new ArrayList<BillEntity>();
	private void initView() {
		((TextView)findViewById(R.id.header_name)).setText("账单");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		
		mListView = (LoadMoreListView)findViewById(R.id.red_lv);
		
		mLoadLayout = (LinearLayout)findViewById(R.id.loading_layout);
		
		 // 无更多数据
		blankView = (BlankView)findViewById(R.id.blankView);
		blankView.setTipText("无更多数据");
		blankView.setActionGone();
		
		adapter = new BillAdapter(this, bes);
		mListView.setAdapter(adapter);
		// 加载更多
		mListView.setOnLoadListener(this);
		mListView.setOnRefreshListener(this);
		mListView.setCanRefresh(true);
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		
		// The list stays hidden until the first response or error arrives, while the loading
		// layout shows.
		mListView.setVisibility(View.GONE);
		// -1 marks the initial load, which has no refresh or load-more indicator to complete.
		doGetBills(-1);
	}

	private void doGetBills(final int method) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(page));
		// The page size 15 must match the threshold in doGetDataSuccess that decides whether more
		// pages exist.
		params.put("count", String.valueOf("15"));
		RequestManager.getInstance().request("http://app.shop.example/api/bill/list/", params, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) { 
				mListView.setVisibility(View.VISIBLE);
				mLoadLayout.setVisibility(View.GONE);
				
				// A no-data reply ends paging. Both completions are called here because the method
				// code is not checked in this branch.
				if(RequestManager.getInstance().isNoData(response)) {
					mListView.removeFooterView();
                    mListView.onLoadMoreComplete();
                    mListView.onRefreshComplete();
					mListView.setCanLoadMore(false);
					mListView.setAutoLoadMore(false);
					
					if(bes.isEmpty()) {
						blankView.setVisibility(View.VISIBLE);
					}
				}
				else {
					blankView.setVisibility(View.GONE);
					
					doGetDataSuccess(method, response);
				}
			}
		}, new ErrorListener(){
            @Override
            public void onError(VolleyError error) {

            	mListView.setVisibility(View.VISIBLE);
				mLoadLayout.setVisibility(View.GONE);
                
                ToastUtil.show(TextUtils.isEmpty(error.getErrMsg())?"网络不给力":error.getErrMsg());
                // A refresh or load-more failure disables further loading. For the initial load
                // (-1), only the views above are updated.
                switch (method) {
                case 1: // 下拉刷新
                	mListView.onRefreshComplete();
                	 
                	mListView.setCanLoadMore(false);
					mListView.setAutoLoadMore(false);
					mListView.removeFooterView();
                	break;
                case 0: // 加载更多
                	mListView.onLoadMoreComplete();
					mListView.setCanLoadMore(false);
					mListView.setAutoLoadMore(false);
					mListView.removeFooterView();
                	break;
                }
            }
        },TAG);
	}

	private void doGetDataSuccess(final int method, String result) {
		Type type = new TypeToken<List<BillEntity>>(){}.getType();
		List<BillEntity> mList = new Gson().fromJson(result, type);
		// A null or empty parse leaves bes and the paging flags unchanged.
		if(mList == null || mList.isEmpty()) return;
		
		// For example, 9 items mean the last page, so loading stops. Exactly 15 keeps it enabled,
		// and a following empty reply is handled by the no-data branch.
		if(mList.size() < 15) {
			mListView.setAutoLoadMore(false);
			mListView.setCanLoadMore(false);
			mListView.removeFooterView();
		}
		else {
			mListView.setCanLoadMore(true);
			mListView.setAutoLoadMore(true);
		}

		switch (method) {
		case -1: // 首次请求
			// The initial load and refresh replace the list, while load more appends.
			bes.clear();
			bes.addAll(mList);
			break;
		case 1: // 下拉刷新
			mListView.onRefreshComplete();
			
			bes.clear();
			bes.addAll(mList);
			break;
		case 0: // 加载更多
			mListView.onLoadMoreComplete();
			
			bes.addAll(mList);
			break;
		}
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onLoadMore() {
		// This requests the next page with code 0, so the results are appended.
		page++;
		doGetBills(0);
	}

	@Override
	public void onRefresh() {
		// This returns to page 1 with code 1, so the results replace the list.
		page = 1;
		doGetBills(1);
	}	
}

/*
 * Lists the user's after-sale requests. On creation it fetches the list with no parameters and
 * parses the reply as a JSON array of ApplyEntity. Non-empty results are appended to the list
 * backing the adapter. An empty or unparsable-to-null result, or a request error, shows the blank
 * view instead.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.pba.R;
import com.android.pba.adapter.ApplyAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.ApplyEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AfterSaleRecordActivity extends PBABaseActivity {
	private LinearLayout mLoadLayout;
	private ListView mListView;
	private BlankView mBlankView;
	/**
	 * Shared with ApplyAdapter; it is filled in place and then the adapter is notified.
	 */
	private List<ApplyEntity> applies = new ArrayList<ApplyEntity>();
	private ApplyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_sale_record);
		init();
	}

	private void init(){
		initToolbar("售后服务记录");
		mListView = (ListView) findViewById(R.id.listView);
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mBlankView = (BlankView) findViewById(R.id.blank_view);
		mBlankView.setTipText("暂无相关售后记录");
		// Hides the blank view's action, leaving it as a plain message.
		mBlankView.setActionGone();

		adapter = new ApplyAdapter(this,applies);
		mListView.setAdapter(adapter);
		doGetApplyList();
	}

	private void doGetApplyList(){
		VolleyManager.getInstance().getWithParams("http://app.shop.example/api/order/payfeedbacklist/", null, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if(isFinishing()){
					return;
				}
				mLoadLayout.setVisibility(View.GONE);
				Type type = new TypeToken<List<ApplyEntity>>(){}.getType();
				// Gson returns null for an empty reply, so an empty body falls into the blank-view
				// branch below, just like an empty array.
				List<ApplyEntity> list = new Gson().fromJson(response,type);
				if(list != null && list.size() > 0){
					applies.addAll(list);
					adapter.notifyDataSetChanged();
				}else{
					mBlankView.setTipText("无售后记录");
					mBlankView.setVisibility(View.VISIBLE);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError e) {
				if(isFinishing()){
					return;
				}
				mLoadLayout.setVisibility(View.GONE);
				mBlankView.setTipText("获取数据失败");
				mBlankView.setVisibility(View.VISIBLE);
				// Uses the error's own message when it has one, otherwise the generic failure
				// text.
				if(e.getMessage()!=null){
					ToastUtils.showShortToast(e.getMessage());
				}else{
					ToastUtils.showShortToast("获取数据失败");
				}
			}
		}, "AfterSaleRecordActivity_doGetApplyList");
		addVolleyTag("AfterSaleRecordActivity_doGetApplyList");
	}
}

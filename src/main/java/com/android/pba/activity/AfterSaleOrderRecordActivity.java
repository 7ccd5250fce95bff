/*
 * Shows one after-sale request: its status, order number and apply time in a list header, followed
 * by the goods rows. doGetOrderInfo fetches the record once from onCreate and passes the parsed
 * entity to getDataSucess. getDataSucess fills the header, appends the goods and adds the extra
 * freight row before refreshing the adapter.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.AfterSaleRecord1Adapter;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.AfterSaleGoodsInfoEntity;
import com.android.pba.entity.AfterSaleRecordEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 售后服务记录页面
 */

public class AfterSaleOrderRecordActivity extends PBABaseActivity {
	private TextView mStatus, mTime, mOrderTextView;
	private LoadMoreListView listView;
	private LinearLayout mLoadLayout;
	/**
	 * Shared with the adapter, so getDataSucess mutates it in place and then notifies the adapter.
	 */
	private List<AfterSaleRecordEntity.AfterSaleGoodsEntity> listInfos;
	private AfterSaleRecord1Adapter adapter;
	private String feedbackId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aftersale_orderrecord);
		feedbackId = getIntent().getStringExtra("feedback_id");
		listInfos = new ArrayList<AfterSaleRecordEntity.AfterSaleGoodsEntity>();
		initView();
	}

	private void initView() {
		initToolbar("售后服务记录");
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		listView = (LoadMoreListView) findViewById(R.id.listview);
		// The header is inflated with no parent and added through addHeaderView, so it scrolls
		// with the goods rows.
		View headView = LayoutInflater.from(this).inflate(
				R.layout.aftersale_recoed_headview, null);
		mStatus = (TextView) headView.findViewById(R.id.aftersalelog_tv_status);
		mTime = (TextView) headView.findViewById(R.id.aftersalelog_tv_time);
		mOrderTextView = (TextView) headView
				.findViewById(R.id.aftersalelog_tv_order);

		listView.addHeaderView(headView);

		adapter = new AfterSaleRecord1Adapter(this, listInfos);
		listView.setAdapter(adapter);

		doGetOrderInfo();
	}

	private void doGetOrderInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("feedback_id", feedbackId);

		VolleyManager.getInstance().getWithParams(
				"http://app.shop.example/api/payfeedback/content/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if(isFinishing()){
							return;
						}
						mLoadLayout.setVisibility(View.GONE);
						// An empty reply is reported as a failure, and getDataSucess is not
						// called.
						if(VolleyManager.getInstance().isEmptyResponse(response)){
							ToastUtils.showShortToast("获取数据失败");
							return;
						}
						AfterSaleRecordEntity entity = new Gson().fromJson(
								response, AfterSaleRecordEntity.class);
						getDataSucess(entity);

					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError e) {
						if(isFinishing()){
							return;
						}
						mLoadLayout.setVisibility(View.GONE);
						String message = !TextUtils.isEmpty(e.getErrMsg()) ? e.getErrMsg() : "获取数据失败";
						ToastUtils.showShortToast(message);
					}
				}, "AfterSaleOrderRecordActivity_doGetOrderInfo");
		addVolleyTag("AfterSaleOrderRecordActivity_doGetOrderInfo");
	}

	/**
	 * A null entity, which Gson returns for a reply with no content, leaves the screen unchanged.
	 */
	private void getDataSucess(AfterSaleRecordEntity entity) {
		if (entity != null) {
			mStatus.setText(entity.getFeedback_status_cn());
			mOrderTextView.setText("订单编号：" + entity.getOrder_sn());
			if(!VolleyManager.getInstance().isEmptyResponse(entity.getAdd_time())){
				String time = CommonUtils.formatTimestamp(entity.getAdd_time(), "yyyy-MM-dd HH:mm:ss");
				mTime.setText("申请时间:" + time);
			}

			// Goods are appended, not replaced; this is safe because the fetch runs only once per
			// activity.
			listInfos.addAll(entity.getGoods());
			for (int j = 0; j < listInfos.size(); j++) {
				AfterSaleRecordEntity.AfterSaleGoodsEntity goods = listInfos.get(j);
				if (goods.getFeedback_type().equals("90")) {//退运费
					// For a type 90 entry, a pseudo goods line is added whose name is the
					// freight-refund label, whose price is the entry's return_money and whose
					// image field is "0"; the adapter renders it as one more item of that entry.
					AfterSaleGoodsInfoEntity info = new AfterSaleGoodsInfoEntity();
					info.setGoods_name("退还运费");
					info.setGoods_price(goods.getReturn_money());
					info.setGoods_img("0");
					goods.getGoods_info().add(info);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}
}

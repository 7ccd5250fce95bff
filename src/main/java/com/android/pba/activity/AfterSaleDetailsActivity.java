/*
 * Shows one after-sale record. onCreate reads the details_id extra and sends it as detail_id, and
 * getDataSucess fills the status steps, labelled rows and goods name from the parsed
 * AfterSaleRecordDetailsEntity. The loading layout hides on any response or error. An empty
 * response or an error only shows a toast and leaves the fields blank. The see_address link opens
 * ApplySaleSucessActivity without extras.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.AfterSaleRecordDetailsEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class AfterSaleDetailsActivity extends PBABaseActivity {

	private LinearLayout mLoadLayout;
	private TextView status1Tv, status2Tv, status3Tv, shopNameTv, typeTv, moneyTv, whyTv, insTv, seeAddress, codeTv, timeTv, titleTv;
	private LinearLayout shopLayout;
	private String detailsId;
	private View whyView1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aftersale_details);
		// Taken as is from the starting intent; it is not checked before the request.
		detailsId = getIntent().getStringExtra("details_id");
		initView();
		doGetOrderInfo();
	}

	private void initView() {
		initToolbar("售后详情");;
		mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		titleTv = (TextView) findViewById(R.id.details_title);
		status1Tv = (TextView) findViewById(R.id.details_status1);
		status2Tv = (TextView) findViewById(R.id.details_status2);
		status3Tv = (TextView) findViewById(R.id.details_status3);
		shopNameTv = (TextView) findViewById(R.id.details_shop_name);
		typeTv = (TextView) findViewById(R.id.details_type);
		moneyTv = (TextView) findViewById(R.id.details_money);
		whyTv = (TextView) findViewById(R.id.details_why);
		insTv = (TextView) findViewById(R.id.details_ins);
		codeTv = (TextView) findViewById(R.id.details_code);
		timeTv = (TextView) findViewById(R.id.details_time);
		shopLayout = (LinearLayout) findViewById(R.id.details_shop_layout);
		whyView1 = findViewById(R.id.why_drivice1);
		seeAddress = (TextView) findViewById(R.id.see_address);
		seeAddress.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(AfterSaleDetailsActivity.this, ApplySaleSucessActivity.class);
				startActivity(i);
			}
		});
	}

	/**
	 * 获取售后详情信息
	 */
	private void doGetOrderInfo() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("detail_id", detailsId);
		VolleyManager.getInstance().getWithParams("http://app.shop.example/api/payfeedback/goodsdetail/", params, new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						if (!isFinishing()) {
							mLoadLayout.setVisibility(View.GONE);
							if (VolleyManager.getInstance().isEmptyResponse(response)) {
								ToastUtils.showShortToast("获取数据失败");
							} else {
								AfterSaleRecordDetailsEntity data = new Gson().fromJson(response, AfterSaleRecordDetailsEntity.class);
								getDataSucess(data);
							}
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							mLoadLayout.setVisibility(View.GONE);
							ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "获取数据失败");
						}
					}
				}, "AfterSaleDetailsActivity_doGetOrderInfo");
		addVolleyTag("AfterSaleDetailsActivity_doGetOrderInfo");
	}

	private void getDataSucess(AfterSaleRecordDetailsEntity data) {
		if (data != null) {
			titleTv.setText(data.getTop_desc());
			// Only the current step is highlighted, so step 2 colours status2Tv alone and not step
			// 1 as well. Any other value leaves all three plain. 0xff774c0b is an opaque ARGB
			// colour.
			if (data.getFeedback_step().equals("1")) {
				status1Tv.setBackgroundResource(R.drawable.icon_safe_details_p);
				status1Tv.setTextColor(0xff774c0b);
			} else if (data.getFeedback_step().equals("2")) {
				status2Tv.setBackgroundResource(R.drawable.icon_safe_details_p);
				status2Tv.setTextColor(0xff774c0b);
			} else if (data.getFeedback_step().equals("3")) {
				status3Tv.setBackgroundResource(R.drawable.icon_safe_details_p);
				status3Tv.setTextColor(0xff774c0b);
			}
			Log.i("test", "id === "+data.getFeedback_type());
			// Type 90 hides the goods row, the reason text and its divider; all other types keep
			// them.
			if(data.getFeedback_type().equals("90")){
				shopLayout.setVisibility(View.GONE);
				whyTv.setVisibility(View.GONE);
				whyView1.setVisibility(View.GONE);
			}
			// Each row is a grey label followed by a black value, built as HTML. Values go in as
			// they are, so Html.fromHtml parses any markup inside them.
			String type = "<font color='#535353'>类型: </font>"+"<font color='#000000'>"+data.getFeedback_type_cn()+"</font>";
			typeTv.setText(Html.fromHtml(type));
			String money = "<font color='#535353'>金额: </font>"+"<font color='#000000'>"+data.getReturn_money()+"</font>";
			moneyTv.setText(Html.fromHtml(money));
			String why = "<font color='#535353'>原因: </font>"+"<font color='#000000'>"+data.getFeedback_reason_cn()+"</font>";
			whyTv.setText(Html.fromHtml(why));
			String content = "<font color='#535353'>说明: </font>"+"<font color='#000000'>"+data.getContent()+"</font>";
			insTv.setText(Html.fromHtml(content));
			String express = "<font color='#535353'>快递编号: </font>"+"<font color='#000000'>"+data.getExpress()+"</font>";
			codeTv.setText(Html.fromHtml(express));
			// add_time is formatted by CommonUtils.formatTimestamp with a year-month-day
			// hour:minute:second pattern.
			String time = "<font color='#535353'>申请时间: </font>"+"<font color='#000000'>"+CommonUtils.formatTimestamp(data.getAdd_time(), "yyyy-MM-dd HH:mm:ss")+"</font>";
			timeTv.setText(Html.fromHtml(time));
			
			// With several goods the first name gets a suffix meaning "and others"; an empty list
			// leaves the name unset.
			if (data.getGoods().size() > 1) {
				shopNameTv.setText(data.getGoods().get(0).getGoods_name() + "等");
			} else if(data.getGoods().size() == 1){
				shopNameTv.setText(data.getGoods().get(0).getGoods_name());
			}
		}

	}
}

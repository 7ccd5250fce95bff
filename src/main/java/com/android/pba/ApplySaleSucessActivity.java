/*
 * Shows the return address after an after-sale request is submitted. onCreate builds the views and
 * fetches the address details, then five text views are filled from the parsed entity. The confirm
 * button opens the after-sale record for the passed feedback id, then closes this screen.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.entity.ApplySucessEntity;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.ToastUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

/**
 * 退换单提交成功!
 */
public class ApplySaleSucessActivity extends BaseFragmentActivity_{
	
	private TextView addressView;
	/**
	 * 邮编
	 */
	private TextView postCodeView;
	/**
	 * 收件人
	 */
	private TextView consigneeView;
	/**
	 * 电话
	 */
	private TextView phoneView;
	/**
	 * 注意事宜!
	 */
	private TextView noticeView;
	/**
	 * 反馈id
	 */
	private String feedbackId;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applysale_sucess);
		initViews();
		// The request goes out right after the views exist, so showInfo can write into them when
		// the response arrives.
		loadSuccessInfo();
		// Read after the load starts; the confirm listener reads the field only when tapped, so by
		// then it holds the "id" extra.
		feedbackId=getIntent().getStringExtra("id");
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_name)).setText("提交成功");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		addressView = (TextView) findViewById(R.id.sucess_address);
		postCodeView = (TextView) findViewById(R.id.sucess_post_content);
		consigneeView = (TextView) findViewById(R.id.sucess_shou_content);
		phoneView = (TextView) findViewById(R.id.sucess_phone_content);
		noticeView = (TextView) findViewById(R.id.sucess_ins);
		/**
		 * 点击确定按钮跳到售后订单的记录
		 */
		findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without an id extra, the screen just closes.
				if(feedbackId!=null){
					Intent intent=new Intent(ApplySaleSucessActivity.this,
							AfterSaleOrderRecordActivity.class);
					intent.putExtra("feedback_id", feedbackId);
					startActivity(intent);
				}	
				// Finishes in both cases, so back does not return to this screen.
				finish();
			}
		});
	}

	/**
	 * 退换货订单提交成功数据填充
	 */
	private void loadSuccessInfo() {
		RequestQueue requestQueue;
		requestQueue = RequestManager.getInstance();
		ApiRequest apiRequest = ApiRequest.newInstance();
		apiRequest.setUrl("https://api.store.example/api/payfeedback/success/");
		// Method 0 is Volley's GET; no parameters are added.
		StringRequest request = new StringRequest(0, apiRequest.build(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// Empty bodies and the literal bodies "[]" and "null" are skipped, leaving
						// the views empty.
						if (!TextUtils.isEmpty(response)&& !response.equals("[]") && !response.equals("null")) {
							ApplySucessEntity entity = new Gson().fromJson(
									response, ApplySucessEntity.class);
							showInfo(entity);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Toasts the b() string of the error.
						ToastUtil.show(error.b());
					}
				});
		requestQueue.add(request);
	}
    /**
     * 填入信息
     */
	private void showInfo(ApplySucessEntity entity) {
		// A null entity leaves the fields untouched.
		if(entity !=null){
			addressView.setText(entity.getAddress());
			postCodeView.setText(entity.getPost_code());
			consigneeView.setText(entity.getConsignee());
			phoneView.setText(entity.getPhone());
			noticeView.setText(entity.getNotice());
		}
		
	}


	
}

/*
 * Withdrawal request screen. On start it fetches the available and frozen balances and the Alipay
 * account, then fills the views and pre-fills the amount field with the full available balance.
 * The confirm button posts the entered amount as cash_money, showing a loading dialog until the
 * reply arrives; on success it shows a toast and closes the screen. The header's "历史" text opens
 * the withdrawal history screen.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.SchoolAlipayInfo;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 申请提现
 *
 */
public class SchoolApplyGetmoneyActivity extends BaseActivity implements OnClickListener{

	private TextView userMoneyTv,noUserMoneyTv,alipayAccountTv,alipayNameTv;
	private EditText inputMoneyEt;
	private LoadDialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_getmoney);
		initView();
		doGetData();
	}
	
	private void initView() {
		// Created once here and shown only while the withdrawal request is running.
		mDialog=new LoadDialog(this);
		TextView titile =(TextView) findViewById(R.id.header_name);
		titile.setText("申请提现");
		
		TextView rightText=(TextView) findViewById(R.id.head_right);
		rightText.setVisibility(View.VISIBLE);
		rightText.setText("历史");
		rightText.setOnClickListener(this);
		
		Button sure=(Button) findViewById(R.id.btn_sure);
		sure.setOnClickListener(this);
		
		userMoneyTv=(TextView) findViewById(R.id.getmoney_use);
		noUserMoneyTv=(TextView) findViewById(R.id.getmoney_nouse);
		alipayAccountTv=(TextView) findViewById(R.id.alipay_account);
		alipayNameTv=(TextView) findViewById(R.id.alipay_account_name);
		
		inputMoneyEt=(EditText) findViewById(R.id.input_money);
	}
	
	//获取数据
	private void doGetData(){
		VolleyManager.getInstance().getSimple("http://app.makeup.example/api/schoolspread/getcash/", new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				if (isFinishing()) {
					return;
				}
				// When isEmptyResponse returns true nothing is parsed, and the views keep their
				// layout defaults.
				boolean isSuccess = VolleyManager.getInstance().isEmptyResponse(response);
				if (!isSuccess) {
					SchoolAlipayInfo info = new Gson().fromJson(response,SchoolAlipayInfo.class);
					getScussData(info);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if (isFinishing()) {
					return;
				}
				// Default toast text, replaced by the server's message when that message is
				// non-empty.
				String errMsg = "您的网络不给力";
				if (!TextUtils.isEmpty(error.getErrMsg())) {
					errMsg = error.getErrMsg();
				}
				ToastUtils.showShortToast(errMsg);
			}
		}, TAG);
	}
	
	private void getScussData(SchoolAlipayInfo info){
		if(info!=null){
			userMoneyTv.setText(info.getCash_money());
			noUserMoneyTv.setText(info.getFrozen_money());
			alipayAccountTv.setText(info.getAlipay_account());
			alipayNameTv.setText(info.getAlipay_name());
			// Pre-filling with the full available balance means that confirming without editing
			// requests all of it.
			inputMoneyEt.setText(info.getCash_money());
		}
	}
	
	//提交
	private void doSureSend(){
		// Only an empty field is rejected here; the text is sent exactly as typed.
		if(inputMoneyEt.getText()!=null && !inputMoneyEt.getText().toString().equals("")){
			mDialog.show();
			Map<String, String> params = new HashMap<String, String>();
			params.put("cash_money", inputMoneyEt.getText().toString());
			VolleyManager.getInstance().post("http://app.makeup.example/api/schoolspread/applycash/",params, 
					new ResponseListener<String>() {
						@Override
						public void onResponse(String response) {
							if (isFinishing()) {
								return;
							}
							// The dialog is dismissed before finishing, so it is closed before the
							// activity goes away.
							mDialog.dismiss();
							ToastUtils.showShortToast("申请成功");
							finish();
						}
					}, new ErrorListener() {
						@Override
						public void onError(VolleyError error) {
							if (isFinishing()) {
								return;
							}
							mDialog.dismiss();
							// Fallback text, used when the error has no message of its own.
							String errMsg="申请失败";
							if (!TextUtils.isEmpty(error.getErrMsg())) {
								errMsg = error.getErrMsg();
							}
							ToastUtils.showShortToast(errMsg);
						}
			}, TAG);
		}else{
			ToastUtils.showShortToast("请输入提现金额");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_right:
			Intent intent=new Intent(this, SchoolGetMoneyRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_sure:
			doSureSend();
			break;
		}
	}
}

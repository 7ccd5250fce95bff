/*
 * Collects a phone number, asks the server to send a verification code to it, and then passes the
 * number on to RegisterActivity. The integer extra "tag" picks the mode: 1 sets the registration
 * header and sends a request built through ApiRequest, and 0 sets the activation/password header
 * and posts to the find-password endpoint. onClick checks the input before either request is sent.
 * Both success callbacks go through goToRegister, which forwards tag and the number and closes
 * this screen. The loading dialog is shown before each request and dismissed in every callback.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.json.ClearButtonWatcher;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.KeyboardUtil;
import com.android.pba.util.NumberUtils;
import com.android.pba.util.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class SearchPwdActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	/**标识，1是注册,0是找回密码， 判断从哪个界面启动*/
	private int tag = 0;
	
	private EditText nameInput;
	/**删除按钮*/
	private ImageButton delButton;
	/**预填的手机号*/
	private String name;
	/** 请求队列 */
	private RequestQueue requestQueue;
	private LoadingDialog loadingDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		tag = getIntent().getIntExtra("tag", 0);
		name = getIntent().getStringExtra("name");
		requestQueue = RequestManager.a();
		initViews();
		// This has to run after initViews, because nameInput is only looked up there. The
		// ClearButtonWatcher is already attached at that point, so it also sees the prefilled
		// text.
		if(!TextUtils.isEmpty(name)){
			nameInput.setText(name);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		KeyboardUtil keyboardUtil = new KeyboardUtil(SearchPwdActivity.this);
		keyboardUtil.b(nameInput);
		this.finish();
	}
	
	private void initViews(){
		if(tag == 1){
			((TextView)findViewById(R.id.header_name)).setText("注册");
		}else if(tag == 0){
			((TextView)findViewById(R.id.header_name)).setText("激活/设置密码");
		}
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		findViewById(R.id.check).setOnClickListener(this);
		findViewById(R.id.back_layout).setOnClickListener(backClickListener);
		findViewById(R.id.back_btn).setOnClickListener(backClickListener);
		delButton = (ImageButton) findViewById(R.id.del_name);
		nameInput = (EditText) findViewById(R.id.name_input);
		TextWatcher watcher = new ClearButtonWatcher(nameInput,delButton);
		nameInput.addTextChangedListener(watcher);
		loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
	}
	
	/**
	 * Shared by the header's back layout and back button. Like onBackPressed, it calls
	 * keyboardUtil.b on the input before finishing.
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			KeyboardUtil keyboardUtil = new KeyboardUtil(SearchPwdActivity.this);
			keyboardUtil.b(nameInput);
			finish();
		}
	};
	
	/**注册请求验证码*/
	private void requestRegisterCode(){
		loadingDialog.show();
		ApiRequest request = ApiRequest.a();
		request.a("http://app.sample.example/api/member/registersendcode/");
		request.a("mobile", nameInput.getText().toString());
		// This constructor form takes no method argument, so Volley sends a GET to whatever URL
		// request.b() returns after the two a(...) calls above.
		StringRequest stringRequest = new StringRequest(request.b(),new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			    loadingDialog.dismiss();
				goToRegister();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			    loadingDialog.dismiss();
				// Shows the error's b() text when it is non-empty, otherwise a generic
				// weak-network message.
				ToastUtil.a(TextUtils.isEmpty(error.b())?"您的网络不给力":error.b());
			}
		});
		requestQueue.add(stringRequest);
	}
	
	/**找回密码请求验证码*/
	private void requestFindPasswordCode(){
		loadingDialog.show();
		// Method 1 is Volley's POST. The mobile number goes in the form body that getParams
		// supplies, not in the URL.
		StringRequest request = new StringRequest(1, "https://app.sample.example/api/member/findpasswordsendcode/", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
			    loadingDialog.dismiss();
				goToRegister();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			    loadingDialog.dismiss();
				ToastUtil.a(!TextUtils.isEmpty(error.b())?error.b():"发送验证码出错");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// An empty field would be sent as an empty string, but onClick already rejects
				// empty input before this request is queued.
				params.put("mobile", TextUtils.isEmpty(nameInput.getText().toString())?"":nameInput.getText().toString());
				return params;
			}
		};
		requestQueue.add(request);
	}
	
	/**
	 * This is the success path for both modes. RegisterActivity receives the same tag value, plus
	 * the typed number as "tel".
	 */
	private void goToRegister(){
		Intent intent = new Intent(SearchPwdActivity.this, RegisterActivity.class);
		intent.putExtra("tag", tag);
		intent.putExtra("tel", nameInput.getText().toString());
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View arg0) {
		// The checks run in order: empty input, then a number that NumberUtils.d rejects, and only
		// then the mode switch. A tag other than 0 or 1 falls through the switch, and nothing is
		// sent.
		String tel = nameInput.getText().toString();
		if(TextUtils.isEmpty(tel)){
			ToastUtil.a(SearchPwdActivity.this, "请输入手机号");
		}else if(!NumberUtils.d(tel)){
			ToastUtil.a(SearchPwdActivity.this, "请输入正确的手机号");
		}else{
			switch (tag) {
			case 0:
				requestFindPasswordCode();
				break;
			case 1:
				requestRegisterCode();
				break;
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	@Override
	public void refreshViewAfterLogin() {
		
	}
	
}

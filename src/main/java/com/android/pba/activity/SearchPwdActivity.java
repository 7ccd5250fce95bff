/*
 * Collects a mobile number, checks it, and asks the server to send a verification code either for
 * registration or for password recovery, chosen by the int extra CHECK, which defaults to
 * SEARCH_PWD. onClick validates the number and dispatches to doRegisterCheck or doSearchCheck.
 * Each shows the loading dialog, sends the signed request and dismisses the dialog in both
 * callbacks unless the screen is finishing. On success startNextActivity opens RegisterActivity
 * with the same mode and number and closes this screen; on error the server's message, or a
 * fallback text, is toasted.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TextFormatUtils;
import com.android.pba.util.InputMethodHelper;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.logic.ClearTextWatcher;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class SearchPwdActivity extends PBABaseActivity implements
		View.OnClickListener {

	/**
	 * Extra key used both to receive the mode and to pass it on to RegisterActivity.
	 */
	public static final String CHECK = "tag";
	public static final int REGISTER = 1;
	public static final int SEARCH_PWD = 0;
	private int tag = SEARCH_PWD;

	private LoadDialog mLoadingDialog;
	/**删除事件*/
	private ImageButton mDelButton;
	/**注册框*/
	private EditText mCheckEditText;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// A value other than SEARCH_PWD or REGISTER matches no case in onClick, so the button then
		// does nothing after validation.
		tag = getIntent().getIntExtra(CHECK, SEARCH_PWD);
		name = getIntent().getStringExtra("name");
		init();
		// Prefilled after init so the field exists and ClearTextWatcher sees the text.
		if(!TextUtils.isEmpty(name)){
			mCheckEditText.setText(name);
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Hides the keyboard still bound to the number field as the screen closes.
		new InputMethodHelper(this).hideSoftInput(mCheckEditText);
		finish();
	}

	private void init() {
		initToolbar(tag == REGISTER?"":"");
		findViewById(R.id.check).setOnClickListener(this);
		mDelButton = (ImageButton) findViewById(R.id.del_name);
		mCheckEditText = (EditText) findViewById(R.id.name_input);
		mCheckEditText.addTextChangedListener(new ClearTextWatcher(mCheckEditText, mDelButton));
		mLoadingDialog = new LoadDialog(this, R.style.loading_dialog_themes);
	}

	/**注册验证*/
	private void doRegisterCheck() {
		mLoadingDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mCheckEditText.getText().toString());
		// Registration sends a signed GET, and the same tag string is also handed to addVolleyTag
		// for the base activity.
		VolleyManager.getInstance().getSigned("http://app.example/api/member/registersendcode/",
				map,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// Skips dialog and navigation work once the activity is finishing, since
						// the response can arrive after the user left.
						if (isFinishing()) {
							return;
						}
						mLoadingDialog.dismiss();
						startNextActivity();
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						mLoadingDialog.dismiss();
						ToastUtils.showShortToast(TextUtils.isEmpty(error
								.getErrMsg()) ? "您的网络不给力" : error
								.getErrMsg());
					}
				}, "SearchPwdActivity_doRegisterCheck");
		addVolleyTag("SearchPwdActivity_doRegisterCheck");
	}
	
	/**忘记密码验证*/
	private void doSearchCheck(){
		mLoadingDialog.show();
		Map<String, String> map = new HashMap<String, String>();
		map.put("mobile", mCheckEditText.getText().toString());
		// Password recovery sends a signed POST with the same single mobile parameter.
		VolleyManager.getInstance().postSigned("https://app.example/api/member/findpasswordsendcode/",
				map, new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						if (isFinishing()) {
							return;
						}
						mLoadingDialog.dismiss();
						startNextActivity();
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError error) {
						if (isFinishing()) {
							return;
						}
						mLoadingDialog.dismiss();
						ToastUtils.showShortToast(!TextUtils.isEmpty(error
								.getErrMsg()) ? error.getErrMsg() : "发送验证码出错");
					}
				}, "SearchPwdActivity_doSearchCheck");
		addVolleyTag("SearchPwdActivity_doSearchCheck");
	}
	
	/**
	 * Forwards the mode and the typed number; finish removes this screen from the back stack.
	 */
	private void startNextActivity() {
		Intent intent = new Intent(SearchPwdActivity.this,
				RegisterActivity.class);
		intent.putExtra(CHECK, tag);
		intent.putExtra("", mCheckEditText.getText().toString());
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The empty check runs before the format check, so each case gets its own toast and no
		// request is sent for bad input.
		String mobile = mCheckEditText.getText().toString();
		if(TextUtils.isEmpty(mobile)){
			ToastUtils.showToast(this, "请输入手机号");
			return;
		}
		if(!TextFormatUtils.isValidPhoneNumber(mobile)){
			ToastUtils.showToast(this, "请输入正确的手机号");
			return;
		}
		switch(tag){
		case SEARCH_PWD:
			doSearchCheck();
			break;
		case REGISTER:
			doRegisterCheck();
			break;
		}
	}

}

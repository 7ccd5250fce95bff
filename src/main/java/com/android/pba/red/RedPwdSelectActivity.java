/*
 * Shows and toggles the transaction-password switch for a BalanceEntity passed as
 * "Intent_BalanceEntity", and opens RedPwdActivity to set or change the password. Toggling the
 * checkbox posts the new switch value. A failed or rejected reply puts the box back without firing
 * the listener again. A successful toggle while no password is set opens the set-password screen.
 * Results for PWD_SET_REQUESTCODE write has_set_pwd back onto the entity.
 */
package com.android.pba.red;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.a.ErrorListener;
import com.android.pba.a.RequestManager;
import com.android.pba.a.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.c.Logger;
import com.android.pba.c.ToastUtil;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.BalanceEntity;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class RedPwdSelectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code used by both places that launch RedPwdActivity, and matched in
	 * onActivityResult.
	 */
	public static final int PWD_SET_REQUESTCODE = 201;

	private CheckBox mChecekBox;
	private TextView mSetTextView;
	private BalanceEntity balance;
	private LoadDialog mLoadDialog;
	private BalanceEntity mLastBalance;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
		System.gc();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_pwd_select);
		balance = (BalanceEntity) getIntent().getSerializableExtra("Intent_BalanceEntity");
		// Both fields now refer to the same object, so a change made through one is seen through
		// the other.
		mLastBalance = balance;
		
		initView();
		mLoadDialog = new LoadDialog(this);
	}

	/**
	 * 初始化
	 */
	private void initView() {
		TextView title = (TextView) findViewById(R.id.header_name);
		title.setText("密码设置");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		mChecekBox = (CheckBox) findViewById(R.id.set_cb_isreceive);
		mSetTextView = (TextView)findViewById(R.id.set_get_msg);
		findViewById(R.id.set_get_msg).setOnClickListener(this);
		// has_set_pwd 1 means a password exists: the label offers to change it and the box mirrors
		// pwd_switch. Any other value leaves the box unchecked and greys out the label.
		if(balance != null && balance.getHas_set_pwd() == 1) {
			mSetTextView.setText("修改交易密码");
			if(balance != null && balance.getPwd_switch() == 1) {
				mChecekBox.setChecked(true);
			}else if(balance != null && balance.getPwd_switch() == 0) {
				mChecekBox.setChecked(false);
			}
		}else {
			mChecekBox.setChecked(false);
			mSetTextView.setText("设置交易密码");
			mSetTextView.setTextColor(Color.parseColor("#b9b9b9"));
		}
		// The listener is attached only after the initial setChecked calls, so setting up the box
		// sends no request.
		mChecekBox.setOnCheckedChangeListener(changeListener); 

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			if(data != null && requestCode == PWD_SET_REQUESTCODE ){
				if(balance == null) {
					balance = new BalanceEntity();
				}
				// A missing extra gives 0, which marks no password as set.
				balance.setHas_set_pwd(data.getIntExtra("Pwd_Result_Intent", 0));
				mLastBalance.setHas_set_pwd(balance.getHas_set_pwd());
				Logger.debug(TAG, "Pwd_Result_Intent == " + balance.getBalance());

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_get_msg:
			Intent intent = new Intent(RedPwdSelectActivity.this,
					RedPwdActivity.class);
			if(balance != null) {
				// Tells RedPwdActivity whether a password already exists; when balance is null the
				// extra is left out.
				intent.putExtra("Pwd_IsSet_Data", balance.getHas_set_pwd()==1?true:false);
			}
			startActivityForResult(intent, PWD_SET_REQUESTCODE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the box to the opposite of the value that was sent; for example, a failed attempt to
	 * switch on (checked true) puts it back to false. Detaching the listener first keeps the
	 * revert from posting another request.
	 */
	private void restoreCheckBox(boolean checked) {
		mChecekBox.setOnCheckedChangeListener(null);
		mChecekBox.setChecked(!checked);
		mChecekBox.setOnCheckedChangeListener(changeListener);
	}

	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
			if( balance == null) {
				balance = new BalanceEntity();
			}
			doSetPassWord();
		}
	};

	/**
	 * 密码设置
	 */	
	private void doSetPassWord() {
		mLoadDialog.show();
		// Captured before the request so the callbacks know which value was sent, even if the box
		// changes while waiting.
		final boolean checked = mChecekBox.isChecked();
		Map<String, String> params = new HashMap<String, String>();
		params.put("switch", mChecekBox.isChecked()?"1" :"0");
		String url = "https://api.store.example/api/bill/editpasswordswitch/";
		RequestManager.getInstance().post(url, params, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				if (!isFinishing()) {
					mLoadDialog.dismiss();
				
					// An invalid reply, or any number other than 1, counts as failure and undoes
					// the toggle.
					if(RequestManager.getInstance().isInvalidResponse(response)) {
						restoreCheckBox(checked);
						ToastUtil.show("数据加载失败");
					}else {
						// A reply of 1 accepts the change; pwd_switch is stored from the box's
						// current state.
						if(Integer.parseInt(response) == 1) {
							if(mChecekBox.isChecked()){
								balance.setPwd_switch(1);
								mSetTextView.setTextColor(Color.BLACK);
							}else {
								balance.setPwd_switch(0);
							}
							// If has_set_pwd is still 0, the switch was changed with no password
							// set, so the set-password screen opens with the same request code a
							// tap on the label uses.
							if(mLastBalance.getHas_set_pwd() == 0) {
								Intent intent = new Intent(RedPwdSelectActivity.this,
										RedPwdActivity.class);
								if(balance != null) {
									intent.putExtra("Pwd_IsSet_Data", balance.getHas_set_pwd()==1?true:false);
								}
								startActivityForResult(intent, PWD_SET_REQUESTCODE);
							}
			
						}else {
							restoreCheckBox(checked);
							ToastUtil.show("密码设置打开失败");
						}
					}
				}
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (!isFinishing()) {
					mLoadDialog.dismiss();
					restoreCheckBox(checked);
					ToastUtil.show(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力"
							: error.getErrMsg());
				}
			}
		}, TAG);


	}
}

/*
 * Shows the red-packet password settings: a switch that turns password use on or off, and an entry
 * that opens RedPwdActivity to set or change the trade password. The initial state comes from the
 * BalanceEntity passed in the launching intent: has_set_pwd picks the entry label and pwd_switch
 * picks the switch state. Each switch change is saved to the server, and a failed save flips the
 * switch back through revertSwitch without sending again. When RedPwdActivity returns, its
 * has_set_pwd result is written into both balance and mLastBalance.
 */
package com.android.pba.module.red;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.Logger;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.BalanceEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

/**
 * 红包 密码设置主页面
 */
public class RedPwdSelectActivity extends PBABaseActivity implements
		View.OnClickListener {
	/**
	 * Used both when launching RedPwdActivity and when matching its result in onActivityResult.
	 */
	public static final int PWD_SET_REQUESTCODE = 0xC9;// 设置交易密码请求码

	private LoadDialog mLoadDialog;

	private CheckBox mChecekBox;

	/**
	 * Set at creation to the same object as mLastBalance, so updates through either field are
	 * visible through both unless balance was null and is later replaced by a fresh BalanceEntity.
	 */
	private BalanceEntity balance;
	private BalanceEntity mLastBalance;
	private TextView mSetTextView;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLoadDialog != null && mLoadDialog.isShowing()) {
			mLoadDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_red_pwd_select);
		balance = (BalanceEntity) getIntent().getSerializableExtra(
				"Intent_BalanceEntity");
		// Shares the reference rather than copying it; a null extra leaves both fields null.
		mLastBalance = balance;
		initView();
		mLoadDialog = new LoadDialog(this);
	}

	private void initView() {
		initToolbar("密码设置");
		mChecekBox = (CheckBox) findViewById(R.id.set_cb_isreceive);

		mSetTextView = (TextView) findViewById(R.id.set_get_msg);
		findViewById(R.id.set_get_msg).setOnClickListener(this);

		// With a password already set, the label reads as change-password and the switch follows
		// pwd_switch; pwd_switch values other than 0 and 1 leave the switch unchanged. Without a
		// password, the switch is off and the label is greyed.
		if (balance != null && balance.getHas_set_pwd() == 1) {
			mSetTextView.setText("修改交易密码");
			if (balance != null && balance.getPwd_switch() == 1) {
				mChecekBox.setChecked(true);
			} else if (balance != null && balance.getPwd_switch() == 0) {
				mChecekBox.setChecked(false);
			}
		} else {
			mChecekBox.setChecked(false);
			mSetTextView.setText("设置交易密码");
			mSetTextView.setTextColor(Color.parseColor("#b9b9b9"));
		}

		// Attached only after the initial setChecked calls, so setting up the screen sends no
		// request.
		mChecekBox.setOnCheckedChangeListener(changeListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without an intent are ignored, and a missing Pwd_Result_Intent extra is stored
		// as 0.
		if (data != null && requestCode == PWD_SET_REQUESTCODE) {
			if (balance == null) {
				balance = new BalanceEntity();
			}
			// 是否设置过密码的标志
			balance.setHas_set_pwd(data.getIntExtra(
					"Pwd_Result_Intent", 0));

			// Keeps mLastBalance in step, so the has_set_pwd check in the switch response sees the
			// new value.
			mLastBalance.setHas_set_pwd(balance.getHas_set_pwd());
			Logger.logError(TAG,
					"Pwd_Result_Intent == " + balance.getBalance());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_get_msg:
			/** 为0则未设置过密码, 为 1 则设置过密码 **/
			Intent intent = new Intent(RedPwdSelectActivity.this,
					RedPwdActivity.class);

			if (balance != null) {
				// Tells RedPwdActivity whether a password already exists; the extra is left out
				// when balance is null.
				intent.putExtra("Pwd_IsSet_Data", balance.getHas_set_pwd() == 1);
			}
			startActivityForResult(intent, PWD_SET_REQUESTCODE);
			break;
		default:
			break;
		}
	}

	/** 密码开关切换的监听 */
	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Makes sure balance exists, because the response handler writes pwd_switch into it.
			if (balance == null)
				balance = new BalanceEntity();

			doSetPassWord();
		}
	};

	/** 是否开启密码 **/
	private void doSetPassWord() {
		mLoadDialog.show();
		Map<String, String> params = new HashMap<String, String>();
		// Sends the switch's new state as 1 for on or 0 for off.
		params.put("switch", mChecekBox.isChecked() ? "1" : "0");
		VolleyManager.getInstance().getWithParams(
				"http://app.wallet.example/api/bill/editpasswordswitch/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if (!isFinishing()) {
							mLoadDialog.dismiss();
							// An empty response counts as a failed save, and the switch is
							// restored.
							if (VolleyManager.getInstance().isEmptyResponse(
									response)) {
								revertSwitch();
								ToastUtils.showShortToast("数据加载失败");
							} else {
								// The response body is read as an integer, and only 1 means the
								// switch was saved.
								int isSuccess = Integer.parseInt(response);
								if (isSuccess == 1) {
									// Records the saved state locally; turning the switch on also
									// darkens the entry label.
									if (mChecekBox.isChecked()) {
										balance.setPwd_switch(1);
										mSetTextView.setTextColor(Color
												.parseColor("#000000"));
									} else {
										balance.setPwd_switch(0);
									}
									/** 未设置过密码 **/
									if (mLastBalance.getHas_set_pwd() == 0) {
										Intent intent = new Intent(
												RedPwdSelectActivity.this,
												RedPwdActivity.class);
										if (balance != null) {
											intent.putExtra(
													"Pwd_IsSet_Data",
													balance.getHas_set_pwd() == 1);
										}
										startActivityForResult(intent,
												PWD_SET_REQUESTCODE);
									}
								} else {
									// Any result other than 1 undoes the visible switch change.
									revertSwitch();
									ToastUtils.showShortToast("密码设置打开失败");
								}
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (!isFinishing()) {
							mLoadDialog.dismiss();
							// Network failure also undoes the switch, so it shows the last state
							// the server accepted.
							revertSwitch();
							ToastUtils
									.showShortToast(TextUtils.isEmpty(error
											.getErrMsg()) ? "您的网络不给力"
											: error.getErrMsg());
						}
					}
				}, "RedPwdSelectActivity_doSetPassWord");
		addVolleyTag("RedPwdSelectActivity_doSetPassWord");
	}

	/** 开关保存失败时恢复原状态 **/
	private void revertSwitch() {
		// The listener is removed while the state flips back, so this change does not call
		// doSetPassWord again; it is then reattached.
		mChecekBox.setOnCheckedChangeListener(null);
		mChecekBox.setChecked(!mChecekBox.isChecked());
		mChecekBox.setOnCheckedChangeListener(changeListener);
	}
}

/*
 * Lets the user save the Alipay account and real name used for withdrawals. The confirm button
 * checks that the account, then the name, is filled in. It then shows a warning dialog saying the
 * details cannot be changed later, and only that dialog's confirm button sends them. A successful
 * save moves straight to the withdrawal application screen and closes this one.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.SchoolDialog;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class SchoolGetMoneySettingActivity extends BaseActivity {

    private EditText accountEt;
    private EditText nameEt;
    /**
     * Progress dialog shown from the start of the save request until its reply or error arrives.
     */
    private LoadDialog mDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_getmoney_setting);
        initView();
    }

    private void initView() {
        mDialog = new LoadDialog(this);
        TextView title = (TextView) findViewById(R.id.header_name);
        title.setText("提现设置");
        accountEt = (EditText) findViewById(R.id.school_account);
        nameEt = (EditText) findViewById(R.id.school_account_name);
        Button sureBtn = (Button) findViewById(R.id.btn_sure);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The account is checked before the name, so when both are empty only the account
                // prompt appears. Input made only of spaces passes both checks.
                if (accountEt.getText() != null && !accountEt.getText().toString().equals("")) {
                    if (nameEt.getText() != null && !nameEt.getText().toString().equals("")) {
                        showSaveDataDialog();
                    } else {
                        ToastUtils.showShortToast("请输入支付宝真实姓名");
                    }
                } else {
                    ToastUtils.showShortToast("请输入支付宝账号");
                }
            }
        });

    }

    private void showSaveDataDialog() {
        final SchoolDialog dialog = new SchoolDialog(this);
        dialog.setTitle("重要提醒");
        dialog.setTip("请务必使用本人支付宝信息，\n提交后无法修改!");
        dialog.setCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Sends first, then closes the confirm dialog. The request continues with mDialog
                // showing progress.
                doSureSend();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    private void doSureSend(){
    	mDialog.show();
    	Map<String, String> map = new HashMap<String, String>();
    	map.put("alipay_name", nameEt.getText().toString());
    	map.put("alipay_account", accountEt.getText().toString());
		// The real name and account go to the server as the alipay_name and alipay_account
		// parameters.
		String requestUrl = "https://app.example/api/schoolspread/setalipay/";
		VolleyManager.getInstance().post(requestUrl, map, new ResponseListener<String>() {

			@Override
			public void onResponse(String arg0) {
				// Any reply that reaches this callback counts as success; the body is not read.
				if (isFinishing()) {
					return;
				}
				mDialog.dismiss();
				ToastUtils.showShortToast("设置成功");
				Intent intent = new Intent(SchoolGetMoneySettingActivity.this,SchoolApplyGetmoneyActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so pressing back on the apply
				// screen does not return to the setup form.
				finish();
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError volleyError) {
				if (isFinishing()) {
					return;
				}
				mDialog.dismiss();
				ToastUtils.showShortToast(TextUtils.isEmpty(volleyError.getErrMsg()) ? "设置失败": volleyError.getErrMsg());
			}
		}, TAG);
    }
}

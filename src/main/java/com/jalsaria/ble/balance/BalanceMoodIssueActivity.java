/*
 * Screen for writing a short diary note and posting it to the note endpoint, with a check box that
 * decides whether it is shared. The base activity supplies the text field and the emptiness check.
 * This class swaps in its own layout and wires a send and a back button. On send it hides the
 * keyboard, shows a loading dialog and posts the text. A successful reply closes the screen; a
 * failure keeps it open with the text in place.
 */
package com.jalsaria.ble.balance;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.pba.activity.BriefIssueActivity;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rockerhieu.emojicon.EmojiconsFragment;

import java.util.HashMap;
import java.util.Map;

public class BalanceMoodIssueActivity extends BriefIssueActivity implements
		View.OnClickListener {

	/**
	 * 测试标记
	 */
	private static final String TAG = "lee";
	private TextView titleTextView, issueTextView;

	private View backTextView;

	private LoadDialog mDialog;
	/** 软件版本 **/
	private String versionName = "";
	/** 手机型号 **/
	private String phoneString = "";

	private CheckBox checkBox;

	private String json4yunString = "";

	/**
	 * 更换布局文件
	 */
	@Override
	protected void setResourceView() {
		setContentView(R.layout.activity_balance_issue);
		EmojiconsFragment fragment = (EmojiconsFragment) getSupportFragmentManager()
				.findFragmentById(R.id.emojicons);
		// Selects page 0 of the emoji fragment declared in this layout.
		fragment.onPageSelected(0);
	}

	/**
	 * 此方法不需要实现任何实现 等于空方法
	 */
	@Override
	protected void initPhotoView() {

	}

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the limit is already in place while the base class's
		// onCreate runs.
		setMAX(200);
		super.onCreate(savedInstanceState);

		// Writes application-wide static state each time this screen is created.
		UIApplication.generalNum = 1;

		initView();
		// Reset to empty so a failed package lookup leaves it blank.
		versionName = "";
		String verName = "";
		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					this.getPackageName(), 0);
			verName = packageInfo.versionName;
			versionName = verName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		phoneString = Build.MODEL;

	}

	/**
	 * 初始化页面UI
	 */
	private void initView() {
		// Created once and reused by every send; both request callbacks dismiss it.
		mDialog = new LoadDialog(this, R.style.loading_dialog_themes);
		mContentEditText.setHint("输入您此刻的心情");
		titleTextView = (TextView) findViewById(R.id.txt_title);
		issueTextView = (TextView) findViewById(R.id.txt_tip);
		issueTextView.setVisibility(View.VISIBLE);
		backTextView = findViewById(R.id.txt_back);

		titleTextView.setText("体重日记本");
		issueTextView.setText("发送");

		issueTextView.setTextColor(Color.WHITE);
		issueTextView.setCompoundDrawables(null, null, null, null);
		issueTextView.setOnClickListener(this);

		backTextView.setOnClickListener(this);

		checkBox  = (CheckBox) findViewById(R.id.checkBox_isDynamic);
		
	}

	/**
	 * 提交初始化 提交数据 如果文字编辑为空 弹出提示：内容为空
	 */
	private void submitInit() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(),
				0);
		// When the base class reports the text empty, only a toast is shown and nothing is sent.
		if (isTextEmpty()) {
			ToastUtils.showShortToast("内容为空");
		} else {
			mDialog.show();
			postRecordData(mContentEditText.getText().toString());
		}
	}

	/**
	 * <p>
	 * 描述：提交用户数据
	 */
	private void postRecordData(final String str) {
		RequestManager.getQueue().add(
				new StringRequest(Method.POST,
						"http://server.example:8002/api/note/add",
						new Listener<String>() {

							@Override
							public void onResponse(String msg) {
								mDialog.dismiss();
								// The toast follows the check box at reply time, which can differ
								// from the value sent if the box was toggled while waiting.
								if (checkBox.isChecked()) {
									ToastUtils.showShortToast("分享成功");
								} else {
									ToastUtils.showShortToast("提交成功");
								}
								// The screen closes only on success, so after an error the user
								// can send again.
								finish();
							}
						}, new ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								mDialog.dismiss();
								// Falls back to a fixed message when the error carries no text.
								ToastUtils.showShortToast(!TextUtils.isEmpty(error
												.getErrMsg()) ? error
												.getErrMsg() : "提交失败");
							}
						}) {
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("note_content", str);
						// Volley calls getParams when it builds the body, so the box is read at
						// send time: checked sends is_share "1", unchecked sends "0".
						if (checkBox.isChecked()) {
							Logger.logDebug(TAG, "is checked box ="+checkBox.isChecked());
							map.put("is_share", "1");
						} else {
							map.put("is_share", "0");
						}
						return map;
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_tip:
			submitInit();
			break;
		}
	}
}

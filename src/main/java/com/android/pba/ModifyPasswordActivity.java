/*
 * Lets the signed-in user change the password. The account's mobile number, taken from the "mine"
 * entry in the application's attributes, is appended to a label, and a toggle switches the
 * new-password field between masked and visible text. Submit posts both passwords after local
 * checks. validateInput must run first, because it fills the currentPassword and newPassword
 * fields that the request's parameter method reads later. On success the screen shows a toast,
 * sets Constants.passwordModified and finishes; on failure it shows the error's text or a default
 * message.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.net.RequestManager;
import com.android.pba.entity.Mine;
import com.android.pba.util.Constants;
import com.android.pba.util.PasswordUtil;
import com.android.pba.util.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ModifyPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {

	private TextView countView;
	private EditText currentPasswordInput;
	private EditText newPasswordInput;
	private String currentPassword;
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modifypassword);
		initViews();
		fillMobile();
	}

	private void fillMobile() {
		Mine mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
		if (mine != null) {
			String mobile = mine.getMobile();
			// A missing mobile becomes "", so append adds nothing and the label keeps its preset
			// text.
			if (TextUtils.isEmpty(mobile)) {
				mobile = "";
			}
			countView.append(mobile);
		}
	}

	private void initViews() {
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_name)).setText("修改密码");

		countView = (TextView) findViewById(R.id.modifypassword_tv_count);
		currentPasswordInput = (EditText) findViewById(R.id.modifypassword_tv_currentpassword);
		newPasswordInput = (EditText) findViewById(R.id.modifypassword_tv_newpassword);

		findViewById(R.id.modifypassword_btn_show).setOnClickListener(this);
		findViewById(R.id.modifypassword_btn_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.modifypassword_btn_show:
			// The button's own label is the toggle state: "显示" means the text is hidden now, so
			// the field becomes visible and the label changes to "隐藏", and the other way round.
			// Only the new-password field changes.
			if (((Button)v).getText().toString().equals("显示")) {
				newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				((Button)v).setText("隐藏");
			} else {
				newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				((Button)v).setText("显示");
			}
			break;
		case R.id.modifypassword_btn_submit:
			if (validateInput()) {
				StringRequest request = new StringRequest(Request.Method.POST, "https://app.mall.example/api/member/editpassword/v/2/", new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						ToastUtil.show("密码修改成功");
						Constants.passwordModified = true;
						ModifyPasswordActivity.this.finish();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtil.show(TextUtils.isEmpty(error.b()) ? "密码修改失败，请重试" : error.b());
					}
				}) {

					@Override
					protected Map<String, String> a() throws AuthFailureError {
						Map<String, String> params = new HashMap<String, String>();
						params.put("origin_password", PasswordUtil.encode(currentPassword));
						params.put("new_password", PasswordUtil.encode(newPassword));
						return params;
					}
				};
				RequestManager.getRequestQueue().add(request);
			}
			break;
		default:
			break;
		}
	}

	// 参数验证，如果返回true，则所有参数都合法
	private boolean validateInput() {

		currentPassword = currentPasswordInput.getText().toString();
		newPassword = newPasswordInput.getText().toString();

		if (TextUtils.isEmpty(currentPassword)) {
			ToastUtil.show("请输入当前密码");
			return false;
		} else if (TextUtils.isEmpty(newPassword)) {
			ToastUtil.show("请输入新的密码");
			return false;
		} else {
			// Any character from U+4E00 to U+9FA5 fails validation, and the field is rewritten
			// with those characters removed, e.g. "ab中cd12" becomes "abcd12"; the user must then
			// submit again.
			Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
			Matcher m = p.matcher(newPassword);
			if (m.find()) {
				String temp = m.replaceAll("");
				newPasswordInput.setText(temp);
				ToastUtil.show("密码不能为中文");
				return false;
			}
			// Length counts UTF-16 chars from 6 to 16 inclusive: "abcde" fails, "abcdef" passes
			// and a 17-char password fails.
			if (newPassword.length() >= 6 && newPassword.length() <= 16) {
				return true;
			} else {
				ToastUtil.show("密码长度为6-16位");
				return false;
			}
		}
	}

	@Override
	public void refreshViewAfterLogin() {

	}

}

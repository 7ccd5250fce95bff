/*
 * Shows the full text of one notice. It reads the notice id from the launching intent, requests
 * that config entry and puts its config_content into the text view. The header shows a fixed
 * notice label rather than the title passed in.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNotictionDetialsActivity extends BaseActivity {
	private TextView contentTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_notiction);
		initView();
	}

	private void initView() {
		TextView header = (TextView) findViewById(R.id.header_name);
		String title = getIntent().getStringExtra("title");
		String id = getIntent().getStringExtra("id");
		header.setText("公告");
		contentTv = (TextView) findViewById(R.id.school_content);
		doGetData(id);
	}

	/**
	 * A reply that is empty or is not a JSON object leaves the content blank, and the parse error
	 * is only logged. Network errors show a toast with the server's message, or a generic text
	 * when that message is empty.
	 */
	private void doGetData(String id) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("config_id", id);
		String requestUrl = "http://app.example/api/config/read/";
		VolleyManager.getInstance().getWithParams(requestUrl, map, new ResponseListener<String>() {

			@Override
			public void onResponse(String arg0) {
				if (isFinishing()) {
					return;
				}
				if (VolleyManager.getInstance().isEmptyResponse(arg0)) {
					return;
				}
				JSONObject object;
				try {
					object = new JSONObject(arg0);
					contentTv.setText(object.optString("config_content"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError volleyError) {
				if (isFinishing()) {
					return;
				}
				ToastUtils.showShortToast(TextUtils.isEmpty(volleyError.getErrMsg()) ? "您的网络不给力" : volleyError.getErrMsg());
			}
		}, TAG);
	}
}

/*
 * Shows one help article. The help_id extra of the launching intent is sent as a query parameter,
 * and the reply's title and content fill two text views. The loading layout stays visible until
 * either the response callback or the error callback runs; both hide it only while the activity is
 * not finishing.
 */
package com.android.pba.module.aunt;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 助理详情页
 */
public class AuntHelpDetailsActivity extends BaseActivity{

	private LinearLayout mLoadLayout;
	private String helpId;
	private TextView titleTv;
	private TextView contentTv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aunthelp_details);
		// Null when the launching intent has no such extra; the value is passed unchanged as the
		// help_id parameter.
		helpId = getIntent().getStringExtra("help_id");
		initView();
		doGetAuntCatData();
	}

	private void initView(){
		mLoadLayout = (LinearLayout)findViewById(R.id.loading_layout);
		// A transparent background lets the loading indicator sit over the page content without a
		// solid backdrop.
		mLoadLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
		((TextView) findViewById(R.id.header_name)).setText("详情");
		titleTv = (TextView)findViewById(R.id.details_title);
		contentTv = (TextView)findViewById(R.id.details_content);
	}
	/**获取助理详情数据*/
	private void doGetAuntCatData(){
		Map<String, String> params = new HashMap<String, String>();
		params.put("help_id", helpId);

		VolleyManager.getInstance().getWithParams("http://api.example/api/aunt/helpcontent/", params, new ResponseListener<String>(){
			@Override
			public void onResponse(String response) {
				if(!isFinishing()){
					// Hidden before the empty-response check, so an empty reply still ends the
					// loading state and leaves the text views blank.
					mLoadLayout.setVisibility(View.GONE);
					if (!VolleyManager.getInstance().isEmptyResponse(response)) {
						try {
							JSONObject jsonObject = new JSONObject(response);
							jsonObject.optString("help_id");
							String title = jsonObject.optString("title");
							String content = jsonObject.optString("content");

							titleTv.setText(title);
							contentTv.setText(content);
						} catch (JSONException e) {
							e.printStackTrace();
						}


					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError error) {
				if(!isFinishing()){
					mLoadLayout.setVisibility(View.GONE);
				}
			}
		},TAG);



	}
}

/*
 * Shows the text of one configuration entry: initViews reads the "id" extra and passes it to
 * loadContent, which queues a request on the shared Volley queue and writes the response's
 * "config_content" field into the content view, or shows a toast if the request fails.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.android.pba.d.ApiRequest;
import com.android.pba.d.RequestManager;
import com.android.pba.g.ToastUtil;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNotictionDetialsActivity extends BaseFragmentActivity_ {

	private TextView contentView;
	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_notiction);
		// The queue must be set before initViews runs, because loadContent adds its request to it.
		requestQueue = RequestManager.getRequestQueue();
		initViews();
	}

	private void initViews() {
		TextView nameView = (TextView) findViewById(R.id.header_name);
		getIntent().getStringExtra("title");
		String configId = getIntent().getStringExtra("id");
		// The header always shows this fixed text, whatever extras the intent carries.
		nameView.setText("公告");
		contentView = (TextView) findViewById(R.id.school_content);
		loadContent(configId);
	}

	private void loadContent(String id) {
		ApiRequest apiRequest = ApiRequest.newInstance();
		apiRequest.setUrl("http://app.example/api/config/read/");
		apiRequest.addParam("config_id", id);
		// Method code 0 is Volley's GET, so the config_id parameter travels in the URL built by
		// buildUrl.
		StringRequest stringRequest = new StringRequest(0, apiRequest.buildUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("devlog4", "responseAAAA = " + response);
				// A response that isInvalidResponse rejects leaves the content view unchanged.
				if (!com.android.pba.d.ApiRequest.isInvalidResponse(response)) {
					try {
						JSONObject jobj = new JSONObject(response);
						// optString yields an empty string when the key is absent, so a response
						// without config_content blanks the view instead of throwing.
						String status = jobj.optString("config_content");
						contentView.setText(status);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Shows error.b() when it is non-empty, otherwise a fixed network message.
				ToastUtil.show(TextUtils.isEmpty(error.b())?"您的网络不给力":error.b());
			}
		});
		requestQueue.add(stringRequest);
	}
}

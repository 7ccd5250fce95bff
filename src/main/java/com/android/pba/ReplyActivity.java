/*
 * Lets the user write a reply to an existing comment and post it. The launching intent supplies
 * the name shown at the top and the share and parent comment ids. fillData stores the ids in
 * fields that sendComment's getParams reads when Volley builds the POST body. Success shows a
 * toast and closes the screen; failure shows a toast and keeps the typed text so the user can send
 * again.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.request.RequestManager;
import com.android.pba.util.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class ReplyActivity extends BaseFragmentActivity implements View.OnClickListener{

	private TextView nameText;
	private EditText contentEdit;
	private String shareId;
	private String commentId;
	
	@Override
	public void refreshViewAfterLogin() {

	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before fillData, because fillData writes into nameText.
		setContentView(R.layout.activity_reply);
		initViews();
		fillData();
	}
	
	private void fillData() {
		String name = getIntent().getStringExtra("name");
		nameText.setText(name);

		Intent intent = getIntent();
		shareId = intent.getStringExtra("shareID");
		commentId = intent.getStringExtra("commentID");
	}

	private void initViews() {
		nameText = (TextView) findViewById(R.id.reply_tv_name);
		contentEdit = (EditText) findViewById(R.id.reply_ed_content);
		
		findViewById(R.id.reply_tv_cancel).setOnClickListener(this);
		findViewById(R.id.reply_tv_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.reply_tv_cancel:
			finish();
			break;
		case R.id.reply_tv_send:
			sendComment();
			break;

		default:
			break;
		}
	}
	
	private void sendComment() {
		final String content = contentEdit.getText().toString();
		// Only an empty string is rejected; whitespace-only text is sent.
		if(TextUtils.isEmpty(content)) {
			ToastUtil.show("请输入评论内容");
			return ;
		}
		
		StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.service.example/api/comment/add/", new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				ToastUtil.show("评论成功");
				finish();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// The screen stays open, so the same text can be sent again.
				ToastUtil.show("评论失败:( 请重试");
			}
		}) {
			
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				// The type value is fixed and the picture field is empty; parent_id links the new
				// comment to the one being replied to.
				map.put("type", "1");
				map.put("source_id", shareId);
				map.put("comment_content", content);
				map.put("comment_pic", "");
				map.put("parent_id", commentId);
				return map;
			}
		};
		RequestQueue requestQueue = RequestManager.getRequestQueue();
		requestQueue.add(stringRequest);
		
	}
}

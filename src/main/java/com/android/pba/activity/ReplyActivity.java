/*
 * Lets the user write a text reply to one comment and post it. The intent supplies the shown name,
 * the shared item's id and the parent comment's id. Cancel simply finishes. Send posts the text,
 * unsigned, as a type "1" comment with an empty picture field, using shareID as source and
 * commentID as parent. The screen closes only on success.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.ToastUtils;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

public class ReplyActivity extends PBABaseActivity implements View.OnClickListener{
	private EditText mEditText;
	private TextView mNameTextView;
	private String shareID;
	private String commentID;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);
		// initView must run first because initData writes into mNameTextView, which initView looks
		// up.
		initView();
		initData();
	}
	
	private void initData() {
		Intent intent = getIntent();
		mNameTextView.setText(intent.getStringExtra("name"));
		intent = getIntent();
		// Either id may be null if the launcher omitted it; the value goes into the request map
		// unchanged.
		shareID = intent.getStringExtra("shareID");
		commentID = intent.getStringExtra("commentID");
	}
	
	private void initView() {
		mNameTextView = (TextView) findViewById(R.id.reply_tv_name);
		mEditText = (EditText) findViewById(R.id.reply_ed_content);
		findViewById(R.id.reply_tv_cancel).setOnClickListener(this);
		findViewById(R.id.reply_tv_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reply_tv_cancel:
			finish();
			break;
            case R.id.reply_tv_send:
                sendReplay();
                break;
		}
	}

	/**
	 * 回复
	 */
	private void sendReplay() {
		String text = mEditText.getText().toString();
		// Empty text stops here with a toast and no request is sent.
		if (TextUtils.isEmpty(text)) {
			ToastUtils.showShortToast("");
		}else {
			Map<String, String> params = new HashMap<>();
			params.put("type", "1");
			params.put("source_id", shareID);
			params.put("comment_content", text);
			params.put("comment_pic", "");
			params.put("parent_id", commentID);
			String url = "http://mobile.example/api/comment/add/";
			// Uses the unsigned post, unlike the signed calls elsewhere in the app.
			VolleyManager.getInstance().post(url, params, new ResponseListener<String>() {
				@Override
				public void onResponse(String response) {
					if (isFinishing()) return;
					ToastUtils.showShortToast("");
					finish();
                }
            }, new ErrorListener() {
				@Override
				public void onError(VolleyError error) {
					// On error the screen stays open with the typed text, so the user can tap send
					// again.
					if (isFinishing()) return;
					ToastUtils.showShortToast("");
                }
            }, "ReplyActivity_sendReplay");
            // Passes the base activity the same tag string given to the request above.
            addVolleyTag("ReplyActivity_sendReplay");
		}
	}

}

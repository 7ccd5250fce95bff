/*
 * Lets the user write a comment on one product and submit it. onCreate reads the product id from
 * the good_id extra and sets up the views, attaching a TextLimitWatcher to the input. Submit runs
 * only when the inherited autoJudgeAndLogin check returns true. submitComment then posts the text
 * with Volley and closes the screen on success.
 */
package com.android.pba;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.activity.BaseFragmentActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.logic.TextLimitWatcher;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.event.TouristLoginEvent;
import com.android.pba.util.AppConfig;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * 写评论页面
 */
public class ProductCommentActivity extends BaseFragmentActivity implements View.OnClickListener {

	private EditText contentEdit;
	private TextView countText;

	private LoadDialog loadingDialog;
	private RequestQueue requestQueue;
	private String goodId;
	private LinearLayout titleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestQueue = RequestManager.getQueue();
		setContentView(R.layout.activity_product_comment);
		goodId = getIntent().getStringExtra("good_id");
		initViews();
	}

	private void initViews() {
		
		countText = (TextView) findViewById(R.id._now_sum_textview_);
		titleLayout = (LinearLayout) findViewById(R.id._title_layout);
		((TextView) findViewById(R.id.header_name)).setText("写点评");
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		findViewById(R.id.sumbit).setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.content_edit);
		findViewById(R.id.share_more).setOnClickListener(this);

		loadingDialog = new LoadDialog(this, R.style.loading_dialog_themes);

		contentEdit.addTextChangedListener(new TextLimitWatcher(countText,titleLayout, AppConfig.connectTimeoutSeconds));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sumbit:
			// The comment is submitted only when autoJudgeAndLogin returns true.
			if (autoJudgeAndLogin()) {
				this.submitComment();
			}
			break;

		default:
			break;
		}
	}

	private void submitComment() {
		// Empty input is rejected before the dialog is shown, so there is nothing to dismiss on
		// this path.
		if (TextUtils.isEmpty(contentEdit.getText().toString())) {
			ToastUtils.showShortToast("请输入内容~");
			return;
		}

		loadingDialog.show();
		StringRequest getRequest = new StringRequest(Method.POST, "http://service.example/api/comment/add/", new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				loadingDialog.dismiss();
				// Any non-null response counts as success; the body is not inspected.
				if (result != null) {
					ToastUtils.showShortToast("评论提交成功");
					ProductCommentActivity.this.finish();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				// Shows the error's own message when it is non-empty, else a generic failure text.
				ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "提交失败");
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				// Sends type 3, the product id as source_id and the typed text, with empty
				// comment_pic and parent_id, so only text is submitted.
				params.put("type", String.valueOf(3));
				params.put("source_id", goodId);
				params.put("comment_content", contentEdit.getText().toString());
				params.put("comment_pic", "");
				params.put("parent_id", "");
				return params;
			}
		};
		requestQueue.add(getRequest);
	}

	
	public void refreshViewAfterLogin() {
		
	}

	@Override
	protected void initTouristLoginUtil() {
		super.initTouristLoginUtil();
		// Installs a TouristLoginManager whose listener ignores login state changes.
		setTouristLoginUtil(new TouristLoginManager(this,new TouristLoginManager.LoginStateListener() {
			
			@Override
			public void onLoginStateChanged(boolean isTouristLoginUser,
					TouristLoginEvent info) {
				
			}
		}));
	}
}

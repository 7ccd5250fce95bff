/*
 * Collects feedback text and optional photos and posts them as a form request. Tapping send runs
 * submit(), which hides the keyboard, rejects empty text and shows the progress dialog. It then
 * either posts at once through uploadFeedback or first runs uploadImages, whose callback fills
 * uploadedPics and then posts. The uploadedPics, phoneModel and appVersion fields are read only
 * when the request builds its form fields, so they must be set before the request is queued. Every
 * ending closes the dialog: a posted success, a posted error, or a failed upload.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.util.LogUtil;
import com.android.pba.util.PhotoListUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HonorBetaIssueActivity extends BriefIssueActivity implements
		View.OnClickListener {
	private Context context;
	private TextView titleView, submitView;
	private View backView;
	private LoadingDialog progressDialog;
	private String appVersion = "", phoneModel = "", uploadedPics = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate, so the value is in place before any setup the base class
		// does there.
		setMAX(150);
		super.onCreate(savedInstanceState);
		// This is a static field on the application class, so the value stays set for the whole
		// process after this screen closes.
		UIApplication.maxTabs = 4;
		this.context = this;
		initViews();
		// Starts from an empty string so that the soft_version field is empty rather than null
		// when the package lookup fails.
		appVersion = "";
		try {
			appVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		phoneModel = Build.MODEL;
	}

	/**
	 * Uses the inherited mPhotoTipTextView and mContentEditText fields, so it is called only after
	 * super.onCreate.
	 */
	private void initViews() {
		progressDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
		mPhotoTipTextView.setText("可以添加多张图片");
		mContentEditText.setHint("请输入您对具体功能的意见反馈");
		titleView = (TextView) findViewById(R.id.txt_title);
		submitView = (TextView) findViewById(R.id.txt_tip);
		submitView.setVisibility(View.VISIBLE);
		backView = findViewById(R.id.txt_back);

		titleView.setText("发布讨论");
		submitView.setText("发送");
		// Clears all four compound drawables so the header's send action shows as plain text.
		submitView.setCompoundDrawables(null, null, null, null);
		submitView.setOnClickListener(this);
		backView.setOnClickListener(this);
	}

	private void submit() {
		// Hides the soft keyboard only when some view has focus, because a null focus view has no
		// window token to pass.
		InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = this.getCurrentFocus();
		if (focusView != null) {
			im.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
		
		if (isTextEmpty()) {
			ToastUtil.show("内容为空");
		} else {
			// The dialog is shown before branching, so each path below must dismiss it on every
			// outcome.
			progressDialog.show();
			// With no photo map, or an empty one, the form is posted straight away and
			// uploadedPics keeps its current value, which is the empty string on a first submit.
			if (UIApplication.photoMapG == null || UIApplication.photoMapG.isEmpty()) {
				uploadFeedback("");
			} else {
				uploadImages();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d(TAG, "onActivityResult   requestCode:" + requestCode + "   resultCode:" + resultCode);
		// Passes the result code back to the caller only when it equals the ordinal of
		// TRY_SCHEDUL. The screen finishes whatever request or result code arrives.
		if(resultCode == TryContentActivity.TryActivityCode.TRY_SCHEDUL.ordinal()){
			setResult(resultCode);
		}
		finish();
	}

	private void uploadFeedback(final String imgUrl) {
		LogUtil.i(TAG, "开始上传到服务器");

		// On success the dialog closes, a success toast shows and the screen finishes. On error
		// the screen stays open so the user can send again.
		final StringRequest request = new StringRequest(Request.Method.POST, 
				"http://app.shop.example/api/internaltest/add",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						progressDialog.dismiss();
						ToastUtil.show("提交成功");
						finish();
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						progressDialog.dismiss();
						// Falls back to the fixed failure text when b() returns an empty or null
						// string.
						String tip = TextUtils.isEmpty(error.b()) ? "提交失败" : error.b();
						ToastUtil.show(tip);
					}
				}) {
			@Override
			protected Map<String, String> a() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "1");
				params.put("feedback_test_content", mContentEditText.getText().toString());
				params.put("feedback_test_pics", uploadedPics);
				params.put("mobile_model", phoneModel);
				params.put("soft_version", appVersion);
				return params;
			}
		};

		RequestManager.getInstance().add(request);
	}

	private void uploadImages() {
		ImageUploadTask uploader = new ImageUploadTask();
		uploader.setUploadCallback(new UploadCallback() {

			@Override
			public void onUploadFinished(List<UpyunBean> data, EditText editText) {
				// A null or empty result counts as an upload failure. Otherwise only the first
				// bean's URL is checked; if it is empty, the whole submission fails.
				if(data!=null&&data.size()!=0){
					String host = data.get(0).getUrl();
					LogUtil.i(TAG, host);
					if (TextUtils.isEmpty(host)) {
						progressDialog.dismiss();
						ToastUtil.show("提交失败");
					} else {
						LogUtil.i(TAG, "post image sucess");
						// If building the picture parameter throws, uploadedPics keeps its earlier
						// value and the form is still posted.
						try {
							uploadedPics = PhotoListUtil.buildPicsParam(data, 4);
							LogUtil.i("upload", uploadedPics);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						uploadFeedback(host);
					}
				}else {
					progressDialog.dismiss();
					ToastUtil.show("上传图片失败");
				}
			}
		});
		// Re-keys the photos by each photo's get_data() value. Two photos with the same value
		// collapse into one entry, and the later one wins.
		Map<String, Photo> map = new HashMap<String, Photo>();
		for (Map.Entry<String, Photo> entry : UIApplication.photoMapG.entrySet()) {
			entry.getKey();
			Photo p = entry.getValue();
			map.put(p.get_data(), p);
		}
		uploader.execute(map);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_tip:
			submit();
			break;
		default:
			break;
		}
	}

}

/*
 * Shows the after-sale log for the feedback id passed in the intent, and lets the user add a text
 * remark with an optional photo. initData fetches the log into listDatas and the status header;
 * each successful reply reloads it. The photo lives in the shared UIApplication.mLogPhoto;
 * CommentReceiver compresses and previews it when the comment broadcast arrives. Pressing send
 * either uploads the photo through PhotoUploadTask and then calls doSendSubject with the picture
 * JSON, or calls doSendSubject(null) directly. onDestroy clears that shared photo so a later
 * screen does not start with it.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.AfterSaleLogAdapter;
import com.android.pba.util.AppConfig;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.pba.entity.AfterSaleLogEntity;
import com.android.pba.entity.RemarkEntity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.ImageUtils;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.logic.TextLimitWatcher;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AfterSaleLogActivity extends PBABaseActivity implements
		View.OnClickListener {
	private TextView mStatus, mTime, mOrderTextView, mSumCommentTextView;
	private ListView mList;
	private LinearLayout mLoadingLayout, mCommentLayout;
	private PhotoSelectDialog photoSelectDialog;
	private List<RemarkEntity> listDatas = new ArrayList<RemarkEntity>();
	private AfterSaleLogAdapter adapter;
	private String feedback_id;
	private EditText mEditText;
	private ImageView mImageView;
	/**
	 * Preview bitmap decoded by CommentReceiver; it is recycled in onDestroy and set to null after
	 * a successful send.
	 */
	private Bitmap mBitmap;
	private Button mSendButton;
	/**
	 * Created on the first send click and shown before any network work starts, so both the upload
	 * and the post callbacks can dismiss it.
	 */
	private LoadDialog mLoadDialog;
	private CommentReceiver receiver;
	private PhotoUploadTask upyunTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aftersalelog);
		// The same id keys both the log fetch and the reply post.
		feedback_id = getIntent().getStringExtra("feedback_id");
		initView();
		initData();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Reached only for touches that no child view consumed, so tapping empty space hides the
		// keyboard of whichever view has focus.
		View focusView = getCurrentFocus();
		if (focusView != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(focusView.getWindowToken(), 2);
		}

		return super.onTouchEvent(event);
	}

	/**
	 * Fetches the log and replaces the list contents. It runs once from onCreate and again after
	 * every successful send, so the new remark shows up.
	 */
	private void initData() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("feedback_id", feedback_id);
		VolleyManager.getInstance().getWithParams("http://app.shop.example/api/order/payfeedbackcontent/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						// A reply can arrive after the activity is finishing, when onDestroy has
						// already set listDatas to null; returning here avoids touching it.
						if(isFinishing()){
							return;
						}
						mLoadingLayout.setVisibility(View.GONE);
						// On an empty reply the loading layout is hidden but the list and header
						// keep their old contents.
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							return;
						}
						AfterSaleLogEntity entity = new Gson().fromJson(response,AfterSaleLogEntity.class);
						if (entity != null) {
							Logger.logInfo(TAG, entity.getListdata().size() + "");
							// Clearing before addAll makes a reload replace the rows instead of
							// appending duplicates.
							listDatas.clear();
							listDatas.addAll(entity.getListdata());
							adapter.notifyDataSetChanged();
							mStatus.setText(entity.getFeedback_status_cn());
							mOrderTextView.setText("订单编号：" + entity.getOrder_sn());
							// The time label is set only when add_time is non-empty; otherwise it
							// keeps its layout text.
							if (!VolleyManager.getInstance().isEmptyResponse(entity.getAdd_time())) {
								String time = CommonUtils.formatTimestamp(entity.getAdd_time(), "yyyy-MM-dd HH:mm:ss");
								mTime.setText(time);
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError e) {
						if(isFinishing()){
							return;
						}
						mLoadingLayout.setVisibility(View.GONE);
						ToastUtils.showShortToast("读取数据失败，请重试");
					}
				}, "AfterSaleLogActivity_initData");
		addVolleyTag("AfterSaleLogActivity_initData");
	}

	private void initView() {
		initToolbar("售后服务记录详情");
		mStatus = (TextView) findViewById(R.id.aftersalelog_tv_status);
		mTime = (TextView) findViewById(R.id.aftersalelog_tv_time);
		mList = (ListView) findViewById(R.id.aftersalelog_list_list);
		mOrderTextView = (TextView) findViewById(R.id.aftersalelog_tv_order);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);

		mEditText = (EditText) findViewById(R.id.share_sumbit_eidt);
		mImageView = (ImageView) findViewById(R.id.share_info_add_image);
		mSendButton = (Button) findViewById(R.id.share_btn);
		mCommentLayout = (LinearLayout) findViewById(R.id._title_layout);
		mSumCommentTextView = (TextView) findViewById(R.id._now_sum_textview_);
		mSendButton.setOnClickListener(this);
		mImageView.setOnClickListener(this);
		// The watcher gets the same cap that doSendSubject cuts the remark to, so the shown count
		// and the sent text agree.
		mEditText.addTextChangedListener(new TextLimitWatcher(
				mSumCommentTextView, mCommentLayout, AppConfig.connectTimeoutSeconds));
		adapter = new AfterSaleLogAdapter(this, listDatas);
		mList.setAdapter(adapter);
		initReceiver();
	}

	/**
	 * Listens for the comment action, which signals that UIApplication.mLogPhoto has been set; it
	 * is unregistered in onDestroy.
	 */
	private void initReceiver() {
		receiver = new CommentReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.resume.application.comment");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Uploads the shared photo and, on success, forwards the first returned bean's URL to
	 * doSendSubject. If the upload returns no beans, the loading dialog is closed and a failure
	 * toast is shown.
	 */
	private void initUpyuntask() {
		upyunTask = new PhotoUploadTask();
		upyunTask.setResultListener(new ResultListener() {
			@Override
			public void reuslt(List<UpyunBean> beans, EditText editText) {
				if (beans != null && !beans.isEmpty()) {
					doSendSubject(toJson(beans.get(0)));
				} else {
					mLoadDialog.dismiss();
					ToastUtils.showShortToast("图片上传失败");
				}
			}
		});
		// The task takes a raw map from the photo's file path to the photo object, wrapped in a
		// one-element array.
		Map param = new HashMap();
		param.put(UIApplication.mLogPhoto.get_data(), UIApplication.mLogPhoto);
		upyunTask.execute(new Map[]{param});
	}

	/**
	 * Wraps one URL in a nested array; for the URL a.jpg the result is [["a.jpg"]].
	 */
	private String toJson(UpyunBean bean) {
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		builder.append("[");
		builder.append("\"" + bean.getUrl() + "\"");
		builder.append("]");
		builder.append("]");
		System.out.println("----Info Json---" + builder.toString());
		return builder.toString();
	}

	/**
	 * Posts the remark and picture JSON; json is null when no photo was chosen.
	 */
	private void doSendSubject(String json) {
		String commentString = mEditText.getText().toString();
		// With a cap of 30, a 45-character remark is sent as its first 30 characters.
		if (commentString.length() > AppConfig.connectTimeoutSeconds) {
			commentString = commentString.substring(0, AppConfig.connectTimeoutSeconds);
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("feedback_id", feedback_id);
		params.put("remark", commentString);
		// A null or empty json sends an empty pictures field, so a text-only reply still carries
		// the key.
		params.put("pictures", TextUtils.isEmpty(json) ? "" : json);
		VolleyManager.getInstance().post("http://app.shop.example/api/order/replypayfeedback/",
				params, new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						if(isFinishing()){
							return;
						}
						ToastUtils.showShortToast("发送成功");
						mLoadDialog.dismiss();
						initData();
						// After a successful post the image slot goes back to its placeholder, and
						// the shared photo is cleared, so the next send is text-only unless a new
						// photo arrives.
						mImageView.setImageResource(R.drawable.first_icon_fuke);
						mBitmap = null;
						UIApplication.mLogPhoto = null;
						mEditText.setText("");
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError e) {
						if(isFinishing()){
							return;
						}
						mLoadDialog.dismiss();
						// The server error text is preferred; the generic message is used only
						// when it is empty.
						String message = !TextUtils.isEmpty(e.getErrMsg()) ? e
								.getErrMsg() : "发送失败";
						ToastUtils.showShortToast(message);
					}
				}, "AfterSaleLogActivity_doSendSubject");
		addVolleyTag("AfterSaleLogActivity_doSendSubject");
	}

	@Override
	protected void onDestroy() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		mBitmap = null;
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		receiver = null;
		listDatas.clear();
		listDatas = null;
		// Clearing the shared photo keeps it from leaking into the next screen that reads
		// UIApplication.mLogPhoto.
		UIApplication.mLogPhoto = null;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_info_add_image:
			if (photoSelectDialog == null) {
				photoSelectDialog = new PhotoSelectDialog(this, "fromLog", "yes");
			}
			photoSelectDialog.show();
			break;
		case R.id.share_btn:
			if (mLoadDialog == null) {
				mLoadDialog = new LoadDialog(this);
			}
			mLoadDialog.show();
			// The branch depends on the shared photo, not on mBitmap, because the shared photo
			// holds the path the upload uses.
			if (UIApplication.mLogPhoto != null) {
				initUpyuntask();
			} else {
				doSendSubject(null);
			}
			break;

		default:
			break;
		}
	}

	class CommentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (UIApplication.mLogPhoto != null) {
				// Compresses the picked image and stores the new path back on the shared photo, so
				// the later upload sends the compressed file that is also previewed here.
				String path = ImageUtils.compressImage(UIApplication.mLogPhoto.get_data(), 1);// 压缩图片
				UIApplication.mLogPhoto.set_data(path);
				mBitmap = BitmapFactory.decodeFile(path);
				mImageView.setImageBitmap(mBitmap);
			}
		}
	}
}

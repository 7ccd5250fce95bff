/*
 * Lets the user write a short caption, attach one photo, optionally mention contacts, and publish
 * the post to the server. A photo chosen through PhotoSelectDialog is held in the shared static
 * UIApplication.mLogPhoto, and a broadcast tells PhotoReceiver to compress it and show a preview.
 * Tapping the header menu checks that there is text and a photo. It then uploads the photo with
 * PhotoUploadTask and posts the returned image JSON, the caption and the mentioned member ids. On
 * success the response fills a DailyMakeUpEntity, which is posted on EventBus as a "makeup"
 * HomeEvent; the shared state is then cleared and the screen closes. onDestroy unregisters the
 * receiver, recycles the preview bitmap and clears the shared photo.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.Logger;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.pba.entity.ContactEntity;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.entity.event.HomeEvent;
import com.android.pba.executive.ContactSelectPro;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.image.ImageUtils;
import com.android.pba.logic.ShareInfoConverter;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.StringCallback;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: UploadMakeUpActivity
 * @Description: 晒妆界面
 */
public class UploadMakeUpActivity extends PBABaseActivity implements
		View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/**
	 * Log tag for this screen's Logger calls.
	 */
	private static final String TAG = UploadMakeUpActivity.class
			.getSimpleName();
	/**
	 * Request code used when ContactActivity is opened; onActivityResult reads any result that
	 * carries data, whatever its code.
	 */
	public static final int REQUEST_CODE = 100; // 返回用户参遇到的相应码

	private EmojiconEditText mContentEditText;
	private ImageButton mEmojjImageButton;
	private LinearLayout mEmojjLayout;
	private ImageView mPhotoImageView;// 图片区域
	/**
	 * Preview bitmap decoded by PhotoReceiver; this activity owns it and recycles it before
	 * replacing it and again in onDestroy.
	 */
	private Bitmap mBitmap;
	private TextView mRemindTextView;
	private TextView mUploadText; // 晒妆上面的文字提示
	private PhotoSelectDialog photoSelectDialog;
	private PhotoReceiver mReceiver;
	private PhotoUploadTask mImageTask;

	/**
	 * Filled by the StringCallback given to the publish request and shown as the success toast; it
	 * stays empty until that callback has run.
	 */
	String success = "";
	private LoadDialog mLoadDialog;

	/**
	 * Built in the upload callback with the picture data, then completed by setData2DailyMake once
	 * the server answers.
	 */
	private DailyMakeUpEntity tempEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_upload_makeup);
		initView();
		// Loads the hint text above the photo asynchronously; the layout's own text stays if the
		// request yields nothing.
		doGetConfigText();
	}

	private void initView() {
		initToolbar("");
		mContentEditText = (EmojiconEditText) findViewById(R.id.content_et);
		mEmojjImageButton = (ImageButton) findViewById(R.id.emojj_btn);
		mPhotoImageView = (ImageView) findViewById(R.id.image_btn_upload_);
		mRemindTextView = (TextView) findViewById(R.id.remind_text);
		mEmojjLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		mUploadText = (TextView) findViewById(R.id.upload_text);

		mEmojjImageButton.setOnClickListener(this);
		mPhotoImageView.setOnClickListener(this);

		TextView header = (TextView) findViewById(R.id.header_menu);
		header.setText("");
		header.setOnClickListener(this);

		mContentEditText.addTextChangedListener(mTextWatcher);

		// Touching the text field closes the emoji panel and opens the keyboard; returning false
		// lets the EditText still handle the touch (focus, cursor placement).
		mContentEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					keyBordShow(mContentEditText);
					mEmojjLayout.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});

		// These mention fields are declared further down the class.
		remindLayout = (RelativeLayout) findViewById(R.id.remind_penson);
		remindLayout.setVisibility(View.VISIBLE);
		remindLayout.setOnClickListener(this);
		mContactTextView = (TextView) findViewById(R.id.remind_penson_number);
		mContactTextView.setVisibility(View.GONE);

		// Registered here and unregistered in onDestroy, so it receives photo-chosen broadcasts
		// only while this screen exists.
		initReceiver();

		mLoadDialog = new LoadDialog(UploadMakeUpActivity.this);
	}

	private void initReceiver() {
		mReceiver = new PhotoReceiver();
		IntentFilter filter = new IntentFilter();
		// PhotoReceiver checks this same action string before it handles a broadcast.
		filter.addAction("com.resume.application.comment");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emojj_btn:
			// The emoji toggle does nothing unless the text field has focus; otherwise it swaps
			// the keyboard and the emoji panel.
			if (mContentEditText.isFocused()) {
				if (!mEmojjLayout.isShown()) {
					keyBordDismiss(mContentEditText);
					mEmojjLayout.setVisibility(View.VISIBLE);
				} else {
					keyBordShow(mContentEditText);
					mEmojjLayout.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.header_menu:
			keyBordDismiss(mContentEditText);

			// Both checks run before the loading dialog is shown, so a blank caption or a missing
			// photo never starts an upload.
			if (TextUtils.isEmpty(mContentEditText.getText().toString())) {
				ToastUtils.showShortToast("");
				return;
			}
			if (UIApplication.mLogPhoto == null) {
				ToastUtils.showShortToast("");
				return;
			}

			// The dialog stays up until the upload callback fails or the publish request returns a
			// response or an error.
			mLoadDialog.show();
			initUpyunTask4Upload();
			break;
		case R.id.image_btn_upload_:
			// 上传晒图
			if (photoSelectDialog == null) {
				// Created on first use and reused on later taps.
				photoSelectDialog = new PhotoSelectDialog(this, "fromLog", "yes");
			}
			photoSelectDialog.show();
			keyBordDismiss(mContentEditText);
			break;
		case R.id.remind_penson:
			Intent intent = new Intent(this, ContactActivity.class);
			// Passes the current selection back so the contact screen can start from it.
			if (mSelectContact != null) {
				intent.putExtra("upload_remind_contact",
						mSelectContact);
			}
			startActivityForResult(intent, REQUEST_CODE);
			break;
		}
	}

	/**
	 * 初始化上传信息
	 */
	private void initUpyunTask4Upload() {

		// A new task is created for each publish attempt.
		mImageTask = new PhotoUploadTask();
		mImageTask.setResultListener(new ResultListener() {

			@Override
			public void reuslt(List<UpyunBean> list, EditText view) {
				// A null or empty result means the upload failed; dismissing the dialog lets the
				// user retry.
				if (list == null || list.isEmpty()) {
					ToastUtils.showToast(UploadMakeUpActivity.this,
							"\u56fe\u7247\u4e0a\u4f20\u5931\u8d25,\u8bf7\u91cd\u65b0\u4e0a\u4f20\uff01");
					mLoadDialog.dismiss();
					return;
				}
				// Only the first entry is used, since the map handed to the task holds one photo.
				String upyunJsonNullable = ShareInfoConverter
						.toUpyunJsonNullable(list.get(0));
				if (!TextUtils.isEmpty(upyunJsonNullable)) {
					tempEntity = new DailyMakeUpEntity();
					// makeup_pics holds one list per picture, ordered as full URL, empty string,
					// width, height.
					List<List<String>> mList = new ArrayList<List<String>>();
					List<String> tempArr = new ArrayList<String>();
					tempArr.add("http://images.example" + list.get(0).getUrl());
					tempArr.add("");
					tempArr.add(list.get(0).getImage_width());
					tempArr.add(list.get(0).getImage_height());
					mList.add(tempArr);
					tempEntity.setMakeup_pics(mList);
					doSendMakeup(upyunJsonNullable);
				} else {
					mLoadDialog.dismiss();
					ToastUtils.showShortToast("抱歉，图片上传失败,请重新上传！");
				}
			}
		});

		// Keyed by the photo's file path, which PhotoReceiver has already switched to the
		// compressed copy.
		Map<String, Photo> map = new HashMap<String, Photo>();
		map.put(UIApplication.mLogPhoto.get_data(), UIApplication.mLogPhoto);
		mImageTask.execute(map);
	}

	/**
	 * If the response is not a JSON object, an empty object is used instead, so makeup_id falls
	 * back to the whole response and is_chest to 0; for example, a reply of "123" gives makeup_id
	 * "123". Nothing is posted for an empty response.
	 */
	private void setData2DailyMake(String jsonNullable) throws JSONException {

		if (!TextUtils.isEmpty(jsonNullable)) {
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(jsonNullable);
			} catch (JSONException e) {
				jsonObject = new JSONObject();
			}
			String optString = jsonObject.optString("makeup_id");
			if (TextUtils.isEmpty(optString)) {
				optString = jsonNullable;
			}
			int optInt = jsonObject.optInt("is_chest");
			tempEntity.setIs_chest(optInt);
			tempEntity.setMakeup_id(optString);
			tempEntity.setMakeup_title(mContentEditText.getText().toString());
			// The member fields are left unset when no "mine" object is in the application's
			// object map.
			Mine user = (Mine) UIApplication.getInstance().getObjMap().get("mine");
			if (user != null) {
				tempEntity.setMember_id(user.getMember_id());
				tempEntity.setMember_nickname(user.getMember_nickname());
			}
			HomeEvent event = new HomeEvent();
			event.setEventType("makeup");
			event.setResponse(tempEntity);
			de.greenrobot.event.EventBus.getDefault().post(event);
			// Records the publish event with the current time for analytics.
			ZhugeAnalytics.trackEventWithProps(R.string.zhuge_makeup, "", TimeFormatUtil.formatDateTimeMillis(System.currentTimeMillis()));
		}
	}

	/**
	 * 发布晒妆
	 * 
	 * @param value
	 */
	private void doSendMakeup(String value) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("makeup_title", mContentEditText.getText().toString());
		map.put("makeup_pic", value);
		// makeup_at is sent only when at least one contact is selected.
		if (getContactMember() != null) {
			map.put("makeup_at", getContactMember());
		}
		String url = "http://api.example/api/makeup/add/v/2/";

		VolleyManager.getInstance().postWithListener(url, map,
				new ResponseListener<String>() {

					@Override
					public void onResponse(String response) {
						// Drops the callback once the activity is finishing, so its views and
						// dialog are not touched afterwards.
						if (UploadMakeUpActivity.this.isFinishing()) {
							return;
						}
						mLoadDialog.dismiss();
						
						try {
							setData2DailyMake(response);
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The event is posted before the shared photo is cleared and the screen
						// closes.
						ToastUtils.showShortToast(success);
						doCleanAfterSendSuccess();
						finish();
					}
				}, new ErrorListener() {
					@Override
					public void onError(VolleyError error) {
						if (UploadMakeUpActivity.this.isFinishing()) {
							return;
						}
						mLoadDialog.dismiss();
						// Falls back to an empty message when the error carries none.
						String errMsg = error.getErrMsg();
						if (TextUtils.isEmpty(errMsg)) {
							errMsg = "";
						}
						ToastUtils.showShortToast(errMsg);
					}
				}, "UploadMakeUpActivity_doSendMakeup",
				new StringCallback() {
					@Override
					public void onSuccess(String response) {
						success = response;
					}
				});
		// Records the request tag with the base activity, matching the tag passed to the request.
		addVolleyTag("UploadMakeUpActivity_doSendMakeup");
	}

	/**
	 * Clearing mLogPhoto means a later visit to this screen starts without the old photo.
	 */
	private void doCleanAfterSendSuccess() {
		mContentEditText.setText("");
		UIApplication.mLogPhoto = null;
		mPhotoImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mPhotoImageView.setImageResource(R.drawable.icon_photo);
	}

	private void keyBordDismiss(EmojiconEditText editText) {
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	private void keyBordShow(EmojiconEditText editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// toggleSoftInput flips the keyboard's state, so the keyboard opens only if it was
			// hidden; requestFocus then sends typing to the field.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			editText.requestFocus();
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		if (mContentEditText.isFocused()) {
			EmojiconsFragment.backspace(mContentEditText);
		}

	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (mContentEditText.isFocused()) {
			EmojiconsFragment.input(mContentEditText, emojicon);
		}

	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The remaining count is 30 minus the current length; 12 characters show 18. The value
			// is not clamped here.
			int length = s.length();
			int num = 30;
			mRemindTextView.setText("" + (num - length) + "");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private TextView mContactTextView;
	private RelativeLayout remindLayout;
	private ContactSelectPro mSelectContact;

	/**
	 * 获取晒妆上面的文字提示
	 */
	private void doGetConfigText() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("config_id", "");
		String url = "http://api.example/api/config/read/";
		VolleyManager.getInstance().getWithParams(url, map, new ResponseListener<String>() {

			@Override
			public void onResponse(String response) {
				if (UploadMakeUpActivity.this.isFinishing()) {
					return;
				}

				// Empty responses are skipped, which keeps the default hint.
				if (VolleyManager.getInstance().isEmptyResponse(response)) {
					return;
				}

				try {
					JSONObject jsonObject = new JSONObject(response);
					String message = jsonObject
							.optString("config_content");
					if (!TextUtils.isEmpty(message)) {
						mUploadText.setText(message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null, "UploadMakeUpActivity_doGetConfigText");
		addVolleyTag("UploadMakeUpActivity_doGetConfigText");
	}

	/**
	 * 获取@的联系人member
	 * 
	 * @return member string
	 */
	private String getContactMember() {
		// Joins the selected member ids with commas, so ids 5 and 9 give "5,9". It returns null
		// when nothing is selected, and the caller then leaves out makeup_at.
		String members = null;
		if (mSelectContact != null) {
			List<ContactEntity> selectList = mSelectContact.getSelectList();
			if (selectList != null && !selectList.isEmpty()) {

				int size = selectList.size();
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < size; i++) {
					sb.append(selectList.get(i).getMember_id());
					if (i != size - 1) {
						sb.append(",");
					}
				}
				Logger.logError(TAG, "" + sb.toString());
				members = sb.toString();
			}
		}
		return members;
	}

	/**
	 * Shows the mention count badge, which starts hidden.
	 */
	private void setContactNum(int num) {
		mContactTextView.setText(String.valueOf(num));
		mContactTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Reacts to the photo-chosen broadcast by compressing the shared photo and pointing its path
	 * at the compressed file. The later upload therefore sends the compressed copy, and the same
	 * file is decoded for the preview.
	 */
	class PhotoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			Logger.logInfo(TAG, "----get photo success----");
			if (intent.getAction().equals("com.resume.application.comment")) {
				Logger.logInfo(TAG, "----get photo success----"
						+ (UIApplication.mLogPhoto != null));
				if (UIApplication.mLogPhoto != null) {
					String compressImage = ImageUtils.compressImage(
							UIApplication.mLogPhoto.get_data(), 1);
					UIApplication.mLogPhoto.set_data(compressImage);
					// The old preview is recycled before a new one is decoded, so only one bitmap
					// is held.
					if ((null != mBitmap) && (!mBitmap.isRecycled())) {
						mBitmap.recycle();
						mBitmap = null;
					}
					mPhotoImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					try {
						// Decodes within a 320x480 bound and falls back to a full decode on
						// failure; if both fail, the image view keeps its previous image.
						mBitmap = ImageUtils.decodeFileWithSize(new File(compressImage), 320, 480);
						mPhotoImageView.setImageBitmap(mBitmap);
					} catch (Exception e) {
						try {
							mBitmap = BitmapFactory.decodeFile(compressImage);
							mPhotoImageView.setImageBitmap(mBitmap);
						} catch (Exception e2) {
						}
					}
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// The result extra holds the selection; the badge shows the count when it is above
			// zero and is hidden otherwise.
			mSelectContact = (ContactSelectPro) data
					.getSerializableExtra("contact_retrun_resutl");

			if (mSelectContact != null) {
				int size = mSelectContact.getSelected().size();
				Logger.logError(TAG, "---select num = " + size);
				if (size > 0) {
					setContactNum(size);
				} else {
					mContactTextView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mReceiver) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}

		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}

		// Clears the shared photo so another screen does not pick up this screen's leftover photo.
		UIApplication.mLogPhoto = null;
	}

}

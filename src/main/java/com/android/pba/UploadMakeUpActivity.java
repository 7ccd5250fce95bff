/*
 * Lets the user write a short caption, optionally pick contacts to mention and attach one photo,
 * then submits them as a new makeup post. The photo lives in the static UIApplication.cityPhotoB.
 * A broadcast tells CommentReceiver to compress that file, store the new path back in it and show
 * a scaled preview. The confirm text checks for text and photo, uploads the photo with
 * ImageUploadTask, then posts the caption, picture parameter and mentioned member ids. On success
 * it fills a DailyMakeUpEntity, hands it to DayMakeUpFragment.uploadedMakeUp and finishes with
 * result code 9.
 */
package com.android.pba;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.model.ContactSelection;
import com.android.pba.helper.ImageUrlUtil;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.ContactEntity;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.UpyunBean;
import com.android.pba.fragment.DayMakeUpFragment;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.image.ImageCompressor;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.view.GuidePopup;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
 *
 * 
 * @ClassName: UploadMakeUpActivity
 * @Description: 上传妆容界面
 *               1.无需登陆 2可发表情3可@联系人
 */
public class UploadMakeUpActivity extends BaseFragmentActivity_ implements View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	private final static String TAG = UploadMakeUpActivity.class
			.getSimpleName();

	private UploadMakeUpActivity activity;

	private EmojiconEditText contentEditText;

	private ImageButton emojiButton;

	private ImageView uploadImageButton;

	private TextView remindText;

	private LinearLayout emojiconsLayout;

	private CommentReceiver commentReceiver;

	/**
	 * Preview bitmap owned by this activity; it is recycled before a new photo replaces it and
	 * again in onDestroy.
	 */
	private Bitmap photoBitmap;

	private ImageUploadTask uploadTask;

	private TextView uploadText;

	private RelativeLayout remindLayout;

	private TextView remindPensonNumber;

	/**
	 * Created in the upload callback with the picture info, then completed from the server reply
	 * in applyUploadResult, which relies on it already being non-null.
	 */
	private DailyMakeUpEntity makeUpEntity;

	private GuidePopup photoPopup;

	private LoadingDialog loadingDialog;// loading

	private RequestQueue requestQueue;

	/**
	 * Set from the ContactActivity result and sent back to it on the next visit; getAtMemberIds
	 * reads its contacts when the post is built.
	 */
	private ContactSelection selectedContacts;// 选中的联系人

	/**
	 * Default success toast text; the callback registered in submitMakeUp can overwrite it with a
	 * string from the request before the toast is shown.
	 */
	String successMessage = "提交成功";

	/**
	 * Every message delivered to this handler shows the keyboard for the caption field.
	 */
	Handler keyboardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showKeyboard(contentEditText);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_upload_makeup);
		activity = this;
		requestQueue = RequestManager.getRequestQueue();
		initViews();
		// Runs after initViews because its response writes into uploadText.
		loadConfig();
	}

	private void initViews() {
		((TextView) findViewById(R.id.header_name)).setText("上传妆容");
		((TextView) findViewById(R.id.sure_text)).setTextColor(getResources()
				.getColor(R.color.deeppink));
		contentEditText = (EmojiconEditText) findViewById(R.id.content_et);
		emojiButton = (ImageButton) findViewById(R.id.emojj_btn);
		uploadImageButton = (ImageView) findViewById(R.id.image_btn_upload_);
		remindText = (TextView) findViewById(R.id.remind_text);
		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		uploadText = (TextView) findViewById(R.id.upload_text);
		emojiButton.setOnClickListener(this);
		uploadImageButton.setOnClickListener(this);
		findViewById(R.id.sure_text).setOnClickListener(this);

		// The watcher is a field initializer, so it already exists when onCreate reaches this
		// line.
		contentEditText.addTextChangedListener(textWatcher);
		contentEditText.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showKeyboard(contentEditText);
					emojiconsLayout.setVisibility(View.GONE);
					break;
				}
				// Returning false leaves the touch to the EditText, so cursor placement and focus
				// still work.
				return false;
			}
		});

		remindLayout = (RelativeLayout) findViewById(R.id.remind_penson);
		remindLayout.setVisibility(View.VISIBLE);
		remindLayout.setOnClickListener(this);

		remindPensonNumber = (TextView) findViewById(R.id.remind_penson_number);
		remindPensonNumber.setVisibility(View.GONE);

		initPopup();
		registerCommentReceiver();
		loadingDialog = new LoadingDialog(this);

	}

	private void registerCommentReceiver() {
		commentReceiver = new CommentReceiver();
		IntentFilter filter = new IntentFilter();
		// Must match the action CommentReceiver checks; the receiver stays registered until
		// onDestroy.
		filter.addAction("com.resume.application.comment");
		this.registerReceiver(commentReceiver, filter);
	}

	private void initPopup() {
		photoPopup = new GuidePopup(UploadMakeUpActivity.this, "fromLog",
				"yes", findViewById(R.id.main));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emojj_btn:
			// The emoji panel toggles only while the caption has focus; otherwise the click does
			// nothing.
			if (contentEditText.isFocused()) {
				if (!emojiconsLayout.isShown()) {
					hideKeyboard(contentEditText);
					emojiconsLayout.setVisibility(View.VISIBLE);
				} else {
					showKeyboard(contentEditText);
					emojiconsLayout.setVisibility(View.GONE);
				}
			}
			break;

		case R.id.image_btn_upload_:
			photoPopup.showPopup();
			hideKeyboard(contentEditText);
			break;

		// 需要提醒的联系人
		case R.id.remind_penson:
			Intent intent = new Intent(this, ContactActivity.class);
			if (selectedContacts != null)
				intent.putExtra("upload_remind_contact", selectedContacts);
			// onActivityResult reads any returned data without checking this request code.
			startActivityForResult(intent, 100);
			break;
		case R.id.sure_text:// 完成
			hideKeyboard(contentEditText);
			// Text is checked before the photo; the loading dialog opens only once the upload
			// really starts, and every later success or failure path dismisses it.
			if (TextUtils.isEmpty(contentEditText.getText().toString()))
				ToastUtil.show("请输入文字");
			else {
				if (UIApplication.cityPhotoB == null) {
					ToastUtil.show("请添加图片");
				} else {
					loadingDialog.show();
					startUpload();
				}
			}

			break;
		}
	}

	/**
	 * 开始上传照片
	 */
	private void startUpload() {

		uploadTask = new ImageUploadTask();
		uploadTask.setUploadCallback(new UploadCallback() {

			@Override
			public void onUploadComplete(List<UpyunBean> list, EditText ed) {
				// A null or empty list counts as a failed upload; otherwise only the first
				// uploaded image is used.
				if (list == null || list.isEmpty()) {
					ToastUtil.show(activity, "图片上传失败");
					loadingDialog.dismiss();
				} else {
					final String imageUrls = ImageUrlUtil.buildImageParam(list.get(0));
					if (!TextUtils.isEmpty(imageUrls)) {
						makeUpEntity = new DailyMakeUpEntity();
						List<List<String>> pics = new ArrayList<List<String>>();
						// Picture entry is [fixed image host + uploaded path, empty string, width,
						// height], stored as the single picture of the entity.
						List picinfo = new ArrayList();
						picinfo.add("http://images.example" + list.get(0).getUrl());
						picinfo.add("");
						picinfo.add(list.get(0).getImage_width());
						picinfo.add(list.get(0).getImage_height());
						pics.add(picinfo);
						makeUpEntity.setMakeup_pics(pics);
						submitMakeUp(imageUrls);
					} else {
						loadingDialog.dismiss();
						ToastUtil.show("图片上传失败");
					}
				}
			}
		});

		// One entry, keyed by the photo's current file path, which CommentReceiver has already
		// switched to the compressed file.
		Map map = new HashMap();
		map.put(UIApplication.cityPhotoB.get_data(), UIApplication.cityPhotoB);
		uploadTask.execute(map);
	}

	/**
	 * 处理json，然后更新妆容数据
	 * @param result
	 * @throws JSONException
	 */
	private void applyUploadResult(String result) throws JSONException{
		// An empty reply returns early, so uploadedMakeUp is not set and the entity keeps no id.
		if(TextUtils.isEmpty(result))
			return;
		JSONObject json;
		try {
			// A reply that is not a JSON object becomes an empty object; for example, the body
			// "12345" yields makeup_id "12345" through the fallback below and is_chest 0.
			json = new JSONObject(result);
		} catch (JSONException e) {
			json = new JSONObject();
		}
		String makeup_id = json.optString("makeup_id");
		makeup_id = TextUtils.isEmpty(makeup_id) ? result : makeup_id;
		int is_chest = json.optInt("is_chest");
		makeUpEntity.setIs_chest(is_chest);
		makeUpEntity.setMakeup_id(makeup_id);
		makeUpEntity
				.setMakeup_title(contentEditText.getText().toString());
		// Member id and nickname come from the app attribute "mine"; without it the entity carries
		// neither.
		Mine mineVO = (Mine) UIApplication.getInstance()
				.getAttributes().get("mine");
		if (mineVO != null) {
			makeUpEntity.setMember_id(mineVO.getMember_id());
			makeUpEntity.setMember_nickname(mineVO.getMember_nickname());
		}
		DayMakeUpFragment.uploadedMakeUp = makeUpEntity;
	}
	
	private void submitMakeUp(final String imageUrl){
		// Method 1 is Volley's POST, so getParams below supplies the form body.
		StringRequest request = new StringRequest(1,"http://api.example/api/makeup/add/v/2/", new Listener<String>() {
			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				// The JSON error is caught here so the toast, reset, result and finish still run.
				try {
					applyUploadResult(response);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ToastUtil.show(successMessage);
				resetInput();
				Intent result = new Intent();
				result.putExtra("isUploadSuccess", true);
				UploadMakeUpActivity.this.setResult(9,result);
				UploadMakeUpActivity.this.finish();
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				String errorMessage = error.b();
				ToastUtil.show(!TextUtils.isEmpty(errorMessage) ? errorMessage : "提交失败");
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls this when it builds the body, so the caption is read at send time,
				// not when the request is created.
				Map<String, String> map = new HashMap<String, String>();
				map.put("makeup_title", contentEditText.getText().toString());
				map.put("makeup_pic", imageUrl);
				Log.i("test", "at = " + getAtMemberIds());
				// makeup_at is sent only when at least one contact is selected; getAtMemberIds
				// returns null otherwise.
				if(getAtMemberIds()!=null)
					map.put("makeup_at",getAtMemberIds());
				return map;
			}
		};
		
		// The string handed to this callback replaces successMessage, which the success listener
		// then shows.
		request.a(new StringRequest.a_2() {
			@Override
			public void a(String msg) {
				successMessage = msg;
			}
		});
		requestQueue.add(request);
	}

	@SuppressWarnings("deprecation")
	private void resetInput() {
		// Clears the caption and the shared photo and puts back the placeholder icon with FIT_XY,
		// undoing the CENTER_CROP set for a preview.
		contentEditText.setText("");
		UIApplication.cityPhotoB = null;
		uploadImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
		uploadImageButton.setImageResource(R.drawable.icon_photo);
	}

	private void hideKeyboard(EmojiconEditText _editText) {
		InputMethodManager _imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		_imm.hideSoftInputFromWindow(_editText.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	private void showKeyboard(EmojiconEditText _editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// toggleSoftInput flips the keyboard state rather than forcing it open, and focus then
			// moves to the field.
			imm.toggleSoftInput(0,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			_editText.requestFocus();
		}
	}

	@Override
	public void onEmojiconBackspaceClicked() {
		// Emoji input and backspace act only while the caption has focus.
		if (contentEditText.isFocused()) {
			EmojiconsFragment.backspace(contentEditText);
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (contentEditText.isFocused()) {
			EmojiconsFragment.input(contentEditText, emojicon);
		}
	}

	/**
	 * Handles the photo-ready broadcast by compressing the shared photo file and showing it as the
	 * upload button image.
	 */
	class CommentReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.debug(TAG, "----get photo success----");
			if (intent.getAction().equals("com.resume.application.comment")) {
				LogUtil.debug(TAG, "----get photo success----"
						+ (UIApplication.cityPhotoB != null));
				if (UIApplication.cityPhotoB != null) {
					String filepath = ImageCompressor.compress(
							UIApplication.cityPhotoB.get_data(), 1);
					// The shared photo now points at the compressed file, so startUpload sends
					// that file.
					UIApplication.cityPhotoB.set_data(filepath);

					// The old preview is recycled before decoding the next one so two full bitmaps
					// are not held at once.
					if (photoBitmap != null && !photoBitmap.isRecycled()) {
						photoBitmap.recycle();
						photoBitmap = null;
					}

					uploadImageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
					try {
						// Decodes a reduced bitmap bounded by 320x480 for the preview; if that
						// throws, it falls back to decoding the whole file.
						photoBitmap = ImageCompressor.decodeSampled(new File(filepath),
								320, 480);
						uploadImageButton.setImageBitmap(photoBitmap);
					} catch (Exception e) {
						try {
							photoBitmap = BitmapFactory.decodeFile(filepath);
							uploadImageButton.setImageBitmap(photoBitmap);
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}

	private void loadConfig() {
		ApiRequest api = ApiRequest.getInstance();
		api.setUrl("http://api.example/api/config/read/");
		// The config_content of this config entry replaces the upload hint text; invalid replies,
		// empty content and network errors leave the layout's text.
		api.addParam("config_id", "130003");
		StringRequest request = new StringRequest(api.buildUrl(),
				new Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (!ApiRequest.isInvalidResponse(response)) {
							try {
								JSONObject json = new JSONObject(response);
								String text = json.optString("config_content");
								if (!TextUtils.isEmpty(text))
									uploadText.setText(text);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

					}
				});
		requestQueue.add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from registerCommentReceiver and frees the preview bitmap.
		if (commentReceiver != null) {
			unregisterReceiver(commentReceiver);
			commentReceiver = null;
		}
		if (photoBitmap != null && !photoBitmap.isRecycled()) {
			photoBitmap.recycle();
			photoBitmap = null;
		}
		System.gc();
		// Clears the static photo so the next screen to read it does not get this one.
		UIApplication.cityPhotoB = null;
	}

	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			int length = s.length();
			// Shows 30 minus the current length; 12 characters show "还剩18个字符", and 35 would show
			// -5, since this watcher only displays the count.
			remindText.setText("还剩" + (30 - length) + "个字符");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * 获取@的联系人id，以逗号分隔
	 * 
	 * @return "123,666"
	 */
	private String getAtMemberIds() {
		// Joins the member ids of the selected contacts with commas, e.g. ids 123 and 666 give
		// "123,666"; a null selection or empty contact list gives null.
		if (selectedContacts != null) {
			List<ContactEntity> entitys = selectedContacts.getContacts();
			if (entitys != null && !entitys.isEmpty()) {
				int size = entitys.size();
				StringBuilder builder = new StringBuilder();
				for (int i = 0; i < size; i++) {
					builder.append(entitys.get(i).getMember_id());
					if (i != size - 1)
						builder.append(",");
				}
				LogUtil.info(TAG, "---选中的@人 = " + builder.toString());
				return builder.toString();
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			// Each returned result replaces the selection; data without this extra sets it to null
			// and leaves the badge as it was.
			selectedContacts = (ContactSelection) data
					.getSerializableExtra("contact_retrun_resutl");
			if (selectedContacts != null) {
				// The badge shows a positive count. A selection of zero hides it.
				int size = selectedContacts.getSelection().size();
				LogUtil.info(TAG, "---select num = " + size);
				if (size > 0) {
					showContactCount(size);
				} else {
					remindPensonNumber.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * 显示选中联系人
	 * 
	 * @param num
	 */
	private void showContactCount(int num) {
		remindPensonNumber.setText(String.valueOf(num));
		remindPensonNumber.setVisibility(View.VISIBLE);
	}

}

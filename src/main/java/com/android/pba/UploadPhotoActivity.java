/*
 * Edits the caption of one photo passed in as the "uploadEntity" extra, showing the image with its
 * stored caption and offering an emoji panel in place of the keyboard. Save, back, the header
 * confirm text and the system back key all write the caption into the photo's matchStr and store
 * the photo in UIApplication.sharePhotos under its URL key. Delete removes that key instead. Each
 * of these exits broadcasts com.upload_photo.action before finishing.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.entity.Photo;
import com.android.pba.entity.UploadEntity;
import com.android.pba.util.LogUtil;
import com.android.pba.image.ImageOptions;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 *
 *
 * @ClassName: UploadPhotoActivity
 * @Description: 上传图片
 */
public class UploadPhotoActivity extends BaseFragmentActivity_ implements
		View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	private final static String TAG = UploadPhotoActivity.class.getSimpleName();

	private Button emojiButton; // emoji模式

	private Button saveButton; // 保存按钮

	private Button deleteButton; // 删除按钮

	private ImageView photoView; // 图片

	private TextView sureText;

	private LinearLayout emojiconsLayout; // emoji布局

	private EmojiconEditText contentEditText; // 内容

	/**
	 * Null when the intent has no UploadEntity; loadPhoto then shows nothing.
	 */
	private Photo photo; // 照片

	/**
	 * Holds non-empty text captured in onPause so onResume can put it back over the photo's stored
	 * caption.
	 */
	private String savedText; // 临时存储输入的文字

	private UploadEntity uploadEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_photo);
		uploadEntity = (UploadEntity) getIntent().getSerializableExtra(
				"uploadEntity");
		photo = uploadEntity == null ? null : uploadEntity.getPhoto();
		LogUtil.verbose(TAG, "---photo---" + (photo == null ? null : photo.get_data()));
		initViews();

	}

	private void initViews() {
		emojiButton = (Button) findViewById(R.id.emojj_btn);
		saveButton = (Button) findViewById(R.id.save_btn);
		deleteButton = (Button) findViewById(R.id.delete_btn);
		photoView = (ImageView) findViewById(R.id.image_photo);
		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		contentEditText = (EmojiconEditText) findViewById(R.id.upload__eidt);
		sureText = (TextView) findViewById(R.id.sure_text);
		sureText.setText("保存");
		// The confirm text is hidden but still routed to onClick as a save.
		sureText.setVisibility(View.GONE);
		contentEditText.setOnClickListener(this);
		emojiButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		sureText.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);
		// After 200 ms the handler toggles the keyboard and focuses the caption, once the window
		// is up.
		handler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadPhoto();
		// Runs after loadPhoto so text typed before a pause wins over the photo's saved caption.
		if (!TextUtils.isEmpty(savedText)) {
			contentEditText.setText(savedText);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(0,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			contentEditText.requestFocus();
		}
	};

	private void loadPhoto() {
		if (photo != null) {
			UIApplication.imageLoader.displayImage(photo.get_data().startsWith("http") ? photo.get_data() : "file://"+photo.get_data(),photoView,
					UIApplication.defaultDisplayOptions, new ImageOptions());
			contentEditText.setText(photo.getMatchStr());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		savedText = null;
		System.gc();
	}

	@Override
	public void onEmojiconBackspaceClicked() {
		EmojiconsFragment.backspace(contentEditText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(contentEditText, emojicon);
	}

	private void hideKeyboard(EmojiconEditText _editText) {
		InputMethodManager _imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		_imm.hideSoftInputFromWindow(_editText.getWindowToken(),
				InputMethodManager.RESULT_UNCHANGED_SHOWN);
	}

	private void showKeyboard(EmojiconEditText _editText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.toggleSoftInput(0,
					InputMethodManager.HIDE_IMPLICIT_ONLY);
			_editText.requestFocus();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtil.verbose(TAG, "---onPause--");
		if (!TextUtils.isEmpty(contentEditText.getText().toString())) {
			savedText = contentEditText.getText().toString();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emojj_btn:
			// The keyboard is hidden first; then an open panel closes and the keyboard returns, or
			// a closed panel opens.
			hideKeyboard(contentEditText);
			if (emojiconsLayout.isShown()) {
				emojiconsLayout.setVisibility(View.GONE);
				showKeyboard(contentEditText);
			} else {
				hideKeyboard(contentEditText);
				emojiconsLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.back_btn:
		case R.id.sure_text:
		case R.id.save_btn:
			// An empty caption is stored as "".
			if (!TextUtils.isEmpty(contentEditText.getText().toString())) {
				photo.setMatchStr(contentEditText.getText().toString());
			} else {
				photo.setMatchStr("");
			}
			// Re-putting under the same key replaces any earlier entry for this photo.
			UIApplication.sharePhotos.put(photo.get_data().startsWith("http") ? photo.get_data() : "file://"
					+ photo.get_data(), photo);
			sendUploadBroadcast();
			finish();
			break;
		case R.id.delete_btn:
			// Uses the same key rule as saving, so it removes the entry that loadPhoto and save
			// refer to.
			UIApplication.sharePhotos.remove(photo.get_data().startsWith("http") ? photo.get_data() : "file://"
					+ photo.get_data());
			sendUploadBroadcast();
			finish();
			break;
		case R.id.upload__eidt:

			// Tapping the caption closes the emoji panel and brings the keyboard back.
			if (emojiconsLayout.isShown()) {
				emojiconsLayout.setVisibility(View.GONE);
			}
			showKeyboard(contentEditText);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (!TextUtils.isEmpty(contentEditText.getText().toString())) {
			photo.setMatchStr(contentEditText.getText().toString());
		} else {
			photo.setMatchStr("");
		}
		UIApplication.sharePhotos.put(photo.get_data().startsWith("http") ? photo.get_data() : "file://"
				+ photo.get_data(), photo);
		sendUploadBroadcast();
		finish();
		// The photo is saved and the broadcast sent before finish, so back behaves like the save
		// button.
		super.onBackPressed();
	}

	private void sendUploadBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.upload_photo.action");
		intent.putExtra("upload_photo", 1);
		sendBroadcast(intent);
	}
}

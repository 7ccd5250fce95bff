package com.android.pba.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.Logger;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UploadEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * @ClassName: UploadPhotoActivity 
 * @Description: 编辑图片界面
 */
public class UploadPhotoActivity extends PBABaseActivity implements View.OnClickListener,EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	
	private static final String TAG = UploadPhotoActivity.class.getSimpleName();
	private Button mEmojjButton, mSaveButton, mDeletButton;
	private ImageView mImageView;
	private LinearLayout mEmojjLayout;
	private EmojiconEditText mEditText;
	private TextView mSureTextView;
	private String tempString;
    private UploadEntity upload; //从上一个页面带过来的数据
    private Photo photo;
	private TextView mRemainNum;
	
    /**
     * Handles the delayed message from init, opening the keyboard and focusing the caption once
     * the screen has appeared.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            InputMethodManager inputManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            mEditText.requestFocus();
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_photo);
		upload = (UploadEntity) getIntent().getSerializableExtra("uploadEntity");
		photo = (upload == null) ? null : upload.getPhoto();
		Logger.logWarn(TAG, "---photo---" + (photo == null ? null : photo.get_data()));
		init();
		setListener();
	}
	
	private void setListener() {
		mEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The remaining count is 1000 minus the length; 40 characters show 960.
				if(s !=null){
				int length = s.length();
				int num = 1000;
				mRemainNum.setText("" + (num - length) + "");
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	private void init() {
		initToolbar("");
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});
		mEmojjButton = (Button) findViewById(R.id.emojj_btn);
		mSaveButton = (Button) findViewById(R.id.save_btn);
		mDeletButton = (Button) findViewById(R.id.delete_btn);
		mImageView  = (ImageView)findViewById(R.id.image_photo);
		mEmojjLayout = (LinearLayout)findViewById(R.id.emojicons_layout);
		mEditText = (EmojiconEditText)findViewById(R.id.upload__eidt);
		
		mSureTextView = (TextView)findViewById(R.id.header_menu);
		mSureTextView.setText("");
		mSureTextView.setVisibility(View.GONE);
		
		mEditText.setOnClickListener(this);
		mEmojjButton.setOnClickListener(this);
		mSaveButton.setOnClickListener(this);
		mDeletButton.setOnClickListener(this);
		mSureTextView.setOnClickListener(this);
		mRemainNum = (TextView) findViewById(R.id.tv_remain);
		// The 200 ms delay lets the window come up before the keyboard is toggled.
		mHandler.sendEmptyMessageDelayed(0, 200);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// setData runs on every resume and resets the caption to the photo's stored text; a
		// non-empty draft saved in onPause then replaces it.
		setData();
		if(!TextUtils.isEmpty(tempString)){
			mEditText.setText(tempString);
		}
	}

	private void setData() {
		if (photo != null) {
			// Paths starting with "http" load as remote images; any other path is shown as a local
			// file with rounded display.
			if(photo.get_data().startsWith("http")){
				ImageLoader.getInstance().displayImage(UploadPhotoActivity.this, photo.get_data(), mImageView);
			}else{
				ImageLoader.getInstance().displayRoundedFile(this, photo.get_data(), mImageView, 1.0F);
			}
			mEditText.setText(photo.getMatchStr());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the draft when the screen is destroyed.
		tempString = null;
	}
	
	@Override
	public void onEmojiconBackspaceClicked(View v) {		
		EmojiconsFragment.backspace(mEditText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(mEditText, emojicon);
	}
	
	private void keyBordDismiss(EmojiconEditText editText) {
		((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(editText.getWindowToken(), 0);   
	}
	
	private void keyBordShow(EmojiconEditText editText) {
		InputMethodManager  imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			editText.requestFocus();
		}
	}	

	@Override
	protected void onPause() {
		super.onPause();
		Logger.logWarn(TAG, "---onPause--");
		// Only non-empty text is kept as a draft, so an empty field leaves any earlier draft in
		// place.
		if(!TextUtils.isEmpty(mEditText.getText().toString())){
			tempString = mEditText.getText().toString();
		}
	}
	
	private void onFinish(){
		if(!TextUtils.isEmpty(mEditText.getText().toString())){
			photo.setMatchStr(mEditText.getText().toString());
		}else{
			photo.setMatchStr("");
		}
		UIApplication.temp.put(photo.get_data().startsWith("http") ? photo.get_data() : "file://" + photo.get_data(), photo);
		sendReceiver();
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emojj_btn:
			// The keyboard is closed first, then the emoji panel is shown or hidden, and the
			// keyboard reopens when the panel closes.
			keyBordDismiss(mEditText);
			if(mEmojjLayout.isShown()){
				mEmojjLayout.setVisibility(View.GONE);
				keyBordShow(mEditText);
			}else{
				keyBordDismiss(mEditText);
				mEmojjLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.upload__eidt:
			if(mEmojjLayout.isShown()){
				mEmojjLayout.setVisibility(View.GONE);
			}
			keyBordShow(mEditText);
			break;
		case R.id.save_btn:
		case R.id.header_menu:
			onFinish();
			break;
		case R.id.delete_btn:
			// Uses the same key rule as saving, so it removes the entry that a save would have
			// written.
			UIApplication.temp.remove(photo.get_data().startsWith("http") ? photo.get_data() : "file://" + photo.get_data());
			sendReceiver();
			finish();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Stores the caption the same way onFinish does before leaving.
		if(!TextUtils.isEmpty(mEditText.getText().toString())){
			photo.setMatchStr(mEditText.getText().toString());
		}else{
			photo.setMatchStr("");
		}
		UIApplication.temp.put(photo.get_data().startsWith("http") ? photo.get_data() : "file://" + photo.get_data(), photo);
		sendReceiver();
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Tells listeners that the shared photo map changed, with "upload_photo" set to 1.
	 */
	private void sendReceiver(){
		Intent intent = new Intent();
		intent.setAction("com.upload_photo.action");
		intent.putExtra("upload_photo",1);
		sendBroadcast(intent);
	}

}

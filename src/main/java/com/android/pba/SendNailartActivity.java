/*
 * Lets the user post text together with exactly one photo and at least one label. The photo is
 * picked through PhotoSelectDialog and arrives by broadcast. PhotoReceiver then compresses the
 * photo held in the shared UIApplication.mLogPhoto, writes the new path back into it and shows a
 * preview. Labels come back from NailartLablesActivity and live in one list shared with
 * LabelAdapter, where tapping a label removes it. The confirm button checks all three inputs,
 * uploads the photo with PhotoUploadTask and converts the first result with ShareInfoConverter. It
 * then posts text, picture and labels. The loading dialog stays up until one of these steps ends.
 */
package com.android.pba;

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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.activity.UploadMakeUpActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.logic.ShareInfoConverter;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.image.ImageUtils;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class SendNailartActivity extends BaseFragmentActivity_
		implements View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener{
	private static final String TAG = UploadMakeUpActivity.class
			.getSimpleName();
	private EmojiconEditText contentEditText;
	private TextView remindText;
	private ImageView uploadImageView;
	private ImageButton emojiButton;
	private PhotoSelectDialog shareView;
	private PhotoUploadTask uploader;
	private SendNailartActivity activity;
	private LoadDialog loadingDialog;
	private RequestQueue requestQueue;
	private LinearLayout emojiconsLayout;//表情
	/**
	 * Preview decoded from the compressed photo. It is recycled before each replacement and in
	 * onDestroy.
	 */
	private Bitmap photoBitmap;
	private PhotoReceiver photoReceiver;
	/**
	 * The same list instance that LabelAdapter displays and edits, so removals in the grid change
	 * what joinLabels sends.
	 */
	private List<String> labels;
	private LabelAdapter labelAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_nailart);
		activity = this;
		requestQueue = RequestManager.getQueue();
		labels = new ArrayList<String>();
		initViews();
	}
	
	private void initViews(){
		((TextView)findViewById(R.id.header_name)).setText("上传美甲");
		((TextView)findViewById(R.id.sure_text)).setTextColor(getResources().getColor(R.color.deeppink));
		findViewById(R.id.send_nailart_sign).setOnClickListener(this);
		contentEditText = (EmojiconEditText) findViewById(R.id.content_et);
		emojiButton = (ImageButton) findViewById(R.id.emojj_btn);
		uploadImageView = (ImageView) findViewById(R.id.image_btn_upload_);
		remindText = (TextView) findViewById(R.id.remind_text);
		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		emojiButton.setOnClickListener(this);
		uploadImageView.setOnClickListener(this);
		findViewById(R.id.sure_text).setOnClickListener(this);
		contentEditText.addTextChangedListener(textWatcher);
		// Touching the field swaps the emoji panel for the keyboard. Returning false lets the
		// EditText still handle the touch itself, such as placing the cursor.
		contentEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showKeyboard(contentEditText);
					emojiconsLayout.setVisibility(View.GONE);
					break;

				default:
					break;
				}
				return false;
			}
		});
		
		GridView grid = (GridView) findViewById(R.id.label_list);
		labelAdapter = new LabelAdapter(labels);
		grid.setAdapter(labelAdapter);
		
		initShareView();
		initReceiver();
		loadingDialog = new LoadDialog(this);
	}
	
	
	private void initReceiver(){
		photoReceiver = new PhotoReceiver();
		IntentFilter filter = new IntentFilter();
		// PhotoReceiver listens for this action to pick up the photo placed in
		// UIApplication.mLogPhoto.
		filter.addAction("com.resume.application.comment");
		registerReceiver(photoReceiver, filter);
	}
	private void initShareView() {
		shareView = new PhotoSelectDialog(this, "fromLog",
				"yes");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emojj_btn:
			// The emoji button does nothing unless the content field has focus. Otherwise it
			// toggles between the emoji panel and the soft keyboard, hiding one as it shows the
			// other.
			if(contentEditText.isFocused()) {
				if(!emojiconsLayout.isShown()){
					hideKeyboard(contentEditText);
					emojiconsLayout.setVisibility(View.VISIBLE);
				}else{
					showKeyboard(contentEditText);
					emojiconsLayout.setVisibility(View.GONE);
				}
			}
			break;

		case R.id.image_btn_upload_:
			shareView.show();
			hideKeyboard(contentEditText);
			break;
			
		case R.id.send_nailart_sign:
			hideKeyboard(contentEditText);
			emojiconsLayout.setVisibility(View.GONE);
			Intent intent = new Intent(this, NailartLablesActivity.class);
			// The label screen's result is matched on request code 0x01 in onActivityResult.
			startActivityForResult(intent, 0x01);
			break;
			
		case R.id.sure_text:
			hideKeyboard(contentEditText);
			// Checks run in the order text, photo, labels, and the first failure shows its toast
			// and stops. joinLabels returns null only for an empty label list.
			if(TextUtils.isEmpty(contentEditText.getText().toString())){
				ToastUtils.showShortToast("请输入文字");
				break;
			}
			if(UIApplication.mLogPhoto == null){
				ToastUtils.showShortToast("请添加图片");
				break;
			}
			if(joinLabels() == null){
				ToastUtils.showShortToast("至少添加1个标签");
				break;
			}
			// The dialog is dismissed by the upload or post callbacks, not here.
			loadingDialog.show();
			uploadPhoto();
			break;

		default:
			break;
		}
	}
	private void uploadPhoto() {
		uploader = new PhotoUploadTask();
		uploader.setResultListener(new ResultListener() {

			@Override
			public void reuslt(List<UpyunBean> beans, EditText conent) {
				// Only the first upload result is used, since uploadPhoto sends a single photo. An
				// empty list or an empty converted string counts as failure and closes the dialog.
				if (beans != null && !beans.isEmpty()) {
					UpyunBean bean = beans.get(0);
					String image = ShareInfoConverter.toUpyunJson(bean);
					if (!TextUtils.isEmpty(image)) {
						uploadNailart(image);
					} else {
						loadingDialog.dismiss();
						ToastUtils.showShortToast("图片上传失败");
					}
				} else {
					ToastUtils.showToast(activity, "图片上传失败");
					loadingDialog.dismiss();
				}
			}
		});
		// Single-entry map keyed by the photo's data path, which PhotoReceiver has already
		// replaced with the compressed file.
		Map<String, Photo> photoMapG = new HashMap<String, Photo>();
		photoMapG.put(UIApplication.mLogPhoto.get_data(),
				UIApplication.mLogPhoto);
		uploader.execute(photoMapG);
	}

	
	/**
	 * Starts as the default success text and is overwritten with the server message by the
	 * callback set in uploadNailart.
	 */
	String successMessage = "提交成功";
	private void uploadNailart(final String picture) {
		// Method code 1 is Volley's POST. The body is built when the queue asks for it, so it
		// reads the text field and labels at that moment.
		StringRequest request = new StringRequest(1, "http://app.sample.example/api/shownail/add/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Logger.logInfo("trace4", "response" + response);
						ToastUtils.showShortToast("发布成功，快分享给好友吧！");
						loadingDialog.dismiss();
						// finish() does not end this method, so resetForm and the broadcast still
						// run. resetForm also clears the shared mLogPhoto.
						finish();
						resetForm();
						Intent i = new Intent();
						i.setAction("com.android.pba.sendnailart.sucess");
						sendBroadcast(i);
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						// Prefers the error's own message and falls back to a generic failure text
						// when that is empty.
						ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg())?error.getErrMsg():"提交失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				Log.i("trace4", "content = "
						+ contentEditText.getText().toString());
				Log.i("trace4", "picture = " + picture);
				params.put("content", contentEditText.getText().toString());
				params.put("picture", picture);
				// label is the comma-joined list; for example, labels a and b give "a,b".
				params.put("label", joinLabels());
				return params;
			}
		};
		
		request.setMessageCallback(new StringRequest.MessageCallback() {
			@Override
			public void onMessage(String response) {
				successMessage = response;
			}});
		
		requestQueue.add(request);
	}

	/**
	 * Returns the form to its empty state: clears the text, drops the shared photo and puts back
	 * the placeholder icon stretched to fit.
	 */
	private void resetForm() {
		contentEditText.setText("");
		UIApplication.mLogPhoto = null;
		uploadImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		uploadImageView.setImageResource(R.drawable.icon_photo);
	}

	
	private void hideKeyboard(EmojiconEditText edit){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(edit.getWindowToken(),0);
	}
	private void showKeyboard(EmojiconEditText edittext){
		InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if(keyboard != null){
			// showSoftInput only shows, so a keyboard that is already up stays up.
			edittext.requestFocus();
			keyboard.showSoftInput(edittext, 0);
		}
	}
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Counts down from 50; for example, 12 characters give a remaining count of 38.
			int length = s.length();
			remindText.setText("还剩" + (50 - length) + "个字符");
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	// shows the keyboard for the content field on any message
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			showKeyboard(contentEditText);
		}
	};

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Emoji input and backspace apply only while the content field has focus, so panel taps
		// are ignored otherwise.
		if(contentEditText.isFocused()){
			EmojiconsFragment.backspace(contentEditText);
		}
	}
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if(contentEditText.isFocused()){
			EmojiconsFragment.input(contentEditText, emojicon);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered and the preview bitmap recycled here. mLogPhoto is cleared
		// so the next visit starts without a photo.
		if(photoReceiver != null){
			unregisterReceiver(photoReceiver);
			photoReceiver = null;
		}
		if(photoBitmap != null && !photoBitmap.isRecycled()){
			photoBitmap.recycle();
			photoBitmap = null;
		}
		System.gc();
		UIApplication.mLogPhoto = null;
	}
	
	/**
	 * Builds the label string by concatenation: the first label starts it and each later one is
	 * appended after a comma. An empty list returns null, which the confirm check relies on.
	 */
	private String joinLabels(){
		String str = null;
		for(int i=0;i<labels.size();i++){
			if(i==0){
				str = labels.get(i);
			}else{
				str +=","+labels.get(i);
			}
		}
		Log.i("trace4", "labels = "+str);
		return str;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 0x01 && data != null){
			ArrayList<String> chosenLables = data.getStringArrayListExtra("lables");
			// A non-empty result replaces the current labels. An empty one adds nothing and leaves
			// the previous labels in place.
			if(chosenLables.size() > 0){
				labels.clear();
			}
			labels.addAll(chosenLables);
			labelAdapter.notifyDataSetChanged();
		}
	}
	
	class PhotoReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			Logger.logInfo(TAG, "----get photo success----");
			// Other actions are ignored, even though only this one is registered.
			if (intent.getAction().equals("com.resume.application.comment")) {
				Logger.logInfo(TAG, "----get photo success----"
						+ (UIApplication.mLogPhoto != null));
				if (UIApplication.mLogPhoto != null) {
					// The compressed file's path replaces the original in the shared photo, so the
					// later upload sends the compressed image.
					String path = ImageUtils.compressImage(UIApplication.mLogPhoto.get_data(), 1);
					UIApplication.mLogPhoto.set_data(path);
					// The old preview is recycled before a new one is decoded, so two bitmaps are
					// not held at once.
					if (photoBitmap != null && !photoBitmap.isRecycled()) {
						photoBitmap.recycle();
						photoBitmap = null;
					}
					uploadImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

					try {
						// First tries a decode bounded to 320 by 480. On any exception it falls
						// back to a full decode, and if that also throws, the error is swallowed
						// and the new image is not set.
						photoBitmap = com.android.pba.image.ImageUtils.decodeFileWithSize(new File(path), 320,
										480);
						uploadImageView.setImageBitmap(photoBitmap);
					} catch (Exception e1) {
						try {
							photoBitmap = BitmapFactory.decodeFile(path);
							uploadImageView.setImageBitmap(photoBitmap);
						} catch (Exception e) {
						}
					}
				}
			}
		}
	}
	
	private class LabelAdapter extends BaseAdapter{
		private List<String> items;
		public LabelAdapter(List<String> lables){
			this.items =  lables;
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            LabelViewHolder holder;
            // A new row is inflated only when no recycled view is given. The holder stored in the
            // tag avoids repeating findViewById on reuse.
            if (convertView == null) {
                holder = new LabelViewHolder();
                convertView = LayoutInflater.from(SendNailartActivity.this).inflate(R.layout.broing_labels_listitem_2, null);
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (LabelViewHolder) convertView.getTag();
            }
			holder.text.setText(items.get(position));
			// The listener is set again on every bind, so it captures the row's current position.
			// A tap removes that label from the shared list and redraws the grid.
			convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    items.remove(position);
                    notifyDataSetChanged();
                }
            });
			return convertView;
		}
	    class LabelViewHolder{
	        TextView text;
	    }

	}

}

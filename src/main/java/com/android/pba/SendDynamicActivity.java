/*
 * Publishes a text post with optional images and chosen contacts, on top of the BriefIssueActivity
 * base, whose content field and tip views it sets up. The send button hides the keyboard and
 * checks isTextEmpty. It then queues a task and finishes the activity at once. That task either
 * uploads the photos held in the shared UIApplication.photoMapG before posting, or posts the text
 * alone. The image upload fills picturePaths and the contact picker fills selectedContacts, and
 * both are read only when the request body is built. Success is announced with a toast and a
 * broadcast, since this screen is already gone.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.model.ContactSelection;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.ContactEntity;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.util.LogUtil;
import com.android.pba.util.PhotoListUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布动态
 */
public class SendDynamicActivity extends BriefIssueActivity  implements View.OnClickListener{

	/**
	 * Starts empty and is replaced only after a successful image upload. It is always sent as
	 * dynamic_pics, so a text-only post sends an empty string.
	 */
	private String picturePaths = "";
	/**
	 * Last selection returned by the contact screen. It is handed back to that screen when it is
	 * reopened, and turned into the dynamic_at list when posting.
	 */
	private ContactSelection selectedContacts;
	private RelativeLayout remindLayout;
	private TextView remindNumberView;
	private TextView titleView;
	private TextView sendButton;
	private View backButton;
    private LoadingDialog loadingDialog;
    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both values are set before super.onCreate, so they are already in place while the base
		// activity is created. maxTabs is also the limit later passed to toPictureString.
		setMAX(140);
		UIApplication.maxTabs = 9;
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	private void initViews() {
	    loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
		mPhotoTipTextView.setText("可以添加多张图片");
		mContentEditText.setHint("这一刻的动态");
		
		mRemindTextView.setVisibility(View.VISIBLE);
		
		titleView = (TextView) findViewById(R.id.txt_title);
		sendButton = (TextView) findViewById(R.id.txt_tip);
		sendButton.setVisibility(View.VISIBLE);
		backButton = findViewById(R.id.txt_back);
		titleView.setText("发布动态");
		sendButton.setText("发送");
		sendButton.setCompoundDrawables(null, null, null, null);

		sendButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		remindLayout = (RelativeLayout) findViewById(R.id.remind_penson);
		remindLayout.setVisibility(View.VISIBLE);
		remindLayout.setOnClickListener(this);
		
		remindNumberView = (TextView) findViewById(R.id.remind_penson_number);
		remindNumberView.setVisibility(View.GONE);
		
		// The content field accepts at most 141 characters.
		InputFilter[] filters = {new InputFilter.LengthFilter(141)};  
		mContentEditText.setFilters(filters);  
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

        LogUtil.verbose(TAG, "onActivityResult   requestCode:"+requestCode+"   resultCode:"+resultCode);
		// A result code equal to the ordinal of TRY_SCHEDUL is passed on as this activity's own
		// result, whatever the request code was.
		if(resultCode == TryContentActivity.TryActivityCode.TRY_SCHEDUL.ordinal()){
			setResult(resultCode);
		}
		if(data != null){
			// Any returned intent replaces the current selection, and requestCode is not checked.
			// The count label is shown for a non-empty selection and hidden for an empty one.
			selectedContacts = (ContactSelection) data.getSerializableExtra("contact_retrun_resutl");
			if(selectedContacts != null){
				int num = selectedContacts.getSelected().size();
				LogUtil.debug(TAG, "---select num = "+num);
				if(num > 0){
					showRemindCount(num);
				}else{
					remindNumberView.setVisibility(View.GONE);
				}
			}
		}
	}
	private void showRemindCount(int count){
		remindNumberView.setText(String.valueOf(count));
		remindNumberView.setVisibility(View.VISIBLE);
	}
	
	private void uploadDynamic(final String dynamicImage){
		// 发送数据到服务器
		LogUtil.info(TAG, "开始上传到服务器");
		// Method code 1 is Volley's POST. The body below is built only when the queue asks for it,
		// so it reads the text field, picturePaths and selectedContacts as they are then, after
		// finish() has been called.
		StringRequest request = new StringRequest(1, "http://app.sample.example/api/dynamic/add/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("trace2", "response =" + response);
						ToastUtil.show("提交成功");
						Intent i = new Intent();
						// Other screens can listen for this action to learn that the post went
						// through, because this activity has already finished by the time the
						// response arrives.
						i.setAction("com.android.pba.senddynamic.sucess");
						sendBroadcast(i);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Shows the error's own text when it is non-empty, otherwise a generic
						// failure message.
						ToastUtil.show(!TextUtils.isEmpty(error.b())?error.b():"提交失败");
					}
				}) {
			@Override
			protected Map<String, String> a()
					throws AuthFailureError {

				Map<String, String> params = new HashMap<String, String>();
				params.put("type", "1");
				params.put("source_id", "0");
				params.put("dynamic_content", mContentEditText.getText().toString());
				
				if(picturePaths != null){
					params.put("dynamic_pics", picturePaths);
				}
				// dynamic_at is added only when at least one contact was chosen. buildAtMembers
				// runs again for each use and rebuilds the same string.
				if(buildAtMembers() != null){
					Log.i("test", "dynamic_at = " + buildAtMembers());
					params.put("dynamic_at", buildAtMembers());
				}
				return params;
			}
		};

		RequestManager.getRequestQueue().add(request);
	}

	private void uploadImages() {
		ImageUploadTask uploader = new ImageUploadTask();
		uploader.setCallback(new UploadCallback() {
			@Override
			public void onUploaded(List<UpyunBean> beans, EditText conent) {
				String sImage = null;
				// A failed upload, or an empty URL in the first result, ends the send with a
				// toast. The post is not sent without its images.
				if (beans == null || beans.size() == 0) {
					ToastUtil.show("上传图片失败");
				} else {
					UpyunBean upyunBean = beans.get(0);
					sImage = upyunBean.getUrl();
					LogUtil.info(TAG, sImage);
					if (TextUtils.isEmpty(sImage)) {
						ToastUtil.show("提交失败");
					} else {
						LogUtil.info(TAG, "post image sucess");
						try {
							// If encoding fails, picturePaths keeps its previous value and the
							// post is still sent.
							picturePaths = PhotoListUtil
									.toPictureString(beans, UIApplication.maxTabs);
							LogUtil.info("trace", picturePaths);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						uploadDynamic(sImage);
					}
				}
			}
		});
		// Copies the shared photo map, rekeyed by each photo's data path. LinkedHashMap keeps the
		// source iteration order, and two photos with the same path collapse into one entry, where
		// the later one wins.
		Map<String, Photo> photoMapG = new LinkedHashMap<String, Photo>();
		for (Map.Entry<String, Photo> entry : UIApplication.photoMapG.entrySet()) {
			String strPath = entry.getKey();
			Photo photo = entry.getValue();
			photoMapG.put(photo.get_data(), photo);
		}
		uploader.execute(photoMapG);
	}
	
	
	private void send(){
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),0);
		if (isTextEmpty()) {
			ToastUtil.show("内容为空");
		} else {
			ToastUtil.show("后台发送中...");
			
			// The upload is posted to the button's message queue, so finish() below runs first.
			// The queued work and its network callbacks then run while the activity is finishing.
			sendButton.post(new Runnable() {
				@Override
				public void run() {
					if(UIApplication.photoMapG != null && !UIApplication.photoMapG.isEmpty()){
						uploadImages();
					}else{
						uploadDynamic("");
					}
				}
			});
			
			finish();
		}
	}
	
	/**
	 * 获取选中好友的字符串
	 */
	private String buildAtMembers(){
		// Joins the member ids of the selected contacts with commas; for example, ids 12 and 7
		// give "12,7". It returns null when there is no selection or the list is empty.
		if(selectedContacts != null){
			List<ContactEntity> list = selectedContacts.getContacts();
			
			if(list != null && !list.isEmpty()){
				int size = list.size();
				StringBuilder builder = new StringBuilder();
				for(int i=0; i<size; i++){
					ContactEntity member = list.get(i);
					String id = member.getMember_id();
					builder.append(id);
					if(i!=size-1){
						builder.append(",");
					}
				}
				
				LogUtil.debug(TAG, "---选中的@人 = "+builder.toString());
				return builder.toString();
			}
		}
		return null;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remind_penson:
			Intent remindIntent = new Intent(this, ContactActivity.class);
			if(selectedContacts != null){
				remindIntent.putExtra("upload_remind_contact",
						selectedContacts);
			}
			
			// Request code 100 is not checked on return. onActivityResult accepts any intent that
			// carries a selection.
			startActivityForResult(remindIntent, 100);
			break;
		case R.id.txt_back:
			finish();
			break;
		case R.id.txt_tip:
			send();
			break;
		default:
			break;
		}
	}
}

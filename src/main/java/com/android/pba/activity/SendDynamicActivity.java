/*
 * Publishes a text post with optional photos and reminded contacts, on top of BriefIssueActivity,
 * which supplies the content field, photo tip and remind label. Tapping the header menu runs
 * submitInit. It hides the keyboard and checks the text. If UIApplication.generalPhotoBuff holds
 * photos, postImageAndContent uploads them and posts the content with the image JSON; otherwise
 * doApplyServer posts the text alone. The remind row opens ContactActivity, and its selection
 * comes back through onActivityResult. getContactMember then joins it into comma-separated member
 * IDs for the post.
 */
package com.android.pba.activity;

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

import com.android.pba.R;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.UpyunJsonBuilder;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.Logger;
import com.android.pba.entity.ContactEntity;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.executive.ContactSelectPro;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SendDynamicActivity extends BriefIssueActivity implements View.OnClickListener {

	
	private TextView issueTextView;
	/**提醒联系人*/
	private RelativeLayout remindLayout;
	/**
	 * Request code for the contact picker started from the remind row.
	 */
	public static final int REQUEST_CODE= 100;//提醒联系人请求码
	/**
	 * Last contact selection returned by ContactActivity, sent back to it on the next open so the
	 * picker starts from it.
	 */
	private ContactSelectPro mSelectContact;//提醒联系人选择的内容
	private TextView mContactTextView;//提醒联系人的人数的显示
	/**
	 * Image JSON filled only after a successful upload; it starts as an empty string, so a
	 * text-only post sends an empty dynamic_pics.
	 */
	private String json4yunString = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceStates) {
		// Both values are set before super.onCreate so they are already in effect while the base
		// onCreate runs; generalNum is also passed to UpyunJsonBuilder after upload.
		setMAX(140);
		UIApplication.generalNum = 9;
		super.onCreate(savedInstanceStates);
		initView();
	}
	
	private void initView() {
		
		mPhotoTipTextView.setText("可以添加多张图片");
		
		mContentEditText.setHint("这一刻的动态");
		
		mRemindTextView.setVisibility(View.VISIBLE);
		
		initToolbar("");
		issueTextView = (TextView) findViewById(R.id.header_menu);
		issueTextView.setText("");
		issueTextView.setOnClickListener(this);
		
		remindLayout = (RelativeLayout) findViewById(R.id.remind_penson);
		remindLayout.setVisibility(View.VISIBLE);
		remindLayout.setOnClickListener(this);
		
		mContactTextView = (TextView) findViewById(R.id.remind_penson_number);
		mContactTextView.setVisibility(View.GONE);
		
		// setFilters replaces any existing filters with a single length limit, one above the 140
		// passed to setMAX.
		InputFilter[] filters = {new InputFilter.LengthFilter(141)};//可以忽略mEditText中设置的maxLength等属性
		mContentEditText.setFilters(filters);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A resultCode of 2 is passed on to this screen's caller.
		if(resultCode ==2){
			setResult(resultCode);
		}
		// Any returned Intent carrying the contact extra updates the selection, whatever the
		// request code.
		if(data!=null){
			mSelectContact = (ContactSelectPro) data.getSerializableExtra("contact_retrun_resutl");
			if(mSelectContact!=null){
				int size = mSelectContact.getSelected().size();
				Logger.logError(TAG, "---select num = "+size);
				// A positive count is shown on the badge, and a selection of zero hides it.
				if(size> 0){
					setContactNum(size);
				}else{
					mContactTextView.setVisibility(View.GONE);
				}
			}
			
		}
	}
	
	private void setContactNum(int size){
		mContactTextView.setText(String.valueOf(size));
		mContactTextView.setVisibility(View.VISIBLE);
	}

	/**
	 * Sends fixed type 1 and source_id 0 with the content, the image JSON, and dynamic_at only
	 * when contacts were chosen. On success it broadcasts the sent action so listeners can
	 * refresh, tracks the event with the current time, and finishes. On error it shows a toast
	 * unless the screen is finishing.
	 */
	private void doApplyServer(String result) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("type", "1");
		map.put("source_id", "0");
		map.put("dynamic_content", mContentEditText.getText().toString());
		if(json4yunString!=null){
			map.put("dynamic_pics", json4yunString);
		}
		if(getContactMember() != null){
			Log.i("test","dynamic_at = "+getContactMember());
			map.put("dynamic_at", getContactMember());
		}
		VolleyManager.getInstance().post("http://app.example/api/dynamic/add/", map, new ResponseListener<String>() {

			@Override
			public void onResponse(String result) {
				ToastUtils.showShortToast("");
				Intent intent = new Intent();
				intent.setAction("com.android.pba.senddynamic.sucess");
				sendBroadcast(intent);
				ZhugeAnalytics.trackEventWithProps(
						R.string.zhuge_public_dynamic, "",
						TimeFormatUtil.formatDateTimeMillis(System
								.currentTimeMillis()));
				finish();
			}

		}, new ErrorListener() {

			@Override
			public void onError(VolleyError error) {
				if (isFinishing()) {
					return;
				}
				ToastUtils.showShortToast((!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : ""));
			}
		}, "SendDynamicActivity_doApplyServer");
		addVolleyTag("SendDynamicActivity_doApplyServer");
	}

	private void postImageAndContent() {
		//上传信息
		PhotoUploadTask uploadTask = new PhotoUploadTask();
		uploadTask.setResultListener(new ResultListener() {
			
			@Override
			public void reuslt(List<UpyunBean> upyunBeans, EditText mIssueContent) {
				// Treats the upload as successful only when the list is non-empty and the first
				// bean's URL is non-empty. The JSON is built from every bean; with three beans it
				// describes three images, and the first URL is passed on as result.
				if(upyunBeans != null && upyunBeans.size() != 0){
					String result = upyunBeans.get(0).getUrl();
					Logger.logInfo(TAG, result);
					if(TextUtils.isEmpty(result)){
						ToastUtils.showShortToast("");
					}else{
						Logger.logInfo(TAG, "post image sucess");
						try {
							json4yunString = UpyunJsonBuilder.buildImageJson(upyunBeans,UIApplication.generalNum);
							Logger.logInfo("", json4yunString);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						doApplyServer(result);
					}
				}else{
					ToastUtils.showShortToast("上传图片失败");
				}
			}
		});
		// Re-keys the shared buffer by file path in a LinkedHashMap, keeping the buffer's
		// iteration order; two entries with the same path collapse into one upload.
		Map<String, Photo> maps = new LinkedHashMap<String, Photo>();
		Set<Map.Entry<String ,Photo>> set = UIApplication.generalPhotoBuff.entrySet();
		for(Map.Entry<String ,Photo> entry : set){
			String key = entry.getKey();
			Photo photo = entry.getValue();
			maps.put(photo.get_data(), photo);
		}
		uploadTask.execute(maps);
	}

	private void submitInit() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

		if(isTextEmpty()){
			ToastUtils.showShortToast("");
		}else{
			ToastUtils.showShortToast("");
			// The upload or post is queued on the UI thread through the view's message queue, so
			// it runs after the current click handling finishes.
			issueTextView.post(new Runnable() {
				@Override
				public void run() {
					if(UIApplication.generalPhotoBuff != null && (!UIApplication.generalPhotoBuff.isEmpty())){
						postImageAndContent();
					}else{
						doApplyServer("");
					}
				}
			});
		}
	}

	/**
	 * 获取提醒联系人的 ID
	 */
	private String getContactMember() {
		// Returns null when nothing is selected, which makes doApplyServer leave out dynamic_at;
		// member IDs 12 and 34 give "12,34", with no trailing comma.
		String member_idArr = null;
		if (mSelectContact != null) {
			List<ContactEntity> selectContacts = mSelectContact.getSelectList();
			if (selectContacts == null || selectContacts.isEmpty()) {
				return member_idArr;
			}
			int listSize = selectContacts.size();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < listSize; i++) {
				sb.append(selectContacts.get(i).getMember_id());
				if (i != listSize - 1) {
					sb.append(",");
				}
			}
			Logger.logError(TAG, "" + sb.toString());
			member_idArr = sb.toString();
		}
		return member_idArr;
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.remind_penson:
			Intent intent = new Intent(SendDynamicActivity.this, ContactActivity.class);
			// The previous selection is sent along so the picker opens with it.
			if(mSelectContact!=null){
				intent.putExtra("upload_remind_contact", mSelectContact);
			}
			startActivityForResult(intent,REQUEST_CODE);
			break;
		case R.id.header_menu://发布
			submitInit();
			break;
		default:
			break;
		}
	}
}

/*
 * Composes and sends a product evaluation post that carries a moisture change measured before and
 * after use. initHeader reads the two readings from the intent, builds the change text kept in
 * evaluateExt, and picks the product from the goods cache or the typed shop name. Photos live in
 * the global UIApplication.generalPhotoBuff map, which the picker fills and onRestart copies into
 * the grid. submit either uploads those photos through PhotoUploadTask and then posts, or posts
 * straight away. The POST form reads the text box, the chosen product, evaluateExt and sharePicId
 * at send time.
 */
package com.android.pba.skinsteward;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.activity.BriefIssueActivity;
import com.android.pba.activity.PreViewV2Activity;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.SmallImageAdapter;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.net.RequestManager;
import com.android.pba.skinsteward.ble.BleDataParser;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.UpyunJsonBuilder;
import com.android.pba.util.Logger;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SendEvaluateActivity extends BaseFragmentActivity_ implements View.OnClickListener,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	
	public static final String TAG  = BriefIssueActivity.class.getSimpleName();
	
	/**
	 * Caps the typed text and drives the remaining-count label.
	 */
	protected int maxLength = 140;
	protected EmojiconEditText contentEdit;
	/** 剩余字数 */
	protected TextView remainCountText;
	
	private TextView evaluateTitleText;
	private TextView evaluateValueText;
	private TextView sureButton;
	private Context context = this;

	/**
	 * Backs the grid adapter, and is refilled from the global photo map in onRestart.
	 */
	protected List<Photo> photos = new ArrayList<Photo>();
	
	private ImageView emojiButton;
	private LinearLayout emojiconsLayout;
	private ImageView upPicButton;
	private PhotoSelectDialog picturePopup;
	
	private UnScrollGridView photoGrid;
	private SmallImageAdapter photoAdapter;
	
	/**
	 * Starts as "" and is replaced by the JSON that UpyunJsonBuilder builds after an upload;
	 * getParams sends it as share_pic.
	 */
	private String sharePicId = ""; // when upload success . id
	private String evaluateExt;
	private GoodsList selectedGoods = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_evaluate);
		// Sets the global photo limit of 9, which is read by the add-photo check, the onRestart
		// warning and buildImageJson.
		UIApplication.generalNum = 9;

		initHeader();
		initContentEdit();
		init();
	}
	
	private void initHeader(){
		sureButton = (TextView)findViewById(R.id.sure_tv);
		sureButton.setText("完成");
		sureButton.setOnClickListener(this);
		// Both readings default to 0 when the extra is absent.
		double beforeshui = getIntent().getDoubleExtra("beforeshui", 0);
		double aftershui = getIntent().getDoubleExtra("aftershui", 0);
		String beforeTxt = "";
		TextView nameTv = (TextView) findViewById(R.id.header_name);
		// Before 30 and after 35 give "+", the rounded 5 and "%". Equal readings take the else
		// branch, so a zero change shows "-" and "水分减少".
		if(aftershui>beforeshui){
			beforeTxt="+"+ String.valueOf(BleDataParser.roundValue((aftershui-beforeshui)))+"%";	
			evaluateExt = "水分增加"+ String.valueOf(BleDataParser.roundValue((aftershui-beforeshui)))+"%";
		}else{
			beforeTxt ="-"+ String.valueOf(BleDataParser.roundValue((beforeshui-aftershui)))+"%";
			evaluateExt = "水分减少"+ String.valueOf(BleDataParser.roundValue((beforeshui-aftershui)))+"%";
		}
		nameTv.setText("产品评测");
		evaluateTitleText = (TextView)findViewById(R.id.send_evalute_title);
		evaluateValueText = (TextView)findViewById(R.id.send_evalute_value);
		List<GoodsList> listGoods = UIApplication.getGoodsCache();
		Log.i("test", "mSkinInputShopName = "+UIApplication.mSkinInputShopName);
		// The first cached goods entry wins over mSkinInputShopName. getParams uses the same order: goods
		// id as type "1", else the path as type "2", else no product fields.
		if(listGoods !=null && listGoods.size()>0){
			selectedGoods  =  listGoods.get(0);
		}
		if(selectedGoods !=null){
			evaluateTitleText.setText("评测产品名："+selectedGoods.getGoods_name());
		}else if(UIApplication.mSkinInputShopName!=null){
			evaluateTitleText.setText("评测产品名："+UIApplication.mSkinInputShopName);
		}
		evaluateValueText.setText("使用前水分:"+ beforeshui+"%"+"  使用后水分:"+aftershui+"%"+"  水分"+beforeTxt);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs on return from the picker or preview. The grid list is rebuilt from the global
		// photo map; more than generalNum only brings a warning.
		if(UIApplication.generalPhotoBuff !=null && !UIApplication.generalPhotoBuff.isEmpty()){
			photos.clear();
			if(UIApplication.generalPhotoBuff.size()>UIApplication.generalNum){
				ToastUtils.showShortToast("超过九张， 超过部分不会上传");
			}
			photos.addAll(UIApplication.getGeneral());
			photoAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the shared photo map when this screen is destroyed; init also clears it on
		// creation.
		UIApplication.generalPhotoBuff.clear();
	}
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity itself hide the soft keyboard before normal handling.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }
	protected void init(){
		initPhotoGrid();
		initUpPicButton();

		if (UIApplication.generalPhotoBuff == null) {
			// Synchronized because the map is global, and a LinkedHashMap so photos keep the order
			// they were picked in.
			UIApplication.generalPhotoBuff = Collections
					.synchronizedMap(new LinkedHashMap<String, Photo>());
		}
		
		// Cleared on every creation, so photos left by an earlier screen are not shown or uploaded
		// here.
		UIApplication.generalPhotoBuff.clear();// 清空缓存中的图片

	}
	private void initPhotoGrid() {
		photoGrid = (UnScrollGridView) findViewById(R.id.gridView_icon);
		photoAdapter = new SmallImageAdapter(this, photos);
		photoGrid.setAdapter(photoAdapter);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(context,
						PreViewV2Activity.class);
				// Type 1 and the tapped position tell the preview which list and which photo to
				// open.
				intent.putExtra("type", 1);
				intent.putExtra("index",  position);
				startActivity(intent);
			}

		});
	}
	private void initUpPicButton() {
		upPicButton = (ImageView)findViewById(R.id.up_pic);
		upPicButton.setVisibility(View.VISIBLE);
		upPicButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				// At the limit the picker dialog is not opened at all; with 9 photos held and
				// generalNum 9 only a toast shows.
				if (UIApplication.generalPhotoBuff.size() >= UIApplication.generalNum) {
					ToastUtils.showShortToast("超过最多支持图片");
				} else {
					picturePopup = new PhotoSelectDialog(SendEvaluateActivity.this,
							"fromGeneral", "yes");
					picturePopup.show();
				}
			}

		});
	}

	private void initContentEdit() {
		contentEdit = (EmojiconEditText) findViewById(R.id.upload_content_eidt);
		contentEdit.setHint("请输入内容");
		remainCountText = (TextView) findViewById(R.id.remain_textview);
		remainCountText.setText("还剩下" + maxLength + "个字");
		emojiButton = (ImageView)findViewById(R.id.emojj_choice);
		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		emojiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard(contentEdit);
				// The emoji panel is shown 200 ms after the keyboard is asked to hide.
				contentEdit.postDelayed(new Runnable() {
					@Override
					public void run() {
						emojiconsLayout.setVisibility(View.VISIBLE);
					}
				}, 200);

			}
		});
		contentEdit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(final View v, MotionEvent event) {
				// Tapping the text box while the emoji panel is up swaps it back to the keyboard;
				// returning false lets the box still take the touch and place its cursor.
				if (emojiconsLayout.isShown()) {
					emojiconsLayout.setVisibility(View.GONE);
					showKeyboard(contentEdit);
				}
				switch (event.getAction()) {
				}
				return false;
			}
		});
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				if (s == null) {
					return;
				}

				int count1 = s.length();
				// Remaining count is maxLength minus the current length, so 12 characters show
				// 128.
				remainCountText.setText("还剩下" + (maxLength - count1) + "个字");
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int start,
					int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {

				// Typing the 140th character with the caret at the end gives selStart and selEnd
				// of 140, and delete(139, 140) removes it. Length drops back to 139, so the
				// re-entrant call here deletes nothing.
				if (s.length() >= maxLength) {
					int selStart = contentEdit.getSelectionStart();
					int selEnd = contentEdit.getSelectionEnd();
					contentEdit.setSelection(maxLength);
					s.delete(selStart - 1, selEnd);
				}
			}
		});
	}
	private void showKeyboard(EmojiconEditText editTextTest) {
		InputMethodManager inputManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputManager != null) {
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			editTextTest.requestFocus();
		}
	}

	private void hideKeyboard(EmojiconEditText contentEdit2) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Emoji input and backspace act only while the text box has focus.
		if (contentEdit.isFocused()) {
			EmojiconsFragment.backspace(contentEdit);
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojiconBean) {
		if (contentEdit.isFocused()) {
			EmojiconsFragment.input(contentEdit, emojiconBean);
		}
	}

	/**
	 * Whitespace-only text is not empty here.
	 */
	protected boolean isContentEmpty() {
		return TextUtils.isEmpty(contentEdit.getText().toString());
	}
	

	/** 发送评测 */
	private void postEvaluate(final String picUrl) {
		Logger.logDebug(TAG, "开始上传到服务器");
		RequestQueue requestQueue = RequestManager.getQueue();
		// method 1: POST
		final StringRequest stringRequest = new StringRequest(
				1, "http://app.service.example/api/share/add/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						Log.i("devlog2", "response ="+response);
						ToastUtils.showShortToast("提交成功");
						
						Intent intent = new Intent();
						// On success a broadcast with this action is sent, and nothing else on
						// this screen changes.
						intent.setAction("com.android.pba.sendevaluate.sucess");
						SendEvaluateActivity.this.sendBroadcast(intent);
						
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Shows the server's error text if any, else a generic failure message.
						ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error
								.getErrMsg() : "提交失败");
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				HashMap<String, String> map = new HashMap<String, String>();
				// Category "17", an empty title and cover "0" are sent on every post.
				map.put("category_id", "17");
				map.put("share_title", "");
				map.put("share_content", contentEdit.getText().toString());
				map.put("share_cover_id", "0");
				
				/** 评测产品类型 */
				if(selectedGoods!=null){
					map.put("evaluate_goods_type", "1");
					map.put("evaluate_goods", selectedGoods.getGoods_id());
				}else if(UIApplication.mSkinInputShopName!=null){
					map.put("evaluate_goods_type", "2");
					map.put("evaluate_goods", UIApplication.mSkinInputShopName);
				}
				
				map.put("evaluate_ext",evaluateExt);
				
				// With no photos uploaded this is still "", so share_pic goes out empty.
				if (sharePicId != null) {
					map.put("share_pic", sharePicId);
				}
				return map;
			}
		};
		requestQueue.add(stringRequest);
	}
	
	
	/**
	 * to post images
	 * */
	private void uploadPhotos() {
		PhotoUploadTask uploadTask = new PhotoUploadTask();
		uploadTask.setResultListener(new ResultListener() {

			@Override
			public void reuslt(List<UpyunBean> upyunlist,
					EditText contentEdittext) {
				// A null or empty result list ends the submit with a toast and no post.
				if (upyunlist == null || upyunlist.size() == 0) {
					ToastUtils.showShortToast("上传图片失败");
					return;
				}

				String url = upyunlist.get(0).getUrl();
				Logger.logDebug(TAG, url);
				if (TextUtils.isEmpty(url)) {
					ToastUtils.showShortToast("提交失败");
					return;
				} else {
					Logger.logDebug(TAG, "post image sucess");
					// If encoding fails, sharePicId keeps its earlier value and the post is still
					// sent.
					try {
						sharePicId = UpyunJsonBuilder.buildImageJson(upyunlist, UIApplication.generalNum);
						Logger.logDebug("tracer", sharePicId);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					postEvaluate(url);
				}
			}
		});
		// Re-keyed by each photo's get_data value in the same order, so two entries with equal
		// data become one upload.
		Map<String, Photo> map = new LinkedHashMap<String, Photo>();
		for (Map.Entry<String, Photo> entry : UIApplication.generalPhotoBuff.entrySet()) {
			entry.getKey();
			Photo value = entry.getValue();
			map.put(value.get_data(), value);
		}
		uploadTask.execute(map);
	}
	
	
	private void submit() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				0);
		// Empty content gives a toast and sends nothing.
		if (isContentEmpty()) {
			ToastUtils.showShortToast("内容为空"); 
		} else {
			ToastUtils.showShortToast("后台发送中...");  
			// The upload or post is queued on the button's message queue and runs after this
			// handler returns, when finish has already been called.
			sureButton.post(new Runnable() {
				@Override
				public void run() {
					if (UIApplication.generalPhotoBuff != null
							&& !UIApplication.generalPhotoBuff.isEmpty()) {
						uploadPhotos();
					} else {
						postEvaluate("");
					}
				}
			});
			finish();
		} 
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sure_tv:
			// On empty content submit sends nothing and this screen stays open.
			submit();
			if (isContentEmpty()) {
				break;
			}
			// After a non-empty submit the square screen opens with "sendsquare" set to "send",
			// and this screen finishes.
			Intent intent = new Intent(this, SkinSquarePostActivity.class);
			intent.putExtra("sendsquare", "send");
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}
}

/*
 * Shows a private chat with one contact, loading its history page by page, sending text or an
 * uploaded image as an img-tag message, and appending pushed messages from that contact. onCreate
 * reads the contact from the intent and builds the views, which starts the first load in mode -1.
 * It also registers two receivers, and both are unregistered in onDestroy. Pull-to-refresh raises
 * currentPage and loads an older page in mode 1, which is put at the top of the list. A chosen
 * image is kept in the shared static UIApplication.previewPhoto, which the comment broadcast
 * compresses and shows on the image button. Send checks that photo first, uploads it, then posts
 * the img message and any typed text.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.PrivateMsgAdapter;
import com.android.pba.json.TipPopup;
import com.android.pba.entity.ContactEntity;
import com.android.pba.entity.PrivateMsgEntity;
import com.android.pba.entity.PushNotificationEntity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.util.ToastUtil;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.ImageCompressor;
import com.android.pba.image.UploadCallback;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.GuidePopup;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 私信发送界面
 */
public class PrivateSendActivity extends BaseFragmentActivity_ implements View.OnClickListener, LoadMoreListView.OnRefreshListener2,
		EmojiconGridFragment.a_2, EmojiconsFragment.b_2 {

	/**
	 * Set true in onCreate and false in onDestroy; being public and static, other classes can read
	 * it to tell whether this chat screen exists.
	 */
	public static boolean isActive = false;
	private PrivateSendActivity activity;
	private LoadMoreListView listView;
	private TextView sendButton;
	private EmojiconEditText inputEditText; // 输入框控件
	private ImageView imageButton;// 图片选择按钮
	private ImageView emotionButton;// 表情按钮
	private LinearLayout emojiconsLayout;
	private GuidePopup imageChooser;
	private CommentImageReceiver commentReceiver;// 评论页面图片回传广播
	private Bitmap previewBitmap;// 预览用bitmap
	private LoadingDialog loadingDialog;
	private RequestQueue requestQueue;
	private TipPopup tipPopup;
	private TipPopup previewPopup;
	private ImageUploadTask uploadTask;
	private PushMessageReceiver messageReceiver;
	private ContactEntity contact;
	private boolean fromUser; // 是否来自用户中心个人详情

	// 消息相关属性
	private List<PrivateMsgEntity> messages = new ArrayList<PrivateMsgEntity>();
	private PrivateMsgAdapter messageAdapter;
	/**
	 * Page index sent with every list request, starting at 1. onRefresh increments it before
	 * loading, and a failed refresh decrements it so the next pull asks for the same page again.
	 */
	private int currentPage = 1;

	/**
	 * Full image address built in the upload callback and used as the img src of the sent message.
	 */
	private String imageUrl; // 图片url,回调中使用

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isActive = true;
		setContentView(R.layout.activity_private_send);
		// previewPhoto is static shared state, so a value left by an earlier screen would make the
		// send button upload it; clearing it here starts the chat without an image.
		UIApplication.previewPhoto = null;
		// loadMessages reads contact.getMember_id() during initViews, so this extra must be
		// present for the screen to load.
		contact = (ContactEntity) this.getIntent().getSerializableExtra("private_send_contact");
		fromUser = this.getIntent().getBooleanExtra("private_from_user", false);
		activity = this;
		requestQueue = RequestManager.getRequestQueue();
		initViews();

		messageReceiver = new PushMessageReceiver();
		IntentFilter filter = new IntentFilter("com.action.push.broadcast");
		// Registered after initViews so that listView, messages and the adapter exist before any
		// push can be handled.
		registerAppReceiver(messageReceiver, filter);
	}

	/**
	 * From Android 13 (TIRAMISU) on, the receiver is registered as not exported, so broadcasts
	 * from other apps are not delivered; older versions use the two-argument call.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	private void initViews() {

		((TextView) findViewById(R.id.header_name)).setText(contact != null ? contact.getMember_nickname() : "");
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		listView = (LoadMoreListView) findViewById(R.id.private_send_list_view);
		sendButton = (TextView) findViewById(R.id.comment_send_btn);// 发送按钮
		inputEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);// 输入框
		imageButton = (ImageView) findViewById(R.id.comment_image_imagebtn);// 图片
		emotionButton = (ImageView) findViewById(R.id.comment_emotion_imagebtn);// 表情
		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);// 表情layout
		inputEditText.setHint("在这输入内容");
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		imageButton.setOnClickListener(this);
		emotionButton.setOnClickListener(this);
		inputEditText.setOnClickListener(this);
		sendButton.setOnClickListener(this);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);

		imageChooser = new GuidePopup(this, "fromComment", "yes", findViewById(R.id.main));

		loadingDialog = new LoadingDialog(this);

		commentReceiver = new CommentImageReceiver();
		IntentFilter filter = new IntentFilter("com.resume.application.comment");
		registerAppReceiver(commentReceiver, filter);

		messageAdapter = new PrivateMsgAdapter(activity, messages);
		listView.setAdapter(messageAdapter);

		// Mode -1 selects the replace-and-scroll-to-bottom branch in handleMessageList; in this
		// mode empty responses and errors show nothing.
		loadMessages(-1);

		// 内容输入框 触屏事件
		inputEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 输入框触屏事件
					emojiconsLayout.setVisibility(View.GONE);
					emotionButton.setImageResource(R.drawable.btn_expression);
					showKeyboard();
					break;
				}
				// Returning false lets the EditText still handle the touch itself, so the cursor
				// and click behave normally after the panel is hidden.
				return false;
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
		case R.id.back_btn:
			onBackPressed();
			break;
		case R.id.comment_image_imagebtn:// 图片选择按钮
			hideKeyboard();// 收起键盘
			emojiconsLayout.setVisibility(View.GONE);
			// Once a photo is chosen, this button opens a preview with a delete action instead of
			// the chooser, so only one image is held at a time.
			if (UIApplication.previewPhoto != null) {// 已选图片时显示预览
				this.showPreview("file://" + UIApplication.previewPhoto.get_data());
			} else {
				imageChooser.show();
			}
			break;
		case R.id.comment_emotion_imagebtn:// 表情按钮
			toggleEmojiconPanel();
			break;
		case R.id.comment_eet_emojiEditText:// 输入文字按钮
			emojiconsLayout.setVisibility(View.GONE);
			emotionButton.setImageResource(R.drawable.btn_expression);
			showKeyboard();
			break;
		case R.id.comment_send_btn:// 提交按钮
			// The dialog is shown before branching, so every exit must dismiss it: the empty-text
			// check here, a failed upload in the upload callback, and both listeners in
			// sendMessage.
			loadingDialog.show();
			emojiconsLayout.setVisibility(View.GONE);
			// An image has priority, and uploadImage also sends any typed text afterwards, so the
			// return keeps that text from being sent twice.
			if (UIApplication.previewPhoto != null) {// 提交图片
				this.uploadImage();
				return;
			}
			if (TextUtils.isEmpty(inputEditText.getText().toString())) {
				loadingDialog.dismiss();
				ToastUtil.show("请输入私信内容");
				return;
			}
			this.sendMessage(inputEditText.getText().toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// When opened from a user's detail page, back just closes. Otherwise MsgAllActivity is
		// opened with the last message so its conversation list can refresh; the extra is null
		// when the chat is empty.
		if (fromUser) {
			super.onBackPressed();
			this.finish();
		} else {
			Intent intent = new Intent(activity, MsgAllActivity.class);
			intent.putExtra("private_from_send", this.takeLastMessage());
			this.startActivity(intent);
			this.finish();
		}
	}

	/**显示消息提示框*/
	public void showTip(String des) {
		this.tipPopup = new TipPopup(this, findViewById(R.id.main));
		tipPopup.show(des);
	}
	
	/**显示图片预览提示框*/
	public void showPreview(String url) {
		this.previewPopup = new TipPopup(activity, findViewById(R.id.main));
		// Deleting the preview clears the shared photo, restores the default icon and recycles the
		// bitmap, so the next send goes out as text only.
		previewPopup.setOnDeleteListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				previewPopup.dismiss();
				imageButton.setImageResource(R.drawable.first_icon_fuke);
				UIApplication.previewPhoto = null;
				if (previewBitmap != null && !previewBitmap.isRecycled()) {
					previewBitmap.recycle();
				}
				previewBitmap = null;
				
			}
		});
		previewPopup.show(url);
	}

	// 返回最后一条对话，刷新上一个Activity对话列表
	private PrivateMsgEntity takeLastMessage() {
		if (!this.messages.isEmpty()) {
			PrivateMsgEntity entity = this.messages.get(this.messages.size() - 1);
			if (entity != null) {
				// The last message's member fields are overwritten with the contact's, so it
				// serves as this contact's row in the conversation list whoever sent it.
				entity.setMember_id(this.contact.getMember_id());
				entity.setMember_nickname(this.contact.getMember_nickname());
				entity.setMember_figure(this.contact.getMember_figure());
				// Current time in Unix seconds, for example 1700000000123 ms / 1000 = 1700000000.
				entity.setLast_time(String.valueOf(System.currentTimeMillis() / 1000));
				return entity;
			}
		}
		return null;
	}

	// 私信图片上传
	private void uploadImage() {
		// The task is built from the local file path, which the comment receiver has already
		// replaced with the compressed file.
		uploadTask = new ImageUploadTask(UIApplication.previewPhoto.get_data());
		// 图片上传回调
		uploadTask.setUploadCallback(new UploadCallback() {
			@Override
			public void onComplete(List<UpyunBean> upYunList, String responseString) {
				// 图片上传 ：只上传的是一张图片，所以获取索引0下的url
				if ((upYunList == null) || upYunList.isEmpty() || upYunList.get(0) == null) {
					ToastUtil.show(activity, "提交失败");
					loadingDialog.dismiss();
				} else {
					// 拼接图片完整地址后以img标签发送
					imageUrl = "http://media.example" + upYunList.get(0).getUrl();
					// sendMessage's response handler dismisses the dialog and clears the chosen
					// photo once the image message is saved.
					sendMessage("<img src=\"" + imageUrl + "\"/>");
					// 上传图片后，判断文字框是否为空，不为空则提交文字
					if (!TextUtils.isEmpty(inputEditText.getText().toString())) {
						// Typed text goes as a second, separate message, so one tap can add two
						// entries to the list.
						sendMessage(inputEditText.getText().toString()); 
					}
				}

			}

		});
		// Raw map from the photo's file path to the photo object, which is what the upload task is
		// given.
		Map map = new HashMap();
		map.put(UIApplication.previewPhoto.get_data(), UIApplication.previewPhoto);
		uploadTask.execute(map);
	}

	// 私信发送
	private void sendMessage(final String content) {
		// Empty content cannot be sent; the caller already showed the dialog, so it is dismissed
		// here.
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show("私信发送失败，请稍后再试!");
            loadingDialog.dismiss();
			return;
		}
		StringRequest getRequest = new StringRequest(Method.POST, "http://inbox.example/api/personalletter/send/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String responseString) {
                        loadingDialog.dismiss();
						// An empty body counts as failure; otherwise the body is the saved message
						// as JSON.
						if (ApiRequest.isEmptyResponse(responseString)) {
							ToastUtil.show("私信发送失败，数据读取为空!");
							return;
						}
						appendSentMessage(responseString);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
						// The error's own text is shown when it is non-empty, else a generic
						// network message.
						ToastUtil.show((error != null) && !TextUtils.isEmpty(error.b()) ? error.b() : "您的网络不给力!");

					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<String, String>();
				params.put("recipient_uid", contact != null ? contact.getMember_id() : "");
				params.put("letter_content", content);
				return params;
			}
		};
		requestQueue.add(getRequest);
	}

	private void appendSentMessage(String responseString) {
		// The response is parsed as a single message and appended at the end, the newest position,
		// then the list scrolls to it.
		PrivateMsgEntity entity = new Gson().fromJson(responseString, PrivateMsgEntity.class);
		this.messages.add(entity);
		this.messageAdapter.notifyDataSetChanged();
		this.listView.setSelectionFromTop(this.messages.size() - 1, 0);

		// 清空已选图片
		UIApplication.previewPhoto = null;
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
		}
		previewBitmap = null;
		imageButton.setImageResource(R.drawable.first_icon_fuke);
		// 图文都发送完后清空输入框
		inputEditText.setText("");
	}

	// 根据用户ID获取聊天界面 加载私聊的消息列表
	private void loadMessages(final int mode) {
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://inbox.example/api/personalletter/letterlist/");
		apiRequest.addParam("member_id", contact.getMember_id());
		if (!this.messages.isEmpty()) {
			// When messages are already loaded, the sender_time of the oldest one (index 0) is
			// sent together with the page number.
			apiRequest.addParam("sender_time", this.messages.get(0).getSender_time());
		}
		apiRequest.addParam("page", String.valueOf(currentPage));
		// Ten messages per page.
		apiRequest.addParam("count", "10");

		StringRequest listRequest = new StringRequest(apiRequest.buildUrl(), new Response.Listener<String>() {
			@Override
			public void onResponse(String responseString) {
				// On refresh an empty body means there are no older messages, and the refresh
				// indicator is stopped; on the first load an empty body leaves the list as it is.
				if (ApiRequest.isEmptyResponse(responseString)) {
					if (mode == 1) {
						ToastUtil.show("已加载全部数据");
						listView.onRefreshComplete();
					}
				} else {
					PrivateSendActivity.this.handleMessageList(responseString, mode);
				}

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only a refresh rolls back the page increment and stops the indicator; errors on
				// the first load are ignored.
				if (mode == 1) {
					currentPage--;
					ToastUtil.show((error != null) && !TextUtils.isEmpty(error.b()) ? error.b() : "您网络不给力!");
					listView.onRefreshComplete();
				}

			}
		});
		requestQueue.add(listRequest);
	}

	/**
	 * 处理加载消息列表返回逻辑
	 * 
	 * @param responseString
	 * @param mode
	 */
	private void handleMessageList(String responseString, final int mode) {
		Type listType = new TypeToken<List<PrivateMsgEntity>>() {
		}.getType();
		List<PrivateMsgEntity> entityList = new Gson().fromJson(responseString, listType);
		switch (mode) {
		case -1:// 初始化加载消息列表
			this.messages.clear();
			this.messages.addAll(entityList);
			// Selecting position size() scrolls to the bottom, where the newest message is.
			this.listView.setSelectionFromTop(messages.size(), 0);
			break;
		case 1:// 刷新
			this.listView.onRefreshComplete();
			// The older page is put in front, and selecting entityList.size() keeps the former
			// first message in view. For example, 10 older plus 25 existing messages puts position
			// 10 at the top, which is the previous first item.
			this.messages.addAll(0, entityList);
			this.listView.setSelectionFromTop(entityList.size(), 0);
			break;
		default:
			break;
		}
		// Runs for every mode, so an unknown mode still refreshes the adapter without changing the
		// data.
		this.messageAdapter.notifyDataSetChanged();
	}

	@Override
	public void onRefresh() {
		this.currentPage++;
		this.loadMessages(1);

	}

	@Override
	public void onEmojiconBackspaceClicked() {
		EmojiconsFragment.a(inputEditText);

	}

	@Override
	public void onEmojiconClicked(com.rockerhieu.emojicon.a.a_2 emojicon) {
		EmojiconsFragment.a(inputEditText, emojicon);

	}

	private void toggleEmojiconPanel() {
		// The panel and the keyboard are never shown together, and the button icon shows what the
		// next tap switches to.
		if (emojiconsLayout.isShown()) {
			emojiconsLayout.setVisibility(View.GONE);
			emotionButton.setImageResource(R.drawable.btn_expression);
			showKeyboard();
		} else {
			hideKeyboard();
			emojiconsLayout.setVisibility(View.VISIBLE);
			emotionButton.setImageResource(R.drawable.btn_keyboard);
		}
	}

	/**
	 * 收起键盘
	 */
	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
		}
	}

	/**
	 * 弹出键盘
	 */
	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			// Clearing focus and then requesting it again makes sure the input holds focus before
			// showSoftInput is called.
			inputEditText.clearFocus();
			inputEditText.requestFocus();
			imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isActive = false;
		// Both receivers are unregistered here because each was registered once, in onCreate and
		// initViews.
		unregisterReceiver(messageReceiver);
		UIApplication.previewPhoto = null;
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
		}
		previewBitmap = null;
		unregisterReceiver(commentReceiver);
		commentReceiver = null;
		if (messageAdapter != null) {
			// Lets the adapter free its own resources through the callback it provides, if it has
			// one.
			PrivateMsgAdapter.ReleaseCallback callback = messageAdapter.getReleaseCallback();
			if (callback != null) {
				callback.release();
			}
		}
		System.gc();
	}

	// 解析接收到的私信
	private PrivateMsgEntity parseReceivedMessage(String jsonString) throws JSONException {
		JSONObject jsonObject = new JSONObject(jsonString);
		PrivateMsgEntity msgEntity = new PrivateMsgEntity();
		msgEntity.setMember_id(jsonObject.optString("member_id"));
		// The time is stamped locally in seconds, not taken from the push payload.
		msgEntity.setSender_time(String.valueOf(System.currentTimeMillis() / 1000));
		msgEntity.setLetter_content(jsonObject.optString("letter_content"));
		// The avatar comes from the contact, since the receiver only keeps messages whose
		// member_id matches the contact.
		msgEntity.setAvatar(this.contact.getMember_figure());
		return msgEntity;
	}

	/**
	 * 推送消息广播接收器
	 */
	class PushMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent == null) || !intent.getAction().equals("com.action.push.broadcast")) {
				return;
			}

			// Only pushes flagged as private messages are handled; others are ignored.
			boolean isPrivate = intent.getBooleanExtra("Private_Intent_Data", false);
			if (!isPrivate) {
				return;
			}
			PushNotificationEntity item = (PushNotificationEntity) intent.getSerializableExtra("jsonEntity");
			if (item == null) {
				return;
			}

			PrivateMsgEntity entity = null;
			try {
				// Malformed JSON leaves entity null, so the push is dropped.
				entity = parseReceivedMessage(item.getContentText());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Messages from other members are not shown in this chat.
			if ((entity != null) && !TextUtils.isEmpty(entity.getMember_id())
					&& entity.getMember_id().equals(contact.getMember_id())) {
				messages.add(entity);
				messageAdapter.notifyDataSetChanged();
				listView.setSelectionFromTop(messages.size() - 1, 0);
			}

		}
	}

	/**
	 * 评论页面图片回传回调
	 */
	final class CommentImageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Compressing replaces the photo's path with the returned file, so both the preview
			// and a later upload use the compressed image.
			if (intent.getAction().toString().equals("com.resume.application.comment")) {// 压缩选中的图片并显示在图片按钮上
				if (UIApplication.previewPhoto != null) {
					String fileName = ImageCompressor.compress(UIApplication.previewPhoto.get_data(), 1);
					UIApplication.previewPhoto.set_data(fileName);
					previewBitmap = BitmapFactory.decodeFile(fileName);
					// The decoded bitmap is kept in previewBitmap so that delete, send and
					// onDestroy can recycle it.
					imageButton.setImageBitmap(previewBitmap);
				}
			}
		}
	}
}

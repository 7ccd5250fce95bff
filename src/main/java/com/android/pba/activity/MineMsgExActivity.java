/*
 * Shows the signed-in user's comment notifications as a paged list fetched from the server, and
 * lets the user reply to any entry with text, emoji and an optional photo. onCreate binds the
 * views, wires the list to a LoadMoreController, loads page 1, registers a broadcast receiver and
 * builds the photo picker popup. Picking a row stores its share and comment ids and opens the
 * comment bar. Sending either uploads UIApplication.mCommentPhoto first and then posts the
 * comment, or posts it directly. The static UIApplication.mCommentPhoto and the cached mBitmap are
 * shared by the picker button, the preview popup, the receiver and the post-success cleanup.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.adapter.MsgExAdapter;
import com.android.pba.util.AppUtils;
import com.android.pba.util.LoadMoreController;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.MineMsgV3Entity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.ImageUtils;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.logic.ShareInfoConverter;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.SharePopup2;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own listener for view clicks, adapter reply taps, blank-view and refresh
 * callbacks, load-more and emoji-panel events.
 */
public class MineMsgExActivity extends PBABaseActivity implements OnClickListener,MsgExAdapter.MsgExReplyListener, LoadMoreController.BlankClickListener,
		LoadMoreController.RefreshListener, LoadMoreListView.OnLoadMoreListener,EmojiconGridFragment.OnEmojiconClickedListener,EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	private LoadMoreListView mListView;
	private MsgExAdapter adapter;
	/**
	 * initView hands this same list instance to both the adapter and the controller.
	 */
	private List<MineMsgV3Entity> msgList = new ArrayList<MineMsgV3Entity>();
	/**
	 * Page numbers start at 1. onLoadMore increments the page before the request, and getData
	 * rolls it back when a load-more fetch is empty or fails. Refresh, blank-view tap and a new
	 * intent reset it to 1.
	 */
	private int page = 1;
	private BlankView mBlankView;
	private LinearLayout mLoadingLayout;
	/**
	 * Page size, sent as the count parameter and passed to updateListWithEmptyCheck.
	 */
	private  static  int COUNT = 10;
	private LoadMoreController listViewUtil = new LoadMoreController();

	private View commentLayout;
	private EmojiconEditText mEmojiEditText;
	private LinearLayout mEmojiLayout;
	private ImageView mEmojiPicView, mEmojiView;
	private ResumeReceiver mResumeReceiver;
	private PopupWindow mPreviewPopupWindow;
	private SharePopup2 mPhotoPopupWindow;
	private Bitmap mBitmap;
	private LoadDialog mLoadDialog;
	/**
	 * Both are set when a row is chosen. sendReplay sends them as source_id and parent_id.
	 */
	private String shareID,commentID;
	private String parentId;
	private PhotoUploadTask upyunTask;
	/**
	 * These are filled from the first upload result and reset to null in cleanDataAfterSuccess.
	 */
	private String truePath,width,height;
	/**
	 * Only onReplyClick assigns this; it is sent as the type parameter.
	 */
	private String comment_type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_msg);
		// Views must be looked up before initView hands them to the adapter and the controller.
		initFindView();
		initView();
		initData();
		initReceiver();
		// The picker popup is created here, so the picture button's else branch relies on onCreate
		// having finished.
		initComment();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reloads from the first page with mode -1, the same mode as the initial
		// load.
		page = 1;
		getData(-1);
	}

	private void initFindView() {
		initToolbar("评论");
		mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		mListView = (LoadMoreListView) findViewById(R.id.mine_msg_list);
		mBlankView = (BlankView) findViewById(R.id.minemsg_bv_view);
		mBlankView.setImageResource(R.drawable.minemsg_ico);
		mBlankView.setTipText("暂时没有消息");
		mBlankView.dismissActionText();
		commentLayout = findViewById(R.id.mine_msg_commentview);
		// The comment bar stays hidden until a row's reply is chosen.
		commentLayout.setVisibility(View.GONE);
		mEmojiView = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
		mEmojiEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
		mEmojiLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		findViewById(R.id.comment_send_btn).setOnClickListener(this);
		mEmojiLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		mEmojiPicView = (ImageView) findViewById(R.id.comment_image_imagebtn);
		mLoadDialog = new LoadDialog(this);
		mEmojiPicView.setOnClickListener(this);
		mEmojiView.setOnClickListener(this);
		mEmojiEditText.setOnClickListener(this);
	}

	private void initView(){
		// The adapter runs in COMMENT mode, and its reply taps come back through onReplyClick.
		adapter = new MsgExAdapter(this,msgList,MsgExAdapter.COMMENT);
		mListView.setAdapter(adapter);
		adapter.setOnReplyListen(this);
		listViewUtil.setListView(mListView);
		listViewUtil.setAdapter(adapter);
		listViewUtil.setDataList(msgList);
		listViewUtil.setLoadingView(mLoadingLayout);
		listViewUtil.setBlankView(mBlankView);
		listViewUtil.setLoadListener(this);
		listViewUtil.setLoadMoreListener(this);
		listViewUtil.setLoadMoreEnabled(true);
		// This is called after all setters, so the controller sees the list view, adapter, data
		// and listeners together.
		listViewUtil.initListView();
		mListView.setCanLoadMore(true);
		mListView.setAutoLoadMore(true);
		mListView.setDividerHeight(0);
		mBlankView.setTipText("暂时没有消息");
		mBlankView.dismissActionText();
	}

	@Override
	public void onLoadMore()
	{
		page++;
		getData(0);
	}

	@Override
	public void handleBlankClick() {
		page = 1;
		getData(-1);
	}

	@Override
	public void handleRefresh() {
		page = 1;
		getData(1);
	}
	/**
	 * The mode tells the controller which load this was: -1 for the initial load or a blank-view
	 * tap, 1 for a pull refresh, 0 for load more. Example: if loading page 3 fails, page drops
	 * back to 2, so the next onLoadMore asks for page 3 again.
	 */
	private void getData(final int mode){
		Map<String,String> params = new HashMap<String,String>();
		params.put("page",String.valueOf(page));
		params.put("count",String.valueOf(COUNT));
		VolleyManager.getInstance().getWithParams("http://app.example/api/my/notificationlist/v/5/", params, new ResponseListener<String>() {
			@Override
			public void onResponse(String response) {
				// Callbacks that arrive after the activity starts finishing are ignored, so no
				// views are touched then.
				if (!isFinishing()) {
					// An empty response is reported to the controller as "no more data" for the
					// given mode.
					if (VolleyManager.getInstance().isEmptyResponse(response)) {
						Logger.logDebug("MineMsgExActivity", "VolleyRequestParams.isResultUnableData(response) - null");
						if (mode == 0) {
							page--;
						}
						listViewUtil.onLoadError(mode, "暂时无更多数据");
					} else {
						// The response is parsed as a JSON array of entities. The controller then
						// merges or replaces the list according to the mode, using COUNT for its
						// emptiness check.
						List<MineMsgV3Entity> loadSuccessList = new Gson().fromJson(response,new TypeToken<List<MineMsgV3Entity>>(){}.getType());
						listViewUtil.updateListWithEmptyCheck(loadSuccessList,mode,COUNT);
					}
				}
			}
		}, new ErrorListener() {
			@Override
			public void onError(VolleyError volleyError) {
				if(!isFinishing()) {
					Logger.logError(TAG, "msg all list error:--");
					if (mode == 0) {
						page--;
					}
					listViewUtil.onLoadVolleyError(mode, volleyError);
				}
			}
		}, "MineMsgExActivity_getData");
		// The same tag given to the request is also recorded with the base activity.
		addVolleyTag("MineMsgExActivity_getData");
	}

	private void initData(){
		getData(-1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the keyboard and the emoji panel first. If a photo is already chosen it is
		// previewed; otherwise the picker popup opens.
		case R.id.comment_image_imagebtn:
			// Picture
			keybordDismiss(mEmojiEditText);
			if (mEmojiLayout.isShown()) {
				mEmojiLayout.setVisibility(View.GONE);
			}
			if (UIApplication.mCommentPhoto != null) {
				showPreviewPopup();
			} else {
				mPhotoPopupWindow.show();
			}
			break;
		case R.id.comment_emotion_imagebtn:
			// Switches between the emoji panel and the soft keyboard, swapping the button icon to
			// show what a tap will bring up next.
			if (mEmojiLayout.getVisibility() == View.VISIBLE) {
				mEmojiLayout.setVisibility(View.GONE);
				mEmojiView.setImageResource(R.drawable.btn_expression);
				InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm1 != null) {
					imm1.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					mEmojiEditText.requestFocus();
				}
			} else {
				keybordDismiss(mEmojiEditText);
				mEmojiLayout.setVisibility(View.VISIBLE);
				mEmojiView.setImageResource(R.drawable.btn_keyboard);
			}
			break;
		case R.id.comment_send_btn:
			keybordDismiss(mEmojiEditText);
			// An empty comment stops here, before the loading dialog is shown.
			if (TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
				ToastUtils.showToast(this, "你还没输入评论内容~");
			} else {
				mLoadDialog.show();
				// When a photo exists, sendReplay runs only from the upload callback, with the
				// upload JSON. Without a photo, comment_pic is sent as an empty string.
				if (UIApplication.mCommentPhoto != null) {
					// 上传图片之后发布评论
					initUpyunTask(mEmojiEditText);
				} else {
					// 不需要上传图片，直接发布评论
					sendReplay("");
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Rechecks the text, then posts the reply. On success it hides the dialog and the comment bar,
	 * clears the draft and photo state, and opens the page named in the response's webview field.
	 */
	private void sendReplay(final String json)
	{
		String mCommentContent = mEmojiEditText.getText().toString();
		if (TextUtils.isEmpty(mCommentContent)) {
			ToastUtils.showShortToast("请输入评论内容");
			return;
		} else{
			Map<String, String> params = new HashMap<String, String>();
			params.put("type", comment_type);
			params.put("source_id", shareID);
			params.put("comment_content", mCommentContent);
			params.put("comment_pic",json);
			params.put("parent_id", commentID);
			VolleyManager.getInstance().post("http://app.example/api/comment/add/webview/1/", params, new ResponseListener<String>() {
				@Override
				public void onResponse(String response) {
					if (!isFinishing()) {
						mLoadDialog.dismiss();
						ToastUtils.showShortToast("评论成功");
						commentLayout.setVisibility(View.GONE);
						cleanDataAfterSuccess();
						// A parse failure is caught only after the success toast and the cleanup
						// have already run.
						try{
							JSONObject webView = new JSONObject(response);
							// optString yields an empty string when the field is absent.
							String url_link = webView.optString("webview");
							AppUtils.openWebPage(MineMsgExActivity.this, url_link);
						}catch (Exception e){
							e.printStackTrace();
						}
					}
				}
			}, new ErrorListener() {
				@Override
				public void onError(VolleyError volleyError) {
					if(!isFinishing()) {
						mLoadDialog.dismiss();
						// Shows the server's error message when there is one, else a generic retry
						// message.
						ToastUtils.showShortToast(!TextUtils.isEmpty(volleyError.getErrMsg())?volleyError.getErrMsg():"评论失败,请重试");
					}
				}
			}, "MineMsgExActivity_sendReplay");
			addVolleyTag("MineMsgExActivity_sendReplay");
		}
	}



	/**
	 * Resets the draft after a successful post. The picture icon is reset only when a decoded
	 * bitmap existed.
	 */
	private void cleanDataAfterSuccess() {
		truePath = null;
		width = null;
		height = null;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
			mEmojiPicView.setImageResource(R.drawable.first_icon_fuke);
		}
		mEmojiEditText.setText("");
		mEmojiEditText.setHint("在这输入评论内容");
		// Clearing the shared photo means the next reply starts without an attachment.
		UIApplication.mCommentPhoto = null;
	}

	/**
	 * The callback uses only the first UpyunBean. An empty result list or empty converted JSON
	 * shows a failure toast and closes the dialog; otherwise the JSON is passed to sendReplay.
	 */
	private void initUpyunTask(final EditText viewId) {
		upyunTask = new PhotoUploadTask(viewId);
		upyunTask.setResultListener(new ResultListener() {
			@Override
			public void reuslt(List<UpyunBean> resultList, EditText viewId) {
				if (resultList != null && !resultList.isEmpty()) {
					String json = ShareInfoConverter.toUpyunJson(resultList.get(0));
					truePath = "http://images.example" + resultList.get(0).getUrl();
					width = resultList.get(0).getImage_width();
					height = resultList.get(0).getImage_height();
					if (TextUtils.isEmpty(json)) {
						ToastUtils.showToast(MineMsgExActivity.this, "提交失败");
						mLoadDialog.dismiss();
					} else {
						sendReplay(json);
					}
				} else {
					ToastUtils.showToast(MineMsgExActivity.this, "提交失败");
					mLoadDialog.dismiss();
				}
			}
		});
		// The task receives one map keyed by the photo's file path, holding the photo entity.
		Map temp = new HashMap();
		temp.put(UIApplication.mCommentPhoto.get_data(), UIApplication.mCommentPhoto);
		upyunTask.execute(new Map[]{temp});
	}

	private void initComment(){
		// The picker popup is anchored to the root view with id main.
		mPhotoPopupWindow = new SharePopup2(this,"fromComment", "yes", findViewById(R.id.main));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the cached preview bitmap's pixels. The receiver registered in initReceiver is
		// removed here.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		if (mResumeReceiver != null) {
			unregisterReceiver(mResumeReceiver);
		}
	}


	/**
	 * Builds a full-screen popup showing the chosen photo. The file is decoded only when no bitmap
	 * is cached; if decoding returns null, nothing is shown.
	 */
	private void showPreviewPopup() {
		View popupView = LayoutInflater.from(this).inflate(
				R.layout.popup_imgprevie, null);
		FrameLayout fl = (FrameLayout) popupView
				.findViewById(R.id.popupImagePreview_ll_layout);
		ImageView imgPic = (ImageView) popupView
				.findViewById(R.id.popupImagePreview_img_pic);
		if (mBitmap == null) {
			mBitmap = BitmapFactory.decodeFile(UIApplication.mCommentPhoto.get_data());
			if (mBitmap == null) {
				return;
			}
		}
		imgPic.setBackgroundDrawable(new BitmapDrawable(mBitmap));
		int bmpWidth = mBitmap.getWidth();
		int bmpHeight = mBitmap.getHeight();
		// The image keeps its aspect ratio at full screen width. Example: screen width 1080 and
		// bitmap 540x720 give a scale of 2.0 and a height of 1440.
		float temp = (float) UIApplication.ScreenWidth / bmpWidth;
		float height = temp * bmpHeight;
		ViewGroup.LayoutParams para = imgPic.getLayoutParams();
		para.height = (int) height;
		imgPic.setLayoutParams(para);
		// The backdrop is dimmed to alpha 200 out of 255; tapping it closes the popup.
		fl.getBackground().setAlpha(200);
		fl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPreviewPopupWindow.dismiss();
			}
		});
		View img_del = popupView
				.findViewById(R.id.popupImagePreview_img_del);
		img_del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting removes the shared photo and restores the default picture icon.
				UIApplication.mCommentPhoto = null;
				mEmojiPicView.setImageResource(R.drawable.first_icon_fuke);
				mPreviewPopupWindow.dismiss();
			}
		});
		mPreviewPopupWindow = new PopupWindow(popupView);
		mPreviewPopupWindow.setWidth(UIApplication.ScreenWidth);
		mPreviewPopupWindow.setHeight(UIApplication.ScreenHeight);
		mPreviewPopupWindow
				.setAnimationStyle(android.R.style.Animation_InputMethod);
		// A focusable popup receives key events such as back while it is shown.
		mPreviewPopupWindow.setFocusable(true);
		mPreviewPopupWindow
				.showAtLocation(mEmojiEditText, Gravity.CENTER, 0, 0);
	}

	/**
	 * Hidden keyboard
	 * 
	 * @param editText
	 */
	private void keybordDismiss(EditText editText) {
		InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm1.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Does the same as onReplyClick except that comment_type is left unchanged.
	 */
	public void onCommentListener(MineMsgV3Entity data) {
		commentLayout.setVisibility(View.VISIBLE);
		shareID = data.getSource().getShare_id();
		commentID = data.getTarget().getComment_id();
		if (mEmojiLayout.getVisibility() == View.VISIBLE) {
			mEmojiLayout.setVisibility(View.GONE);
			mEmojiView.setImageResource(R.drawable.btn_expression);
		}
		mEmojiEditText.setText("");
		mEmojiEditText.setHint("回复" + data.getMember_nickname() + ":");
		ShowInputMethod();
		Logger.logInfo(TAG, "----shareID----"+shareID);
		Logger.logInfo(TAG, "----commentID----"+commentID);
	}

	private void ShowInputMethod() {
		InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm1 != null) {
			// toggleSoftInput toggles the keyboard's current state. Focus is then moved to the
			// input field.
			imm1.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			mEmojiEditText.requestFocus();
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View v)
	{
		// Delete and insert from the emoji panel are both applied to the comment field through
		// EmojiconsFragment.
		EmojiconsFragment.backspace(mEmojiEditText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon)
	{
		EmojiconsFragment.input(mEmojiEditText, emojicon);
	}
	/**
	 * The clear-photo action drops the shared photo and resets the icon. The send-comment action
	 * is ignored. Any other registered action compresses the chosen photo, stores the new path on
	 * it and decodes it into mBitmap for the picture button.
	 */
	final class ResumeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.jalsaria.clearPhoto")) {
				UIApplication.mCommentPhoto = null;
				mEmojiPicView.setImageResource(R.drawable.first_icon_fuke);
			} else if(intent.getAction().equals("com.sendcomment.incomment.action"))
			{
				// nothing to do for this action
			}else {
				if (UIApplication.mCommentPhoto != null) {
					String compresspath = ImageUtils.compressImage(
							UIApplication.mCommentPhoto.get_data(), 1);
					UIApplication.mCommentPhoto.set_data(compresspath);
					// Caching the decoded bitmap here lets showPreviewPopup reuse it instead of
					// decoding the file again.
					mBitmap = BitmapFactory.decodeFile(compresspath);
					mEmojiPicView.setImageBitmap(mBitmap);
				}
			}
		}
	}
	private void initReceiver() {
		mResumeReceiver = new ResumeReceiver();
		IntentFilter statusFilter = new IntentFilter(
				"com.resume.application.comment");
		statusFilter.addAction("com.upload.share");
		statusFilter.addAction("com.jalsaria.clearPhoto");
		statusFilter.addAction("com.sendcomment.incomment.action");
		// Four actions are registered here, and onDestroy unregisters the receiver.
		registerReceiver(mResumeReceiver, statusFilter);
	}

	@Override
	public void onReplyClick(MineMsgV3Entity data) {
		commentLayout.setVisibility(View.VISIBLE);
		shareID = data.getSource().getShare_id();
		commentID = data.getTarget().getComment_id();
		comment_type = data.getSource().getComment_type();
		if (mEmojiLayout.getVisibility() == View.VISIBLE) {
			mEmojiLayout.setVisibility(View.GONE);
			mEmojiView.setImageResource(R.drawable.btn_expression);
		}
		mEmojiEditText.setText("");
		mEmojiEditText.setHint("回复" + data.getMember_nickname() + ":");
		ShowInputMethod();
		Logger.logInfo(TAG, "----shareID----"+shareID);
		Logger.logInfo(TAG, "----commentID----"+commentID);
	}

}

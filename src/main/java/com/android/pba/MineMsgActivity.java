/*
 * Shows the user's notifications in a paged list and lets them reply to one through an inline
 * comment bar with emoji and an optional photo. Volley fetches each page of 10, and Gson parses it
 * into MineMsgV2Entity lists. onCreate loads page 1. Pull-to-refresh and load-more merge their
 * pages by id into the shared messages list, which addNewMessages then resorts by add time. A
 * reply starts in onReply, which sets sourceId and parentId; sending posts the text directly, or
 * first uploads UIApplication.previewPhoto and posts with the returned picture URL. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, compresses or clears that shared
 * photo.
 */
package com.android.pba;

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
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.MineMsgAdapter;
import com.android.pba.json.ImageUrlUtil;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.MineMsgV2Entity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.TextLimitWatcher;
import com.android.pba.util.LogUtil;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.ImageCompressor;
import com.android.pba.image.UploadCallback;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.ReplyListener;
import com.android.pba.view.GuidePopup;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的消息页
 */
@Deprecated
public class MineMsgActivity extends BaseFragmentActivity implements View.OnClickListener,
		LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2, ReplyListener,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	private BlankView blankView;
	private LinearLayout loadingLayout;

	private LoadMoreListView listView;
	private MineMsgAdapter adapter;
	/**
	 * The list handed to the adapter. It stays null until a non-empty first load or the first
	 * merge. addNewMessages adds to and sorts it in place, then calls notifyDataSetChanged.
	 */
	private List<MineMsgV2Entity> messages;
	/**
	 * Set to true by the refresh response and to false by the load-more response, just before
	 * addNewMessages. Only when it is true does that method toast counts and send the unread-clear
	 * request.
	 */
	private boolean refreshing;

	private View commentView;
	private ImageView emotionButton;
	private EmojiconEditText commentInput;
	private LinearLayout emojiconsLayout;
	private ImageView commentImageButton;
	private PopupWindow previewWindow;
	/**
	 * Decoded bitmap of the shared preview photo. The receiver sets it after compressing, or
	 * showImagePreview decodes it. It is recycled in resetCommentForm and onDestroy.
	 */
	private Bitmap previewBitmap;
	private GuidePopup tipView;

	/**
	 * Reply target. onReply fills both ids from the tapped notification, and submitComment sends
	 * them as parent_id and source_id.
	 */
	private String parentId;
	private String sourceId;

	private CommentReceiver receiver;

	private String imageUrl;
	private String imageWidth;
	private String imageHeight;

	private LoadingDialog loadingDialog;

	private ImageUploadTask imageUploader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initViews must run before loadMessages because the response callbacks touch
		// loadingLayout, blankView and listView. It must also run before the receiver is
		// registered, since onReceive writes commentImageButton.
		setContentView(R.layout.activity_mine_msg);
		initViews();
		loadMessages();
		registerCommentReceiver();
		initTipView();
	}

	private void initViews() {
		findViewById(R.id.txt_back).setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		listView = (LoadMoreListView) findViewById(R.id.mine_msg_list);
		blankView = (BlankView) findViewById(R.id.minemsg_bv_view);
		blankView.setImageResource(R.drawable.minemsg_ico);
		blankView.setTipText("暂时没有消息");
		blankView.updateView();
		listView.setCanRefresh(true);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		blankView.setOnBtnClickListener(this);

		commentView = findViewById(R.id.mine_msg_commentview);
		// The comment bar stays hidden until onReply opens it for a chosen notification.
		commentView.setVisibility(View.GONE);
		emotionButton = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
		commentInput = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
		TextLimitWatcher watcher = new TextLimitWatcher(commentInput, 300);
		commentInput.addTextChangedListener(watcher);

		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		findViewById(R.id.comment_send_btn).setOnClickListener(this);
		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		commentImageButton = (ImageView) findViewById(R.id.comment_image_imagebtn);
		loadingDialog = new LoadingDialog(this);

		commentImageButton.setOnClickListener(this);
		emotionButton.setOnClickListener(this);
		commentInput.setOnClickListener(this);
	}

	/**
	 * Requests page 1. Both the success and error paths hide the loading layout, so a failed
	 * request leaves an empty screen with neither list nor blank view.
	 */
	private void loadMessages() {
		ApiRequest apiRequest = ApiRequest.create();
		apiRequest.setUrl("http://app.beauty-sample.example/api/my/notificationlist/");
		apiRequest.addParam("v", "2");
		apiRequest.addParam("page", "1");
		apiRequest.addParam("count", "10");
		StringRequest request = new StringRequest(
			apiRequest.getUrl(),
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					loadingLayout.setVisibility(View.GONE);

					// An empty result shows the blank view and creates no adapter, so messages
					// stays null for addNewMessages and nextPageNumber to handle.
					if (ApiRequest.isEmptyResult(response)) {
						blankView.setVisibility(View.VISIBLE);
					} else {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<MineMsgV2Entity>>() {
						}.getType();
						messages = gson.fromJson(response, listType);
						adapter = new MineMsgAdapter(
							MineMsgActivity.this,messages);
						adapter.setReplyListener(MineMsgActivity.this);
						listView.setAdapter(adapter);
						// A first page shorter than the count of 10 means there is nothing
						// further. For example, 7 messages turn off both manual and automatic
						// load-more and mark the list as finished.
						if (messages.size() < 10) {
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.setNoMore();
						} else if (messages.size() == 0) {
							blankView.setVisibility(View.VISIBLE);
						}
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					loadingLayout.setVisibility(View.GONE);
				}
			});
		RequestManager.getInstance().add(request);
	}

	@Override
	public void onRefresh() {
		ApiRequest apiRequest = ApiRequest.create();
		apiRequest.setUrl("http://app.beauty-sample.example/api/my/notificationlist/");
		apiRequest.addParam("v", "2");
		apiRequest.addParam("page", "1");
		apiRequest.addParam("count", "10");
		StringRequest request = new StringRequest(
			apiRequest.getUrl(),
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					listView.onRefreshComplete();
					if (!ApiRequest.isEmptyResult(response)) {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<MineMsgV2Entity>>() {
						}.getType();
						// Must be set before addNewMessages runs, because that method reads it to
						// decide whether to toast and clear the unread count.
						refreshing = true;
						List<MineMsgV2Entity> dataResult = gson.fromJson(
							response, listType);
						addNewMessages(dataResult);
					} else {
						ToastUtil.show("无新消息");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					listView.onRefreshComplete();
				}
			});
		RequestManager.getInstance().add(request);
	}

	@Override
	public void onLoadMore() {
		ApiRequest apiRequest = ApiRequest.create();
		apiRequest.setUrl("http://app.beauty-sample.example/api/my/notificationlist/");
		apiRequest.addParam("v", "2");
		apiRequest.addParam("page", nextPageNumber());
		apiRequest.addParam("count", "10");
		StringRequest request = new StringRequest(
			apiRequest.getUrl(),
			new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					listView.onLoadMoreComplete();
					if (!ApiRequest.isEmptyResult(response)) {

						Gson gson = new Gson();
						Type listType = new TypeToken<List<MineMsgV2Entity>>() {
						}.getType();
						refreshing = false;
						List<MineMsgV2Entity> dataResult = gson.fromJson(
							response, listType);
						// Any size other than 10 ends paging. For example, 4 items are still
						// merged, but the list is marked as having no more.
						if (dataResult.size() != 10) {
							listView.setNoMore();
						}
						addNewMessages(dataResult);
					} else {
						listView.setNoMore();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					
					listView.onLoadMoreComplete();
				}
			});
		RequestManager.getInstance().add(request);
	}

	/**
	 * Merges a fetched page into messages and keeps the list sorted newest first. It creates
	 * messages and adapter when no non-empty first load has assigned them yet. It also empties the
	 * caller's list.
	 */
	private void addNewMessages(final List<MineMsgV2Entity> dataResult) {
		// Reached when the first load was empty or failed. The list and adapter are built here,
		// and the blank view is hidden because entries are about to be added.
		if (messages == null) {
			messages = new ArrayList<MineMsgV2Entity>();
			adapter = new MineMsgAdapter(MineMsgActivity.this, messages);
			adapter.setReplyListener(MineMsgActivity.this);
			listView.setAdapter(adapter);
			blankView.setVisibility(View.GONE);
		}

		// Collects the incoming entries whose notification_id is already held. removeAll then
		// strips them, so only new ids are appended. For example, with ids 1 to 10 held and a page
		// of 8 to 12, ids 8, 9 and 10 are dropped and 11 and 12 are added.
		List<MineMsgV2Entity> tempMsgs = new ArrayList<MineMsgV2Entity>();

		for (MineMsgV2Entity newResult : messages) {
			for (MineMsgV2Entity oldResult : dataResult) {
				if (newResult.getNotification_id().equals(
					oldResult.getNotification_id())) {
					tempMsgs.add(oldResult);
					// One match per held message is enough, so the inner scan stops at the first
					// equal id.
					break;
				}
			}
		}
		dataResult.removeAll(tempMsgs);
		messages.addAll(dataResult);
		// After filtering, the size of dataResult is the number of new notifications. On a refresh
		// with at least one, the server is asked to clear the unread count, with its reply ignored
		// and no error listener, and the count is toasted.
		if (dataResult.size() > 0 && refreshing) {
			StringRequest request = new StringRequest(
					"http://app.beauty-sample.example/api/my/cleanunreadnotificationcount/",
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {

						}
					}, null);
			RequestManager.getInstance().add(request);
			ToastUtil.show(new StringBuilder(String.valueOf(dataResult.size()))
					.append("条新消息").toString());
		} else if (dataResult.size() == 0 && refreshing) {
			ToastUtil.show("无新消息");
		}
		// The clears come after the toasts because those read dataResult.size().
		tempMsgs.clear();
		dataResult.clear();
		// Sorts newest first. For add_time values "200" (lhs) and "100" (rhs), compare returns 100
		// - 200 = -100, so the 200 entry comes first. Integer.valueOf throws NumberFormatException
		// for an add_time that is not an integer string.
		Collections.sort(messages, new Comparator<MineMsgV2Entity>() {

			@Override
			public int compare(MineMsgV2Entity lhs, MineMsgV2Entity rhs) {
				return compareAddTime(lhs, rhs);
			}

			/**
			 * 根据时间比较
			 */
			public int compareAddTime(MineMsgV2Entity lhs, MineMsgV2Entity rhs) {

				int timestamp1 = Integer.valueOf(lhs.getAdd_time());
				int timestamp2 = Integer.valueOf(rhs.getAdd_time());
				return timestamp2 - timestamp1;

			}

		});

		adapter.notifyDataSetChanged();

	}

	/**
	 * Page numbers are 1-based with 10 items per page. A multiple of 10 asks for the next page: 20
	 * held messages gives page 3. Otherwise count/10 is rounded up to the page that holds the next
	 * item, so 25 gives 3. Entries already held are then dropped by id in addNewMessages.
	 */
	private String nextPageNumber() {
		// With no list yet the count is 0, which requests page 1.
		int count = messages == null ? 0 : messages.size();
		int pageNum = 0;
		if (count % 10 == 0) {
			pageNum = count / 10 + 1;
		} else {
			// The string round trip only turns count into a double, so the division by 10 is not
			// truncated before ceil.
			pageNum = (int) Math.ceil(Double.valueOf(new StringBuilder(String
					.valueOf(count)).toString()) / 10);
		}
		return new StringBuilder(String.valueOf(pageNum)).toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txt_back:
			this.finish();
			break;
		// Hides the keyboard and the emoji panel first. If a photo is attached, the full-screen
		// preview opens; otherwise the guide popup is shown.
		case R.id.comment_image_imagebtn:
			hideKeyboard(commentInput);
			if (emojiconsLayout.isShown())
				emojiconsLayout.setVisibility(View.GONE);
			if (UIApplication.previewPhoto != null) {
				showImagePreview();
			} else {
				tipView.show();
			}
			break;
		case R.id.comment_emotion_imagebtn:
			// When EmojiconsFragment.a() returns true, the panel is closed, the icon switches
			// back, and the keyboard is toggled on with focus in the input. Otherwise the keyboard
			// is hidden and the panel shown with a keyboard icon.
			if (EmojiconsFragment.a()) {
				emojiconsLayout.setVisibility(View.GONE);
				emotionButton.setImageResource(R.drawable.btn_expression);
				InputMethodManager inputMethodManager = (InputMethodManager) this
						.getSystemService(INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.toggleSoftInput(0,
							InputMethodManager.HIDE_IMPLICIT_ONLY);
					commentInput.requestFocus();
				}
			} else {
				hideKeyboard(commentInput);
				emojiconsLayout.setVisibility(View.VISIBLE);
				emotionButton.setImageResource(R.drawable.btn_keyboard);
			}

			break;
		case R.id.comment_send_btn:
			hideKeyboard(commentInput);

			if (TextUtils.isEmpty(commentInput.getText().toString())) {
				ToastUtil.show(this, "你还没输入评论内容~");
			} else {
				// The loading dialog opened here is dismissed by submitComment's response
				// listeners or by the upload callback's failure paths.
				loadingDialog.show();
				if (UIApplication.previewPhoto != null) {
					uploadCommentImage(commentInput);
				} else {
					submitComment("");
				}
			}
			break;
		}
	}


	/**
	 * Reads the input again at call time, which for photo replies is after the upload has
	 * finished. picUrl is "" when no photo was attached.
	 */
	private void submitComment(final String picUrl) {

		final String content = commentInput.getText().toString();
		if (TextUtils.isEmpty(content)) {
			ToastUtil.show("请输入评论内容");
			return;
		}

		StringRequest request = new StringRequest(Request.Method.POST,
				"http://app.beauty-sample.example/api/comment/add/",
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						ToastUtil.show("评论成功");
						commentView.setVisibility(View.GONE);
						resetCommentForm();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						// Uses error.b() as the toast text when it is non-empty, and a generic
						// retry message otherwise.
						ToastUtil.show(TextUtils.isEmpty(error.b()) ? "评论失败,请重试"
								: error.b());

					}
				}) {

			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> mParams = new HashMap<String, String>();
				mParams.put("type", "1");
				mParams.put("source_id", sourceId);

				mParams.put("comment_content", content);
				mParams.put("comment_pic", picUrl);

				mParams.put("parent_id", parentId);

				return mParams;
			}

		};
		RequestManager.getInstance().add(request);
	}

	/**
	 * Clears every piece of reply state after a successful post. The shared previewPhoto is set to
	 * null so the next send goes without an image. The button icon is reset only when a bitmap had
	 * been recycled.
	 */
	private void resetCommentForm() {
		imageUrl = null;
		imageHeight = null;
		imageWidth = null;
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
			commentImageButton.setImageResource(R.drawable.first_icon_fuke);
		}
		commentInput.setText("");
		commentInput.setHint("在这输入评论内容");
		UIApplication.previewPhoto = null;
	}

	/**
	 * Precondition: UIApplication.previewPhoto is non-null, which onClick checks before calling.
	 * The task gets a single map keyed by the photo's file path.
	 */
	private void uploadCommentImage(EditText editText) {
		imageUploader = new ImageUploadTask(editText);
		imageUploader.setCallback(new UploadCallback() {
			@Override
			public void onUploadComplete(List<UpyunBean> uploads, EditText edt) {
				// Only the first upload result is used. Its ImageUrlUtil form must be non-empty to
				// post the comment; otherwise, as when nothing was uploaded, a failure toast shows
				// and the loading dialog is dismissed.
				if (uploads != null && !uploads.isEmpty()) {
					String imgUrl = ImageUrlUtil.format(uploads.get(0));
					imageUrl = "http://img.beauty-sample.example" + uploads.get(0).getUrl();
					imageWidth = uploads.get(0).getImage_width();
					imageHeight = uploads.get(0).getImage_height();
					if (!TextUtils.isEmpty(imgUrl)) {
						submitComment(imgUrl);
					} else {
						ToastUtil.show(MineMsgActivity.this, "提交失败");
						loadingDialog.dismiss();
					}
				} else {
					ToastUtil.show(MineMsgActivity.this, "提交失败");
					loadingDialog.dismiss();
				}
			}
		});
		Map photoInfo = new HashMap();
		photoInfo.put(UIApplication.previewPhoto.get_data(),
				UIApplication.previewPhoto);
		imageUploader.execute(new Map[]{photoInfo});
	}

	private void initTipView() {
		// The guide popup is anchored to the main view and shown from onClick when no photo is
		// attached.
		tipView = new GuidePopup(this, "fromComment", "yes",
				findViewById(R.id.main));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate, so the receiver does not outlive the
		// activity.
		unregisterReceiver(receiver);
		if (previewBitmap != null && !previewBitmap.isRecycled()) {
			previewBitmap.recycle();
			previewBitmap = null;
		}
	}

	@SuppressWarnings("deprecation")
	private void showImagePreview() {

		View parentView = LayoutInflater.from(this).inflate(
				R.layout.popup_imgprevie, null);
		FrameLayout ll_layout = (FrameLayout) parentView
				.findViewById(R.id.popupImagePreview_ll_layout);
		ImageView imgView = (ImageView) parentView
				.findViewById(R.id.popupImagePreview_img_pic);
		// Reuses the bitmap already decoded by the receiver or an earlier preview, and decodes
		// from the file path only when there is none.
		if (previewBitmap == null) {
			previewBitmap = BitmapFactory.decodeFile(UIApplication.previewPhoto.get_data());
			if (previewBitmap == null) {
				return;
			}
		}
		imgView.setBackgroundDrawable(new BitmapDrawable(previewBitmap));

		int originWidth = previewBitmap.getWidth();
		int originHeight = previewBitmap.getHeight();
		// Scales the image to screen width while keeping its aspect ratio. With a 1080 wide screen
		// and a 540x720 bitmap the height is 1080 / 540 * 720 = 1440. previewBitmap is set by the
		// receiver once a photo is compressed, or above from the photo's file; a file that does not
		// decode shows no preview.
		float imgWidth = (float) UIApplication.screenWidth / originWidth
				* originHeight;
		ViewGroup.LayoutParams layoutParams = imgView.getLayoutParams();
		layoutParams.height = (int) (imgWidth);
		imgView.setLayoutParams(layoutParams);

		// An alpha of 200 out of 255 leaves the screen behind the preview slightly visible.
		ll_layout.getBackground().setAlpha(200);
		ll_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				previewWindow.dismiss();
			}
		});
		// Removing the photo clears the shared previewPhoto and resets the button icon, so a later
		// send posts text only.
		parentView.findViewById(R.id.popupImagePreview_img_del)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UIApplication.previewPhoto = null;
						commentImageButton
								.setImageResource(R.drawable.first_icon_fuke);
						previewWindow.dismiss();

					}
				});
		// The popup fills the whole screen and is centred over the comment input.
		previewWindow = new PopupWindow(parentView);
		previewWindow.setWidth(UIApplication.screenWidth);
		previewWindow.setHeight(UIApplication.screenHeight);
		previewWindow
				.setAnimationStyle(android.R.style.Animation_InputMethod);
		previewWindow.setFocusable(true);
		previewWindow.showAtLocation(commentInput, Gravity.CENTER, 0, 0);
	}

	/**
	 * Hides any soft keyboard attached to the window that holds the given field.
	 */
	private void hideKeyboard(EditText editText) {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(this.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public void refreshViewAfterLogin() {
	}

	@Override
	public void onReply(MineMsgV2Entity entity) {
		// Opens the comment bar aimed at the tapped notification. The share id becomes the source
		// and the comment id becomes the parent that submitComment sends.
		commentView.setVisibility(View.VISIBLE);
		sourceId = entity.getNotification_content().getShare_id();
		parentId = entity.getTarget().getComment_id();
		// Closes the emoji panel if EmojiconsFragment.a() reports it open, so the keyboard can
		// take its place.
		if (EmojiconsFragment.a()) {
			emojiconsLayout.setVisibility(View.GONE);
			emotionButton.setImageResource(R.drawable.btn_expression);
		}
		commentInput.setText("");
		// The hint names the user being replied to, and the old text is cleared so each reply
		// starts empty.
		commentInput.setHint("回复" + entity.getMember_nickname() + ":");
		showKeyboard();
		LogUtil.debug(TAG, "----shareID----" + sourceId);
		LogUtil.debug(TAG, "----commentID----" + parentId);

	}
	private void showKeyboard() {

		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// Toggles the soft input rather than forcing it, then focuses the comment field so
			// typing goes there.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			commentInput.requestFocus();
		}

	}
	@Override
	public void onEmojiconBackspaceClicked() {
		// Both emoji callbacks pass the editing of commentInput to EmojiconsFragment.
		EmojiconsFragment.backspace(commentInput);
	}
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(commentInput, emojicon);		
	}
	
	private void registerCommentReceiver() {
		receiver = new CommentReceiver();
		// Listens for four actions. onReceive treats one as a request to clear the photo and
		// ignores one; the remaining two compress the attached photo.
		IntentFilter filter = new IntentFilter("com.resume.application.comment");
		filter.addAction("com.upload.share");
		filter.addAction("com.jalsaria.clearPhoto");
		filter.addAction("com.sendcomment.incomment.action");
		registerReceiver(receiver, filter);
	}

	/**
	 * Inner class, so it reads and writes the activity's previewBitmap and commentImageButton
	 * directly on the main thread.
	 */
	final class CommentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// The clear action drops the shared photo and restores the default icon. The existing
			// previewBitmap is left for resetCommentForm or onDestroy to recycle.
			if (intent.getAction().equals("com.jalsaria.clearPhoto")) {
				UIApplication.previewPhoto = null;
				commentImageButton.setImageResource(R.drawable.first_icon_fuke);
			} else if (!intent.getAction().equals(
					"com.sendcomment.incomment.action")) {

				// Compresses the attached file with ImageCompressor at setting 1 and points
				// previewPhoto at the result, so later uploads and previews use the compressed
				// copy. It then shows the decoded bitmap on the button.
				if (UIApplication.previewPhoto != null) {
					
					String fileName = UIApplication.previewPhoto.get_data();
				
					String resultPath = ImageCompressor
							.compress(fileName,1);
					UIApplication.previewPhoto.set_data(resultPath);
					previewBitmap = BitmapFactory.decodeFile(resultPath);
					commentImageButton
							.setImageBitmap(previewBitmap);
				}
			}
		}
	}
}

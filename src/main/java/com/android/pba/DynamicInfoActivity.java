/*
 * Shows one dynamic post as the list header, with its comments as list rows paged in through the
 * StandLoadMoreListActivity base class, and a bottom input bar with an emoji panel for posting
 * comments or replies. On each page request the code fetches the post detail first, and only when
 * that succeeds does it request the page of comments. The comments go to the LoadMoreCallback, and
 * the detail is bound into the header views held by HeaderHolder. replyTarget is shared by the
 * comment click handler, sendComment and the draft-saving code: when it is set, a send becomes a
 * reply and drafts are keyed by that comment's id. Unsent text is kept in DataBaseSQLiteManager
 * under the reply target's comment id, or else under the dynamic_id intent extra. It is saved when
 * the target changes or the activity is destroyed, and it is restored and then deleted when the
 * input is set up or a target is picked.
 */
package com.android.pba;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.adapter.CommentAdapter2;
import com.android.pba.adapter.CommentAdapter2.OnCommentClickListener;
import com.android.pba.adapter.DynamicPicAdapter;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.LoadingDialog;
import com.android.pba.dialog.TextCopyDialog;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.DynomicListEntity;
import com.android.pba.entity.ListPhotoSerialEntity;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageOptions;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.parser.JsonParser;
import com.android.pba.util.DateUtil2;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.KeyboardUtil;
import com.android.pba.util.LoadMoreCallback;
import com.android.pba.util.LogUtil;
import com.android.pba.util.RankUtil;
import com.android.pba.util.TextLimitWatcher;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollGridView;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicInfoActivity extends StandLoadMoreListActivity implements
		OnClickListener, OnEmojiconBackspaceClickedListener,
		OnEmojiconClickedListener {

	/**
	 * Detail of the shown post. It stays null until the detail request succeeds, and both the
	 * avatar click and sendComment do nothing while it is null.
	 */
	private DynomicListEntity dynamicEntity;
	/**
	 * The same instance is handed to the base class by getList and to CommentAdapter2, so rows the
	 * base class adds show up in the adapter.
	 */
	private List<DynamicCommentEntity> commentList = new ArrayList<DynamicCommentEntity>();
	private CommentAdapter2 commentAdapter;
	private HeaderHolder headerHolder = new HeaderHolder();
	private EmojiconEditText commentEditText;
	private ImageView emotionBtn;
	private ImageView commentImageBtn;
	private TextView sendBtn;
	private LinearLayout emojiconsLayout;
	private View bottomCommentLayout;
	private LoadingDialog loadingDialog;
	/*回复评论的目标*/
	private DynamicCommentEntity replyTarget = null;
	/**
	 * Draft store for unsent comment text; onDestroy sets it to null after saving.
	 */
	private DataBaseSQLiteManager dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before initCommentInput because that method immediately queries it for a saved
		// draft.
		dbManager = new DataBaseSQLiteManager(this);
		// Relies on the content layout already holding the comment bar views it looks up.
		initCommentInput();
		loadingDialog = new LoadingDialog(DynamicInfoActivity.this);
	}
	
	@Override
	protected void setListContentView() {
		// This layout must contain the comment bar views used by initCommentInput and the
		// dynomic_comments view used by addheader.
		this.setContentView(R.layout.activity_standard_list_comment);
		this.findViewById(R.id.layout_standard).setBackgroundResource(
				R.color.white);
	
	}

	@Override
	protected boolean isLoadMore() {
		return true;
	}

	@Override
	protected List getList() {
		// Clears the shared list before returning it, so any comments shown earlier are dropped.
		commentList.clear();
		return commentList;
	}

	
	@Override
	protected BaseAdapter getAdapter() {
		commentAdapter = new CommentAdapter2(this, commentList);
		commentAdapter.setOnCommentClickListener(new OnCommentClickListener() {
			
			@Override
			public void onCommentClick(DynamicCommentEntity commentEntity) {
				// A non-empty draft is saved under the current key before the target changes. For
				// example, typing "abc" to the post and then tapping comment 42 stores "abc" under
				// dynamic_id, then loads any draft kept for comment 42.
				if (!TextUtils.isEmpty(commentEditText.getText().toString())) {
					dbManager.addEditContent2DB(replyTarget != null ? replyTarget.getComent_id()
							: getIntent().getStringExtra("dynamic_id")
							,commentEditText.getText().toString());
					}
				replyTarget = commentEntity;
				commentEditText.setHint("回复：" + replyTarget.getMember_nickname());
				// The field is cleared first so the previous target's text never carries over when
				// the new target has no draft.
				commentEditText.setText("");
				emojiconsLayout.setVisibility(View.GONE);
				emotionBtn.setImageResource(R.drawable.btn_expression);
				bottomCommentLayout.setVisibility(View.VISIBLE);
				commentEditText.requestFocus();
				new KeyboardUtil(DynamicInfoActivity.this).showKeyboard(commentEditText);
				// A draft is deleted as soon as it is restored, so it comes back only once unless
				// it is saved again on the next switch or in onDestroy.
				String editContent = dbManager.queryEditContentFromDB(
						commentEntity.getComent_id());
				if (!TextUtils.isEmpty(editContent)) {
					commentEditText.setText(editContent);
					dbManager.delEditContentFromDB(commentEntity.getComent_id());
				}
			}
		});
		return commentAdapter;
	}

	
	private void loadDynamicDetail(final int loadType,
			final LoadMoreCallback callback, final int page, final int PAGE_COUNT){
		
		ApiRequest reqBuilder = ApiRequest.create();
		reqBuilder.setUrl("http://app.community.example/api/dynamic/content/");
		reqBuilder.addParam("dynamic_id",getIntent().getStringExtra("dynamic_id"));
		
		
		StringRequest stringRequest = new StringRequest(
				reqBuilder.buildUrl(),
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// The comment request is sent before the detail is parsed and bound. The
						// callback only ever receives comments; the detail goes to the header.
						if(!ApiRequest.isError(response)){
							loadComments(loadType, callback, page, PAGE_COUNT);
							DynomicListEntity dynomicListEntity = JsonParser.parseDetail(response);
							dynamicEntity = dynomicListEntity;
							bindDynamicInfo(dynomicListEntity);
						} else {
							// An API error in the detail response is reported as onLoadSuccess
							// with a null list rather than onLoadFailed, and no comment request is
							// made.
							callback.onLoadSuccess(null, loadType, 10);
						}
					
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error("BaseFragmentActivity_", "msg all list error:--");
						callback.onLoadFailed(loadType, error);
					}
				});
		RequestManager.getInstance().add(stringRequest);
	}

	private void loadComments(final int loadType,
			final LoadMoreCallback callback, final int page, final int PAGE_COUNT) {
		ApiRequest reqBuilder = ApiRequest.create();
		reqBuilder.setUrl("http://app.community.example/api/dynamic/commentlist/");
		reqBuilder.addParam("dynamic_id",getIntent().getStringExtra("dynamic_id"));
		// Page and count are forwarded unchanged from the base class's paging.
		reqBuilder.addParam("page", String.valueOf(page));
		reqBuilder.addParam("count", String.valueOf(PAGE_COUNT));
		LogUtil.info("BaseFragmentActivity_", "count ----------" + PAGE_COUNT);
		StringRequest stringRequest = new StringRequest(reqBuilder.buildUrl(),
				new Listener<String>() {

					@Override
					public void onResponse(String response) {
						// As with the detail, an API error is passed on as a success with a null
						// list.
						if(ApiRequest.isError(response)){
							callback.onLoadSuccess(null, loadType, 10);
						}else{
							List<DynamicCommentEntity> listTemp = JsonParser
									.parseComments(response);
							callback.onLoadSuccess(listTemp, loadType, 10);
						}
					
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.error("BaseFragmentActivity_", "msg all list error:--");
						callback.onLoadFailed(loadType, error);
					}
				});
		RequestManager.getInstance().add(stringRequest);
	}

	@Override
	protected void getData(int loadType, LoadMoreCallback callback, int page,
			int PAGE_COUNT) {
		// Every page load, later pages included, goes through the detail request first, so the
		// header is re-bound on each one.
		loadDynamicDetail(loadType, callback, page, PAGE_COUNT);
	}

	@Override
	protected String setTitle() {
		return "动态详情";
	}

	@SuppressLint("NewApi")
	@Override
	protected void addheader(LoadMoreListView listView) {
		// Inflated without a parent and attached as a list header, so it scrolls with the
		// comments.
		View header = LayoutInflater.from(this).inflate(
				R.layout.adapter_dynomic_info, null);
		listView.addHeaderView(header);
		headerHolder.userHeader = (com.android.pba.view.ImageView) header
				.findViewById(R.id.user_header);
		headerHolder.userHeader.setOnClickListener(this);
		headerHolder.nameText = (TextView) header.findViewById(R.id.user_name);
		headerHolder.actionText = (TextView) header
				.findViewById(R.id.user_action);
		headerHolder.ageText = (TextView) header
				.findViewById(R.id.user_age);
		headerHolder.addressText = (TextView) header
				.findViewById(R.id.user_address);
		headerHolder.platinumImage = (ImageView) header
				.findViewById(R.id.bai_hunyuan);
		headerHolder.beautyImage = (ImageView) header
				.findViewById(R.id.beauty_image);
		headerHolder.adminImage = (ImageView) header
				.findViewById(R.id.guanli_image);
		headerHolder.timeText = (TextView) header
				.findViewById(R.id.dynomic_time);
		headerHolder.contentText = (EmojiconTextView) header
				.findViewById(R.id.dynomic_content);
		headerHolder.imageGrid = (UnScrollGridView) header
				.findViewById(R.id.image_layout_);
		headerHolder.bigImage = (com.android.pba.view.ImageView) header
				.findViewById(R.id.big_image);
		
		// Looked up on the activity rather than on the inflated header.
		findViewById(R.id.dynomic_comments).setOnClickListener(this);
		
		listView.setBackgroundResource(R.color.white);
		// The cast requires the list view's parent to be a LinearLayout. The 10dp bottom margin
		// only takes effect after the requestLayout call below.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listView
				.getLayoutParams();
		params.bottomMargin = DensityUtil
				.dipToPx(DynamicInfoActivity.this, 10.0F);
		listView.requestLayout();
		final EmojiconTextView contentView = headerHolder.contentText;
		headerHolder.contentText.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning false leaves the long press unconsumed.
				new TextCopyDialog(DynamicInfoActivity.this, contentView.getText().toString()).show();
				return false;
			}
		});

	}

	private void bindDynamicInfo(final DynomicListEntity entity) {
		headerHolder.nameText.setText(entity.getMember_nickname());
		// 显示ranklevel图标
		RankUtil.applyRankStyle(DynamicInfoActivity.this, headerHolder.nameText,
				entity.getMember_rank());
		headerHolder.actionText.setText(entity.getDynamic_title());
		headerHolder.ageText.setText(entity.getAge_period());
		headerHolder.timeText.setText(DateUtil2.formatDate(entity.getAdd_time()));
		headerHolder.contentText.setText(entity.getDynamic_content());
		// A new SQLiteManager is opened on each bind just to map the city id to a name, and it is
		// closed right after the lookup.
		SQLiteManager manager = new SQLiteManager(DynamicInfoActivity.this);
		headerHolder.addressText.setText(manager.getAddressNameById(entity
				.getCity_id()));
		manager.close();

		if (!TextUtils.isEmpty(entity.getAvatar())) {
			UIApplication.imageLoader.displayImage(
					entity.getAvatar() + "!appavatar", headerHolder.userHeader,
					UIApplication.circleDisplayOptions, new ImageOptions());
		} else {
			headerHolder.userHeader.setImageResource(R.drawable.no_face_circle);
		}

		// Only the exact string "1" shows the badge; any other value hides it.
		if (entity.getIs_platinum().equals("1")) {
			headerHolder.platinumImage.setVisibility(View.VISIBLE);
		} else {
			headerHolder.platinumImage.setVisibility(View.GONE);
		}

		DensityUtil.setBadgeVisibility(headerHolder.beautyImage,
				entity.getIs_beauty());
	
		DensityUtil.setBadgeVisibility(headerHolder.adminImage,
				entity.getIs_honour_admin());
		
		// Each picture is a list of strings: index 0 is the URL, 2 is the width and 3 is the
		// height. With exactly one picture that has a URL, it is shown full screen width and keeps
		// its aspect ratio.
		if ((entity.getDynamic_pics() != null)) {
			if (entity.getDynamic_pics().size() == 1) {

				if (!TextUtils.isEmpty(entity.getDynamic_pics().get(0).get(0))) {

					int width = Integer.valueOf(entity.getDynamic_pics().get(0)
							.get(2));
					int height = Integer.valueOf(entity.getDynamic_pics()
							.get(0).get(3));
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerHolder.bigImage.getLayoutParams();
					params.width = UIApplication.screenWidth;
					// For example, a 800x600 picture on a 1080-pixel-wide screen gets a height of
					// 600 / 800 * 1080 = 810.
					params.height = (int) (height * 1.0 / width * UIApplication.screenWidth);
					headerHolder.bigImage.setLayoutParams(params);

					String imageUrl = entity.getDynamic_pics().get(0).get(0)
							+ "!appsharelist";

					UIApplication.imageLoader.displayImage(imageUrl,
							headerHolder.bigImage,
							UIApplication.cornerDisplayOptions,
							new ImageOptions());

				}

			} else {
				// Any count other than one, including an empty list, takes this branch and goes to
				// the grid.
				final List<List<String>> dynamicPics = entity.getDynamic_pics();
				DynamicPicAdapter picAdapter = new DynamicPicAdapter(
						DynamicInfoActivity.this, dynamicPics, entity,
						new ImageOptions(), true);
				headerHolder.imageGrid.setAdapter(picAdapter);
				headerHolder.imageGrid
						.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0,
									View view, int index, long arg3) {
								Intent intent = new Intent(
										DynamicInfoActivity.this,
										PreViewV2Activity.class);
								intent.putExtra("type", 2);
								intent.putExtra("index", index);
								// The photo list is rebuilt from all pictures on every tap, and
								// the tapped position is passed as index so the previewer opens on
								// it.
								ArrayList<Photo> photoList = new ArrayList<Photo>();
								for (List<String> pictureEntity : dynamicPics) {

									String path = pictureEntity.get(0);
									Photo photo = new Photo();
									photo.set_data(path);
									photo.setPhotoWidth(pictureEntity.get(2));
									photo.setPhotoHeight(pictureEntity.get(3));
									photoList.add(photo);
								}

								intent.putExtra("serial",
										new ListPhotoSerialEntity(photoList));
								startActivity(intent);
							}
						});
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_header:
			// Ignored until the detail has loaded, because the member id comes from dynamicEntity.
			if (dynamicEntity == null) {
				break;
			}
			Intent intent = new Intent(DynamicInfoActivity.this,
					UserActivity.class);
			intent.putExtra("member", dynamicEntity.getMember_id());
			startActivity(intent);
			break;
		case R.id.dynomic_comments:
			// Resets the reply target so the next send is a top-level comment. Unlike the reply
			// path, no draft is saved or restored here.
			replyTarget = null;
			commentEditText.setHint("请在这里输入评论");
			emojiconsLayout.setVisibility(View.GONE);
			emotionBtn.setImageResource(R.drawable.btn_expression);
			KeyboardUtil k = new KeyboardUtil(DynamicInfoActivity.this);
			k.showKeyboard(commentEditText);
			commentEditText.requestFocus();
			bottomCommentLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.comment_send_btn:
			sendComment();
			break;
		case R.id.comment_emotion_imagebtn:
			KeyboardUtil.hideKeyboard(DynamicInfoActivity.this);
			// The first branch hides the emoji panel and brings the keyboard back. The other
			// branch hides the keyboard and shows the panel 300 ms later, so the two are not
			// requested at the same moment.
			if (EmojiconsFragment.a()) {
				emojiconsLayout.setVisibility(View.GONE);
				emotionBtn.setImageResource(R.drawable.btn_expression);
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
					KeyboardUtil kdUtil = new KeyboardUtil(DynamicInfoActivity.this);
					kdUtil.showKeyboard(commentEditText);
				}
			} else {
				KeyboardUtil.hideKeyboard(DynamicInfoActivity.this);
				Handler mainHander = new Handler();
				mainHander.postDelayed(new Runnable() {

					@Override
					public void run() {
						emojiconsLayout.setVisibility(View.VISIBLE);

					}
				}, 300);
				// The icon flips to the keyboard image here and back to the expression image
				// above, so each tap reverses the previous one.
				emotionBtn.setImageResource(R.drawable.btn_keyboard);
			}
			break;
		case R.id.comment_eet_emojiEditText:
			// Tapping into the text field closes the emoji panel so the soft keyboard can take its
			// place.
			emojiconsLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Uses the same key rule as the reply handler, so the draft is restored by
		// initCommentInput or by tapping the same comment later.
		if (dbManager != null && !TextUtils.isEmpty(commentEditText.getText().toString())) {
			dbManager.addEditContent2DB(replyTarget !=null ? replyTarget.getComent_id():
				getIntent().getStringExtra("dynamic_id"), 
				commentEditText.getText().toString());
			dbManager = null;
		}
		System.gc();
	}

	private void initCommentInput() {
		commentEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
		commentEditText.setOnClickListener(this);
		TextLimitWatcher watcher = new TextLimitWatcher(commentEditText, 300);
		commentEditText.addTextChangedListener(watcher);
		commentImageBtn = (ImageView) findViewById(R.id.comment_image_imagebtn);
		// Only text and emoji are offered; the image button stays hidden.
		commentImageBtn.setVisibility(View.GONE);
		emotionBtn = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
		MarginLayoutParams params = (MarginLayoutParams) emotionBtn
				.getLayoutParams();
		// Gives the emotion button 8dp of space on its left and right; requestLayout applies the
		// change.
		params.setMargins(DensityUtil.dipToPx(this, 8.0F), 0,
				DensityUtil.dipToPx(this, 8.0F), 0);
		emotionBtn.requestLayout();
		sendBtn = (TextView) findViewById(R.id.comment_send_btn);
		sendBtn.setOnClickListener(this);
		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		bottomCommentLayout = findViewById(R.id.bottom_comment_layout);
		// The bar starts hidden. Only the comment button or tapping a comment shows it.
		bottomCommentLayout.setVisibility(View.GONE);
		emotionBtn.setOnClickListener(this);
		commentEditText.setOnClickListener(this);
		// Restores a draft written to the post itself, not a reply, and deletes it once loaded.
		String content = dbManager.queryEditContentFromDB(getIntent().getStringExtra("dynamic_id"));
		if (!TextUtils.isEmpty(content)) {
			commentEditText.setText(content);
			dbManager.delEditContentFromDB(getIntent().getStringExtra("dynamic_id"));
		}

	}

	// 发布评论
	private void sendComment() {
		// Sending is ignored until the detail has loaded, because dynamic_id is read from
		// dynamicEntity.
		if (dynamicEntity == null) {
			return;
		}
		// A local dialog, dismissed in both the response and the error listener.
		final LoadingDialog loadingDialog = new LoadingDialog(
				DynamicInfoActivity.this);
		loadingDialog.show();
		StringRequest request = new StringRequest(Method.POST,
				"http://app.community.example/api/dynamic/addcomment/", new Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						if (!ApiRequest.isError(response)) {
							// On success the input is cleared and handleRefreshNormal is called.
							// replyTarget is left unchanged.
							commentEditText.setText("");
							handleRefreshNormal();
						} else {
							ToastUtil.show("数据加载失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastUtil.show(TextUtils.isEmpty(error.b()) ? "您的网络不给力"
								: error.b());
					}
				}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> param = new HashMap<String, String>();
				Log.i("devuser2", "id  =" + dynamicEntity.getDynamic_id());
				param.put("dynamic_id", dynamicEntity.getDynamic_id());
				param.put("comment_content", commentEditText.getText()
						.toString());
				//回复才带上这个参数
				if (replyTarget != null) 	
					param.put("parent_id", replyTarget.getComent_id());
				return param;
			}

		};
		RequestManager.getInstance().add(request);
	}

	/**
	 * Holds the header views found once in addheader, so bindDynamicInfo can fill them on every
	 * detail response without looking them up again.
	 */
	final class HeaderHolder {
		com.android.pba.view.ImageView userHeader;
		ImageView platinumImage;
		ImageView beautyImage;
		ImageView adminImage;
		TextView nameText;
		TextView actionText;
		TextView timeText;
		TextView ageText;
		TextView addressText;
		EmojiconTextView contentText;
		com.android.pba.view.ImageView bigImage;
		UnScrollGridView imageGrid;
	}

	@Override
	public void onEmojiconBackspaceClicked() {

		// Emoji panel backspace and emoji clicks both act on the comment input.
		EmojiconsFragment.backspace(commentEditText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(commentEditText, emojicon);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LogUtil.info("BaseFragmentActivity_", "------onTouchEvent---------");
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = getCurrentFocus();
		if (focus != null) {
			im.hideSoftInputFromWindow(focus.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}

		return super.onTouchEvent(event);

	};

}

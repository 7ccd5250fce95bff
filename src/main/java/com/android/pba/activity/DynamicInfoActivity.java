/*
 * Shows one dynamic post, with its comment list below it and a bottom bar for writing a comment on
 * the post or a reply to a comment, with an emoji panel. Each load from the list controller first
 * requests the post detail. Only when that answer is non-empty does it start the comment-page
 * request and redraw the header views from the parsed detail. The commentEntity field picks the
 * reply target, with null meaning the post itself. Unsent text is kept in a local database under
 * that target's id, then restored and deleted when the same target is picked again or the screen
 * reopens. Sending posts the text, adding parent_id for replies, and on success clears the input
 * and refreshes the list.
 */
package com.android.pba.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.DynamicInfoAdapter;
import com.android.pba.adapter.DynamicInfoImageAdapter;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.InputMethodHelper;
import com.android.pba.util.LengthLimitWatcher;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.LoadMoreController;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.db.SQLiteManager;
import com.android.pba.dialog.CopyDialog;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.DynomicListEntity;
import com.android.pba.entity.ListPhotoSerialEntity;
import com.android.pba.entity.Photo;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollGridView;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 动态详情
 */
public class DynamicInfoActivity extends StandLoadMoreListActivity implements
		View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	private EmojiconEditText mEmojiEditText;
	private ImageView mEmojiPicView, mEmojiView;
	private TextView mSendTextView;
	private LinearLayout mEmojiLayout;
	private LoadDialog loadDialog;
	private View sendViewBar;
	private LoadMoreListView mlListView;
	private DataBaseSQLiteManager sqliteManager;
	/**
	 * Parsed post detail. It stays null until the first non-empty detail response, and both the
	 * avatar click and sending check for null before using it.
	 */
	private DynomicListEntity dynomicListEntity;
	/**
	 * getList returns this same instance and the adapter is built on it, so the base list code and
	 * the adapter share one list.
	 */
	private List<DynamicCommentEntity> mList = new ArrayList<DynamicCommentEntity>();
	private DynamicInfoAdapter adapter;
	/**
	 * Holds the header views; addheader fills it once and reDrawHeader reads it after each detail
	 * response.
	 */
	private DynamicInfoHolder holder = new DynamicInfoHolder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be assigned before initEmotionView runs, because initEmotionView reads the post's
		// saved draft through it.
		sqliteManager = new DataBaseSQLiteManager(DynamicInfoActivity.this);
		this.initEmotionView();
		loadDialog = new LoadDialog(this);
	}

	@Override
	protected void setListContentView() {
		setContentView(R.layout.activity_standard_list_comment);
		findViewById(R.id.layout_standard).setBackgroundResource(
				R.color.pba_color_white);
	}

	@Override
	protected boolean isLoadMore() {
		return true;
	}

	@Override
	protected List getList() {
		// Clearing in place keeps the instance that the adapter already holds.
		mList.clear();
		return mList;
	}

	@Override
	protected BaseAdapter getAdapter() {
		adapter = new DynamicInfoAdapter(this, mList);
		adapter.setListener(new DynamicInfoAdapter.OnCommentClickListener() {
			@Override
			public void onCommentClick(DynamicCommentEntity entity) {
				// Before switching the reply target, unsent text for the previous target is saved
				// under that comment's id, or the dynamic id for a top-level comment.
				if (!TextUtils.isEmpty(mEmojiEditText.getText()
								.toString())) {
					sqliteManager.addEditContent2DB(commentEntity != null ?
							commentEntity.getComent_id() : getIntent().getStringExtra("dynamic_id"), mEmojiEditText
									.getText().toString());
				}
				// From here on, the reply target is this comment: its id becomes parent_id on send
				// and the key for its draft.
				commentEntity = entity;
				mEmojiEditText.setHint("回复：" + commentEntity.getMember_nickname());
				// The box is emptied before any draft for the new target is looked up, so text for
				// the previous target does not carry over.
				mEmojiEditText.setText("");
				mEmojiLayout.setVisibility(View.GONE);
				mEmojiView.setImageResource(R.drawable.btn_expression);
				sendViewBar.setVisibility(View.VISIBLE);
				mEmojiEditText.requestFocus();
				new InputMethodHelper(DynamicInfoActivity.this)
						.showSoftInput(mEmojiEditText);
				// A draft saved earlier for this comment is restored and then deleted, so it comes
				// back once.
				String content = sqliteManager.queryEditContentFromDB(entity
						.getComent_id());
				if (!TextUtils.isEmpty(content)) {
					mEmojiEditText.setText(content);
					sqliteManager.delEditContentFromDB(entity.getComent_id());
				}
			}
		});
		return adapter;
	}

	/**
	 * Requests the post detail for the dynamic_id intent extra; the paging values are only passed
	 * on to getDataList.
	 */
	private void getDataHeader(final int type, final LoadMoreController controller, final int page,
							final int count) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("dynamic_id", getIntent().getStringExtra("dynamic_id"));
		VolleyManager
				.getInstance()
				.getWithParams(
						"http://api.community.example/api/dynamic/content/",
						params,
						new ResponseListener<String>() {
							@Override
							public void onResponse(String data) {
                                // Responses that arrive after the activity starts finishing are
                                // dropped, so no views are touched.
                                if(isFinishing()) {
                                    return;
                                }
								// With a detail, the comment request starts before parsing and the
								// header is redrawn. An empty answer ends the load through
								// updateList with a null list, and no comment request is made.
								if (!VolleyManager.getInstance().isEmptyResponse(data)) {
									 getDataList(type, controller,page, count);
									DynomicListEntity entity = JsonParser
											.parseDynamicDetail(data);
									dynomicListEntity = entity;
									reDrawHeader(entity);
								} else {
									controller.updateList(null, type, 10);
								}
							}
						}, new ErrorListener() {

							@Override
							public void onError(VolleyError volleyError) {
                                if(isFinishing()) {
                                    return;
                                }
								controller.onLoadVolleyError(type, volleyError);
							}
						}, "DynamicInfoActivity_getDataHeader");
		addVolleyTag("DynamicInfoActivity_getDataHeader");
	}

	/**
	 * Fetches one page of comments for the post and hands the parsed list to the controller, which
	 * gets null for an empty response.
	 */
	private void getDataList(final int type,
			final LoadMoreController controller, int page, int count) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("dynamic_id", getIntent().getStringExtra("dynamic_id"));
		params.put("page", String.valueOf(page));
		params.put("count", String.valueOf(count));
		VolleyManager.getInstance()
				.getWithParams(
						"http://api.community.example/api/dynamic/commentlist/",
						params,
						new ResponseListener<String>() {
							@Override
							public void onResponse(String data) {
                                if(isFinishing()) {
                                    return;
                                }
								if (VolleyManager.getInstance().isEmptyResponse(data)) {
									controller.updateList(null, type, 10);
									return;
								}
								List<DynamicCommentEntity> temp = JsonParser
										.parseDynamicComments(data);
								controller.updateList(temp, type, 10);
							}
						}, new ErrorListener() {

							@Override
							public void onError(VolleyError volleyError) {
                                if(isFinishing()) {
                                    return;
                                }
								controller.onLoadVolleyError(type, volleyError);
							}
						}, "DynamicInfoActivity_getDataList");
		addVolleyTag("DynamicInfoActivity_getDataList");
	}

	@Override
	protected void getData(final int type, final LoadMoreController controller,
			final int page, final int count) {
		// Every load type, including later pages, goes through the detail request first, so the
		// header is redrawn along with each comment page.
		getDataHeader(type, controller, page, count);
	}

	@Override
	protected String setTitle() {
		return "动态详情";
	}

	/**
	 * Null means the text goes to the post itself; otherwise it is a reply to this comment, whose
	 * id is sent as parent_id and used as the draft key.
	 */
	private DynamicCommentEntity commentEntity = null;

	@Override
	@SuppressLint("NewApi")
	protected void addheader(LoadMoreListView listView) {
		// Header views are looked up once here into holder, and the header is added above the
		// comment rows.
		View viewHeader = LayoutInflater.from(this).inflate(
				R.layout.adapter_dynomic_info, null);
		listView.addHeaderView(viewHeader);
		holder.headerImage = (ImageView) viewHeader
				.findViewById(R.id.user_header);
		holder.headerImage.setOnClickListener(this);
		holder.nameText = (TextView) viewHeader.findViewById(R.id.user_name);
		holder.actionText = (TextView) viewHeader
				.findViewById(R.id.user_action);
		holder.ageText = (TextView) viewHeader.findViewById(R.id.user_age);
		holder.addressText = (TextView) viewHeader
				.findViewById(R.id.user_address);
		holder.platinumImage = (ImageView) viewHeader
				.findViewById(R.id.bai_hunyuan);
		holder.beautyImage = (ImageView) viewHeader
				.findViewById(R.id.beauty_image);
		holder.adminImage = (ImageView) viewHeader
				.findViewById(R.id.guanli_image);
		holder.timeText = (TextView) viewHeader
				.findViewById(R.id.dynomic_time);
		holder.contentText = (EmojiconTextView) viewHeader
				.findViewById(R.id.dynomic_content);
		holder.imageGrid = (UnScrollGridView) viewHeader
				.findViewById(R.id.image_layout_);
		holder.bigImage = (ImageView) viewHeader
				.findViewById(R.id.big_image);
		// The comment-entry button is looked up on the activity layout, not on the header.
		findViewById(R.id.dynomic_comments).setOnClickListener(this);
		// Sets a white background and a 10dp bottom margin on the list; the margin cast assumes
		// the list's layout params are LinearLayout ones.
		listView.setBackgroundResource(R.color.pba_color_white);
		((LinearLayout.LayoutParams) listView
				.getLayoutParams()).bottomMargin = ViewUtil
				.dpToPx(DynamicInfoActivity.this, 10.0f);
		listView.requestLayout();
		final EmojiconTextView contentText = holder.contentText;
		holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new CopyDialog(DynamicInfoActivity.this,contentText.getText().toString()).show();
				// Returning false leaves the long press unconsumed after the copy dialog opens.
				return false;
			}
		});
	}

	private void reDrawHeader(DynomicListEntity entity) {
		holder.nameText.setText(entity.getMember_nickname());
		LevelBadgeUtils.setLevelIconFromString(this,holder.nameText,
				entity.getMember_rank());
		holder.actionText.setText(entity.getDynamic_title());
		holder.ageText.setText(entity.getAge_period());
		holder.timeText
				.setText(TimeFormatUtil.formatRelativeTime(entity.getAdd_time()));
		holder.contentText.setText(entity.getDynamic_content());
		// A separate SQLiteManager maps the city id to a place name and is closed right after the
		// lookup.
		SQLiteManager sqliteDao = new SQLiteManager(DynamicInfoActivity.this);
		holder.addressText.setText(sqliteDao
				.getAddressNameById(entity.getCity_id()));
		sqliteDao.close();
		if (!TextUtils.isEmpty(entity.getAvatar())) {
			// The avatar URL gets an !appavatar suffix before loading; with no avatar, the default
			// circle face is shown.
			ImageLoader.getInstance().displayCircleImage(this, entity.getAvatar() + "!appavatar",
					holder.headerImage);
		} else {
			holder.headerImage.setImageResource(R.drawable.no_face_circle);
		}
		// The platinum flag is compared with the string "1"; any other value hides the badge.
		if (entity.getIs_platinum().equals("1")) {
			holder.platinumImage.setVisibility(View.VISIBLE);
		} else {
			holder.platinumImage.setVisibility(View.GONE);
		}
		ViewUtil.setVisibleFlag(holder.beautyImage, entity.getIs_beauty());
		ViewUtil.setVisibleFlag(holder.adminImage, entity
						.getIs_honour_admin());
		// Each picture is a list of strings, and this code reads index 0 as the URL, index 2 as
		// the width and index 3 as the height.
		final List<List<String>> pics = entity.getDynamic_pics();
		if (pics != null) {
			// Exactly one picture goes to the full-width bigImage; zero or several pictures go to
			// the grid instead.
			if (pics.size() == 1) {
				if(!TextUtils.isEmpty(entity.getDynamic_pics()
						.get(0).get(0))){
					int nStdWidth = Integer.valueOf(entity
							.getDynamic_pics().get(0).get(2));
					int nStdHeight = Integer.valueOf(entity
							.getDynamic_pics().get(0).get(3));
					LinearLayout.LayoutParams linearParam =
							(LinearLayout.LayoutParams) holder.bigImage.getLayoutParams();
					linearParam.width = UIApplication.ScreenWidth;
					// Keeps the picture's aspect ratio at screen width. For example, an 800 by 600
					// picture on a 1080-pixel-wide screen gets (600/800) × 1080 = 810 pixels of
					// height.
					linearParam.height = (int) ((nStdHeight*1.0/nStdWidth)*UIApplication.ScreenWidth);
					holder.bigImage.setLayoutParams(linearParam);



					// The !appsharelist suffix is appended to the picture URL before loading.
					String imgUrl = entity.getDynamic_pics()
							.get(0).get(0) + "!appsharelist";
					ImageLoader.getInstance().displayImage(this, imgUrl, holder.bigImage);
				}
			} else {
				DynamicInfoImageAdapter imageAdapter = new DynamicInfoImageAdapter(
						this, entity.getDynamic_pics(), entity, true);
				holder.imageGrid.setAdapter(imageAdapter);
				holder.imageGrid
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
													View view, int position, long id) {
								Intent it = new Intent(DynamicInfoActivity.this,
										PreViewV2Activity.class);
								// The preview gets type 2, the tapped position, and every picture
								// of the post as Photo objects carrying URL, width and height.
								it.putExtra("type", 2);
								it.putExtra("index", position);
								ArrayList<Photo> list = new ArrayList<Photo>();
								for (List<String> str : pics) {
									String is = str.get(0);
									Photo photo = new Photo();
									photo.set_data(is);
									photo.setPhotoWidth(str.get(2));
									photo.setPhotoHeight(str.get(3));
									list.add(photo);
								}
								it.putExtra("serial", new ListPhotoSerialEntity(
										list));
								startActivity(it);
							}
						});

			}
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.dynomic_comments:
			// Tapping the comment entry switches back to commenting on the post itself.
			commentEntity = null;
			mEmojiEditText.setHint("请在这里输入评论");
			mEmojiLayout.setVisibility(View.GONE);
			mEmojiView.setImageResource(R.drawable.btn_expression);
			InputMethodHelper utils = new InputMethodHelper(this);
			utils.showSoftInput(mEmojiEditText);
			mEmojiEditText.requestFocus();
			sendViewBar.setVisibility(View.VISIBLE);
			break;
		case R.id.user_header:
			if (dynomicListEntity != null) {
				Navigator.startActivityWithExtras(this, UserHomePageActivity.class,
						"memberId", dynomicListEntity.getMember_id());
			}
			break;
		case R.id.comment_emotion_imagebtn:
                AppUtils.hideSoftInput(this);
                // If the panel is showing, it is hidden and the keyboard is brought back.
                // Otherwise the keyboard is hidden, the panel appears after 300 ms, and the icon
                // switches to a keyboard.
                if(mEmojiLayout.getVisibility() == View.VISIBLE) {
                    mEmojiLayout.setVisibility(View.GONE);
                    mEmojiView.setImageResource(R.drawable.btn_expression);
                    // 这里切换为文本输入
                    InputMethodManager inmm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inmm != null) {
                        inmm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        InputMethodHelper h = new InputMethodHelper(this);
                        h.showSoftInput(mEmojiEditText);
                    }
                } else {
                    AppUtils.hideSoftInput(this);
                    // 这里需要延迟执行显示表情view层，等待关闭键盘动画完毕才显示
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEmojiLayout.setVisibility(View.VISIBLE);
                        }
                    }, 300);
                    mEmojiView.setImageResource(R.drawable.btn_keyboard);
                }
			break;
		case R.id.comment_eet_emojiEditText:
			// Tapping the input hides the emoji panel so only the keyboard shows.
			mEmojiLayout.setVisibility(View.GONE);
			break;
		case R.id.comment_send_btn:// 发表点评
			doSendComment();
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Saves unsent text under the current target's id, that is, the comment's id for a reply
		// or else the post's dynamic_id. That is where onCommentClick or initEmotionView looks for
		// it later.
		if (sqliteManager != null && !TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
			sqliteManager.addEditContent2DB(commentEntity != null ? commentEntity.getComent_id() : getIntent().getStringExtra("dynamic_id"),
					mEmojiEditText.getText().toString());
			sqliteManager = null;
		}
	}

	/**
	 * Caches the header's views so reDrawHeader can refill them without repeated lookups.
	 */
	final class DynamicInfoHolder {
		ImageView headerImage;
		TextView nameText;
		TextView actionText;
		TextView ageText;
		TextView addressText;
		ImageView platinumImage;
		ImageView beautyImage;
		ImageView adminImage;
		TextView timeText;
		EmojiconTextView contentText;
		UnScrollGridView imageGrid;
		ImageView bigImage;
	}

	private void initEmotionView() {
		mEmojiEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
		mEmojiEditText.setOnClickListener(this);
		LengthLimitWatcher lengthWatcher = new LengthLimitWatcher(mEmojiEditText, 300);
		mEmojiEditText.addTextChangedListener(lengthWatcher);
		mEmojiPicView = (ImageView) findViewById(R.id.comment_image_imagebtn);
		// The picture button is hidden on this screen.
		mEmojiPicView.setVisibility(View.GONE);
		mEmojiView = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
		((ViewGroup.MarginLayoutParams)mEmojiView.getLayoutParams()).setMargins(ViewUtil.dpToPx(DynamicInfoActivity.this, 8.0f), 0,
				ViewUtil.dpToPx(DynamicInfoActivity.this, 8.0f), 0);
		mEmojiView.requestLayout();
		mSendTextView = (TextView) findViewById(R.id.comment_send_btn);
		mSendTextView.setOnClickListener(this);

		mEmojiLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		sendViewBar = findViewById(R.id.bottom_comment_layout);
		// The bottom bar starts hidden and is shown when the comment entry or a comment is tapped.
		sendViewBar.setVisibility(View.GONE);

		// 显示表情Layout
		mEmojiView.setOnClickListener(this);
		
		mEmojiEditText.setOnClickListener(this);
		// A draft saved for the post itself is restored once and then deleted.
		String preContent = sqliteManager
				.queryEditContentFromDB(getIntent().getStringExtra(
						"dynamic_id"));
		if (!TextUtils.isEmpty(preContent)) {
			mEmojiEditText.setText(preContent);
			sqliteManager.delEditContentFromDB(getIntent().getStringExtra(
					"dynamic_id"));
		}
	}

	/**
	 * 确定留言
	 */
	private void doSendComment() {
		// Sending needs the parsed detail because the dynamic_id that is sent comes from it;
		// before the first detail response this does nothing.
		if (dynomicListEntity == null) {
			return;
		}

		// A new local dialog is shown instead of the field; both callbacks dismiss it unless the
		// activity is finishing.
		final LoadDialog loadDialog = new LoadDialog(this);
		loadDialog.show();

		Map<String, String> params = new HashMap<String, String>();
		params.put("dynamic_id", dynomicListEntity.getDynamic_id());
		params.put("comment_content", mEmojiEditText.getText().toString());
		// parent_id is sent only when replying to a comment.
		if (commentEntity != null) {
			params.put("parent_id", commentEntity.getComent_id());
		}

		VolleyManager.getInstance().post(
				"http://api.community.example/api/dynamic/addcomment/", params,
				new ResponseListener<String>() {
					@Override
					public void onResponse(String data) {
                        if (isFinishing()) {
                            return;
                        }

						loadDialog.dismiss();

						// A non-empty answer clears the input and reloads the list through
						// handleRefreshNormal; the reply target stays as it was.
						if (!VolleyManager.getInstance().isEmptyResponse(data)) {
							mEmojiEditText.setText("");
							handleRefreshNormal();
						} else {
							ToastUtils.showShortToast("数据加载失败");
						}
					}
				}, new ErrorListener() {

					@Override
					public void onError(VolleyError volleyError) {
                        if (isFinishing()) {
                            return;
                        }

						loadDialog.dismiss();
						// Falls back to a fixed network message when the error carries no text.
						ToastUtils.showShortToast(TextUtils.isEmpty(volleyError
								.getErrMsg()) ? "您的网络不给力" : volleyError
								.getErrMsg());
					}
				}, "DynamicInfoActivity_doSendComment");

		addVolleyTag("DynamicInfoActivity_doSendComment");
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Emoji panel keys are forwarded to the library helpers, which edit mEmojiEditText
		// directly.
		EmojiconsFragment
				.backspace(mEmojiEditText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment
				.input(mEmojiEditText, emojicon);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Touches that reach the activity itself hide the keyboard before default handling.
		Logger.logDebug("DynamicInfoActivity","------onTouchEvent---------");
		AppUtils.hideSoftInput(this);
		return super.onTouchEvent(ev);
	}

}

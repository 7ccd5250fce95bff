/*
 * Shows one evaluation post, passed in the launching Intent, together with its paged comment list,
 * and lets the user praise the post and add comments or replies. onCreate reads the post, fills
 * the list header from it and starts the first comment load. The list's refresh and load-more
 * callbacks then drive loadComments with a flag that picks initial load, append or refresh. The
 * reply button and onCommentReply set the reply state that sendComment reads, and a successful
 * send puts a local copy of the comment at the top of the list.
 */
package com.android.pba.skinsteward;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.image.ImageLoader;
import com.android.pba.BaseFragmentActivity_;
import com.android.pba.activity.PreViewV2Activity;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UserActivity;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.adapter.CommentAdapter3;
import com.android.pba.adapter.SmallImageAdapter;
import com.android.pba.logic.JsonParser;
import com.android.pba.logic.PraiseAnimation;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.ListPhotoSerialEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.Photo;
import com.android.pba.entity.SkinSquarePostEntity;
import com.android.pba.image.ImageOptions;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollGridView;
import com.android.pba.view.CommentReplyListener;
import com.android.pba.util.InputMethodHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @func 评测详情
 */
public class SkinEvaluateDetailsActivity extends BaseFragmentActivity_ 
implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2,CommentReplyListener
		,EmojiconGridFragment.OnEmojiconClickedListener,EmojiconsFragment.OnEmojiconBackspaceClickedListener{

	private LoadMoreListView listView;
	
	//----------评论输入框-------------
	private LinearLayout emojiconsLayout;
	private EmojiconEditText commentEditText;
	private ImageView emotionButton;
	private TextView sendButton;
	private InputMethodHelper keyboardHelper;
	private LoadDialog loadingDialog;
	
	//-----------数据--------	
	private CommentAdapter3 commentAdapter;
	/**
	 * One-based page number: onLoadMore raises it before requesting, a failed append lowers it
	 * again, and onRefresh resets it to 1.
	 */
	private int page = 1;
	/**
	 * Sent as the page size and also used as the end-of-data test: a page that returns fewer
	 * results than this stops further loading.
	 */
	private int pageSize = 10;
	private List<DynamicCommentEntity> comments = new ArrayList<DynamicCommentEntity>();
	/**
	 * parentId and replyComment are set together by onCommentReply and cleared together by the
	 * header reply button, so a send goes either to the post or to one comment.
	 */
	private String parentId;
	private DynamicCommentEntity replyComment;
	/**
	 * Holds the text of the last successful send; it is written just before addLocalComment reads
	 * it.
	 */
	private String commentContent;
	
	private RequestQueue requestQueue;
	private List<DailyMakeUpEntity.PriseUserInfo> praiseUsers = new ArrayList<DailyMakeUpEntity.PriseUserInfo>();	
	private SkinSquarePostEntity postInfo;
	private LinearLayout loadingLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daliy_comment);
		requestQueue = RequestManager.getQueue();
		
		// The post must be in the Intent before initViews runs, because the header and every
		// request read their fields and ids from it.
		postInfo = (SkinSquarePostEntity)getIntent().getSerializableExtra("postinfo");
		initViews();
		// Flag -1 marks the first load, which clears the list without finishing any refresh or
		// load-more indicator.
		loadComments(-1);
	}
	
	private void initViews() {
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		TextView name_text = (TextView)findViewById(R.id.header_name);
		name_text.setText("评测详情");
		
		TextView sure_text = (TextView)findViewById(R.id.sure_text);
		sure_text.setText("分享");
		sure_text.setVisibility(View.GONE);
		sure_text.setTextColor(getResources().getColor(R.color.user_name));
		sure_text.setOnClickListener(this);
		
		
		loadingLayout = (LinearLayout)findViewById(R.id.loading_layout);
		//加载post头部信息
		View headView = LayoutInflater.from(SkinEvaluateDetailsActivity.this).inflate(R.layout.skin_post_details_headview, null);
		// The header is filled from postInfo before it is attached, so it never needs to be
		// rebuilt later.
		fillPostHeader(headView);
		
		//加载用户评论列表
		listView = (LoadMoreListView) findViewById(R.id.daliy_comment_listView);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		// Added before setAdapter, as older ListView versions require for header views. Passing
		// false makes the header unselectable, so taps on it do not count as list items.
		listView.addHeaderView(headView,null,false);		
		// The adapter shares the comments list, so any change to that list shows up after
		// notifyDataSetChanged.
		commentAdapter = new CommentAdapter3(SkinEvaluateDetailsActivity.this, comments);
		commentAdapter.setCommentReplyListener(this);		
		listView.setAdapter(commentAdapter);
		initInputViews();	
	}
	
	
	/**
	 * 填充文章头部内容
	 * @param headView
	 */
	private void fillPostHeader(View headView){
		
		// 九宫格
		UnScrollGridView gridview = (UnScrollGridView)headView.findViewById(R.id.unGridView_image);
		
		// Starts empty and is shared with the adapter; it is filled only once share pictures are
		// found below.
		List netphotos = new ArrayList();
		SmallImageAdapter adapter = new SmallImageAdapter(this, netphotos, 1);
		gridview.setAdapter(adapter);		
		
		ImageView user_head = (ImageView)headView.findViewById(R.id.imageView_icon);
		TextView username = (TextView)headView.findViewById(R.id.txt_name);
		TextView datetext = (TextView)headView.findViewById(R.id.txt_time);	
		TextView zan_btn = (TextView)headView.findViewById(R.id.txt_support);
		zan_btn.setOnClickListener(this);
		
		TextView replay_btn = (TextView)headView.findViewById(R.id.txt_reply);
		replay_btn.setOnClickListener(this);
		
		
		EmojiconTextView shareText = (EmojiconTextView)headView.findViewById(R.id.etxt_target);
		TextView shopName = (TextView)headView.findViewById(R.id.txt_shop_name);
		TextView shuifen = (TextView)headView.findViewById(R.id.txt_shuifen);			
		
		final SkinSquarePostEntity itemData = postInfo;
		
		final List sharePics = itemData.getShare_pics();
		if(sharePics!=null&&sharePics.size()>0){
			
			gridview.setVisibility(View.VISIBLE);			
			// Column count follows the picture count: one picture gets 1 column, two get 2, and
			// three or more get 3, so five pictures form two rows of 3 and 2.
			if (sharePics.size()==1) {
				gridview.setNumColumns(1);
			} else if (sharePics.size()==2) {
				gridview.setNumColumns(2);
			} else {
				gridview.setNumColumns(3);
			}
			netphotos.clear();
			netphotos.addAll(sharePics);
			adapter.notifyDataSetChanged();
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					Intent intent = new Intent(SkinEvaluateDetailsActivity.this,PreViewV2Activity.class);
					intent.putExtra("type", 2);
					intent.putExtra("index", position);
					ArrayList<Photo> photos = new ArrayList<Photo>();
					// Each share_pics entry is itself a list whose first element is the image
					// string. The preview gets every picture and opens at the tapped position.
					for(Object obj : sharePics){
						List list = (List) obj;
						String photoText = (String) list.get(0);
						Photo photo = new Photo();
						photo.set_data(photoText);
						photos.add(photo);						
					}
					intent.putExtra("serial", new ListPhotoSerialEntity(photos));
					startActivity(intent);
				}
			});
		}else{
			gridview.setVisibility(View.GONE);
		}		
		ImageLoader.getInstance().displayCircleImage(SkinEvaluateDetailsActivity.this, itemData.getAvatar(), user_head);
		
		
		// 用户名称和等级
		username.setText(itemData.getMember_nickname()+" ");
		LevelBadgeUtils.setLevelIconFromString(this, username, itemData.getMember_rank() );
		zan_btn.setText(itemData.getPraise_count());
		datetext.setText(TimeFormatUtil.formatRelativeTime(itemData.getAdd_time()));
		
		//商品名称
		shopName.setText(itemData.getEvaluate_goods_name());
		shuifen.setText(itemData.getEvaluate_ext());	
		
		//content
		String content = itemData.getShare_content();
		if (!TextUtils.isEmpty(content)) {
			shareText.setText(content);
		}
		
		//如果已经赞过，则显示
		String is_praise = String.valueOf(itemData.getIs_praise());
		if (!TextUtils.isEmpty(is_praise) && is_praise.equals("1")) {
			// 加大拇指
			Drawable d = getResources().getDrawable(R.drawable.btn_support_p);
			// 这一步必须要做(不设置bound 为没有图片)
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			zan_btn.setCompoundDrawables(d, null,
					null, null);
		} else if (!TextUtils.isEmpty(is_praise) && is_praise.equals("0")) {
			// 加大拇指
			Drawable d = getResources().getDrawable(R.drawable.btn_support_n);
			// 这一步必须要做(不设置bound 为没有图片)
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			zan_btn.setCompoundDrawables(d, null,
					null, null);
		}	
	}
	
	
	/**
	 * 初始化评论输入框
	 */
	private void initInputViews() {
		//发图片按钮
		findViewById(R.id.comment_image_imagebtn).setVisibility(View.GONE);
		
		emojiconsLayout = (LinearLayout)findViewById(R.id.emojicons_layout);
		commentEditText = (EmojiconEditText)findViewById(R.id.comment_eet_emojiEditText);
		emotionButton = (ImageView)findViewById(R.id.comment_emotion_imagebtn);
		sendButton = (TextView)findViewById(R.id.comment_send_btn);				
		loadingDialog = new LoadDialog(this);
		keyboardHelper = new InputMethodHelper(this);
		sendButton.setOnClickListener(this);
		emotionButton.setOnClickListener(this);
		// Tapping the input box hides the emoji panel and shows the keyboard. Returning false lets
		// the EditText still handle the touch, for example to place the cursor.
		commentEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					emojiconsLayout.setVisibility(View.GONE);
					keyboardHelper.showSoftInput(commentEditText);
					commentEditText.requestFocus();
					emotionButton.setImageResource(R.drawable.btn_expression);//底部显示图标
				}
				return false;
			}
		});
	}

	//---------------加载评论列表------------
	/** 
	 * 加载列表评论
	 */
	private void loadComments(final int LoadFlag){		
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.service.example/api/comment/list/");
		apiRequest.addParam("source_id", postInfo.getShare_id());
		apiRequest.addParam("page", String.valueOf(page));
		apiRequest.addParam("count", String.valueOf(pageSize));
		apiRequest.addParam("type", "1");
		
		// Method 0 is a Volley GET, and the page, count and source id go in the query string built
		// above.
		StringRequest request = new StringRequest(0,
				apiRequest.buildUrl(), 
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("SkinEvaluate", "response1111111 = " + response);
						// An empty response means this page has no data. It finishes whichever
						// indicator the flag started and turns off further loading. The list is
						// left as it was, even on a refresh.
						if (VolleyManager.getInstance().isEmptyResponse(response)) {
							if (LoadFlag == 0) {
								listView.onLoadMoreComplete();
							} else if (LoadFlag == 1) {
								listView.onRefreshComplete();
							}
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.onNoMoreData();
							return;
						} else {
							// -1 (first load) clears the list, 0 (append) keeps it and finishes
							// load-more, and 1 (refresh) clears it and finishes the refresh.
							switch (LoadFlag) {
							case -1:
								comments.clear();
								break;
							case 0:
								listView.onLoadMoreComplete();
								break;
							case 1:
								comments.clear();
								listView.onRefreshComplete();
								break;
							}
							String dataString = response;
							// If the response is not a JSON object, dataString stays the raw
							// response and that is what gets parsed.
							try {
								dataString = new JSONObject(response).optString("cmtlist");																						
							} catch (JSONException e) {
								e.printStackTrace();
							}
							List<DynamicCommentEntity> results = JsonParser.parseDynamicComments(dataString);
							comments.addAll(results);
							commentAdapter.notifyDataSetChanged();
							// With pageSize 10, a page of 7 comments ends loading. A full page of
							// 10 allows one more request, which an empty response then ends.
							if(results == null || results.isEmpty() || results.size() < pageSize){
								listView.setCanLoadMore(false);
								listView.setAutoLoadMore(false);
								listView.onNoMoreData();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed append rolls the page back, so the next load-more asks for the
						// same page again.
						if (LoadFlag == 0) {
							page--;
							listView.onLoadMoreComplete();
						} else if (LoadFlag == 1) {
							listView.onRefreshComplete();
						}
						if(!TextUtils.isEmpty(error.getErrMsg())){
							error.getErrMsg();
						}
					}
				});
		
		requestQueue.add(request);

	}
	

	@Override
	public void onLoadMore() {
		page++;
		loadComments(0);
	}

	@Override
	public void onRefresh() {
		// Loading is switched back on because an earlier short or empty page may have turned it
		// off.
		page = 1;
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		loadComments(1);
	}		
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		
		// The header reply button comments on the post itself, so any reply target chosen earlier
		// is dropped.
		case R.id.txt_reply:
			if (emojiconsLayout.isShown()) {
				emojiconsLayout.setVisibility(View.GONE);
				emotionButton.setImageResource(R.drawable.btn_expression);//底部显示图标
			}
			commentEditText.setText("");
			commentEditText.setHint("评论");
			parentId = null;
			replyComment = null;
			showSoftKeyboard();
			break;
		case R.id.txt_support:
			onPraiseClick(v);
			break;
		case R.id.user_head://用户头像			
			Intent intent = new Intent(this, UserActivity.class);
			startActivity(intent);
			break;


		case R.id.comment_send_btn:
			// An empty box only shows a toast; no request is made and the keyboard stays as it is.
			if(TextUtils.isEmpty(commentEditText.getText().toString())){
				ToastUtils.showShortToast("请输入内容");
				return;
			}			
			// sendComment reads the text right away, so hiding the keyboard and panel afterwards
			// does not change what is sent.
			sendComment();
			keyboardHelper.hideSoftInput(commentEditText);
			emojiconsLayout.setVisibility(View.GONE);
			break;
		case R.id.comment_emotion_imagebtn:
			// Switches between the emoji panel and the keyboard, and the button icon always shows
			// the other mode.
			if (emojiconsLayout.isShown()) {
				emojiconsLayout.setVisibility(View.GONE);
				keyboardHelper.showSoftInput(commentEditText);
				commentEditText.requestFocus();
				emotionButton.setImageResource(R.drawable.btn_expression);//底部显示图标
			} else {
				emotionButton.setImageResource(R.drawable.btn_keyboard);
				keyboardHelper.hideSoftInput(commentEditText);
				emojiconsLayout.setVisibility(View.VISIBLE);
			}
			break;
			
		default:
			break;
		}
		
	}
	
	private void onPraiseClick(View v) {
		// Acts only when is_praise is "0". A post already praised, or with any other value,
		// ignores the tap, so one user sends at most one praise from this screen.
		String is_praise = String.valueOf(postInfo.getIs_praise());
		if (!TextUtils.isEmpty(is_praise) && is_praise.equals("0")) {
			// 加大拇指
			Drawable d = getResources().getDrawable(R.drawable.btn_support_p);
			// 这一步必须要做(不设置bound 为没有图片)
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			((TextView)v).setCompoundDrawables(d, null, null,null);

			PraiseAnimation animator = new PraiseAnimation(this);
			animator.setTargetView((TextView)v);
			animator.startAnimation();
			// The displayed count is parsed from the post's string field and raised by one, for
			// example "12" becomes 13.
			final int cycount = Integer.valueOf( postInfo.getPraise_count());
			final int count = cycount + 1;
			((TextView)v).setText(String.valueOf(count));
			
			// Updating postInfo makes later taps see the post as praised. The request below does
			// not change the UI, so the raised count stays whatever the server answers.
			postInfo.setIs_praise(1);
			postInfo.setPraise_count(String.valueOf(count));
			sendPraise(postInfo.getShare_id());
		}
	}
	
	/**
	 * 点赞
	 * 
	 * @param internal_test_id
	 */
	protected void sendPraise(String internal_test_id) {
		Log.i("test", "internal_test_id = " + internal_test_id);
		ApiRequest apiRequest = ApiRequest.getInstance();
		apiRequest.setUrl("http://app.service.example/api/member/praise/");
		apiRequest.addParam("type", "1");
		apiRequest.addParam("source_id", internal_test_id);

		// The three-argument StringRequest constructor sends a Volley GET, with the type and
		// source id in the query string.
		StringRequest praiseRequest = new StringRequest(
				apiRequest.buildUrl(), new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("test", "internal_test_id = " + response);
						VolleyManager.getInstance().isEmptyResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						String message = error.getErrMsg();
						Log.i("test", "VolleyError = " + message);

					}
				});
		RequestManager.getQueue().add(praiseRequest);

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// The emoji fragment's backspace and emoji clicks both edit commentEditText directly.
		EmojiconsFragment.backspace(commentEditText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(commentEditText, emojicon);
	}

	/**
	 * 发表评论
	 */
	private void sendComment(){
		loadingDialog.show();
		final String content = commentEditText.getText().toString();
		
		// Method 1 is a Volley POST, so the map from getParams is sent as the form body.
		StringRequest request = new StringRequest(1, 
				"http://app.service.example/api/comment/add/",
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("SkinEvaluate", "comment=====" + response);
						loadingDialog.dismiss();						
							// An empty response counts as a failed send. The text stays in the box
							// so the user can send it again.
							if (VolleyManager.getInstance().isEmptyResponse(response)) {
								ToastUtils.showShortToast("数据加载失败");
							} else {
								// addLocalComment copies the comment text that was sent.
								commentContent = content;
								addLocalComment();
								commentEditText.setText("");
								//发送评论广播
								Intent intent = new Intent();
								intent.setAction("com.android.pba.nailart.comment");
								sendBroadcast(intent);
							}			
							
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg())? "您的网络不给力":error.getErrMsg());
					}
				}){			
					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						// The comment text is captured when the send starts, so later edits to
						// the EditText are not sent.
						Map<String, String> params = new HashMap<String, String>();						
						params.put("source_id", postInfo.getShare_id());
						params.put("type", "1");
						params.put("comment_content",content);
						// parentId is read when Volley builds the request body, not when
						// sendComment was called, and it is left out for a plain comment on the
						// post.
						if (parentId!=null) {
							params.put("parent_id", parentId);
						}
						return params;
					}
		};
		
		requestQueue.add(request);
	}
	/**
	 * 添加本地评论
	 */
	private void addLocalComment(){
		// The current user comes from the application's object map. If it is missing, the local
		// comment has no avatar or nickname.
		final Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		DynamicCommentEntity comment = new DynamicCommentEntity();
		// Copies the reply target's fields into a parent entry so the adapter can show the quoted
		// comment without a reload.
		if (replyComment != null) {
			DynamicCommentEntity.ParentCommentEntity parentComment = comment.new ParentCommentEntity();
			parentComment.setComent_id(replyComment.getComent_id());
			parentComment.setComment_content(replyComment.getComment_content());
			parentComment.setMember_figure(replyComment.getMember_figure());
			parentComment.setMember_id(replyComment.getMember_id());
			parentComment.setMember_nickname(replyComment.getMember_nickname());
			comment.setParent_comment(parentComment);
		}
		if (mine != null) {
			comment.setMember_figure(mine.getAvatar());
			comment.setMember_nickname(mine.getMember_nickname());
		}
		// The time is stored in seconds as a string, so 1,500,000 ms becomes "1500".
		comment.setAdd_time(String.valueOf(System.currentTimeMillis()/1000));
		comment.setComment_content(commentContent);
		// Inserted at index 0 so the newest comment appears first, without fetching the list
		// again.
		comments.add(0,comment);
		commentAdapter.notifyDataSetChanged();
	}	
	
	/**
	 * 显示键盘
	 */
	private void showSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null){
			// toggleSoftInput shows the keyboard when it is hidden and hides it when it is
			// showing, and the box takes focus either way.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			commentEditText.requestFocus();
		}
		
	}

	@Override
	public void onCommentReply(DynamicCommentEntity comment) {
		if (emojiconsLayout.isShown()) {
			emojiconsLayout.setVisibility(View.GONE);
			emotionButton.setImageResource(R.drawable.btn_expression);//底部显示图标
		}
		// The hint goes back to the plain comment hint first and is replaced below only when a
		// comment to reply to is given.
		commentEditText.setText("");
		commentEditText.setHint("评论");
		showSoftKeyboard();
		// A null comment is treated like the header reply button: the next send comments on the
		// post itself.
		if (comment != null) {
			replyComment = comment;
			parentId = comment.getComent_id();
			commentEditText.setHint("回复："+comment.getMember_nickname());
		}else {
			parentId = null;
			replyComment = null;
		}
	}

}

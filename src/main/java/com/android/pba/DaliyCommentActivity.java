/*
 * Shows one daily makeup post with its praise avatars and a paged comment list, and lets the user
 * post a comment or a reply to another comment. onCreate reads the post id and an optional list
 * position from the intent, builds the header and list, then loadMakeupInfo fetches the post; only
 * after a valid post response does loadComments fetch page one. Paging state in page and count is
 * shared by onLoadMore, onRefresh and loadComments, and showComments merges each result into the
 * comments list behind the adapter. Unsent text is kept in a local database keyed by the post id
 * or by the id of the comment being replied to.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.PriseAdapter;
import com.android.pba.adapter.CommentAdapter5;
import com.android.pba.json.CommentParser;
import com.android.pba.json.JsonParser;
import com.android.pba.net.RequestManager;
import com.android.pba.net.ApiRequest;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.DaliyCommentInfo;
import com.android.pba.entity.DaliyMakeUpHeadInfo;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.MakeupCommentEvent;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.DateUtil2;
import com.android.pba.util.DensityUtil;
import com.android.pba.util.KeyboardUtil;
import com.android.pba.util.RankUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollGridView;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DaliyCommentActivity extends BaseFragmentActivity_ implements
		View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2,
		EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
	private RequestQueue requestQueue;
	private LoadingDialog loadingDialog;
	private LinearLayout loadingLayout;
	private LoadMoreListView listView;
	private TextView userName;
	private TextView commentTime;
	private EmojiconTextView dailyContent;
	private UnScrollGridView priseHeadView;
	private PriseAdapter priseAdapter;
	private com.android.pba.view.ImageView userHead;
	private ImageView dailyImage;
	private CommentAdapter5 commentAdapter;
	/**
	 * page is the 1-based page that loadComments requests next; onRefresh resets it to 1 and
	 * onLoadMore advances it before requesting, while count is sent as the page size.
	 */
	private int page = 1, count = 10;
	/**
	 * Backing list shared with commentAdapter; it is only cleared, appended to or inserted into,
	 * never reassigned, so the adapter keeps seeing the same list object.
	 */
	private List<DaliyCommentInfo> comments = new ArrayList<DaliyCommentInfo>();
	private List<DailyMakeUpEntity.PriseUserInfo> prises = new ArrayList<DailyMakeUpEntity.PriseUserInfo>();
	private DaliyMakeUpHeadInfo makeupInfo;
	private String makeupId;
	/**
	 * Position of this post in the calling screen's list, or -1 when the intent did not supply
	 * one; a successful send posts a MakeupCommentEvent with it only when it is not -1.
	 */
	private int commentPosition;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daliy_comment);
		requestQueue = RequestManager.getRequestQueue();
		// The database manager is created before initViews because initCommentViews reads the
		// saved draft from it.
		dbManager = new DataBaseSQLiteManager(this);
		makeupId = getIntent().getStringExtra("makeupid");
		commentPosition = getIntent().getIntExtra("makeup_comment_position", -1);
		initViews();
		// loadMakeupInfo runs after initViews because its callbacks use listView and the header
		// views.
		loadMakeupInfo();
	}
	private void initViews(){
		findViewById(R.id.write_share_btn).setVisibility(View.GONE);
		((TextView)findViewById(R.id.header_name)).setText("评论");
		TextView submit = (TextView) findViewById(R.id.sure_text);
		submit.setText("完成");
		submit.setTextColor(getResources().getColor(R.color.user_name));
		submit.setOnClickListener(this);
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		View head = LayoutInflater.from(this).inflate(R.layout.daliy_comment_head,
				null);
		dailyContent = (EmojiconTextView) head.findViewById(R.id.daliy_content);
		userHead = (com.android.pba.view.ImageView) head
				.findViewById(R.id.user_head);
		userHead.setOptionType(3);
		userName = (TextView) head.findViewById(R.id.user_name);
		commentTime = (TextView) head.findViewById(R.id.daliy_comment_time);
		dailyImage = (ImageView) head.findViewById(R.id.daliy_image);
		priseHeadView = (UnScrollGridView) head
				.findViewById(R.id.prise_head_view);
		priseAdapter = new PriseAdapter(this, prises);
		priseHeadView.setAdapter(priseAdapter);

		listView = (LoadMoreListView) findViewById(R.id.daliy_comment_listView);
		listView.setCanLoadMore(true);
		listView.setAutoLoadMore(true);
		listView.setCanLoadMore(true);
		listView.setCanRefresh(true);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		userHead.setOnClickListener(this);
		// The post header is added as a list header, so it scrolls together with the comment rows.
		listView.addHeaderView(head);
		commentAdapter = new CommentAdapter5(this, comments);
		listView.setAdapter(commentAdapter);
		
		initCommentViews();
	}
	private KeyboardUtil keyboardUtil;
	private ImageView emotionButton;
	private EmojiconEditText commentEditText;
	private TextView sendButton;
	private DataBaseSQLiteManager dbManager;
	private void initCommentViews(){
		findViewById(R.id.comment_image_imagebtn).setVisibility(View.GONE);
		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		commentEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
		emotionButton = (ImageView)findViewById(R.id.comment_emotion_imagebtn);
		sendButton = (TextView)findViewById(R.id.comment_send_btn);
		loadingDialog = new LoadingDialog(this);
		keyboardUtil = new KeyboardUtil(this);
		
		sendButton.setOnClickListener(this);
		emotionButton.setOnClickListener(this);
		commentEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Action 0 is MotionEvent.ACTION_DOWN: touching the input closes the emoji panel
				// and brings the keyboard back, and returning false still lets the edit text
				// handle the touch itself, such as placing the cursor.
				if (event.getAction() == 0) {
					emojiconsLayout.setVisibility(View.GONE);
					keyboardUtil.showKeyboard(commentEditText);
					commentEditText.requestFocus();
					emotionButton.setImageResource(R.drawable.btn_expression);
				}
				return false;
			}
		});
		// A draft saved under the post id by an earlier visit is restored once and then deleted,
		// so it is not restored again on the next open.
		String content = dbManager.queryEditContentFromDB(makeupId);
		if(!TextUtils.isEmpty(content)){
			commentEditText.setText(content);
			dbManager.delEditContentFromDB(makeupId);
		}
	}
	/**
	 * 加载数据
	 */
	private void loadMakeupInfo(){
		String url = String.format("http://app.makeup.example/api/makeup/getmakeupone/makeup_id/%1$s", makeupId);
		// Method 0 is Volley's GET.
		StringRequest request = new StringRequest(0, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						if(ApiRequest.isInvalid(response) == false){
							// Comments are only requested once the post itself loaded, so an empty
							// or failed post leaves the list hidden without a second request;
							// INIT_FLAG makes showComments replace the list contents.
							loadComments(INIT_FLAG);
							makeupInfo = JsonParser.parseMakeupHeadInfo(response);
							bindMakeupInfo();
						}else{
							listView.setVisibility(View.GONE);
							ToastUtil.show("获取数据为空");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						listView.setVisibility(View.GONE);
						Log.i("devtag", "MAKE_UP_GET_ONE = "+error.b());
						ToastUtil.show(TextUtils.isEmpty(error.b()) ? "您的网络不给力" : error.b());
					}
				});
		requestQueue.add(request);
	}
	private void bindMakeupInfo(){
		if(makeupInfo != null){
			if(!TextUtils.isEmpty(makeupInfo.getAvatar())){
				String url = makeupInfo.getAvatar()+"!appavatar";
				UIApplication.imageLoader.displayImage(url, userHead, UIApplication.circleDisplayOptions, null);
			}else{
				userHead.setImageResource(R.drawable.no_face_circle);
			}
			// Only the first picture is used: index 0 of its entry is shown as the image URL, and
			// indices 2 and 3 are parsed as its width and height.
			int width = Integer.valueOf(makeupInfo.getMakeup_pics().get(0).get(2));
			int height = Integer.valueOf(makeupInfo.getMakeup_pics().get(0).get(3));
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dailyImage.getLayoutParams();
			// Keeps the picture's aspect ratio for a display width of the screen width minus
			// 150dp, e.g. a 600x800 picture on a 1080px screen where 150dp is 450px gives
			// 800*(1080-450)/600 = 840px; multiplying before the integer division keeps precision.
			lp.height = height * (UIApplication.screenWidth-DensityUtil.dipToPx(this, 150.0F))/width;
			dailyImage.setLayoutParams(lp);
			if(!TextUtils.isEmpty(makeupInfo.getMakeup_pics().get(0).get(0))){
				UIApplication.imageLoader.displayImage(makeupInfo.getMakeup_pics().get(0).get(0), dailyImage, UIApplication.cornerDisplayOptions, null);
			}else{
				dailyImage.setImageResource(R.drawable.no_face_circle);
			}
			userName.setText(makeupInfo.getMember_nickname());
			RankUtil.setRank(this, userName, makeupInfo.getMember_rank());
			commentTime.setText(DateUtil2.formatTime(makeupInfo.getAdd_time()));
			// Praise avatars are appended to the list shared with priseAdapter rather than
			// replacing it.
			prises.addAll(makeupInfo.getPraise_member());
			priseAdapter.notifyDataSetChanged();
			dailyContent.setText(makeupInfo.getMakeup_title());
		}
	}
	
	/**
	 * Request types carried from loadComments to showComments: INIT_FLAG for the first load,
	 * UPDATING_FLAG for appending the next page, REFRESH_FLAG for reloading page one.
	 */
	private static final int INIT_FLAG = -1;
	private static final int UPDATING_FLAG = 0;
	private static final int REFRESH_FLAG = 1;
	
	private void loadComments(final int type) {
		// The URL carries the current page and count, the fixed type value 6 that sendComment also
		// sends, and the post id.
		String url = String.format("http://app.makeup.example/api/makeup/commentlist/page/%1$s/count/%2$s/type/%3$s/makeup_id/%4$s",
				page+"",count+"","6",makeupId);
		StringRequest request = new StringRequest(0, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						loadingLayout.setVisibility(View.GONE);
						if(!ApiRequest.isInvalid(response)){
							// This local list shadows the comments field; showComments copies its
							// entries into the field.
							List<DaliyCommentInfo> comments = JsonParser.parseDaliyCommentList(response);
							showComments(type,comments);
						}else{
							// An invalid response ends whichever refresh or load-more is in
							// progress and stops further automatic paging; page is not rolled
							// back.
							listView.onRefreshComplete();
							listView.onLoadMoreComplete();
							listView.setCanLoadMore(false);
							listView.setAutoLoadMore(false);
							listView.setNoMoreData();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingLayout.setVisibility(View.GONE);
						listView.onRefreshComplete();
						listView.onLoadMoreComplete();
						listView.setCanLoadMore(false);
						listView.setAutoLoadMore(false);
						listView.setNoMoreData();
					}
				});
		requestQueue.add(request);
	}
	/**
	 * 显示数据
	 * @param type
	 * @param list
	 */
	private void showComments(int type,List<DaliyCommentInfo> list){
		// A page with fewer than 10 entries is taken as the last one, so with count at 10 a full
		// page of 10 keeps load-more enabled while a page of 7 disables it.
		if(list == null || list.isEmpty() || list.size()<10){
			listView.setCanLoadMore(false);
			listView.setAutoLoadMore(false);
			listView.setNoMoreData();
		}else{
			listView.setCanLoadMore(true);
			listView.setAutoLoadMore(true);
		}
		switch(type){
		// First load and refresh replace the contents, while load-more appends, e.g. page 2 with
		// 10 entries grows a 10-entry list to 20.
		case INIT_FLAG:
			loadingLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			comments.clear();
			comments.addAll(list);
			break;
		case UPDATING_FLAG:
			listView.onLoadMoreComplete();
			comments.addAll(list);
			break;
		case REFRESH_FLAG:
			listView.onRefreshComplete();
			comments.clear();
			comments.addAll(list);
			break;
		default:
			break;
		}
		commentAdapter.notifyDataSetChanged();
	}
	@Override
	public void onLoadMore() {
		// The page is advanced before the request so loadComments builds the URL for the next
		// page.
		page ++;
		loadComments(UPDATING_FLAG);
	}

	@Override
	public void onRefresh() {
		page = 1;
		loadComments(REFRESH_FLAG);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.sure_text:
			finish();
			break;
		case R.id.comment_emotion_imagebtn:
			// The button toggles between the emoji panel and the soft keyboard, and its icon shows
			// which one a tap will switch to.
			if (emojiconsLayout.isShown()) {
				emojiconsLayout.setVisibility(View.GONE);
				keyboardUtil.showKeyboard(commentEditText);
				commentEditText.requestFocus();
				emotionButton.setImageResource(R.drawable.btn_expression);
			} else {
				emotionButton.setImageResource(R.drawable.btn_keyboard);
				keyboardUtil.hideKeyboard(commentEditText);
				emojiconsLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.comment_send_btn:
			// Empty text is rejected; the input is not cleared here because sendComment reads its
			// text both when building the request body and when the reply arrives.
			if(TextUtils.isEmpty(commentEditText.getText().toString())){
				ToastUtil.show("请输入内容");
			}else{
				sendComment();
				keyboardUtil.hideKeyboard(commentEditText);
				emojiconsLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.user_head:
			Intent intent = new Intent(this, UserActivity.class);
			// Without loaded post info the user page is opened with no member extra.
			if (makeupInfo != null) {
				intent.putExtra("member", makeupInfo.getMember_id());
			}
			startActivity(intent);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Text still in the input is saved as a draft, keyed by the reply target's comment id when
		// one is set and by the post id otherwise, so initCommentViews or setReplyTarget can
		// restore it later.
		if(dbManager != null && !TextUtils.isEmpty(commentEditText.getText().toString())){
			dbManager.addEditContent2DB(replyComment == null ? makeupId : replyComment.getComent_id(), commentEditText.getText().toString());
			dbManager = null;
		}
		System.gc();
	}
	private LinearLayout emojiconsLayout;
	/**
	 * 删除表情
	 */
	@Override
	public void onEmojiconBackspaceClicked() {
		EmojiconsFragment.backspace(commentEditText);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(commentEditText, emojicon);
	}
	
	private DaliyCommentInfo replyComment;
	
	public void setReplyTarget(DaliyCommentInfo sComment){
		// The unsent text for the previous reply target is saved before switching. Text typed
		// while no reply target was set is saved under makeupId.
		if(!TextUtils.isEmpty(commentEditText.getText().toString())){
			dbManager.addEditContent2DB(replyComment == null ? makeupId : replyComment.getComent_id(), commentEditText.getText().toString());
		}
		replyComment = sComment;
		// After switching, the input is cleared and the hint names the new target, then any draft
		// saved for that comment is restored and removed from the database.
		commentEditText.setText("");
		commentEditText.setHint("回复："+replyComment.getMember_nickname());
		String content = dbManager.queryEditContentFromDB(sComment != null ? sComment.getComent_id() : null);
		if(!TextUtils.isEmpty(content)){
			commentEditText.setText(content);
			dbManager.delEditContentFromDB(sComment.getComent_id());
		}
		keyboardUtil.showKeyboard(commentEditText);
		emojiconsLayout.setVisibility(View.GONE);
		emotionButton.setImageResource(R.drawable.btn_expression);
		
	}
	/**
	 * 提交评论
	 */
	private void sendComment() {
		// The loading dialog stays up until either listener dismisses it.
		loadingDialog.show();
		// Method 1 is Volley's POST; getParams below supplies the form body.
		StringRequest request = new StringRequest(1, "http://app.makeup.example/api/comment/add/",
				new Response.Listener<String>() {
					
					@Override
					public void onResponse(String response) {
						loadingDialog.dismiss();
						if(!ApiRequest.isInvalid(response)){
							String id = CommentParser.parseCommentId(response);
							if(!TextUtils.isEmpty(id)){
								// The new comment is built locally from the current user, the
								// returned id, the text still in the input and the reply target,
								// and put at index 0 so it shows first without reloading the list.
								DaliyCommentInfo info = CommentParser.createComment((Mine)UIApplication.getInstance().getDataMap().get("mine"), id, commentEditText.getText().toString(), replyComment);
								comments.add(0, info);
								commentAdapter.notifyDataSetChanged();
							}
							// Input, hint and reply target are reset only after a valid response,
							// so after a failure the text stays for another try.
							commentEditText.setText("");
							commentEditText.setHint("请在这输入评论");
							replyComment = null;
							
							if(commentPosition != -1){
								EventBus.getDefault().post(new MakeupCommentEvent(commentPosition));
							}
						}else{
							ToastUtil.show("数据加载失败");
						}
					}
					
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						loadingDialog.dismiss();
						ToastUtil.show(TextUtils.isEmpty(error.b()) ? "您的网络不给力" : error.b());
					}
				}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("type", "6");
				// source_id falls back to the post id from the intent when the post info has not
				// loaded, and parent_id is sent only for a reply.
				map.put("source_id", makeupInfo != null ? makeupInfo.getMakeup_id() : makeupId);
				map.put("comment_content", commentEditText.getText().toString());
				if(replyComment != null){
					map.put("parent_id", replyComment.getComent_id());
				}
				return map;
			}
		};
		
		//发送post请求
		requestQueue.add(request);
	}
}

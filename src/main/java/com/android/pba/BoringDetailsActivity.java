/*
 * Shows the detail page of one posted picture, chosen by the "lookid" intent extra, with its
 * author, sized image, topic labels, a favourite toggle, a paged comment list and a box for
 * writing a new comment. onCreate wires up the views, and initViews at once sends two Volley GET
 * requests: one fills the list header with details, the other fills the comment list and starts
 * the scrolling comment strip. Favouriting and posting use further requests whose success
 * callbacks update the views in place and send broadcasts. The shared Timer drives the scrolling
 * strip and is cancelled in onDestroy, which also saves an unsent comment as a draft keyed by the
 * picture id.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.image.ImageLoader;
import com.android.pba.activity.UserActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.view.ShareDialog;
import com.android.pba.adapter.CommentScrollTask;
import com.android.pba.adapter.CommentAdapter6;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.entity.BoringCommentEntity;
import com.android.pba.entity.BoringDetailsEntity;
import com.android.pba.entity.Mine;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.LengthLimitWatcher;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.image.ImageOptions;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

/**
 * 无聊人详情
 **/
public class BoringDetailsActivity extends BaseFragmentActivity_ implements View.OnClickListener, 
     LoadMoreListView.OnLoadMoreListener,LoadMoreListView.OnRefreshListener2, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener{
	
	/**
	 * Shared Volley queue from RequestManager; every request here is added to it, and Volley
	 * delivers responses on the main thread, so the callbacks touch views directly.
	 */
	private RequestQueue requestQueue;
	private ImageOptions imageLoader;
	/**
	 * Picture id read from the intent; sent as look_id in every request and used as the key for
	 * the saved comment draft.
	 */
	private String lookId;
	
	/*详情页*/
	private LinearLayout loadingLayout;
	
	private ImageView userAvatar;
	private TextView userName;
	private TextView userAddress;
	
	private ImageView boringImage;
	private LinearLayout labelsLayout1;//主题标签
	private LinearLayout labelsLayout2;
	
	private TextView collectLabel;
	private ImageView collectButton;
	private ImageView shareButton;
	
	/**
	 * Set only after the detail response is parsed and stays null until then, which is why the
	 * avatar and share handlers check it first.
	 */
	private BoringDetailsEntity details;
	
	
	/**
	 * Favourite state as the server reports it: "0" shows the uncollected label and icon, "1" the
	 * collected ones; toggleCollect flips it after a successful call.
	 */
	private String faved = "0";
	
	
	
	/*评论列表*/
	private LoadMoreListView commentListView;
	/**
	 * Backing list of commentAdapter; cleared on the first load, appended to on load-more, and
	 * prepended to when a new comment is posted.
	 */
	private List<BoringCommentEntity> commentList;
	private CommentAdapter6 commentAdapter;
	private LoadDialog loadingDialog;
	
	
	/*评论输入*/
	private View commentView;
	private ImageView emotionButton;//表情
	private EmojiconEditText commentEditText;
	private LinearLayout emojiconsLayout;
	private ImageView commentImageButton;//图库
	private DataBaseSQLiteManager dbManager;
	
	
	/*评论滚动*/
	private List<BoringCommentEntity> comments;
	/**
	 * The scrolling strip sits in the main layout, not in the list header, and is looked up again
	 * on each showCommentScroll call.
	 */
	private ListView commentScrollList;
	/**
	 * Created in onCreate and set to null in onDestroy; a null timer keeps showCommentScroll from
	 * scheduling new scroll tasks.
	 */
	private Timer timer;
	
	/**
	 * Task currently scrolling the strip; a new one replaces it each time the strip is rebuilt
	 * with more than two comments.
	 */
	private CommentScrollTask commentScrollTask;
	
	/**
	 * One-based page number sent to the comment API; raised by onLoadMore and rolled back if that
	 * load fails.
	 */
	private int page = 1;
	private int pageSize = 20;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_boring_details);
		requestQueue = RequestManager.getQueue();
		
		dbManager = new DataBaseSQLiteManager(this);
		
		imageLoader = new ImageOptions(1, null);
		
		lookId = getIntent().getStringExtra("lookid");
		
		Log.i("hanqy2", "loog id = "+lookId);
		
		// Both lists must exist before initViews, because it builds the adapter on commentList and
		// sends the first comment request.
		commentList = new ArrayList<BoringCommentEntity>();
		comments = new ArrayList<BoringCommentEntity>();
		
		initViews();
		initCommentInput();
		
		// The timer is created after initViews has queued the comment request, which still works
		// because Volley posts the response to the main thread, so it cannot be handled before
		// onCreate returns and showCommentScroll sees a non-null timer.
		timer = new Timer();
		
	}
	
	
	//----------------初始化布局-----------------//
	private void initViews(){
		findViewById(R.id.sure_text).setVisibility(View.GONE);
		TextView textView = (TextView) findViewById(R.id.header_name);
		textView.setText("无聊人");
		loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
		loadingDialog = new LoadDialog(this);
		
		// The detail views live in a header inflated separately and added to the comment list, so
		// details and comments scroll together as one list.
		View view = LayoutInflater.from(this).inflate(R.layout.boring_details_headview, null);
		
		userAvatar = (ImageView) view.findViewById(R.id.user_heard);
		userAvatar.setOnClickListener(this);
		userName = (TextView) view.findViewById(R.id.user_name);
		userAddress = (TextView) view.findViewById(R.id.user_address);
		
		boringImage = (ImageView) view.findViewById(R.id.boring_image);
		labelsLayout1 = (LinearLayout) view.findViewById(R.id.labels_layout1);
		labelsLayout2 = (LinearLayout) view.findViewById(R.id.labels_layout2);
		
		collectLabel = (TextView) view.findViewById(R.id.boring_cllect_tv);
		
		shareButton = (ImageView) view.findViewById(R.id.boring_share);
		collectButton = (ImageView) view.findViewById(R.id.boring_cllect);
		
		collectButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
		
		
		/*评论*/
		commentListView = (LoadMoreListView) findViewById(R.id.boring_comment_listview);
		commentListView.setCanLoadMore(true);
		commentListView.setAutoLoadMore(true);
		commentListView.setCanLoadMore(true);
		// Pull-to-refresh is off, so only the bottom load-more trigger calls back, through
		// onLoadMore; onRefresh does nothing.
		commentListView.setCanRefresh(false);
		commentListView.addHeaderView(view);
		commentListView.setOnLoadListener(this);
		
		commentAdapter = new CommentAdapter6(this, commentList);
		commentListView.setAdapter(commentAdapter);
		
		//加载详情
		loadDetails();
		
		//加载评论数据并展示滚动评论View
		loadComments(-1);
	
	}
	
	
	//---------------展示评论滚动-------------//
	
	private void showCommentScroll(List<BoringCommentEntity> commentList){
		commentScrollList = (ListView) findViewById(R.id.comment_scoll_list);
		
		// With more than two comments the strip is animated by a task on the shared timer, first
		// run after 20 ms and then every 20 ms; with two or fewer, for example a single comment,
		// it is simply filled through a static adapter.
		if(commentList.size() > 2){
			if(timer != null){
				commentScrollTask = new CommentScrollTask(this, commentScrollList, commentList);
				timer.schedule(commentScrollTask, 20, 20);
			}
		}else{
			commentScrollList.setAdapter(new CommentAdapter6(this, commentList));
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer and its task are stopped first so the strip is no longer scrolled once the
		// activity is being destroyed.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if(commentScrollTask != null){
			commentScrollTask.cancel();
			commentScrollTask = null;
		}
		
		// A non-empty, unsent comment is saved as a draft under lookId; initCommentInput reads it
		// back and deletes it the next time this picture is opened.
		if (dbManager != null && !TextUtils.isEmpty(commentEditText.getText().toString())) {
			dbManager.addEditContent2DB(lookId, commentEditText.getText().toString());
		}
		
		System.gc();
	}
	
	//-----------------初始化评论输入框----------------//
	private void initCommentInput(){
		commentView = findViewById(R.id.mine_msg_commentview);

		emotionButton = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
		commentEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);

		findViewById(R.id.comment_send_btn).setOnClickListener(this);
		
		emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
		commentImageButton = (ImageView) findViewById(R.id.comment_image_imagebtn);
		commentImageButton.setVisibility(View.GONE);
		
		emotionButton.setOnClickListener(this);
		
		//限制字数
		InputFilter[] filters = {new InputFilter.LengthFilter(50)};
		// The length filter caps typing at 50 characters; the send handler checks the same limit
		// again before posting.
		commentEditText.setFilters(filters);
		LengthLimitWatcher textWatcher = new LengthLimitWatcher(commentEditText, 50);
		commentEditText.addTextChangedListener(textWatcher);
		
		commentEditText.setOnClickListener(this);
		
		if (dbManager != null) {
			// Restores any draft saved by onDestroy for this picture, then deletes it so it is
			// restored only once.
			commentEditText.setText(dbManager.queryEditContentFromDB(lookId));
			dbManager.delEditContentFromDB(lookId);
		}
	}
	
	/**进入用户空间*/
	private void openUserProfile(String memberId){
		// Opens the author's profile, passing the member id under the "member" extra.
		Intent intent = new Intent(this, UserActivity.class);
		intent.putExtra("member", memberId);
		startActivity(intent);
	}
	
	
	//----------------加载详情-----------------//
	private void loadDetails(){
		ApiRequest api = ApiRequest.getInstance();
		api.setUrl("http://app.demoshop.example/api/lookpic/getmyinfo/");
		api.addParam("look_id",lookId);
		
		// Method 0 is Volley's GET; the address with look_id comes from api.buildUrl().
		StringRequest request = new StringRequest(0, api.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				loadingLayout.setVisibility(View.GONE);
				Log.i("hanqy2", "response = "+ response);
				// An empty response only hides the loading view and leaves the header blank;
				// otherwise the parsed list goes to fillDetails, which uses its first entry.
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					List<BoringDetailsEntity> details = JsonParser.parseBoringDetails(response);
					fillDetails(details);
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingLayout.setVisibility(View.GONE);
				// Shows the error's own message when it has one, else a generic poor-network
				// toast.
				if(!TextUtils.isEmpty(error.getErrMsg())){
					String message = error.getErrMsg();
					ToastUtils.showShortToast(message);
				}else{
					ToastUtils.showShortToast("您的网络不给力");
				}
				
			}
		});
		
		requestQueue.add(request);
	}
	
	//---------------加载数据填充布局------------//
	private void fillDetails(List<BoringDetailsEntity> details){
		// A null or empty parse result leaves the header untouched.
		if(details == null || details.size() == 0)
			return;
		
		BoringDetailsEntity detail = details.get(0);
		
		this.details = detail;
		
		faved = detail.getFaved();
		
		// Any value other than "0" or "1" leaves the label and icon as the layout set them.
		if(faved.equals("0")){
			collectLabel.setText("收藏");
			collectButton.setBackgroundResource(R.drawable.icon_sharedetails_collect_n);
		
		}else if(faved.equals("1")){
			collectLabel.setText("已收藏");
			collectButton.setBackgroundResource(R.drawable.icon_sharedetails_collect_p);
		}
		
		/*-----------加载填充用户信息--------------*/
		if (!TextUtils.isEmpty(detail.getAvatar())) {
			// A suffix is appended to the avatar URL before loading it as a circle; with no avatar
			// a default circular face is shown.
			String url = detail.getAvatar() + "!appavatar" ;
			ImageLoader.getInstance().displayCircleImage(BoringDetailsActivity.this, url, userAvatar);
		} else {
			userAvatar.setImageResource(R.drawable.no_face_circle);
		}
		
		userName.setText(detail.getMember_nickname());
		LevelBadgeUtils.setLevelIconFromString(this, userName, detail.getMember_rank());
		userAddress.setText(detail.getCity());
		
		
		/*------------加载填充图片-------------*/
		String boringPic = "";
		String width = "";
		String height = "";
		// look_pic is read by position: index 0 is the image URL, indexes 2 and 3 are its width
		// and height.
		if (detail.getLook_pic() != null && !detail.getLook_pic().isEmpty()) {
			boringPic = detail.getLook_pic().get(0);
			width = detail.getLook_pic().get(2);
			height = detail.getLook_pic().get(3);
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) boringImage.getLayoutParams();
		if (!TextUtils.isEmpty(width)) {
			int screenWidth = UIApplication.ScreenWidth ;
			// The height keeps the picture's aspect ratio at full screen width; for example a 1080
			// px screen and an 800 by 600 picture give 1080 * 600 / 800 = 810 px, with the
			// multiply done before the integer division.
			int drawHeight = screenWidth * Integer.parseInt(height) / Integer.parseInt(width);
			params.height = drawHeight;
			boringImage.setLayoutParams(params);
			boringImage.requestLayout();
			
			// The image is loaded only inside the width check, so a URL without a width is not
			// displayed.
			if (!TextUtils.isEmpty(boringPic)) {
				ImageLoader.getInstance().displayImage(BoringDetailsActivity.this, boringPic, boringImage);
			}
		}
		
		
		/*------------加载主题标签---------------*/
		List<String> labels = detail.getLabel_content();
		
		// Null or empty labels are skipped and get no view.
		for (int i = 0; i < labels.size(); i++) {
			if(labels.get(i) != null && !labels.get(i).equals("")){
				View view = LayoutInflater.from(this).inflate(R.layout.broing_labels_listitem, null);
				TextView labelTextView = (TextView) view.findViewById(R.id.text);
				labelTextView.setText(labels.get(i));
				
				// Labels go in the first row unless there are exactly three whose lengths total
				// more than 15, in which case the third moves to the second row; lengths 6, 5 and
				// 5 total 16, so the third wraps, while 4, 4 and 4 total 12 and stay on one row.
				if(labels.size() == 3 && labels.get(0).length()+labels.get(1).length()+labels.get(2).length() > 15){
					if(i == 2){
						labelsLayout2.addView(view);
					}else{
						labelsLayout1.addView(view);
					}
					
				}else{
					labelsLayout1.addView(view);
				}
				
				
			}
		}
		
	}
	
	// mode 为 -1、-2 时清空列表，0 为加载更多；-1 时同时展示滚动评论
	private void loadComments(final int mode) {
		// Requests the current page of comments for this picture, pageSize per page, as GET
		// parameters.
		ApiRequest api = ApiRequest.getInstance();
		api.setUrl("http://app.demoshop.example/api/lookpic/getcomment/");
		api.addParam("look_id", lookId);
		api.addParam("page", String.valueOf(page));
		api.addParam("count", String.valueOf(pageSize));
		
		StringRequest request = new StringRequest(0, api.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				Log.i("hanqy2", "response = "+response);
				// An empty response ends paging: load-more is switched off and the list shows its
				// no-more state.
				if (VolleyManager.getInstance().isEmptyResponse(response)) {
					commentListView.setCanLoadMore(false);
					commentListView.setAutoLoadMore(false);
					commentListView.onLoadNoMore();
					return;
				}
				
				Type type = new TypeToken<List<BoringCommentEntity>>() {}.getType();
				Gson gson = new Gson();
				
				// Initial loads replace the list contents; a load-more keeps them and closes the
				// footer's loading state before the new page is appended.
				if (mode == -1 || mode == -2) {
					commentList.clear();
				}else  if (mode == 0) {
					commentListView.onLoadMoreComplete();
				}
				
				// Gson parses the body as a JSON array of comments straight into entities.
				List<BoringCommentEntity> list = (List<BoringCommentEntity>) gson.fromJson(response, type);
				commentList.addAll(list);
				
				commentAdapter.notifyDataSetChanged();
			    
				// A page with fewer than 10 items is taken as the last one, so load-more is turned
				// off.
				if (list == null || list.isEmpty() || list.size() < 10) {
					commentListView.setCanLoadMore(false);
					commentListView.setAutoLoadMore(false);
					commentListView.onLoadNoMore();
				}
				
				// Only the first load feeds the scrolling strip, and comments is set to that
				// page's list so a posted comment can later be put at its front.
				if (mode == -1) {
					comments = list;
					showCommentScroll(list);
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed load-more undoes the increment from onLoadMore, so the next attempt
				// asks for the same page again.
				if (mode == 0) {
					page--;
					commentListView.onLoadMoreComplete();
				}
				if(!TextUtils.isEmpty(error.getErrMsg())){
					String message = error.getErrMsg();
					ToastUtils.showShortToast(message);
				}
			}
		});
		
		requestQueue.add(request); 
	}
	
	/**
	 * The request carries only look_id; status, the state before the tap, decides which way the
	 * label, icon and faved change on success.
	 */
	private void toggleCollect(final String status){
		loadingDialog.show();
		ApiRequest api = ApiRequest.getInstance();
		api.setUrl("http://app.demoshop.example/api/lookpic/addfav/");
		api.addParam("look_id",lookId);
		
		StringRequest request = new StringRequest(0, api.buildUrl(), new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					if(status.equals("0")){
						collectLabel.setText("已收藏");
						faved = "1";
						ToastUtils.showShortToast("收藏成功");
						collectButton.setBackgroundResource(R.drawable.icon_sharedetails_collect_p);
					}else if(status.equals("1")){
						collectLabel.setText("收藏");
						faved = "0";
						collectButton.setBackgroundResource(R.drawable.icon_sharedetails_collect_n);
						ToastUtils.showShortToast("取消收藏");
					}
					
					// Sent after either change, with no extras attached.
					sendSelectBroadcast();
					
				}
			
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				String message = null;
				if (!TextUtils.isEmpty(error.getErrMsg())) {
					message = error.getErrMsg();
				} else {
					message = "您的网络不给力" ;
				}
				ToastUtils.showShortToast(message);
				
			}
		});
		
		requestQueue.add(request);
	}
	
	
	/**取消/添加收藏后发送广播*/
	private void sendSelectBroadcast(){
		Log.i("hanqy2", "senSelectBroadcast");
		Intent intent = new Intent();
		intent.setAction("com.android.pba.boring.select");
		sendBroadcast(intent);
	}
	

	@Override
	public void onLoadMore() {
		page ++;
		loadComments(0);
	}


	@Override
	public void onRefresh() {
	}
	
	private void postComment(){
		loadingDialog.show();
		
		// Method 1 is Volley's POST; the form fields come from getParams below.
		StringRequest request = new StringRequest(1, "http://app.demoshop.example/api/lookpic/addcomment/", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				loadingDialog.dismiss();
				
				if (!VolleyManager.getInstance().isEmptyResponse(response)) {
					// The comment is added locally before the box is cleared, because
					// addLocalComment takes its text from the box; clearing first would insert an
					// empty comment.
					addLocalComment();
					commentEditText.setText("");
					
					Intent intent = new Intent();
					intent.setAction("com.android.pba.nailart.comment");
					sendBroadcast(intent);
				}else{
					ToastUtils.showShortToast("数据加载失败");
					return;
				}
				
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				String message = null;
				if (!TextUtils.isEmpty(error.getErrMsg())) {
					message = error.getErrMsg();
				} else {
					message = "您的网络不给力" ;
				}
				ToastUtils.showShortToast(message);
			}
		}){

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("look_id", lookId);
				// The text is read from the box when Volley builds the request body, not when
				// postComment is called.
				map.put("comment_content", commentEditText.getText().toString());
				return map;
			}
			
		};
		
		requestQueue.add(request);
	}
	
	private void addLocalComment(){
		// The local copy carries only the signed-in user's avatar, taken from the application's
		// object map, and the typed text.
		Mine user = (Mine) UIApplication.getInstance().getObjMap().get("mine");
		
		BoringCommentEntity commentEntity = new BoringCommentEntity();
		commentEntity.setAvatar(user.getAvatar());
		commentEntity.setComment_content(commentEditText.getText().toString());
		
		// Inserted at index 0 so the new comment appears first without reloading the page.
		commentList.add(0, commentEntity);
		commentAdapter.notifyDataSetChanged();
		
		comments.add(0, commentEntity);
		
		// The running scroll task is cancelled before showCommentScroll schedules a new one on the
		// same timer with the enlarged list.
		if(timer != null && commentScrollTask != null){
			commentScrollTask.cancel();
		}
		showCommentScroll(comments);
	}

	
	// ----------------表情评论--------------
	// 显示输入框
	private void showKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (inputMethodManager != null) {
			// Toggles the soft keyboard rather than forcing it on, then focuses the box so typing
			// goes there.
			inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
			commentEditText.requestFocus();
		}
	}

	// 隐藏软件盘
	private void hideKeyboard(EditText view) {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		// Backspace and emoji taps from the emoji grid edit commentEditText directly.
		EmojiconsFragment.backspace(commentEditText);
	}
	
	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(commentEditText, emojicon);
	}

	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_heard:
			if (details != null) {
				openUserProfile(details.getMember_id());
			}
			break;
		case R.id.comment_emotion_imagebtn:
			// The emoji button swaps between the emoji grid and the keyboard, setting its own icon
			// to show which one the next tap brings up.
			if (emojiconsLayout.isShown()) {
				emojiconsLayout.setVisibility(View.GONE);
				emotionButton.setImageResource(R.drawable.btn_expression);
				// 显示输入框
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (inputMethodManager != null) {
					inputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_IMPLICIT_ONLY);
					commentEditText.requestFocus();
				}
			} else {
				hideKeyboard(commentEditText);
				emojiconsLayout.setVisibility(View.VISIBLE);
				emotionButton.setImageResource(R.drawable.btn_keyboard);
			}
			break;
		case R.id.comment_eet_emojiEditText:
			emojiconsLayout.setVisibility(View.GONE);
			emotionButton.setImageResource(R.drawable.btn_expression);
			showKeyboard();
			break;
		case R.id.comment_send_btn:
			hideKeyboard(commentEditText);
			// Empty text and text over 50 characters are refused with a toast before any request
			// is sent.
			if (TextUtils.isEmpty(commentEditText.getText().toString())) {
				ToastUtils.showToast(this, "你还没输入评论内容~");
				break;
			}

			if (commentEditText.getText().toString().length() > 50) {
				ToastUtils.showToast(this, "评论字数不得大于50个字符~");
				break;
			}

			postComment();
			
			break;
		case R.id.boring_cllect:
			// The current faved value is passed as the state before the tap.
			toggleCollect(faved);
			break;
		case R.id.boring_share:
			// the picture itself is what is shared
			if (details == null) {
				break;
			}
			// The first look_pic entry, the image URL, is passed as both the first and last
			// argument of setShareData, with the other two empty.
			String lookPic = details.getLook_pic().get(0);
			ShareDialog shareDialog = new ShareDialog(this, ShareDialog.createPlatformList(new String[] { "微信好友", "朋友圈", "新浪微博", "QQ空间" },
					new int[] { R.drawable.more_weixin, R.drawable.more_circlefriends, R.drawable.more_weibo, R.drawable.more_zone }));
			shareDialog.setShareData(lookPic, "", "", lookPic);
			shareDialog.showPopup(findViewById(R.id.main));
			break;
		default:
			break;
		}
		
	}


	

}

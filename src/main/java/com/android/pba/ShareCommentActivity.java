/*
 * Shows the paged comment list for one source item, whose id comes from the intent's "_id" extra,
 * and lets the user post comments or replies with at most one photo. loadComments fetches pages of
 * 10 through the shared Volley queue into commentList, and CommentAdapter renders that list. The
 * code passed to loadComments decides whether the list is replaced and how an empty or failed
 * answer is shown: -1 for the first load, 0 for load more, 1 for pull to refresh. A send goes from
 * onClick either through uploadImageAndSubmit or straight to submitComment. A successful send adds
 * a local copy after the pinned comments and calls resetInput. Unsent text is kept in the local
 * database under the source id or the reply target's comment id, and a receiver registered in
 * initViews and unregistered in onDestroy applies picked photos and pin changes.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pba.a.LoadingDialog;
import com.android.pba.adapter.CommentAdapter;
import com.android.pba.c.CounterWatcher;
import com.android.pba.c.ImageUrlUtil;
import com.android.pba.d.ApiRequest;
import com.android.pba.d.RequestManager;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.entity.CommentBase;
import com.android.pba.entity.CommentResultEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ParentComment;
import com.android.pba.entity.ShareComment;
import com.android.pba.entity.UpyunBean;
import com.android.pba.g.Constants;
import com.android.pba.g.DateUtil;
import com.android.pba.g.LogUtil;
import com.android.pba.g.TextLimitWatcher;
import com.android.pba.g.ToastUtil;
import com.android.pba.image.ImageCompressor;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.view.BlankView;
import com.android.pba.view.GuidePopup;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.AuthFailureError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareCommentActivity extends BaseFragmentActivity implements View.OnClickListener,
        View.OnFocusChangeListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2,
        EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * The list view drives paging through this activity: onLoadMore, onRefresh and the
     * autoLoad/canLoadMore flags that loadComments and showListState switch off when no pages
     * remain.
     */
    private LoadMoreListView commentListView;
    private ImageView emotionButton, commentImageButton;
    private EmojiconEditText commentEditText;
    private LinearLayout emojiconsLayout;
    private TextView titleView;
    private ImageButton closeButton;
    private CommentAdapter adapter;
    private LinearLayout loadingLayout;
    private BlankView blankView;
    private RequestQueue requestQueue;
    private ImageView shareEmotionImage, shareAddImage;
    private String sourceId;
    private Button shareButton;
    private EditText shareEditText;
    private TextView nowSumTextView;
    private LinearLayout titleLayout;
    private PopupWindow sharePopupWindow;
    private GuidePopup loginGuard;
    private Bitmap picBitmap;
    private CommentBroadcastReceiver commentReceiver;
    /**
     * Holds this activity so that anonymous listeners and the popup inflater can pass it as a
     * context or click listener.
     */
    private ShareCommentActivity activity;
    private LoadingDialog loadingDialog;

    private String parentId, replyName;// 回复别人需要的父ID

    /**
     * The next page to request. It starts at 2, onLoadMore increments it before each request,
     * showListState undoes that increment when a load-more page comes back empty, and onRefresh
     * sets it back to 2.
     */
    private int page = 2;
    /**
     * The same list instance is handed to CommentAdapter in initViews, so every change here must
     * be followed by adapter.notifyDataSetChanged for the list view to show it.
     */
    private final List<ShareComment> commentList = new ArrayList<ShareComment>();
    private ImageUploadTask uploadTask;
    /**
     * Filled by the callback registered on the post request, and used as the toast text after a
     * send when it is not empty.
     */
    String serverMessage;
    /**
     * The full image URL built after an upload. With imageWidth and imageHeight it lets
     * appendLocalComment show the photo without a reload, and resetInput clears all three.
     */
    private String uploadedImageUrl;
    private DataBaseSQLiteManager dbManager;
    /**
     * The comment being replied to, or null for a top-level comment; it selects the draft key and
     * fills the parent part of the local copy.
     */
    private ShareComment replyTarget;
    private String imageWidth, imageHeight;
    private Mine mine;
    /**
     * topCount is the number of pinned comments found in the last replaced page and is the index
     * where new local comments go. totalComments starts from the server's total and goes up by one
     * on each successful post.
     */
    private int topCount = 0, totalComments = 0;
    private boolean isSpecial = false;

    /**
     * Retry button on the blank view: shows the loading layout again and repeats the first load
     * (-1) with the current page value.
     */
    View.OnClickListener retryListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            loadComments(-1);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The queue and the database helper are created before initViews because initViews reads a
        // saved draft from the database, and loadComments runs last because its callbacks touch
        // the views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        activity = this;
        requestQueue = RequestManager.getInstance();
        dbManager = new DataBaseSQLiteManager(this);
        initViews();
        mine = (Mine) UIApplication.getInstance().getAttributes().get("mine");
        loadComments(-1);
    }

    private void initViews() {
        // The "_special" extra selects type "4" instead of "1" in both the list request and the
        // post request.
        sourceId = getIntent().getStringExtra("_id");
        isSpecial = getIntent().getBooleanExtra("_special", false);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        blankView = (BlankView) findViewById(R.id.blank_view);
        blankView.setTipText("获取数据失败");
        blankView.reset();
        blankView.setOnBtnClickListener(retryListener);
        commentListView = (LoadMoreListView) findViewById(R.id.share_more_comment_listview);
        emotionButton = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
        commentImageButton = (ImageView) findViewById(R.id.comment_image_imagebtn);
        commentEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
        // Attaches the project's text limit watcher to the inline comment field with a limit of
        // 300.
        commentEditText.addTextChangedListener(new com.android.pba.g.TextLimitWatcher(
                commentEditText, 300));
        emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        findViewById(R.id.comment_send_btn).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.title);
        closeButton = (ImageButton) findViewById(R.id.close_btn);
        titleView.setText("更多评论");
        commentListView.setCanRefresh(true);
        commentListView.setCanLoadMore(true);
        commentListView.setAutoLoadMore(true);
        commentListView.setOnLoadListener(this);
        commentListView.setOnRefreshListener(this);
        emotionButton.setOnClickListener(this);
        commentImageButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        commentEditText.setOnClickListener(this);
        adapter = new CommentAdapter(activity, commentList);
        commentListView.setAdapter(adapter);
        // Touching the list closes an open emoji panel and restores the expression icon. Returning
        // false lets the list still scroll and handle the touch.
        commentListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                if (emojiconsLayout.isShown()) {
                    emojiconsLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                }
                return false;
            }
        });
        // Same closing rule for the input field. Returning false keeps normal cursor and keyboard
        // handling.
        commentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (emojiconsLayout.isShown()) {
                    emojiconsLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                }
                return false;
            }
        });
        // Restores a draft saved under the source id, then deletes it so it is restored only once.
        // Drafts saved under a reply target's comment id are not picked up here.
        String result = dbManager.queryEditContentFromDB(sourceId);
        LogUtil.debug(TAG, "====result  ==== " + result);
        if (!TextUtils.isEmpty(result)) {
            commentEditText.setText(result);
            dbManager.delEditContentFromDB(sourceId);
        }
        loadingDialog = new LoadingDialog(this);
        initLoginGuard();
        registerCommentReceiver();
    }

    /**
     * Handles an empty or failed list answer by request code. With -1 (first load) the blank view
     * replaces the list. With 0 (load more) the page increment is undone and paging stops. With 1
     * (refresh) paging stops and the message is shown as a toast. Any other code does nothing.
     */
    private void showListState(String message, int code) {
        switch (code) {
            case -1:
                blankView.setTipText(message);
                blankView.setVisibility(View.VISIBLE);
                commentListView.setVisibility(View.GONE);
                break;
            case 0:
                // Undoes the page++ from onLoadMore so a later refresh or retry does not skip a
                // page.
                page--;
                commentListView.setAutoLoadMore(false);
                commentListView.setCanLoadMore(false);
                commentListView.showNoMoreData();
                commentListView.onLoadMoreComplete();
                break;
            case 1:
                commentListView.setAutoLoadMore(false);
                commentListView.setCanLoadMore(false);
                commentListView.showNoMoreData();
                commentListView.onRefreshComplete();
                ToastUtil.showToast(message);
                break;
        }

    }

    /**
     * Requests the current page of 10 comments. The code says who asked: -1 for the first load or
     * retry, 0 for load more, 1 for refresh. It controls list replacement, the indicator that gets
     * completed, and which error branch showListState takes.
     */
    private void loadComments(final int code) {
        final ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://api.example/api/comment/list/v/3/");
        apiRequest.addParam("type", isSpecial ? "4" : "1");
        apiRequest.addParam("source_id", sourceId);
        apiRequest.addParam("page", String.valueOf(page));
        apiRequest.addParam("count", String.valueOf(10));
        final String url = apiRequest.build();
        StringRequest stringRequest = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.i("dev_a", "SHARE_COMMENT_URL = " + response);
                        loadingLayout.setVisibility(View.GONE);
                        commentListView.setVisibility(View.VISIBLE);
                        if (!ApiRequest.isEmptyResponse(response)) {
                            CommentBase base = new Gson().fromJson(response, CommentBase.class);
                            List<ShareComment> listData = base.getListdata();
                            totalComments = base.getTotal();
                            // The first load and a refresh replace the list and recount pinned
                            // comments from this page only. A load-more page is only appended. For
                            // example, a refresh whose page holds is_top values 1,1,0,… sets
                            // topCount to 2.
                            if (code == -1 || code == 1) {
                                commentList.clear();
                                topCount = 0;
                                countTopComments(listData);
                            }
                            commentList.addAll(listData);
                            // A short page is treated as the last one. For example, 7 items stop
                            // auto loading and show the "no more data" footer. Exactly 10 items
                            // leave paging on, so the next load-more may come back empty and go
                            // through showListState with code 0.
                            if (listData.size() < 10) {
                                commentListView.setAutoLoadMore(false);
                                commentListView.setCanLoadMore(false);
                                commentListView.showNoMoreData();
                            }
                            adapter.notifyDataSetChanged();
                            // Only the pull or load-more indicator that started this request is
                            // completed. The first load (-1) has none, because loadingLayout was
                            // hidden above.
                            if (code == 1) {
                                commentListView.onRefreshComplete();
                            } else if (code == 0) {
                                commentListView.onLoadComplete();
                            }
                        } else {
                            showListState("获取数据为空", code);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The loading layout is hidden and the list shown even on failure, so that
                // showListState can then either swap in the blank view (-1) or just stop paging (0
                // and 1).
                loadingLayout.setVisibility(View.GONE);
                commentListView.setVisibility(View.VISIBLE);
                String errorMessage = "获取数据失败";
                // A non-empty message from error.b() replaces the default failure text.
                if (!TextUtils.isEmpty(error.b())) {
                    errorMessage = error.b();
                }
                showListState(errorMessage, code);
            }
        });
        requestQueue.add(stringRequest);
    }

    @Override
    public void refreshViewAfterLogin() {

    }

    /**
     * Adds to topCount, without resetting it, one for each non-null entry with is_top of at least
     * 1. The caller sets topCount to 0 first. Null or empty input leaves the count unchanged.
     */
    private void countTopComments(List<ShareComment> commentList) {
        if (null == commentList || commentList.isEmpty())
            return;
        final int SIZE = commentList.size();
        for (int i = 0; i < SIZE; i++) {
            ShareComment shareComment = commentList.get(i);
            if (null != shareComment && shareComment.getIs_top() >= 1) {
                topCount++;
            }
        }
        LogUtil.info(TAG, "------一共多少个顶-------" + topCount);
    }

    @Override
    public void onLoadMore() {
        // The increment comes before the request so that loadComments sends the new page number;
        // showListState rolls it back when that page is empty.
        page++;
        loadComments(0);
    }

    @Override
    public void onRefresh() {
        // Resets to page 2, the same value used for the first load, and replaces the list through
        // code 1. Paging is turned back on at once because the answer arrives later; a short page
        // turns it off again.
        page = 2;
        loadComments(1);
        commentListView.setCanLoadMore(true);
        commentListView.setAutoLoadMore(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering here matches the registration done in initViews.
        if (null != commentReceiver) {// 取消刷新评论广播
            unregisterReceiver(commentReceiver);
            commentReceiver = null;
        }

        if (picBitmap != null && !picBitmap.isRecycled()) {
            picBitmap.recycle();
            picBitmap = null;
        }
        // Any unsent text is saved as a draft under the reply target's comment id when replying,
        // otherwise under the source id. Only the source-id draft is restored when this screen
        // opens again; setReplyTarget restores reply drafts.
        if (dbManager != null && !TextUtils.isEmpty(commentEditText.getText().toString())) {
            dbManager.addEditContent2DB(replyTarget != null ? replyTarget.getComent_id()
                    : sourceId, commentEditText.getText().toString());
            dbManager = null;
        }
        System.gc();
        LogUtil.print("dev_b", "onDestroy---");
    }

    /**
     * Handles two broadcasts. One shows a newly picked photo as the preview on the image button.
     * The other sets or clears the pinned flag on the list row at the sent position.
     */
    class CommentBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.resume.application.comment")) {
                if (null != UIApplication.cityPhotoB) {
                    // Compresses the picked photo, points the shared photo bean at the compressed
                    // file so the later upload sends that file, and decodes it into picBitmap,
                    // which resetInput and onDestroy recycle.
                    String img_url = ImageCompressor.compress(UIApplication.cityPhotoB.get_data(),
                            1);
                    UIApplication.cityPhotoB.set_data(img_url);
                    picBitmap = BitmapFactory.decodeFile(img_url);
                    commentImageButton.setImageBitmap(picBitmap);
                }
            } else if (action.equals("com.action.comment2RefreshFromManage")) {
                String isTopFlag = intent.getStringExtra("comment");
                // A "2top" flag pins the row at "position" and a "cancel2top" flag unpins it. The
                // position defaults to -1 and is bounds-checked, so a missing or stale index is
                // ignored. topCount is left unchanged here.
                if (!TextUtils.isEmpty(isTopFlag) && isTopFlag.equals("2top")) {
                    int pos = intent.getIntExtra("position", -1);
                    if (pos >= 0 && pos < commentList.size()) {
                        ShareComment comment = commentList.get(pos);
                        comment.setIs_top(1);
                        adapter.notifyDataSetChanged();
                    }
                } else if (!TextUtils.isEmpty(isTopFlag) && isTopFlag.equals("cancel2top")) {
                    int pos = intent.getIntExtra("position", -1);
                    if (pos >= 0 && pos < commentList.size()) {
                        ShareComment comment = commentList.get(pos);
                        comment.setIs_top(0);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * 注册评论广播
     */
    private void registerCommentReceiver() {
        // Listens for both the photo-picked action and the pin change action handled by
        // CommentBroadcastReceiver.
        commentReceiver = new CommentBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.resume.application.comment");
        intentFilter.addAction("com.action.comment2RefreshFromManage");
        registerReceiver(commentReceiver, intentFilter);
    }

    private void initLoginGuard() {
        // The popup is anchored to the root view and shown when the image button is tapped.
        loginGuard = new GuidePopup(this, "fromLog", "yes", findViewById(R.id.main));
    }

    public void showCommentPoPWindow(View view) {
        // Inflates the share popup, wires its views to this activity as click and focus listener,
        // and attaches a counter to its text field that uses Constants.MAX_COMMENT_LENGTH.
        sharePopupWindow = DateUtil.showPopup(this, R.layout.pop_share_view, view,
                new DateUtil.PopupInflateListener() {

                    @Override
                    public void onInflate(View parent) {
                        shareEmotionImage = (ImageView) parent
                                .findViewById(R.id.share_info_emotion_image);
                        shareAddImage = (ImageView) parent.findViewById(R.id.share_info_add_image);
                        shareAddImage.setOnClickListener(activity);
                        shareEditText = (EditText) parent.findViewById(R.id.share_sumbit_eidt);
                        shareEditText.setOnFocusChangeListener(activity);
                        titleLayout = (LinearLayout) parent.findViewById(R.id._title_layout);
                        nowSumTextView = (TextView) parent.findViewById(R.id._now_sum_textview_);
                        CounterWatcher counterWatcher = new CounterWatcher(nowSumTextView,
                                titleLayout, Constants.MAX_COMMENT_LENGTH);
                        shareEditText.addTextChangedListener(counterWatcher);
                        parent.findViewById(R.id.share_conmment_content_layout)
                                .setOnClickListener(activity);
                        shareButton = (Button) parent.findViewById(R.id.share_btn);
                        shareButton.setOnClickListener(activity);
                        parent.findViewById(R.id._share_do_layout).setOnClickListener(activity);
                    }
                });
        // Closing the popup by any means runs resetInput, so reply state and the picked photo are
        // dropped with it.
        sharePopupWindow.setOnDismissListener(dismissListener);
    }

    /**
     * 上传服务器
     */
    private void uploadImageAndSubmit(final EditText commentEiditText) {
        // Uploads the one picked photo held in UIApplication.cityPhotoB and, on success, posts the
        // comment with the returned image key. Every failure path shows a toast and closes the
        // loading dialog that onClick opened.
        uploadTask = new ImageUploadTask(commentEiditText);
        uploadTask.setUploadCallback(new UploadCallback() {

            @Override
            public void onUploadComplete(List<UpyunBean> result, EditText oneCommentEiditText) {
                if (null != result && !result.isEmpty()) {
                    // Two values come from the first upload result: the key that goes to the
                    // server as comment_pic, and a full URL plus size used only for the local copy
                    // in appendLocalComment.
                    String commentPicUrl = ImageUrlUtil.getImageKey(result.get(0));
                    uploadedImageUrl = "http://images.example" + result.get(0).getUrl();
                    imageWidth = result.get(0).getImage_width();
                    imageHeight = result.get(0).getImage_height();
                    if (!TextUtils.isEmpty(commentPicUrl)) {
                        submitComment(parentId, commentPicUrl, oneCommentEiditText);
                    } else {
                        ToastUtil.showToast(activity, "提交失败");
                        loadingDialog.dismiss();
                    }
                } else {
                    ToastUtil.showToast(activity, "提交失败");
                    loadingDialog.dismiss();
                }

            }
        });
        // The upload task takes a map from the photo's file path to its bean; only the single
        // picked photo is put in.
        Map priviewPhotoMap = new HashMap();
        priviewPhotoMap.put(UIApplication.cityPhotoB.get_data(), UIApplication.cityPhotoB);
        uploadTask.execute(priviewPhotoMap);
    }

    /**
     * Switches the input to reply to the given comment. A non-empty draft for the previous reply
     * target is stored first, then any draft saved for the new target is loaded and removed, and
     * the keyboard is raised.
     */
    public void setReplyTarget(String parentId, String replyName, ShareComment replyTarget) {
        if (this.replyTarget != null && !TextUtils.isEmpty(commentEditText.getText().toString())) {
            dbManager.addEditContent2DB(this.replyTarget.getComent_id(), commentEditText.getText()
                    .toString());
        }
        this.parentId = parentId;
        this.replyName = replyName;
        this.replyTarget = replyTarget;
        if (sharePopupWindow == null)
            showCommentPoPWindow(findViewById(R.id.comment_layout__));
        commentEditText.setHint("回复" + replyName + ":");
        // A null target looks up a null key. A draft found for the target is put in the field and
        // deleted so it is restored only once.
        String content = dbManager
                .queryEditContentFromDB(replyTarget != null ? replyTarget.getComent_id() : null);
        if (!TextUtils.isEmpty(content)) {
            commentEditText.setText(content);
            dbManager.delEditContentFromDB(replyTarget.getComent_id());
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            commentEditText.requestFocus();
        }
    }

    /**
     * Clears all reply and photo state after a successful post or when the popup closes. Clearing
     * the shared cityPhotoB makes the next send take the text-only path in onClick.
     */
    private void resetInput() {
        this.parentId = "";
        this.replyName = "";
        this.replyTarget = null;
        this.uploadedImageUrl = null;
        this.imageWidth = null;
        this.imageHeight = null;
        // The placeholder icon is restored only when a preview bitmap existed, and that bitmap is
        // recycled first.
        if (picBitmap != null && !picBitmap.isRecycled()) {
            picBitmap.recycle();
            picBitmap = null;
            commentImageButton.setImageResource(R.drawable.first_icon_fuke);
        }
        commentEditText.setText("");
        this.commentEditText.setHint("在这输入评论内容");
        emojiconsLayout.setVisibility(View.GONE);
        emotionButton.setImageResource(R.drawable.btn_expression);
        UIApplication.cityPhotoB = null;
    }

    /**
     * Builds a local copy of the comment just posted from the server's comment id, the current
     * input and the signed-in user, so it shows without reloading the list.
     */
    private void appendLocalComment(CommentResultEntity commentResultEntity) {
        ShareComment shareComment = new ShareComment();
        shareComment.setComent_id(commentResultEntity.getComment_id());
        String comment = commentEditText.getText().toString();
        // Truncates to the same length as getParams, so the local text matches what was sent.
        comment = comment.length() > com.android.pba.g.Constants.MAX_COMMENT_LENGTH ? comment
                .substring(0, com.android.pba.g.Constants.MAX_COMMENT_LENGTH) : comment;
        shareComment.setComment_content(comment);
        shareComment.setMember_id(mine.getMember_id());
        shareComment.setMember_nickname(mine.getMember_nickname());
        shareComment.setMember_rank(mine.getMember_rank());
        shareComment.setMember_figure(mine.getAvatar());
        // The level is the total after submitComment increased it. For example, a total of 57 from
        // the last load becomes 58, and the new comment gets level "58".
        shareComment.setComment_level(String.valueOf(totalComments));
        if (!TextUtils.isEmpty(uploadedImageUrl)) {
            List<List<String>> pics = new ArrayList<List<String>>();
            List<String> image = new ArrayList<String>();
            image.add(uploadedImageUrl);
            image.add(String.valueOf(imageWidth));
            image.add(String.valueOf(imageHeight));
            pics.add(image);
            shareComment.setComment_pics(pics);
        }
        if (replyTarget != null) {
            ParentComment parent = new ParentComment();
            parent.setComment_id(replyTarget.getComent_id());
            parent.setComment_content(replyTarget.getComment_content());
            parent.setComment_pics(replyTarget.getComment_pics());
            parent.setMember_figure(replyTarget.getMember_figure());
            parent.setMember_id(replyTarget.getMember_id());
            parent.setMember_nickname(replyTarget.getMember_nickname());
            shareComment.setParent_comment(parent);
        }
        // Inserting at topCount puts the new comment directly after the pinned ones. For example,
        // with 2 pinned it goes to index 2 and the list scrolls there.
        commentList.add(topCount, shareComment);
        adapter.notifyDataSetChanged();
        commentListView.setSelectionFromTop(topCount, 0);
        // 发送广播
        Intent intent = new Intent("com.sendcomment.incomment.action");
        // The broadcast carries the whole new comment entity as an extra.
        intent.putExtra("comment", shareComment);
        sendBroadcast(intent);
    }

    /**
     * 提交评论内容
     * 
     * @param oneCommentParentId
     *            父评论id
     * @param oneCommentImageUrl
     *            图片url
     * @param commentEditText
     *            评论输入框
     */
    private void submitComment(final String oneCommentParentId, final String oneCommentImageUrl,
            final EditText commentEditText) {
        // Text under 5 characters is refused before any request is made. For example, "good" is 4
        // characters and gets the toast. The loading dialog opened by onClick is closed here
        // because no callback will close it.
        if (commentEditText != null && commentEditText.getText().toString().length() < 5) {
            ToastUtil.showToast("评论内容不少于5个字!");
            loadingDialog.dismiss();
        } else {
            // Volley method 1 is POST. The form fields come from getParams below.
            StringRequest stringRequest = new StringRequest(1, "http://api.example/api/comment/add/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loadingDialog.dismiss();
                            // On success the emoji panel and keyboard are put away only if the
                            // panel is open.
                            if (emojiconsLayout.isShown()) {
                                emojiconsLayout.setVisibility(View.GONE);
                                emotionButton.setImageResource(R.drawable.btn_expression);
                                hideKeyboard(ShareCommentActivity.this.commentEditText);
                            }
                            // Goes up before appendLocalComment so the local copy's level uses the
                            // new total.
                            totalComments++;
                            if (!ApiRequest.isEmptyResponse(response)) {
                                CommentResultEntity commentResultEntity = new Gson().fromJson(
                                        response, CommentResultEntity.class);
                                // A point value other than empty or "0" is shown with the success
                                // text; otherwise only the success text is shown.
                                if (null != commentResultEntity
                                        && !TextUtils.isEmpty(commentResultEntity.getPoint())
                                        && !commentResultEntity.getPoint().equals("0")) {
                                    ToastUtil.showToast("积分+" + commentResultEntity.getPoint()
                                            + "\n", TextUtils.isEmpty(serverMessage) ? "发表评论成功"
                                            : serverMessage);
                                } else {
                                    ToastUtil.showToast(activity,
                                            TextUtils.isEmpty(serverMessage) ? "发表评论成功"
                                                    : serverMessage);
                                }
                                if (null != commentResultEntity)
                                    appendLocalComment(commentResultEntity);
                            } else {
                                ToastUtil.showToast(activity, TextUtils.isEmpty(serverMessage) ? "发表评论成功"
                                        : serverMessage);
                            }
                            // Input is cleared after any successful answer, even an empty body. On
                            // error it is kept so the user can send again.
                            resetInput();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The error path closes the dialog and shows the server's message when
                            // there is one, but keeps the input and reply state.
                            loadingDialog.dismiss();
                            if (emojiconsLayout.isShown()) {
                                emojiconsLayout.setVisibility(View.GONE);
                                emotionButton.setImageResource(R.drawable.btn_expression);
                                hideKeyboard(ShareCommentActivity.this.commentEditText);
                            }
                            String errorMessage = "发表评论失败";
                            if (!TextUtils.isEmpty(error.b())) {
                                errorMessage = error.b();
                            }
                            ToastUtil.showToast(errorMessage);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls this when it builds the request body, so the text is read then
                    // and cut to MAX_COMMENT_LENGTH.
                    String commentContent = commentEditText.getText().toString();
                    commentContent = commentContent.length() > com.android.pba.g.Constants.MAX_COMMENT_LENGTH ? commentContent
                            .substring(0, com.android.pba.g.Constants.MAX_COMMENT_LENGTH)
                            : commentContent;
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", isSpecial ? String.valueOf(4) : String.valueOf(1));
                    params.put("source_id", sourceId);
                    params.put("comment_content", commentContent);
                    params.put("comment_pic", oneCommentImageUrl);
                    // parent_id is sent only for replies. It is null before any reply and "" after
                    // resetInput, and both count as a top-level comment.
                    if (!TextUtils.isEmpty(oneCommentParentId)) {
                        params.put("parent_id", oneCommentParentId);
                    }
                    return params;
                }
            };
            // The string this callback receives is stored in serverMessage and used as the toast
            // text in the success branch above.
            stringRequest.a(new StringRequest.a_2() {

                @Override
                public void a(String response) {
                    serverMessage = response;
                }
            });
            requestQueue.add(stringRequest);
        }
    }

    private void hideKeyboard(EditText e) {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through the given field's window token.
        imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
    }

    /**
     * 显示键盘
     */
    @Override
    public void onFocusChange(View view, boolean isFocus) {
        // Forces the keyboard open when the share popup's field gains focus; losing focus does
        // nothing.
        if (isFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                    InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_btn:
                this.finish();
                break;
            case R.id.comment_emotion_imagebtn:
                // One branch raises the keyboard and hides the emoji panel with the expression
                // icon. The other hides the keyboard and shows the panel with the keyboard icon.
                if (EmojiconsFragment.a()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (null != imm) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        commentEditText.requestFocus();
                    }
                    this.emojiconsLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                } else {
                    hideKeyboard(commentEditText);
                    emojiconsLayout.setVisibility(View.VISIBLE);
                    emotionButton.setImageResource(R.drawable.btn_keyboard);
                }
                break;
            case R.id.comment_image_imagebtn:
                hideKeyboard(commentEditText);
                // The image button does not open a picker directly. It shows the guide popup
                // created in initLoginGuard.
                loginGuard.show();
                break;
            case R.id.comment_send_btn:
                hideKeyboard(commentEditText);
                // Empty text only shows a toast. The 5-character minimum is checked later in
                // submitComment.
                if (TextUtils.isEmpty(commentEditText.getText().toString()))
                    ToastUtil.showToast(activity, "你还没输入评论内容~");
                else {
                    loadingDialog.show();
                    // A photo held in the shared bean makes the send upload first. Otherwise the
                    // comment is posted at once with an empty image key.
                    if (null != UIApplication.cityPhotoB) {
                        uploadImageAndSubmit(commentEditText);
                    } else {
                        submitComment(parentId, "", commentEditText);
                    }
                }
                break;
            case R.id._share_do_layout:
                // Closing the popup this way also runs dismissListener, which resets the input.
                hideKeyboard(shareEditText);
                sharePopupWindow.dismiss();
                break;
        }
    }

    @Override
    public void onEmojiconBackspaceClicked() {
        // Emoji backspace and emoji input both edit the inline comment field, not the popup's
        // field.
        EmojiconsFragment.backspace(commentEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentEditText, emojicon);
    }

    /**
     * Runs on every popup close: input is reset and the keyboard is hidden for the popup's field.
     */
    private final PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {

        @Override
        public void onDismiss() {
            resetInput();
            hideKeyboard(shareEditText);
        }
    };
}

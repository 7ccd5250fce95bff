/*
 * Shows one nail-art post: it fetches the post details and a paged comment list over Volley and
 * binds them into a header view that scrolls above the comments. It also lets the user like or
 * unlike the post, ask for a tutorial, share it, open the author's profile, and post comments or
 * replies with an emoji panel. onCreate reads the current user from the application's object map,
 * then initHeaderView builds the list and fires both requests, and initCommentViews wires the
 * input bar. Click handlers read the fields favoriteStatus, wantTutorial, parentId and
 * replyComment, and network callbacks update them. A successful like toggle or comment post sends
 * a broadcast intent with a fixed action.
 */
package com.android.pba;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.android.pba.adapter.CommentAdapter3;
import com.android.pba.logic.JsonParser;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.NailartDetailsEntity;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.image.ImageOptions;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.CommentReplyListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for clicks, for load-more from the comment list, for reply taps coming
 * from the comment adapter, and for emoji picks and backspace from the emoji fragments.
 */
public class NailartDetailsActivity extends BaseFragmentActivity_ implements View.OnClickListener,
        LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2, CommentReplyListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    // 评论列表请求类型：-1 重置列表，0 加载更多
    private static final int REQUEST_INIT = -1;
    /**
     * onLoadMore passes this code. The success handler then keeps the existing comments, and the
     * error handler rolls page back by one.
     */
    private static final int REQUEST_MORE = 0;

    /**
     * Shared queue from RequestManager; every request built in this class is added here.
     */
    private RequestQueue requestQueue;
    private ImageOptions imageOptions;

    /**
     * Taken from the "lookid" extra. It is sent as show_id or source_id in every request, so the
     * details, comments, likes and tutorial requests all refer to the same post.
     */
    private String showId;
    /**
     * Stays null until a details response parses. The share, avatar-click and reply paths check it
     * before use.
     */
    private NailartDetailsEntity detailsEntity;

    private ImageView showImage, userHeadImage, tutorialButton, collectButton, shareButton;
    private TextView userNameText, userAddressText, constellationText, contentText;
    private TextView collectText;
    /**
     * The first row of tags; when there are more than four split entries, only indices 0 to 3 land
     * here.
     */
    private LinearLayout labelsLayout1;
    /**
     * The second row of tags, which takes split entries from index 4 onward.
     */
    private LinearLayout labelsLayout2;


    private LoadMoreListView commentListView;
    private List<DynamicCommentEntity> commentList;
    private CommentAdapter3 commentAdapter;

    /**
     * One-based page number for the comment list. onLoadMore increments it before requesting, and
     * a failed load-more decrements it so the next attempt asks for the same page again.
     */
    private int page = 1;
    /**
     * Sent as the count parameter of each comment-list request.
     */
    private int pageSize = 20;

    /**
     * "0" means not liked and "1" means liked. It is passed to toggleFavorite, whose success
     * handler flips it.
     */
    private String favoriteStatus = "0";

    private LoadDialog loadingDialog;

    // 评论发布相关布局和组件
    private View messageCommentView;
    private ImageView emotionButton;
    private EmojiconEditText commentEditText;
    private LinearLayout emojiconsLayout;
    private ImageView commentImageButton;

    private String parentId;// 回复评论的父级ID

    private DynamicCommentEntity replyComment;// 保存回复的评论实体，在本地更新时使用

    /**
     * Looked up under "mine" in the application's object map, and it may be null. onCommentReply
     * and addLocalComment both check for null, and addLocalComment reads it again before use.
     */
    private Mine currentUser;

    /**
     * Shown while the details load; the details callback hides it on success and on error.
     */
    private LinearLayout loadingLayout;

    private ListView autoScrollList;

    /**
     * Index that autoScrollTask advances on each run and resets to 0 once it reaches the list's
     * item count.
     */
    private int scrollPosition = 0;

    /**
     * "0" or "1" from the details response. Only "0" lets a tutorial-button click send a request.
     */
    private String wantTutorial = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boring_details);
        requestQueue = RequestManager.getQueue();
        imageOptions = new ImageOptions(1, null);
        showId = getIntent().getStringExtra("lookid");
        Log.i("detail_log", "lookId = " + showId);
        // Must exist before initHeaderView, because the adapter created there wraps this same list
        // instance.
        commentList = new ArrayList<DynamicCommentEntity>();
        // The cast passes a missing entry through as null, so later code treats a null currentUser
        // as no signed-in user.
        currentUser = (Mine) UIApplication.getInstance().getObjMap().get("mine");

        // Builds the list and adapter and starts both network requests. initCommentViews runs
        // afterwards and only wires the input bar.
        initHeaderView();
        initCommentViews();

    }

    /**
     * Inflates the post header, adds it to the comment list, attaches the adapter, and then starts
     * loading the details and the first comment page.
     */
    private void initHeaderView() {
        findViewById(R.id.sure_text).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.header_name)).setText("秀美甲");
        loadingLayout = (LinearLayout)findViewById(R.id.loading_layout);
        loadingDialog = new LoadDialog(this);
        // Inflated without a parent because it becomes a list header at the addHeaderView call, so
        // it scrolls together with the comments.
        View head = LayoutInflater.from(this).inflate(R.layout.nailart_details_headview, null);
        userHeadImage = (ImageView) head.findViewById(R.id.nailart_user_heard);
        userHeadImage.setOnClickListener(this);
        userNameText = (TextView) head.findViewById(R.id.user_name);
        userAddressText = (TextView) head.findViewById(R.id.user_address);
        constellationText = (TextView) head.findViewById(R.id.user_xin);
        showImage = (ImageView) head.findViewById(R.id.boring_image);
        labelsLayout1 = (LinearLayout) head.findViewById(R.id.labels_layout1);
        labelsLayout2 = (LinearLayout) head.findViewById(R.id.labels_layout2);
        collectText = (TextView) head.findViewById(R.id.boring_cllect_tv);
        contentText = (TextView) head.findViewById(R.id.show_content);

        collectButton = (ImageView) head.findViewById(R.id.boring_cllect);
        shareButton = (ImageView) head.findViewById(R.id.boring_share);

        tutorialButton = (ImageView) head.findViewById(R.id.nailart_tearch);
        collectButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        tutorialButton.setOnClickListener(this);

        commentListView = (LoadMoreListView) findViewById(R.id.boring_comment_listview);
        // Load-more is enabled and triggers automatically, while pull-to-refresh is disabled,
        // which is why onRefresh is empty.
        commentListView.setCanLoadMore(true);
        commentListView.setAutoLoadMore(true);
        commentListView.setCanLoadMore(true);
        commentListView.setCanRefresh(false);
        // The header is added before setAdapter is called on the list.
        commentListView.addHeaderView(head);
        commentListView.setOnLoadListener(this);
        // The adapter holds the same commentList object, so code in this class changes commentList
        // and then calls notifyDataSetChanged to redraw.
        commentAdapter = new CommentAdapter3(this, commentList);

        // Reply taps inside the adapter call onCommentReply on this activity.
        commentAdapter.setReplyListener(this);

        commentListView.setAdapter(commentAdapter);

        // Both requests go into the queue at once; neither waits for the other, and each has its
        // own callbacks.
        requestDetails();
        loadComments(REQUEST_INIT);
    }

    /**
     * Wires the comment bar: the emoji toggle, the send button and the text box. Their clicks are
     * handled in onClick.
     */
    private void initCommentViews() {
        messageCommentView = findViewById(R.id.mine_msg_commentview);
        emotionButton = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
        commentEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
        emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        findViewById(R.id.comment_send_btn).setOnClickListener(this);
        emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        commentImageButton = (ImageView) findViewById(R.id.comment_image_imagebtn);
        // The image-attachment button is hidden, so a comment carries only text and emoji.
        commentImageButton.setVisibility(View.GONE);
        emotionButton.setOnClickListener(this);
        // Tapping the text box runs the onClick branch that resets the box to a plain comment.
        commentEditText.setOnClickListener(this);

    }

    /**
     * Opens UserActivity and passes the given member id under the "member" extra.
     */
    private void openUserProfile(String member) {
        Intent intent = new Intent(this, UserActivity.class);
        intent.putExtra("member", member);
        startActivity(intent);
    }

    /**
     * 请求秀美甲详情内容
     */
    private void requestDetails() {
        // Built in steps: set the URL, add query parameters, then buildUrl produces the GET URL
        // used below.
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.nailshow.example/api/shownail/content/");
        apiRequest.addParam("show_id", showId);
        StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        // The loader is hidden before the body is checked, so an empty response
                        // still removes it.
                        loadingLayout.setVisibility(View.GONE);
                        Log.i("detail_log", "response = " + response);
                        // On an empty response nothing is bound, and the header keeps its layout
                        // defaults.
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            NailartDetailsEntity model = JsonParser.parseNailartDetails(response);
                            bindDetails(model);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingLayout.setVisibility(View.GONE);

                        // Shows the error's own message, or a fixed network message when that
                        // message is empty.
                        ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                    }
                });

        requestQueue.add(request);
    }

    /**
     * 绑定详情页数据
     */
    private void bindDetails(NailartDetailsEntity model) {
        // A null parse result is ignored, and the previous state stays.
        if (model != null) {
            detailsEntity = model;
            // 收藏状态
            favoriteStatus = model.getFavorite_status();
            wantTutorial = model.getWant_tutorial();
            // Only "0" and "1" change the tutorial icon; any other value leaves the background as
            // it was.
            if (wantTutorial.equals("0")) {
                tutorialButton.setBackgroundResource(R.drawable.icon_nalitar_tearch);
            }else if (wantTutorial.equals("1")){
                tutorialButton.setBackgroundResource(R.drawable.icon_nalitar_tearch_p);
            };
            // The like icon follows the same rule: "0" gives the empty heart, "1" gives the filled
            // one, and other values change nothing.
            if (favoriteStatus.equals("0")) {
                collectButton.setBackgroundResource(R.drawable.icon_xihuan_n);
            } else if (favoriteStatus.equals("1")) {
                collectButton.setBackgroundResource(R.drawable.icon_xihuan_p);
            }
            // 绑定数据

            //用户头像
            if (!TextUtils.isEmpty(model.getAvatar())) {
                // Appends the "!appavatar" suffix to the avatar URL before loading it as a circle.
                // An empty avatar gets the placeholder face instead.
                ImageLoader.getInstance().displayCircleImage(NailartDetailsActivity.this, model.getAvatar() + "!appavatar", userHeadImage);
            } else {
                userHeadImage.setImageResource(R.drawable.no_face_circle);
            }

            // 用户名
            userNameText.setText(model.getMember_nickname());
            // 等级
            LevelBadgeUtils.setLevelIconFromString(this, userNameText, model.getMember_rank());

            // 地址
            userAddressText.setText(model.getCity());
            // 星座
            constellationText.setText(model.getConstellation());
            // 内容
            contentText.setText(model.getShow_content());


            // 显示图片
            String picUrl = "";
            String picWidth = "";
            String picHeight = "";
            // Only the first picture is used. Its entry is a list of strings where index 0 is the
            // URL, index 2 the width and index 3 the height; index 1 is not read.
            if (model.getShow_pic() != null && !model.getShow_pic().isEmpty()) {
                picUrl = model.getShow_pic().get(0).get(0);
                picWidth = model.getShow_pic().get(0).get(2);
                picHeight = model.getShow_pic().get(0).get(3);
            }
            LinearLayout.LayoutParams params =  (LinearLayout.LayoutParams) showImage.getLayoutParams();
            // Without a width the image keeps its layout height and is not loaded at all.
            if(!TextUtils.isEmpty(picWidth)){
                int maxWidth = UIApplication.ScreenWidth;
                // Scales the height to keep the aspect ratio at full screen width. For example, a
                // 600x800 picture on a 1080-pixel screen gets 800*1080/600 = 1440. Multiplying
                // before dividing keeps integer precision.
                int finalHight = Integer.parseInt(picHeight) * maxWidth / Integer.parseInt(picWidth);
                params.height = finalHight;
                showImage.setLayoutParams(params);
                showImage.requestLayout();
                if (!TextUtils.isEmpty(picUrl)) {
                    ImageLoader.getInstance().displayImage(NailartDetailsActivity.this, picUrl, showImage);
                }
            }
            // Tags come as one comma-separated string, and empty entries are skipped. Row choice
            // uses the raw split length, empties included. For example, "a,,b,c,d" splits into 5
            // entries, so "d" at index 4 goes to the second row.
            String[] labels = model.getLabel().split(",");
            for (int i = 0; i < labels.length; i++) {
                if(labels[i]!=null&&!labels[i].equals("")){
                    View viewhead = LayoutInflater.from(this).inflate(R.layout.broing_labels_listitem, null);
                    TextView textView = (TextView)viewhead.findViewById(R.id.text);
                    textView.setText(labels[i]);
                    // With four or fewer entries, every tag goes in the first row.
                    if (labels.length > 4) {
                        if (i>3) {
                            labelsLayout2.addView(viewhead);
                        } else {
                            labelsLayout1.addView(viewhead);
                        }
                    } else {
                        labelsLayout1.addView(viewhead);
                    }
                }
            }
        }
    }

    /**
     * 加载评论列表
     */
    private void loadComments(final int requestCode) {
        // Requests one page of comments for this post. The type value "20" matches the one
        // postComment sends.
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.nailshow.example/api/comment/list/");
        apiRequest.addParam("source_id", showId);
        apiRequest.addParam("page", String.valueOf(page));
        apiRequest.addParam("count", String.valueOf(pageSize));
        apiRequest.addParam("type", "20");
        StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("detail_log", "response1111111 = " + response);
                        // An empty response ends paging and shows the no-more footer. The list is
                        // not cleared, even on REQUEST_INIT.
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            commentListView.setCanLoadMore(false);
                            commentListView.setAutoLoadMore(false);
                            commentListView.showNoMoreData();
                        } else {
                            // REQUEST_INIT clears the list so the page replaces it; REQUEST_MORE
                            // keeps the list and shows the loading footer.
                            if (requestCode == REQUEST_INIT) {
                                commentList.clear();
                            } else if (requestCode == REQUEST_MORE) {
                                commentListView.showLoadingFooter();
                            }
                            // The comments sit under "cmtlist". If the body is not a JSON object,
                            // the exception is printed and the raw body is handed to the parser
                            // unchanged.
                            try {
                                JSONObject obj = new JSONObject(response);
                                response = obj.optString("cmtlist");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            List<DynamicCommentEntity> models = JsonParser.parseDynamicComments(response);
                            commentList.addAll(models);
                            commentAdapter.notifyDataSetChanged();
                            // A page with fewer than 10 comments stops further loading. For
                            // example, a page of 15 still allows another load-more, while a page
                            // of 7 shows the no-more footer.
                            if (models == null || models.isEmpty()
                                    || models.size() < 10) {
                                commentListView.setCanLoadMore(false);
                                commentListView.setAutoLoadMore(false);
                                commentListView.showNoMoreData();
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Undoes the increment from onLoadMore so the failed page is requested
                        // again next time.
                        if (requestCode == REQUEST_MORE) {
                            page--;
                        }
                        ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                    }
                });

        requestQueue.add(request);
    }

    /**
     * 收藏秀美甲
     */
    private void toggleFavorite(final String status) {
        // The dialog stays up until the success or error callback dismisses it.
        loadingDialog.show();
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.nailshow.example/api/shownail/favorite/");
        apiRequest.addParam("type", "2");
        apiRequest.addParam("show_id", showId);
        StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        loadingDialog.dismiss();
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            // "0" becomes liked with the filled icon, and "1" becomes unliked with
                            // the empty icon.
                            if (status.equals("0")) {
                                collectButton.setBackgroundResource(R.drawable.icon_xihuan_p);
                                ToastUtils.showShortToast("已喜欢");
                                favoriteStatus = "1";
                            } else if (status.equals("1")) {
                                collectButton.setBackgroundResource(R.drawable.icon_xihuan_n);
                                ToastUtils.showShortToast("已取消");
                                favoriteStatus = "0";
                            }
                            // Broadcast only after a non-empty response, so a failed toggle sends
                            // nothing.
                            notifySelectChanged();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                    }
                });

        requestQueue.add(request);
    }

    /**
     * Sends the tutorial request. On success it sets wantTutorial to "1" and shows the pressed
     * icon, after which further tutorial clicks send no request.
     */
    private void markWantTutorial(final String status) {
        loadingDialog.show();
        ApiRequest apiRequest = ApiRequest.getInstance();
        apiRequest.setUrl("http://app.nailshow.example/api/shownail/wanttutorial/");
        apiRequest.addParam("show_id", showId);
        Log.i("detail_log", "response 222222" + showId);
        StringRequest request = new StringRequest(Request.Method.GET, apiRequest.buildUrl(),
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("detail_log", "response 1111111" + response);
                        loadingDialog.dismiss();
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {

                            ToastUtils.showShortToast("好哒");
                            wantTutorial = "1";
                            tutorialButton.setBackgroundResource(R.drawable.icon_nalitar_tearch_p);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingDialog.dismiss();
                        ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                    }
                });

        requestQueue.add(request);
    }

    /**
     * Sends a broadcast with the nail-art select action after each successful like toggle.
     */
    private void notifySelectChanged() {
        Intent intent = new Intent();
        intent.setAction("com.android.pba.nailart.select");
        sendBroadcast(intent);
    }

    @Override
    public void onLoadMore() {
        // The page is bumped before the request, and the error handler in loadComments undoes it.
        page++;
        loadComments(REQUEST_MORE);
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Posts the text in the input box as a comment, or as a reply when parentId is set. On success
     * it adds the comment to the top of the list locally instead of reloading from the server.
     */
    private void postComment() {
        loadingDialog.show();
        String url = "http://app.nailshow.example/api/comment/add/";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.i("detail_log", "comment=====" + response);
                        loadingDialog.dismiss();
                        if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                            // Must run before the box is cleared, because addLocalComment reads
                            // the comment text from commentEditText.
                            addLocalComment();
                            commentEditText.setText("");
                            commentEditText.setHint("评论");
                            // Clearing the reply target makes the next comment a top-level one.
                            parentId = null;
                            replyComment = null;

                            // Sends a broadcast with the nail-art comment action after each
                            // successful post.
                            Intent intent = new Intent();
                            intent.setAction("com.android.pba.nailart.comment");
                            sendBroadcast(intent);
                        } else {
                            ToastUtils.showShortToast("数据加载失败");
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
            }
        }) {

            // Volley calls this when it builds the request body. The text and parentId are
            // therefore read at that moment, not when postComment is called.
            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                Log.i("detail_log", "show id = " + showId);
                Map<String, String> params = new HashMap<>();
                params.put("source_id", showId);
                params.put("type", "20");
                params.put("comment_content", commentEditText.getText().toString());
                // parent_id is sent only for replies; a top-level comment omits it.
                if (parentId != null) {
                    params.put("parent_id", parentId);
                }
                return params;
            }

        };

        requestQueue.add(request);
    }

    /**
     * 本地更新评论
     */
    private void addLocalComment() {
        currentUser = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        DynamicCommentEntity comment = new DynamicCommentEntity();
        // For a reply, the quoted parent is copied field by field from the comment the user
        // tapped.
        if (replyComment != null) {
            DynamicCommentEntity.ParentCommentEntity parentComment = comment.new ParentCommentEntity();
            parentComment.setComent_id(replyComment.getComent_id());
            parentComment.setComment_content(replyComment.getComment_content());
            parentComment.setMember_figure(replyComment.getMember_figure());
            parentComment.setMember_id(replyComment.getMember_id());
            parentComment.setMember_nickname(replyComment.getMember_nickname());
            comment.setParent_comment(parentComment);
        }
        if (currentUser != null) {
            comment.setMember_figure(currentUser.getAvatar());
            comment.setMember_nickname(currentUser.getMember_nickname());
        }
        // The add time is in whole seconds. For example, 12,345,678 ms becomes "12345".
        comment.setAdd_time(String.valueOf(System.currentTimeMillis() / 1000));
        comment.setComment_content(commentEditText.getText().toString());
        commentList.add(0, comment);
        commentAdapter.notifyDataSetChanged();
    }

    /**
     * 打开软键盘
     */
    private void showSoftInput() {
        // toggleSoftInput flips the keyboard's state, so it shows the keyboard only if the
        // keyboard was hidden.
        InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputmanger != null) {
            inputmanger.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            commentEditText.requestFocus();
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput(EditText wordtext) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the window token of the given field to hide the keyboard.
        imm.hideSoftInputFromWindow(wordtext.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_emotion_imagebtn:
                // Switches between the emoji panel and the keyboard and swaps the button icon to
                // match. If the panel is open, it closes and the keyboard opens; otherwise the
                // keyboard closes and the panel opens.
                if (emojiconsLayout.isShown()) {
                    emojiconsLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                    InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputmanger != null) {
                        inputmanger.toggleSoftInput(0,
                                InputMethodManager.HIDE_IMPLICIT_ONLY);
                        commentEditText.requestFocus();

                    }
                } else {
                    hideSoftInput(commentEditText);
                    emojiconsLayout.setVisibility(View.VISIBLE);
                    emotionButton.setImageResource(R.drawable.btn_keyboard);
                }
                break;
            case R.id.comment_eet_emojiEditText:
                // Tapping the box discards any draft text and reply target and returns to a plain
                // comment before showing the keyboard.
                emojiconsLayout.setVisibility(View.GONE);
                emotionButton.setImageResource(R.drawable.btn_expression);
                commentEditText.setText("");
                commentEditText.setHint("评论");
                parentId = null;
                replyComment = null;
                showSoftInput();
                break;
            case R.id.comment_send_btn:

                hideSoftInput(commentEditText);// 隐藏键盘
                hideSoftInput(commentEditText);
                // Empty text is rejected, and so is text over 50 chars. length() counts UTF-16
                // units, so an emoji outside the basic plane counts as 2.
                if (TextUtils.isEmpty(commentEditText.getText().toString())) {
                    ToastUtils.showToast(this,"你还没输入评论内容~");
                    return;
                }
                if (commentEditText.getText().toString().length() > 50) {
                    ToastUtils.showToast(this,"评论字数不得大于50个字符~");
                    return;
                }
                postComment();
                break;
            case R.id.boring_cllect:
                // Passes the current status; toggleFavorite flips it on success.
                toggleFavorite(favoriteStatus);

                break;
            case R.id.boring_share:
                // Sharing waits for the details, since the share icon, title, description and link
                // all come from detailsEntity.
                if (detailsEntity == null) {
                    break;
                }
                // The name array and the icon array are parallel: each name matches the icon at
                // the same index.
                ShareDialog shareDialog = new ShareDialog(this, ShareDialog.createPlatformList(new String[] { "微信好友", "朋友圈", "新浪微博", "QQ空间" },
                        new int[] { R.drawable.more_weixin, R.drawable.more_circlefriends, R.drawable.more_weibo, R.drawable.more_zone }));
                shareDialog.setShareData(detailsEntity.getShare_ico(), detailsEntity.getShare_title(),
                        detailsEntity.getShare_desc(), detailsEntity.getShare_link());
                shareDialog.showPopup(findViewById(R.id.main));
                break;
            // The author's profile opens only after the details have loaded.
            case R.id.nailart_user_heard:
                Log.i("detail_log", "user_heard");
                if (detailsEntity != null) {
                    openUserProfile(detailsEntity.getMember_id());
                }
                break;
            case R.id.nailart_tearch:
                Log.i("test","nailart_tearch = "+wantTutorial);
                // Once wantTutorial is "1", clicks do nothing.
                if(wantTutorial.equals("0")){
                    markWantTutorial(wantTutorial);
                };
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the chosen emoji into the comment box through the library helper.
        EmojiconsFragment.input(commentEditText, emojicon);

    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes backward in the comment box, as the emoji panel's backspace key.
        EmojiconsFragment.backspace(commentEditText);

    }

    /**
     * Only the post's author can reply: the call does something only when the details and the
     * current user are loaded and their member ids match. A null comment puts the box into plain
     * comment mode, and a non-null one sets it as the reply target and shows its nickname in the
     * hint.
     */
    @Override
    public void onCommentReply(DynamicCommentEntity comment) {
        if(detailsEntity != null && currentUser != null && detailsEntity.getMember_id().equals(currentUser.getMember_id())){
            if (emojiconsLayout.isShown()) {
                emojiconsLayout.setVisibility(View.GONE);
                emotionButton.setImageResource(R.drawable.btn_expression);
            }
            commentEditText.setText("");
            commentEditText.setHint("评论");
            showSoftInput();
            if (comment != null) {
                replyComment = comment;
                parentId = comment.getComent_id();
                commentEditText.setHint("回复：" + comment.getMember_nickname());
            } else {
                parentId = null;
            }
        }
    }

    /**
     * Advances the list by one position on each run and wraps around. For example, with 3 items
     * the positions go 1, 2, 3, and after scrolling to 3 the index resets to 0, so the next run
     * goes to 1.
     */
    TimerTask autoScrollTask = new TimerTask() {
        @Override
        public void run() {
            scrollPosition++;
            autoScrollList.smoothScrollToPosition(scrollPosition);
            if (scrollPosition >= autoScrollList.getCount()) {
                scrollPosition = 0;
            }
        }
    };

}

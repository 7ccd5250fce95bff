/*
 * Shows one makeup post with its comment thread and a composer for posting comments or replies.
 * onCreate reads the post id from the intent, builds the list header and the emoji composer, then
 * requests the post. Only a non-empty post response triggers the first comment page and fills the
 * header. The list's refresh and load-more callbacks reuse the same comment request with a type
 * code that decides whether results replace or extend lists. Unsent text is stored as a SQLite
 * draft keyed by the post id or the replied-to comment id, restored when that key becomes active
 * again and written back in setParent and onDestroy.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.AdapterDaliyComment;
import com.android.pba.adapter.DaliyHeadPriseAdapter;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.DaliyCommentInfo;
import com.android.pba.entity.DaliyMakeUpHeadInfo;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.MakeupEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.CommentEntityFactory;
import com.android.pba.logic.JsonParser;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.InputMethodHelper;
import com.android.pba.util.LevelBadgeUtils;
import com.android.pba.util.Navigator;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.UnScrollGridView;
import com.android.volley.VolleyError;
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

/**
 * Implements the emoji fragments' callbacks so their key presses edit mEmojiEditText, and the
 * list's refresh and load-more callbacks so paging runs through doGetCommentData.
 */
public class DaliyCommentActivity extends PBABaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    //表情
    private EmojiconTextView mContextTextView;
    private LoadMoreListView dailyCommentListView;
    private AdapterDaliyComment mCommentAdapter;
    private InputMethodHelper keyboard;
    private EmojiconEditText mEmojiEditText;
    private LinearLayout mEmojiLayout;
    private TextView mSendTextView;
    private LoadDialog mLoadDialog;
    private LinearLayout mLoadLayout;

    private TextView timeTv;
    private TextView userName;

    private ImageView headImageView;
    private ImageView mEmojiImageView;
    /**
     * One-based page number sent with each comment request; onRefresh resets it to 1 and
     * onLoadMore raises it before each request.
     */
    private int page = 1;
    /**
     * Sent as the page size, but getSuccessCommentList tests for the end of the list with a
     * literal 10, so both must be changed together.
     */
    private int count = 10;
    private String makeUpId;
    /**
     * Backing list shared with mCommentAdapter; it is changed in place and never reassigned, so
     * the adapter sees every change after notifyDataSetChanged.
     */
    private List<DaliyCommentInfo> lists = new ArrayList<>();
    /**
     * Null until the post request succeeds; while it is null, sending a comment and opening the
     * author's page both do nothing.
     */
    private DaliyMakeUpHeadInfo headInfo;
    // 代替评论中点赞列表的头部
    private UnScrollGridView priseHeadView;
    private DaliyHeadPriseAdapter priseHeadAdapter;
    /**
     * Shared with priseHeadAdapter; getSuccessHead appends the post's praise members to it.
     */
    private List<DailyMakeUpEntity.PriseUserInfo> priseUrlList = new ArrayList<>();
    private ImageView makeUpImage;
    /**
     * Comment being replied to, or null for a top-level comment on the post; it also picks the
     * draft key and adds parent_id when sending.
     */
    private DaliyCommentInfo mParentCommentInfo;
    private DataBaseSQLiteManager sqliteManager;// 为了保存未发送的信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daliy_comment);
        sqliteManager = new DataBaseSQLiteManager(this);
        // The post id is both the request parameter and the draft key for top-level comments; a
        // missing extra leaves it null.
        makeUpId = getIntent().getStringExtra("makeupid");

        initView();
        // Runs after initView because the response callbacks write to the views and adapters
        // created there.
        doGetOneData();
    }

    private void initView() {
        initToolbar("评论");
        TextView mTitle = (TextView) findViewById(R.id.header_menu);
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The post header is inflated on its own and added as a list header view, so it scrolls
        // with the comments.
        View headView = inflater.inflate(R.layout.daliy_comment_head, null);
        mContextTextView = (EmojiconTextView) headView.findViewById(R.id.daliy_content);
        headImageView = (ImageView) headView.findViewById(R.id.user_head);
        userName = (TextView) headView.findViewById(R.id.user_name);
        timeTv = (TextView) headView.findViewById(R.id.daliy_comment_time);
        makeUpImage = (ImageView) headView.findViewById(R.id.daliy_image);
        priseHeadView = (UnScrollGridView) headView.findViewById(R.id.prise_head_view);
        priseHeadAdapter = new DaliyHeadPriseAdapter(DaliyCommentActivity.this, priseUrlList);
        priseHeadView.setAdapter(priseHeadAdapter);
        dailyCommentListView = (LoadMoreListView) findViewById(R.id.daliy_comment_listView);
        dailyCommentListView.setCanLoadMore(true);
        dailyCommentListView.setAutoLoadMore(true);
        dailyCommentListView.setCanLoadMore(true);
        dailyCommentListView.setCanRefresh(true);
        dailyCommentListView.setOnRefreshListener(this);
        dailyCommentListView.setOnLoadListener(this);
        headImageView.setOnClickListener(this);
        // The header is added before setAdapter, the order ListView expects for header views.
        dailyCommentListView.addHeaderView(headView);
        mCommentAdapter = new AdapterDaliyComment(this, lists);
        dailyCommentListView.setAdapter(mCommentAdapter);
        initEmojj();
    }

    private void initEmojj() {
        findViewById(R.id.comment_image_imagebtn).setVisibility(View.GONE);
        mEmojiLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        mEmojiEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
        mEmojiImageView = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
        mSendTextView = (TextView) findViewById(R.id.comment_send_btn);

        mLoadDialog = new LoadDialog(this);
        keyboard = new InputMethodHelper(this);

        mSendTextView.setOnClickListener(this);
        mEmojiImageView.setOnClickListener(this);
        // Touching the text box closes the emoji panel and raises the keyboard; returning false
        // lets the EditText still handle the touch itself, such as placing the cursor.
        mEmojiEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    mEmojiLayout.setVisibility(View.GONE);
                    keyboard.showSoftInput(mEmojiEditText);
                    mEmojiEditText.requestFocus();
                    mEmojiImageView.setImageResource(R.drawable.btn_expression);
                }
                return false;
            }
        });
        // A draft saved under the post id is restored once and then deleted, so it returns on a
        // later launch only if onDestroy saves it again.
        String dbEditable = sqliteManager.queryEditContentFromDB(makeUpId);
        if (!TextUtils.isEmpty(dbEditable)) {
            mEmojiEditText.setText(dbEditable);
            sqliteManager.delEditContentFromDB(makeUpId);
        }
    }

    private void doGetOneData() {

        Map<String, String> map = new HashMap<>();
        map.put("makeup_id", makeUpId);

        VolleyManager.getInstance().getWithParams("http://app.example/api/makeup/getmakeupone/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    // The first comment page (type -1) is requested only when the post itself
                    // returned data, so an empty post hides the list and loads no comments.
                    doGetCommentData(-1);
                    headInfo = JsonParser.parseMakeupHead(response);
                    getSuccessHead();
                } else {
                    dailyCommentListView.setVisibility(View.GONE);
                    ToastUtils.showShortToast("获取数据为空");
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                dailyCommentListView.setVisibility(View.GONE);

                ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
            }
        }, "DaliyCommentActivity_doGetOneData");
        // The tag registered here equals the one given to the request, so both strings must stay
        // equal.
        addVolleyTag("DaliyCommentActivity_doGetOneData");

    }

    private void getSuccessHead() {
        if (headInfo != null) {
            // 头像
            if (!TextUtils.isEmpty(headInfo.getAvatar())) {
                ImageLoader.getInstance().displayCircleImage(DaliyCommentActivity.this, headInfo.getAvatar() + "!appavatar", headImageView);

            } else {
                headImageView.setImageResource(R.drawable.no_face_circle);
            }

            // 设置图片的高度
            int imageWith = Integer.valueOf(headInfo.getMakeup_pics().get(0).get(2));
            int imageHeight = Integer.valueOf(headInfo.getMakeup_pics().get(0).get(3));
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) makeUpImage.getLayoutParams();
            // Keeps the picture's aspect ratio at the screen width minus 150 dp, multiplying
            // before dividing to keep integer precision. Example: screen 1080 px, 150 dp = 450 px
            // at density 3, picture 800x600, so (1080 - 450) * 600 / 800 = 472 px.
            layoutParams.height = (UIApplication.ScreenWidth - ViewUtil.dpToPx(DaliyCommentActivity.this, 150.0F)) * imageHeight / imageWith;
            makeUpImage.setLayoutParams(layoutParams);

            if (!TextUtils.isEmpty(headInfo.getMakeup_pics().get(0).get(0))) {
                ImageLoader.getInstance().displayImage(DaliyCommentActivity.this, headInfo.getMakeup_pics().get(0).get(0), makeUpImage);
            } else {
                makeUpImage.setImageResource(R.drawable.no_face_circle);
            }
            userName.setText(headInfo.getMember_nickname());// 用户昵称
            LevelBadgeUtils.setLevelIconFromString(DaliyCommentActivity.this, userName, headInfo.getMember_rank());
            timeTv.setText(TimeFormatUtil.formatChineseDateTime(headInfo.getAdd_time()));
            // Praise members are appended, not replaced; this method runs only once per activity,
            // from the post response.
            priseUrlList.addAll(headInfo.getPraise_member());
            priseHeadAdapter.notifyDataSetChanged();
            mContextTextView.setText(headInfo.getMakeup_title());
        }

    }

    /**
     * doget请求，获取列表数据
     */
    private void doGetCommentData(final int type) {
        // type is passed through to getSuccessCommentList: -1 for the first load, 0 for load more,
        // 1 for refresh. The request always uses the current page and count fields.
        Map<String, String> param = new HashMap<>();
        param.put("page", String.valueOf(page));
        param.put("count", String.valueOf(count));
        param.put("type", "6");
        param.put("makeup_id", makeUpId);

        VolleyManager.getInstance().getWithParams("http://app.example/api/makeup/commentlist/", param, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {

                // Callbacks that arrive after the activity began finishing return early so they do
                // not touch its views.
                if (DaliyCommentActivity.this.isFinishing()) {
                    return;
                }
                mLoadLayout.setVisibility(View.GONE);
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    List<DaliyCommentInfo> list = JsonParser.parseDailyComments(response);
                    getSuccessCommentList(type, list);

                } else {
                    // An empty page ends both pending list animations and turns paging off until a
                    // later result of 10 or more re-enables it in getSuccessCommentList.
                    dailyCommentListView.onRefreshComplete();
                    dailyCommentListView.onLoadMoreComplete();
                    dailyCommentListView.setCanLoadMore(false);
                    dailyCommentListView.setAutoLoadMore(false);
                    dailyCommentListView.removeFooterView();
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError error) {
                if (DaliyCommentActivity.this.isFinishing()) {
                    return;
                }
                // A failed request ends the animations and turns paging off the same way as an
                // empty response.
                mLoadLayout.setVisibility(View.GONE);
                dailyCommentListView.onRefreshComplete();
                dailyCommentListView.onLoadMoreComplete();
                dailyCommentListView.setCanLoadMore(false);
                dailyCommentListView.setAutoLoadMore(false);
                dailyCommentListView.removeFooterView();
            }
        }, "DaliyCommentActivity_doGetCommentData");
        addVolleyTag("DaliyCommentActivity_doGetCommentData");

    }

    private void getSuccessCommentList(int type, List<DaliyCommentInfo> list) {
        // A page shorter than 10 marks the end of the comments: for example 7 results disable load
        // more and remove the footer, while exactly 10 keep it on.
        if (null == list || list.isEmpty() || list.size() < 10) {
            dailyCommentListView.setCanLoadMore(false);
            dailyCommentListView.setAutoLoadMore(false);
            dailyCommentListView.removeFooterView();
        } else {
            dailyCommentListView.setCanLoadMore(true);
            dailyCommentListView.setAutoLoadMore(true);
        }
        // 0 appends to lists; 1 and -1 replace it, and -1 also hides the loading layout and shows
        // the list that a failed post request hides.
        switch (type) {
            case 0:
                dailyCommentListView.onLoadMoreComplete();
                lists.addAll(list);

                break;

            case 1:
                dailyCommentListView.onRefreshComplete();
                lists.clear();
                lists.addAll(list);

                break;

            case -1:
                mLoadLayout.setVisibility(View.GONE);
                dailyCommentListView.setVisibility(View.VISIBLE);
                lists.clear();
                lists.addAll(list);
                break;

            default:
                break;
        }
        mCommentAdapter.notifyDataSetChanged();

    }


    @Override
    public void onLoadMore() {
        // Raised before the request so it names the next page; after the first page, load more
        // asks for page 2.
        page++;
        doGetCommentData(0);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1, and its result replaces lists.
        page = 1;
        doGetCommentData(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sure_text:
                finish();
                break;
            case R.id.comment_emotion_imagebtn:
                // The emoji panel and the soft keyboard are shown in turn, never together; the
                // button icon shows which one the next tap brings up.
                if (mEmojiLayout.isShown()) {
                    mEmojiLayout.setVisibility(View.GONE);
                    keyboard.showSoftInput(mEmojiEditText);
                    mEmojiEditText.requestFocus();
                    mEmojiImageView.setImageResource(R.drawable.btn_expression);
                } else {
                    mEmojiImageView.setImageResource(R.drawable.btn_keyboard);
                    keyboard.hideSoftInput(mEmojiEditText);
                    mEmojiLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.comment_send_btn:

                // Only an empty box is rejected; text made only of spaces is still sent.
                if (TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
                    ToastUtils.showShortToast("请输入内容");
                } else {
                    doSendComment();
                    keyboard.hideSoftInput(mEmojiEditText);
                    mEmojiLayout.setVisibility(View.GONE);

                }
                break;
            // Opens the post author's page, then falls through to default, which does nothing
            // more.
            case R.id.user_head:
                if (headInfo != null) {
                    Navigator.startActivityWithExtras(this, UserHomePageActivity.class, "memberId", headInfo.getMember_id());

                }

            default:
                break;

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Non-empty text is saved as a draft under the reply target's comment id if one is set,
        // otherwise under the post id, the same keys that initEmojj and setParent read.
        if (sqliteManager != null && !TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
            sqliteManager.addEditContent2DB(mParentCommentInfo != null ? mParentCommentInfo.getComent_id() : makeUpId, mEmojiEditText.getText().toString());
            sqliteManager = null;

        }
    }

    /******************* 处理表情 ************************/
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Forwards emoji key presses from the emoji fragments into mEmojiEditText.
        EmojiconsFragment.backspace(mEmojiEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEmojiEditText, emojicon);
    }

    /**
     * Public so other classes can switch the composer to a reply. The current text is stored under
     * the old key before the box is cleared, then any draft for parent's comment id is loaded and
     * deleted, so each reply target keeps its own draft.
     */
    public void setParent(DaliyCommentInfo parent) {
        //回复上条评论时需要把原来的内容缓存或处理
        if (!TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
            sqliteManager.addEditContent2DB(mParentCommentInfo != null ? mParentCommentInfo.getComent_id() : makeUpId, mEmojiEditText.getText().toString());
        }
        mParentCommentInfo = parent;
        mEmojiEditText.setText("");
        mEmojiEditText.setHint("回复：" + mParentCommentInfo.getMember_nickname());
        String draftComment = sqliteManager.queryEditContentFromDB(parent != null ? parent.getComent_id() : null);
        if (!TextUtils.isEmpty(draftComment)) {
            mEmojiEditText.setText(draftComment);
            sqliteManager.delEditContentFromDB(parent.getComent_id());
        }
        keyboard.showSoftInput(mEmojiEditText);
        mEmojiLayout.setVisibility(View.GONE);
        mEmojiImageView.setImageResource(R.drawable.btn_expression);
    }

    /**
     * 发送评论或者回复
     */
    private void doSendComment() {

        // Nothing is sent until the post has loaded, because source_id comes from headInfo.
        if (headInfo != null) {
            mLoadDialog.show();
            Map<String, String> map = new HashMap<>();
            // Same type value as the comment list request uses.
            map.put("type", "6");
            map.put("source_id", headInfo.getMakeup_id());
            map.put("comment_content", mEmojiEditText.getText().toString());
            if (mParentCommentInfo != null) {
                map.put("parent_id", mParentCommentInfo.getComent_id());
            }
            VolleyManager.getInstance().post("http://app.example/api/comment/add/", map, new ResponseListener<String>() {

                @Override
                public void onResponse(String response) {
                    if (DaliyCommentActivity.this.isFinishing()) {
                        return;
                    }
                    mLoadDialog.dismiss();
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {

                        // The new comment is shown locally only when the response holds its id,
                        // and it is inserted at index 0 so it appears first.
                        String  commentId = CommentEntityFactory.parseCommentId(response);
                        if (!TextUtils.isEmpty(commentId)) {
                            // buildDailyComment reads the text box and mParentCommentInfo before
                            // they are reset below, so this call must stay ahead of setText("")
                            // and the null assignment.
                            DaliyCommentInfo commentInfo = CommentEntityFactory.buildDailyComment((Mine) UIApplication.getInstance().getObjMap().get("mine"), commentId, mEmojiEditText.getText().toString(), mParentCommentInfo);
                            lists.add(0, commentInfo);
                            mCommentAdapter.notifyDataSetChanged();

                        }
                        mEmojiEditText.setText("");
                        mEmojiEditText.setHint("请在这输入评论");
                        mParentCommentInfo = null;
                        // 评论成功之后发布 MakeupEvent
                        MakeupEvent event = new MakeupEvent(2);
                        event.setMakeupId(makeUpId);
                        // Posted for every non-empty response, even one without a comment id.
                        EventBus.getDefault().post(event);
                    } else {
                        ToastUtils.showShortToast("数据加载失败");
                    }
                }
            }, new ErrorListener() {

                @Override
                public void onError(VolleyError error) {
                    if (DaliyCommentActivity.this.isFinishing()) {
                        return;
                    }
                    mLoadDialog.dismiss();
                    ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "您的网络不给力" : error.getErrMsg());
                }
            }, "DaliyCommentActivity_doSendComment");
            addVolleyTag("DaliyCommentActivity_doSendComment");

        }
    }

}

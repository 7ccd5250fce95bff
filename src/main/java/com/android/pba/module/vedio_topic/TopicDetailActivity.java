/*
 * Shows a topic's detail and its comments as one RecyclerView list of TopicBean rows, where each
 * row's type tells TopicAdapter how to draw it. Loading goes through TopicDetailPresenter using
 * operation codes. A detail load (-1 or 1) clears and rebuilds the detail rows, then requests the
 * comment list (4), whose rows are appended; paging (0) appends further pages. A bottom input bar
 * with an emoji panel sends comments, optionally with one photo that is uploaded first and whose
 * URL and size go into the send parameters. Shared state includes the beans and comments lists,
 * the base class's page index, and the static UIApplication.mCommentPhoto, which a broadcast
 * receiver fills or clears.
 */
package com.android.pba.module.vedio_topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.TopicAdapter;
import com.android.pba.image.ImageLoader;
import com.android.pba.image.ImageUtils;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.logic.ShareInfoConverter;
import com.android.pba.module.vedio_topic.contract.TopicDetailPresenter;
import com.android.pba.module.vedio_topic.contract.ViewContract;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.LoadMoreFooter;
import com.android.pba.view.SharePopup2;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.CommentBase;
import com.android.pba.entity.HomeImageBean;
import com.android.pba.entity.HomeVedioUserBean;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ParentComment;
import com.android.pba.entity.ShareComment;
import com.android.pba.entity.TopicBean;
import com.android.pba.entity.TopicDetailBean;
import com.android.pba.entity.UpyunBean;
import com.android.pba.module.base.PBABaseRecycleActivity;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the presenter's view and the emoji fragments' listener. It also answers getUrl and
 * getParams with the same operation codes it passes to presenter.load.
 */
public class TopicDetailActivity extends PBABaseRecycleActivity implements View.OnClickListener,ViewContract.TopicDetailView,
        EmojiconGridFragment.OnEmojiconClickedListener,EmojiconsFragment.OnEmojiconBackspaceClickedListener{
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private CommentReceiver mCommentReceiver;
    /**
     * Rebuilt on each showPreviewPopup call. The button handlers dismiss whichever instance was
     * created last.
     */
    private PopupWindow mPreviewPopupWindow;
    /**
     * Created lazily on first use and then reused.
     */
    private SharePopup2 mPhotoPopupWindow;

    private ImageView mIconImage;
    private ImageView mEmojiImage;
    private EmojiconEditText mEditText;
    private TextView mPraiseImage;
    private KPSwitchPanelLinearLayout mEmojiLayout;
    /**
     * Small thumbnail of the attached photo shown on the photo icon. A non-null value means a
     * photo is attached, which decides between the preview popup and the photo chooser.
     */
    private Bitmap mBitmap;
    /**
     * Full URL of the uploaded photo. It is set by the upload callback and read by getParams(5)
     * and onSendCommentSuccess; resetWhenCommentSuccess and the clear broadcast set it back to
     * null.
     */
    private String truePath;
    /**
     * Image size as text from the upload response, written without quotes into the comment_pic
     * parameter.
     */
    private String width,height;

    /**
     * Comment being replied to. It is non-null only in reply mode, where it adds parent_id to the
     * send request and makes the new row a reply row (type 8).
     */
    private ShareComment mParentShareComment;
    /**
     * Topic id taken from the intent. It is sent as id, source_id or share_id depending on the
     * operation.
     */
    private String id;

    private TopicDetailPresenter presenter;
    /**
     * Rows backing the adapter. Every change here is followed by notifyDataSetChanged.
     */
    private List<TopicBean> beans = new ArrayList<>();
    private TopicDetailBean mTopicDetailBean;
    /**
     * Last comment-list response, kept so that onLikeSuccess can show its total.
     */
    private CommentBase mCommeentBase;
    /**
     * Comments in display order. Comments this screen sends are inserted at index 0.
     */
    private List<ShareComment> comments = new ArrayList<>();
    private LoadDialog mLoadDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar("话题");

        mIconImage = (ImageView) findViewById(R.id.icon_image);
        mEmojiImage = (ImageView) findViewById(R.id.icon_emoji);
        mEditText = (EmojiconEditText) findViewById(R.id.et_input);
        mPraiseImage = (TextView) findViewById(R.id.icon_praise);
        mEmojiLayout = (KPSwitchPanelLinearLayout) findViewById(R.id.bottom_emoji_layout);

        // The shared layout holds a cart bar that this screen hides.
        View cartLayout = findViewById(R.id.cart_layout);
        cartLayout.setVisibility(View.GONE);

        mIconImage.setOnClickListener(this);
        mPraiseImage.setOnClickListener(this);

        // The praise view is a TextView drawing icon-font glyphs, so liked and unliked states are
        // set as text strings.
        Typeface iconfont = Typeface.createFromAsset(getAssets(),"iconfont.ttf");
        mPraiseImage.setTypeface(iconfont);
        // Clears the static comment photo and the input, so a photo left over from another screen
        // is not attached to this topic's comment.
        resetWhenCommentSuccess();

        // id must be set before doGetData, because getParams reads it for every request.
        id = getIntent().getStringExtra("topic_id");
        presenter = new TopicDetailPresenter(this);
        presenter.setActivity(this);
        // First load; its success in turn triggers the comment-list load.
        doGetData(-1);

        initReceiver();
        KeyboardUtil.attach(this, mEmojiLayout);
        // Keeps the keyboard and the emoji panel from both showing. When the switch callback's
        // flag is true, the edit text loses focus; otherwise it gets focus back.
        cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.attach(mEmojiLayout,mEmojiImage, mEditText, new cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(View switchView, boolean b) {
                if(b) {
                    mEditText.clearFocus();
                }else {
                    mEditText.requestFocus();
                }
            }
        });
        // Returns false so the normal touch handling (cursor, keyboard) still runs after the hint
        // is reset for logged-in users.
        mEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (isLoginedElseJumpLogin()) {
                        mEditText.setHint("请输入评论内容");
                    }
                }
                return false;
            }
        });
        // Handles only the keyboard's send action and returns true to consume it. Empty or
        // whitespace-only text shows a toast. With an attached photo, the photo is uploaded first
        // and the comment is sent from the upload callback; without one, the comment is sent at
        // once.
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if(TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                        ToastUtils.showShortToast("请输入评论内容");
                    } else {
                        if(UIApplication.mCommentPhoto != null) {
                            showLoadDialog();
                            initUpyunTask(mEditText);
                        } else {
                            doSendComment();
                        }
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears the input and photo state before loading the topic named by the new intent.
        // onTopicDetailSuccess then replaces the old rows.
        resetWhenCommentSuccess();
        id = intent.getStringExtra("topic_id");
        doGetData(-1);
    }

    /**
     * -1 首次加载，1 刷新，0 下一页，4 评论列表，5 发送评论，6 点赞
     */
    @Override
    protected void doGetData(int operation) {
        // -1 and 1 reset the page to 1. 0 increments the page before loading, so the request asks
        // for the next page; for example, page 1 becomes 2 after one load-more. 4 reuses the
        // current page. Codes 5 and 6 are sent straight to presenter.load elsewhere and do nothing
        // here.
        switch (operation) {
            case -1:
            case 1:
                index = 1;
                presenter.load(operation);
                break;
            case 0:
                index++;
                presenter.load(operation);
                break;
            case 4:
                presenter.load(operation);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The photo icon first hides the emoji panel and keyboard. If a thumbnail exists it opens
        // the preview with its delete button; otherwise it opens the photo chooser.
        switch (v.getId()) {
            case R.id.icon_image:
                if(mEmojiLayout.isShown()) {
                    mEmojiLayout.setVisibility(View.GONE);
                }
                KeyboardUtil.hideKeyboard(mEditText);
                if(mBitmap != null) {
                    showPreviewPopup();
                }else{
                    showPhotoPopupuWindow();
                }
                break;
            case R.id.icon_praise:
                //点赞
                if (isLoginedElseJumpLogin() && mTopicDetailBean != null && !"1".equals(mTopicDetailBean.getIs_praise())) {
                    presenter.load(6);
                    mTopicDetailBean.setIs_praise("1");
                }
                break;
        }
    }

    /**
     * 又拍云异步上传任务
     */
    private void initUpyunTask(EditText editText) {
        // The edit text is handed to the task and comes back in the callback. Every branch of the
        // callback dismisses mLoadDialog, which showLoadDialog created before the upload began.
        PhotoUploadTask task = new PhotoUploadTask(editText);
        task.setResultListener(new ResultListener() {

            @Override
            public void reuslt(List<UpyunBean> result, EditText object) {
                // Only the first upload result is used. truePath is the fixed image host followed
                // by the returned URL path, and width and height are taken as returned.
                if(result != null && !result.isEmpty()){
                    String json = ShareInfoConverter.toUpyunJson(result.get(0));
                    truePath = "http://image.example" + result.get(0).getUrl();
                    width = result.get(0).getImage_width();
                    height = result.get(0).getImage_height();
                    if(TextUtils.isEmpty(json)){
                        ToastUtils.showToast(TopicDetailActivity.this, "提交失败");
                        mLoadDialog.dismiss();
                    }else{
                        mLoadDialog.dismiss();
                        doSendComment();
                    }
                }else{
                    ToastUtils.showToast(TopicDetailActivity.this, "提交失败");
                    mLoadDialog.dismiss();
                }
            }
        });
        // Keyed by the photo's file path. The caller must have checked that
        // UIApplication.mCommentPhoto is non-null, since it is read here without a check.
        Map paths = new HashMap<>();
        paths.put(UIApplication.mCommentPhoto.get_data(), UIApplication.mCommentPhoto);
        task.execute(paths);
    }

    /**
     * One dialog is created lazily and reused across uploads.
     */
    private void showLoadDialog() {
        if(mLoadDialog == null) {
            mLoadDialog = new LoadDialog(this);
        }
        mLoadDialog.show();
    }

    private void showPhotoPopupuWindow() {
        if (mPhotoPopupWindow == null)
            mPhotoPopupWindow = new SharePopup2(this, "fromComment", "yes", findViewById(R.id.id_vedio_detail_root));
        mPhotoPopupWindow.showAtAnchor();
    }

    /**
     * Builds a full-screen popup centred on the input. The image is loaded from the photo's file
     * path rather than from the small thumbnail. Tapping the background only dismisses the popup;
     * the delete button also drops the static photo and the thumbnail and restores the default
     * icon.
     */
    private void showPreviewPopup() {
        if(mBitmap != null) {
            View previewContentView = LayoutInflater.from(this).inflate(R.layout.popup_imgprevie, null);
            FrameLayout previewPopupLaout=(FrameLayout)previewContentView.findViewById(R.id.popupImagePreview_ll_layout);
            ImageView imageView=(ImageView)previewContentView.findViewById(R.id.popupImagePreview_img_pic);
            ImageLoader.getInstance().displayImage(imageView.getContext(),UIApplication.mCommentPhoto.get_data(),imageView);
            previewPopupLaout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mPreviewPopupWindow.dismiss();
                }
            });
            previewContentView.findViewById(R.id.popupImagePreview_img_del).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UIApplication.mCommentPhoto = null;
                    mBitmap = null;
                    mIconImage.setImageResource(R.drawable.btn_video_pic);
                    mPreviewPopupWindow.dismiss();
                }
            });
            mPreviewPopupWindow = new PopupWindow(previewContentView);
            mPreviewPopupWindow.setWidth(UIApplication.ScreenWidth);
            mPreviewPopupWindow.setHeight(UIApplication.ScreenHeight);
            mPreviewPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
            // 需要设置一下此参数，点击外边可消失
            mPreviewPopupWindow.setFocusable(true);
            mPreviewPopupWindow.showAtLocation(mEditText, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Listens for two actions: one announces that a comment photo was chosen, and the other asks
     * to clear it. CommentReceiver handles both.
     */
    private void initReceiver() {
        mCommentReceiver = new CommentReceiver();
        IntentFilter commentFilter = new IntentFilter();
        commentFilter.addAction("com.resume.application.comment");
        commentFilter.addAction("com.jalsaria.clearPhoto");
        registerReceiver(mCommentReceiver, commentFilter);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEditText, emojicon);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mEditText);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_detail;
    }

    @Override
    protected RecyclerView.Adapter getAdapter() {
        // The adapter holds the beans list itself, so changes to beans show after
        // notifyDataSetChanged.
        TopicAdapter adapter = new TopicAdapter(beans);
        // Tapping a comment enters reply mode. It stores the target, shows its nickname in the
        // hint, and opens the keyboard. The target stays set until resetWhenCommentSuccess runs.
        adapter.setOnCommentClickListener(new TopicAdapter.OnCommentClickListener() {
            @Override
            public void onCommentClick(int position, ShareComment comment) {
                mParentShareComment = comment;
                mEditText.setHint("回复: "+mParentShareComment.getMember_nickname());
                mEditText.requestFocus();
                KeyboardUtil.showKeyboard(mEditText);
            }
        });
        return adapter;
    }

    @Override
    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @Override
    protected boolean isCanLoadMore() {
        // Load-more stays enabled until changeComments or a send marks the footer as the end.
        return !loadMoreFooter.isEnd();
    }

    @Override
    protected void onLoadMore() {
        doGetData(0);
    }

    @Override
    protected void onRefresh() {
        doGetData(1);
    }

    @Override
    public String getUrl(int operation) {
        // -1 and 1 map to the topic-detail endpoint, 0 and 4 to the comment-list endpoint, and 6
        // to the praise endpoint. Any code not listed yields null.
        switch (operation) {
            case -1:
            case 1:
                return "http://app.example/api/share/topic/";
            case 0:
            case 4:
                return "http://app.example/api/comment/list/v/3/";
            case 6:
                return "http://app.example/api/member/praise/";
        }
        return null;
    }

    @Override
    public Map<String, String> getParams(int operation) {
        // Pages 0 and 4 use the base class's index and count, so doGetData must adjust index
        // before the presenter builds the request.
        Map<String,String> params = new HashMap<>();
        switch (operation) {
            case -1:
            case 1:
                params.put("id", id);
                break;
            case 0:
            case 4:
                params.put("source_id", id);
                params.put("page",String.valueOf(index));
                params.put("count",count);
                params.put("type","1");
                break;
            case 5:
                params.put("type","1");
                params.put("source_id", id);
                params.put("comment_content", mEditText.getText().toString().trim());
                if(!TextUtils.isEmpty(truePath)) {
                    // Builds one nested array entry. For example, truePath U, width 640 and height
                    // 480 give [["U",640,480]]; the size values are inserted without quotes.
                    params.put("comment_pic","[[\""+truePath+"\","+width+","+height+"]]");
                }
                if(mParentShareComment != null) {
                    params.put("parent_id", mParentShareComment.getComent_id());
                }
                break;
            case 6:
                params.put("type","1");//1 话题，2 视频点赞
                params.put("share_id", id);
                break;
        }
        return params;
    }

    /**
     * Appends the detail rows in a fixed order. First comes the header (type 1). Then the
     * participation title (type 2) is followed by one image per engaging way (type 3) and the
     * reward image (type 3) if present. Next come the mentioned-products title and list (types 2
     * and 4) when goods exist. It ends with the likes title (type 2) and the likers row (type 5).
     * The engaging-way list and the liking list must be non-null.
     */
    private void onDetailSuccess() {
        if(mTopicDetailBean != null) {
            TopicBean topicBean = new TopicBean();//话题内容，标题 图片 正文
            topicBean.setType(1);
            topicBean.setImageBean(mTopicDetailBean.getShare_cover());
            // The header's count field carries the view count.
            topicBean.setCommentCount(mTopicDetailBean.getSee_count());
            topicBean.setContentNum(mTopicDetailBean.getShare_content());
            topicBean.setTitle(mTopicDetailBean.getTitle());
            topicBean.setMemberInfo(mTopicDetailBean.getMember_info());
            topicBean.setTags(mTopicDetailBean.getTag_list());
            beans.add(topicBean);

            TopicBean topicBean1 = new TopicBean();//参与方式 标题
            topicBean1.setShowLine(true);
            topicBean1.setType(2);
            topicBean1.setTitle("参与方式");
            beans.add(topicBean1);

            addEngagingData();

            if(mTopicDetailBean.getReward() != null) {
                TopicBean topicBean2 = new TopicBean();//奖励是图片
                topicBean2.setType(3);
                topicBean2.setImageBean(mTopicDetailBean.getReward());
                beans.add(topicBean2);
            }

            if(mTopicDetailBean.getGoods_list() != null && !mTopicDetailBean.getGoods_list().isEmpty()) {
                int size = mTopicDetailBean.getGoods_list().size();
                TopicBean topicBean3 = new TopicBean();//提及产品 文本
                topicBean3.setType(2);
                topicBean3.setShowLine(true);
                topicBean3.setTitle("提及产品");
                topicBean3.setCommentCount(String.valueOf(size));
                beans.add(topicBean3);

                TopicBean topicBean4 = new TopicBean();//提及产品 列表
                topicBean4.setType(4);
                topicBean4.setGoodses(mTopicDetailBean.getGoods_list());
                beans.add(topicBean4);
            }

            TopicBean topicBean5 = new TopicBean();
            topicBean5.setType(2);//喜欢 标题
            topicBean5.setTitle("喜欢");
            topicBean5.setCommentCount(mTopicDetailBean.getPraise_count());
            beans.add(topicBean5);

            TopicBean topicBean6 = new TopicBean();//点赞列表
            topicBean6.setType(5);
            // With 7 or more likers, it shows the first 7 plus a marker entry flagged as last that
            // carries the topic id. For example, 12 likers give 8 entries. With fewer than 7, the
            // detail's own list is used directly.
            if(mTopicDetailBean.getLiking_member_list().size() >= 7) {
                List<HomeVedioUserBean> userBeans = new ArrayList<>();
                userBeans.addAll(mTopicDetailBean.getLiking_member_list().subList(0, 7));
                HomeVedioUserBean userBean = new HomeVedioUserBean();
                userBean.setNickname("topic");
                userBean.setId(id);
                userBean.setLast(true);
                userBeans.add(userBean);
                topicBean6.setUsers(userBeans);
            } else {
                topicBean6.setUsers(mTopicDetailBean.getLiking_member_list());
            }
            beans.add(topicBean6);
        }
    }

    private void addEngagingData() {
        // Adds one image row per engaging way, in the order the server returned them.
        List<HomeImageBean> homeImageBeans = mTopicDetailBean.getEngaging_way();
        int size = homeImageBeans.size();
        for (int i=0;i<size;i++) {
            TopicBean topicBean = new TopicBean();//参与方式 图片
            topicBean.setImageBean(homeImageBeans.get(i));
            topicBean.setType(3);
            beans.add(topicBean);
        }
    }

    @Override
    public void onTopicDetailSuccess(int operation, TopicDetailBean data) {
        // A detail response replaces everything. Both lists are cleared, so comment rows must be
        // reloaded afterwards.
        mTopicDetailBean = data;
        beans.clear();
        comments.clear();
        // The first load hides the full-screen loading view; a refresh ends the pull-to-refresh
        // instead.
        if(operation == -1) {
            mLoadingView.setVisibility(View.GONE);
        } else {
            mPtrFrameLayout.refreshComplete();
        }
        onDetailSuccess();
        adapter.notifyDataSetChanged();

        // Requests the first comment page only after the detail rows exist, so comment rows are
        // appended below them.
        doGetData(4);

        // The praise glyph follows the server's flag, which resets any optimistic state.
        if ("1".equals(data.getIs_praise())) {
            mPraiseImage.setText(getResources().getString(R.string.iconfont_dianzan_p));
        } else {
            mPraiseImage.setText(getResources().getString(R.string.iconfont_dianzan_n));
        }
    }

    @Override
    public void onTopicDetailFailedd(int operation, String msg) {
        // Only a failed first load replaces the screen with the blank view and message. A failed
        // refresh keeps the current rows.
        if(operation == -1) {
            mLoadingView.setVisibility(View.GONE);
            showBlankView(msg);
        } else {
            mPtrFrameLayout.refreshComplete();
        }
    }

    @Override
    public void onTopicCommentSuccess(int operation, CommentBase data) {
        mCommeentBase = data;
        // Only the first comment page adds the discussion title with the server's total. An empty
        // first page instead gets a placeholder row (type 9) and loses the footer. Later pages (0)
        // only append rows.
        if (operation == 4) {//评论列表
            TopicBean topicBean5 = new TopicBean();//讨论 评论
            topicBean5.setType(2);
            topicBean5.setTitle("讨论");
            topicBean5.setCommentCount(String.valueOf(data.getTotal()));
            beans.add(topicBean5);
            if (data.getListdata() == null || data.getListdata().isEmpty()) {
                TopicBean topicBean6 = new TopicBean();//空白页
                topicBean6.setType(9);
                beans.add(topicBean6);
                adapter.removeFooterView(loadMoreFooter);
            } else {
                addScrollListener();
            }
        }
        // Runs for both first and later pages to append rows and set the footer state.
        changeComments(data);
        adapter.notifyDataSetChanged();
    }

    private void changeComments(CommentBase data) {
        // Chooses the row type for each comment. A reply gets type 8, otherwise a comment with
        // pictures gets 7, and a plain one gets 6. A non-reply comment must have a non-null
        // picture list.
        List<ShareComment> mComments = data.getListdata();
        if (mComments != null && !mComments.isEmpty()) {
            comments.addAll(mComments);
            for (ShareComment comment : mComments) {
                TopicBean topicBean = new TopicBean();//评论
                if (comment.getParent_comment() != null) {//回复了别人的标签
                    topicBean.setType(8);
                } else {
                    if (!comment.getComment_pics().isEmpty()) {
                        topicBean.setType(7);
                    } else {
                        topicBean.setType(6);
                    }
                }
                topicBean.setComment(comment);
                beans.add(topicBean);
            }
            // A full page means more may follow. With count "10", 10 comments set state Normal, while 7
            // or none set state TheEnd. count must hold a decimal integer or parseInt throws.
            if (mComments.size() >= Integer.parseInt(count)) {//判断是不是最后一页
                loadMoreFooter.setState(LoadMoreFooter.Normal);
            } else {
                loadMoreFooter.setState(LoadMoreFooter.TheEnd);
            }
        } else {
            loadMoreFooter.setState(LoadMoreFooter.TheEnd);
        }
    }

    @Override
    public void onTopicCommentFailed(int operation, String msg) {
        // Marks the footer failed and undoes the increment from doGetData(0), so the next
        // load-more asks for the same page again. For example, index 3 drops to 2 and then becomes
        // 3 again on retry.
        loadMoreFooter.setState(LoadMoreFooter.Failed);
        adapter.notifyDataSetChanged();
        index--;
    }

    @Override
    public void onSendCommentSuccess(String data) {
        // This local index shadows the paging field. It holds the position of the discussion title
        // row, or -1 if none is found.
        int index = -1;

        Mine mine = null;
        // Without a cached profile, the new comment cannot be built locally, so the whole topic is
        // reloaded instead.
        if(UIApplication.getInstance().getObjMap().containsKey("mine"))
         mine = (Mine) (UIApplication.getInstance().getObjMap().get("mine"));
        if(mine != null){
            ShareComment comment = new ShareComment();
            if(mParentShareComment != null) {
                ParentComment parentComment = new ParentComment();
                parentComment.setComment_id(mParentShareComment.getComent_id());
                parentComment.setMember_nickname(mParentShareComment.getMember_nickname());
                parentComment.setComment_content(mParentShareComment.getComment_content());
                comment.setParent_comment(parentComment);
            }
            // Picture data matches the server shape of one entry holding URL, width and height.
            if(!TextUtils.isEmpty(truePath)) {
                List<String> subListItem = new ArrayList<String>();
                subListItem.add(truePath);
                subListItem.add(width);
                subListItem.add(height);
                List<List<String>> list=new ArrayList<List<String>>();
                list.add(subListItem);
                comment.setComment_pics(list);
            }
            comment.setMember_nickname(mine.getMember_nickname());
            comment.setMember_figure(mine.getAvatar());
            comment.setComment_content(mEditText.getText().toString().trim());
            // The add time is in seconds.
            comment.setAdd_time(String.valueOf(System.currentTimeMillis() / 1000l));

            // With no comments, the last row is the empty placeholder, so it is removed and the
            // new comment gets level 1. Otherwise the level is one above the newest comment's
            // level; for example, "12" gives "13". That level must parse as an integer.
            if(comments.isEmpty()) {
                beans.remove(beans.size() - 1);//如果还无评论
                comment.setComment_level("1");
            }else{
                comment.setComment_level(String.valueOf(Integer.parseInt(comments.get(0).getComment_level())+1));//评论楼主加1
            }
            TopicBean topicBean = new TopicBean();//评论
            if (mParentShareComment != null) {//回复了别人的标签
                topicBean.setType(8);
            } else {
                if (!TextUtils.isEmpty(truePath)) {
                    topicBean.setType(7);
                } else {
                    topicBean.setType(6);
                }
            }
            topicBean.setComment(comment);
            // Added at the front to match its position just below the title row.
            comments.add(0, comment);

            int size = beans.size();
            // Finds the discussion title by type and title text rather than by position, since the
            // number of detail rows varies.
            for (int i=0;i<size;i++) {
                if(beans.get(i).getType() == 2 && TextUtils.equals("讨论",beans.get(i).getTitle())) {
                    index = i;
                    break;
                }
            }
            if(index != -1) {
                String commentCount = beans.get(index).getCommentCount();
                // Increments the shown total, treating an empty count as zero; for example, "4"
                // becomes "5".
                beans.get(index).setCommentCount(TextUtils.isEmpty(commentCount) ? "1" : String.valueOf(Integer.parseInt(commentCount) + 1));
                beans.add(index + 1, topicBean);
                // The footer was removed when the list was empty; it is restored in the finished
                // state.
                if (adapter.getFooterViewsCount() == 0) {
                    adapter.addFooterView(loadMoreFooter);
                    loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                }
                adapter.notifyDataSetChanged();
                mRecycleView.scrollToPosition(index + 1);
            }
            // Clears the input, photo and reply target only after the text and truePath have been
            // read into the new comment.
            resetWhenCommentSuccess();
        }else {
            doGetData(1);
            resetWhenCommentSuccess();
        }
    }

    @Override
    public void onLikeSuccess() {
        // Updates the model locally instead of reloading. The praise count must parse as an
        // integer; for example, "5" becomes "6".
        mTopicDetailBean.setIs_praise("1");
        mPraiseImage.setText(getResources().getString(R.string.iconfont_dianzan_p));

        beans.clear();

        mTopicDetailBean.setPraise_count(String.valueOf(Integer.parseInt(mTopicDetailBean.getPraise_count())+1));

        // Adds the current user to the likers so the rebuilt likers row includes them.
        if(UIApplication.getInstance().getObjMap().containsKey("mine")) {
            Object object = UIApplication.getInstance().getObjMap().get("mine");
            if (object != null) {
                Mine mine = (Mine) object;
                HomeVedioUserBean userBean = new HomeVedioUserBean();
                userBean.setId(mine.getMember_id());
                userBean.setAvatar(mine.getAvatar());
                userBean.setNickname(mine.getMember_nickname());
                userBean.setSignature(mine.getSignature());
                mTopicDetailBean.getLiking_member_list().add(userBean);
            }
        }
         // beans was cleared above, so this rebuilds the detail rows. The discussion title and
         // comment rows are then rebuilt from the cached comments with the same type rules as
         // changeComments.
         onDetailSuccess();

        TopicBean topicBean5 = new TopicBean();//讨论 评论
        topicBean5.setType(2);
        topicBean5.setTitle("讨论");
        // Uses the total from the last comment-list response, or the number of cached comments
        // when no comment-list response has arrived yet.
        topicBean5.setCommentCount(mCommeentBase != null ? String.valueOf(mCommeentBase.getTotal()) : String.valueOf(comments.size()));
        beans.add(topicBean5);

        // With no cached comments, this shows the placeholder and removes the footer, as the first
        // comment page does.
        if(comments.isEmpty()) {
            TopicBean topicBean6 = new TopicBean();//空白页
            topicBean6.setType(9);
            beans.add(topicBean6);
            adapter.removeFooterView(loadMoreFooter);
        } else {
            for (ShareComment comment : comments) {
                TopicBean topicBean = new TopicBean();//评论
                if (comment.getParent_comment() != null) {//回复了别人的标签
                    topicBean.setType(8);
                } else {
                    if (!comment.getComment_pics().isEmpty()) {
                        topicBean.setType(7);
                    } else {
                        topicBean.setType(6);
                    }
                }
                topicBean.setComment(comment);
                beans.add(topicBean);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLikeFailed(String msg) {
        // Undoes the optimistic like set in onClick so the user can try again.
        ToastUtils.showShortToast(msg);
        mTopicDetailBean.setIs_praise("0");
        mPraiseImage.setText(getResources().getString(R.string.iconfont_dianzan_n));
    }

    private void doSendComment() {
        // Operation 5 sends the comment; getParams builds it from the current text, the uploaded
        // photo and the reply target.
        presenter.load(5);
    }

    /**
     * 评论成功后重置布局
     */
    private void resetWhenCommentSuccess() {
        // Also runs in onCreate and onNewIntent to start each topic with an empty input, no photo
        // and no reply target.
        mEditText.setHint("请输入评论内容");
        mEditText.setText("");
        UIApplication.mCommentPhoto = null;
        mIconImage.setImageResource(R.drawable.btn_video_pic);
        // The isRecycled check keeps the thumbnail from being recycled twice.
        if(mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mParentShareComment = null;
        truePath = null;
        mEditText.clearFocus();
    }

    @Override
    public void onBackPressed() {
        // Back closes the emoji panel first; only a second back leaves the screen.
        if(mEmojiLayout.isShown()) {
            mEmojiLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        beans.clear();
        // Unregisters the receiver registered in initReceiver, releases the thumbnail, and
        // detaches the presenter before the base teardown.
        if(mCommentReceiver != null) {
            unregisterReceiver(mCommentReceiver);
        }
        if(mBitmap != null && !mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap = null;
        }
        if(presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    /**
     * Runs on this activity and changes the same photo fields that the input bar uses.
     */
    class CommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first action needs UIApplication.mCommentPhoto already set by the sender. The
            // photo's path is replaced with the path of the compressed copy, and the thumbnail is
            // decoded from that copy.
            if(intent.getAction().equals("com.resume.application.comment")) {
                //先把拍照生成的图片压缩一下，避免图片太大
                UIApplication.mCommentPhoto.set_data(ImageUtils.compressImage(UIApplication.mCommentPhoto.get_data(), 1));
                //构建一个新的bitmap直接在评论后边展示
                mBitmap = ImageUtils.decodeFileSampled(UIApplication.mCommentPhoto.get_data(), 40f, 40f);
                mIconImage.setImageBitmap(mBitmap);
            }else if(intent.getAction().equals("com.jalsaria.clearPhoto")){
                UIApplication.mCommentPhoto = null;
                mIconImage.setImageResource(R.drawable.btn_video_pic);
                mBitmap = null;
                truePath = null;
            }
        }
    }
}

/*
 * Shows one video's detail screen: a player at the top, a RecyclerView built from the shared
 * `details` list (title and tags, mentioned goods, liking users, comments), and a bottom bar for
 * writing comments with emoji or an attached photo. All network work goes through
 * VedioDetailPresenter with an integer load type; getUrl and getParams map each type to its
 * endpoint and form fields, and the on...Success/Failed callbacks rebuild or patch `details`
 * before notifying the adapter. A successful detail load (-1 or 1) issues the first comment page
 * (5) and then appends the detail rows. Sending a comment with a photo first uploads it, then
 * sends type 6. Orientation changes switch the player between a 16:9 portrait box and full-screen
 * landscape.
 */
package com.android.pba.module.vedio_topic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dreamtobe.kpswitch.util.KPSwitchConflictUtil;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;
import cn.dreamtobe.kpswitch.widget.KPSwitchPanelLinearLayout;

import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.VedioDetailAdapter;
import com.android.pba.image.ImageLoader;
import com.android.pba.image.ImageUtils;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.CommentBase;
import com.android.pba.entity.HomeGoodListBean;
import com.android.pba.entity.HomeVedioUserBean;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ParentComment;
import com.android.pba.entity.ShareComment;
import com.android.pba.entity.UpyunBean;
import com.android.pba.entity.VedioDetailBean;
import com.android.pba.entity.VedioDetailListBean;
import com.android.pba.entity.event.VedioEvent;
import com.android.pba.logic.ShareInfoConverter;
import com.android.pba.module.base.PBABaseRecycleActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.module.vedio_topic.contract.ViewContract;
import com.android.pba.module.vedio_topic.contract.VedioDetailPresenter;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.ViewUtil;
import com.android.pba.view.LoadMoreFooter;
import com.android.pba.view.SharePopup2;
import com.android.pba.wkvideoplayer.model.VideoDefinition;
import com.android.pba.wkvideoplayer.model.VideoSource;
import com.android.pba.wkvideoplayer.view.MediaController;
import com.android.pba.wkvideoplayer.view.SuperVideoPlayer;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.third.widget.BadgeView;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @className VedioDetailActivity
 * @description 视频详情页
 */
public class VedioDetailActivity extends PBABaseRecycleActivity implements View.OnClickListener, ViewContract.VedioDetailView,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private EmojiconEditText mEditText;

    private ImageView mEmojiImage;
    private ImageView mIconImage;
    private KPSwitchPanelLinearLayout mEmojiLayout;
    private View leftLine;
    private View rightLine;
    private TextView mPraiseImage;
    /**
     * Thumbnail of the attached comment photo, decoded at 40x40 by CommentReceiver; while it is
     * non-null, tapping the photo icon opens the preview instead of the photo picker.
     */
    private Bitmap mBitmap;
    private CommentReceiver mCommentReceiver;
    /**
     * Full URL of the uploaded comment image, built from the upload result; when non-empty,
     * getParams(6) adds comment_pic and onSendCommentSuccess attaches the picture to the locally
     * inserted comment. Cleared by resetWhenCommentSuccess and the clear-photo broadcast.
     */
    private String truePath;
    /**
     * Image width and height as strings from the upload result, used together with truePath in the
     * comment_pic value.
     */
    private String width;
    private String height;
    /**
     * Video id from the launching intent; sent as id (detail), source_id (comments) or share_id
     * (praise), and replaced in onNewIntent.
     */
    private String vedio_id;

    /**
     * Comment being replied to; while set, a sent comment carries parent_id and is inserted
     * locally as a reply row (type 7).
     */
    private ShareComment mParentShareComment;

    /**
     * Flat row list rendered by the adapter; each entry's type picks the row: 0 title and tags, 1
     * section heading, 2 goods, 3 show-more, 4 liking users, 5 plain comment, 6 comment with
     * picture, 7 reply, 8 empty-comments placeholder.
     */
    private List<VedioDetailListBean> details = new ArrayList<>();
    // 默认显示
    private static final int MAX_RELATE_NUM = 3;
    /**
     * Every comment loaded or sent so far, newest local send at index 0; refreshAllData rebuilds
     * comment rows from it and onSendCommentSuccess reads the first entry's level.
     */
    private List<ShareComment> comments = new ArrayList<>();

    private VedioDetailPresenter presenter;

    private LoadDialog mLoadDialog;

    /**
     * Last detail response; the praise flag, praise count and liker list are also changed locally
     * after a like.
     */
    private VedioDetailBean mVedioDetailBean;

    private SharePopup2 mPhotoPopupWindow;

    private TextView mCartTextView;
    private BadgeView mCartBadgeView;
    private View mCarLayout;

    /**
     * Goods whose cart button was tapped; getParams(7) reads its goods id, and both cart callbacks
     * clear it.
     */
    private HomeGoodListBean mSelectedGoods;
    private PopupWindow mPreviewPopupWindow;
    /**
     * Response of the first comment page; refreshAllData takes the discussion heading count from
     * its total, or "0" when no page has loaded.
     */
    private CommentBase mCommentBase;
    /**
     * Set when playback finishes and reset by loadVideoPath; while true, dismissing the photo
     * popup does not restart the video.
     */
    private boolean isPlayOver;

    private SuperVideoPlayer mSuperVideoPlayer;
    private boolean isPlayError;
    /**
     * Written by pausePlay only while the video is playing, and used as the resume point when the
     * photo popup closes.
     */
    private int mCurrentPlayPosition; // 当前播放位置

    /**
     * Player callbacks: the page-type button toggles orientation, the close button leaves full
     * screen or the screen, and errors stop playback.
     */
    private SuperVideoPlayer.VideoPlayListener mVedioPlayListener = new SuperVideoPlayer.VideoPlayListener() {
        @Override
        public void onVideoStart() {
            Logger.logDebug(TAG, "----- onVideoStart -----");
        }

        @Override
        public void onSwitchPageType() {
            Logger.logDebug(TAG, "----- onSwitchPageType -----");
            // Decided by the requested orientation: a landscape request flips to portrait with the
            // SHRINK layout, anything else to landscape with EXPAND; onConfigurationChanged then
            // resizes the player.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {// 横屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        @Override
        public void onPlayFinish() {
            Logger.logDebug(TAG, "----- onPlayFinish -----");
            // Closing the player here and setting isPlayOver keeps a later photo-popup dismissal
            // from starting playback again.
            mSuperVideoPlayer.close();
            isPlayOver = true;
        }

        @Override
        public void onShare() {
            Logger.logDebug(TAG, "----- onShare -----");
        }

        @Override
        public void onFinishActivity() {
            Logger.logDebug(TAG, "----- finishActivity -----");
            // Uses the actual configuration, so in landscape the close button only returns to
            // portrait instead of leaving the screen.
            if (VedioDetailActivity.this.getResources().getConfiguration().orientation ==
                    Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            } else {
                // When the screen was opened with from_push, MainActivity is started before
                // finishing so it stays behind once this screen closes.
                isFromPush = getIntent().getBooleanExtra("from_push", false);
                if (isFromPush) {
                    Intent intent = new Intent(VedioDetailActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        }

        @Override
        public void onBuffer() {
            Logger.logDebug(TAG, "----- onBuffer -----");
        }

        @Override
        public void onBufferEnd() {
            Logger.logDebug(TAG, "----- onBufferEnd -----");
        }

        @Override
        public void onError(MediaPlayer mediaPlayer, int what, int extra) {
            Logger.logDebug(TAG, "----- onError -----");
            ToastUtils.showShortToast("视频播放异常，请重新播放");
            // Marks the failed playback after the toast, then stops the player.
            isPlayError = true;
            mSuperVideoPlayer.stopPlay();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // vedio_id must be read before doGetData(-1), because getParams(-1) sends it as the detail
        // id.
        vedio_id = getIntent().getStringExtra("vedio_id");
        mIconImage = (ImageView) findViewById(R.id.icon_image);
        mEmojiImage = (ImageView) findViewById(R.id.icon_emoji);
        mPraiseImage = (TextView) findViewById(R.id.icon_praise);
        mEditText = (EmojiconEditText) findViewById(R.id.et_input);
        leftLine = findViewById(R.id.id_left_line);
        rightLine = findViewById(R.id.id_right_line);
        rightLine.setVisibility(View.VISIBLE);

        mCartTextView = (TextView) findViewById(R.id.home_cart);
        mCartBadgeView = (BadgeView) findViewById(R.id.tv_goods_num);
        mCarLayout = findViewById(R.id.cart_layout);
        // The cart and praise views are TextViews showing glyphs of this icon font; the praise
        // glyph is swapped between two string resources when the praise state changes.
        Typeface mFontface = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        mCartTextView.setTypeface(mFontface);
        mPraiseImage.setTypeface(mFontface);

        // Idle layout: cart and left divider shown, photo and emoji buttons hidden; the keyboard
        // listener switches to the compose layout.
        setViewShow(View.VISIBLE, View.GONE);
        mEmojiLayout = (KPSwitchPanelLinearLayout) findViewById(R.id.bottom_emoji_layout);

        mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        // Routes the player's start, finish, buffering, error and close events to
        // mVedioPlayListener.
        mSuperVideoPlayer.setVideoPlayCallback(mVedioPlayListener);

        // The presenter reports back through the ViewContract callbacks of this class, including
        // onVedioDetailSuccess and onVedioCommentSuccess.
        presenter = new VedioDetailPresenter(this);
        presenter.setActivity(this);

        // Type -1 is the first load: doGetData resets the page index to 1, and on success the
        // video is loaded and the loading view hidden.
        doGetData(-1);

        // Registration is what lets onEventMainThread receive VedioEvent; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);
        initReceiver();

        mEmojiImage.setOnClickListener(this);
        mIconImage.setOnClickListener(this);
        mCarLayout.setOnClickListener(this);
        mPraiseImage.setOnClickListener(this);

        // 回车监听
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger.logDebug("VedioDetailDebug", "=== actionId === " + actionId);
                // Only the send action is handled: blank text shows a toast and returns false;
                // with a photo attached the load dialog opens and the upload's listener sends the
                // comment; otherwise type 6 is sent at once.
                if (actionId == EditorInfo.IME_ACTION_SEND) { // 回车键
                    if (TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                        ToastUtils.showShortToast("请输入评论内容");
                        return false;
                    }

                    if (UIApplication.mCommentPhoto != null) {
                        showLoadDialog();
                        initUpyunTask(mEditText);
                    } else {
                        doSendComment();
                    }
                    return true;
                }
                return false;
            }
        });

        // Keyboard shown switches to the compose layout; when it hides, the bar returns to idle
        // and the hint resets only if neither the emoji panel nor the photo popup is showing, so
        // switching to those keeps the compose layout.
        KeyboardUtil.attach(this, mEmojiLayout, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean isShowing) {//软键盘状态回调
                Logger.logDebug(TAG, "---- isShowing --- " + isShowing);
                if (isShowing) {
                    setViewShow(View.GONE, View.VISIBLE);
                } else {
                    if (!mEmojiLayout.isShown() && (mPhotoPopupWindow == null
                            || !mPhotoPopupWindow.isShowing())) {
                        // 没有键盘和表情，并且popupwindow没显示
                        setViewShow(View.VISIBLE, View.GONE);
                        mEditText.setHint("发射评论~");
                    } else {
                        // 切换emoji 或 popupwindow
                        setViewShow(View.GONE, View.VISIBLE);
                    }
                }
            }
        });

        // Lets the emoji button toggle between the emoji panel and the keyboard; the callback
        // moves focus to match, because neither the panel nor the text otherwise holds it.
        KPSwitchConflictUtil.attach(mEmojiLayout, mEmojiImage, mEditText, new KPSwitchConflictUtil.SwitchClickListener() {
            @Override
            public void onClickSwitch(View switchView, boolean isBodyVisible) {
                if (isBodyVisible) { // 由于表情与字都没有获取焦点，所以从表情转字的时候需要让字获取焦点
                    mEditText.clearFocus();
                } else {
                    mEditText.requestFocus();
                }
            }
        });

        // On finger lift, the hint changes only when the login check passes; returning false
        // leaves the touch to the edit text's normal handling, so it still focuses and opens the
        // keyboard.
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
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the cart badge each time the screen resumes, including after the cart screen.
        setCartNumData();
    }

    /**
     * show applies to the cart layout and left divider, hide to the photo and emoji buttons;
     * callers pass (VISIBLE, GONE) for idle and (GONE, VISIBLE) for composing.
     */
    private void setViewShow(int show, int hide) {
        mCarLayout.setVisibility(show);
        leftLine.setVisibility(show);
        mIconImage.setVisibility(hide);
        mEmojiImage.setVisibility(hide);
    }

    private void setCartNumData() {
        CartBadgeUtil.refreshCartBadge(mCartBadgeView);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses this instance for another video: page index back to 1, new id, loading view
        // shown, draft and selected goods cleared, then a first load (-1) that also reloads the
        // player.
        index = 1;
        vedio_id = intent.getStringExtra("vedio_id");
        mLoadingView.setVisibility(View.VISIBLE);
        resetWhenCommentSuccess();
        mSelectedGoods = null;
        doGetData(-1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logDebug("VedioDetailDebug", "~~~~~~~~~~~~---- onConfigurationChanged ----");
        // Landscape goes full screen and sizes the player to the screen's width and height;
        // portrait restores the window flags and the 16:9 size.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().invalidate();
            // The player's height becomes getScreenHeight and its
            // width getScreenWidth, so it fills the landscape screen.
            float width = ViewUtil.getScreenWidth(this);
            float height = ViewUtil.getScreenHeight(this);
            mSuperVideoPlayer.getLayoutParams().height = (int) height;
            mSuperVideoPlayer.getLayoutParams().width = (int) width;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setScreen2Portrait();
        }
    }

    /**
     * Clears the full-screen and no-limits window flags, then sets the player back to screen width
     * by 16:9 height.
     */
    private void setScreen2Portrait() {
        WindowManager.LayoutParams attr = getWindow().getAttributes();
        attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attr);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setVideoPlayerParams();
    }

    @Override
    public void onBackPressed() {
        // In landscape, back only leaves full screen; the activity closes on back only in
        // portrait.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
            setScreen2Portrait();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 加载视频播放源
     */
    private void loadVideoPath() {
        // Does nothing until a detail response is stored. Two definitions are listed, both with
        // the same video URL, so either choice plays the same stream.
        if (mVedioDetailBean != null) {
            isPlayOver = false;
            setVideoPlayerParams();

            // 加载视频列表
            VideoSource videoSource = new VideoSource();

            ArrayList<VideoDefinition> videoDefinitionList = new ArrayList<>();
            VideoDefinition videoDefinition2 = new VideoDefinition();
            videoDefinition2.setName("高清");
            videoDefinition2.setUrl(mVedioDetailBean.getVideo().getUrl());
            VideoDefinition videoDefinition3 = new VideoDefinition();
            videoDefinition3.setName("标清");
            videoDefinition3.setUrl(mVedioDetailBean.getVideo().getUrl());
            videoDefinitionList.add(videoDefinition2);
            videoDefinitionList.add(videoDefinition3);

            videoSource.setTitle(mVedioDetailBean.getTitle());
            videoSource.setDefinitions(videoDefinitionList);

            ArrayList<VideoSource> videoList = new ArrayList<>();
            videoList.add(videoSource);

            // Stops any playing video before loading the list, as happens when onNewIntent loads
            // another video.
            if (mSuperVideoPlayer.isPlaying()) {
                mSuperVideoPlayer.stopPlay();
            }
            mSuperVideoPlayer.loadMultipleVideo(videoList);

            Logger.logDebug(TAG, "---- loadVideoPath --- " + mVedioDetailBean.getVideo().getUrl());
        }
    }

    /**
     * Height is width * 360 / 640, a 16:9 box; for a 1080-pixel-wide screen, 1080 / 640.0 * 360 =
     * 607.5, truncated to 607.
     */
    private void setVideoPlayerParams() {
        int mScreenWidth = UIApplication.ScreenWidth;
        int mScreenHeight = (int) (UIApplication.ScreenWidth / 640.0 * 360);

        ViewGroup.LayoutParams videoParams = mSuperVideoPlayer.getLayoutParams();
        videoParams.height = mScreenHeight;
        videoParams.width = mScreenWidth;
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the tapped emoji into the comment field.
        EmojiconsFragment.input(mEditText, emojicon);// 添加情感表情
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mEditText);// 删除情感表情
    }

    @Override
    public void onClick(View v) {
        // Handles the cart entry, the comment-photo button and the praise button.
        switch (v.getId()) {
            case R.id.cart_layout: // 进入购物车列表
                if (isLoginedElseJumpLogin()) {
                    Navigator.startActivity(this, ShopCartActivity.class);
                }
                break;
            case R.id.icon_image: // 评论图片的预览
                // The emoji panel and keyboard are hidden first so the preview or picker popup is
                // not covered by them.
                if (mEmojiLayout.isShown()) {
                    mEmojiLayout.setVisibility(View.GONE);
                }
                KeyboardUtil.hideKeyboard(mEditText);
                if (mBitmap != null) {
                    showPreviewPopup();
                } else {
                    showPhotoPopupuWindow();
                }

                break;
            case R.id.icon_praise:// 喜欢
                if (isLoginedElseJumpLogin() && mVedioDetailBean != null) {
                    // Sends praise only when the flag is not "1", and sets "1" at once so further
                    // taps send nothing before the response; onLikeFailed sets "0" again.
                    if (!"1".equals(mVedioDetailBean.getIs_praise())) {
                        presenter.load(8);
                        mVedioDetailBean.setIs_praise("1");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The popup is built once and reused; its dismiss listener is set again on each call. The
     * video is paused while it shows, and on dismissal restarts from mCurrentPlayPosition unless
     * playback had finished, including when it was not playing before.
     */
    private void showPhotoPopupuWindow() {
        if (mPhotoPopupWindow == null) {
            mPhotoPopupWindow = new SharePopup2(this,
                    "fromComment", "yes",
                    findViewById(R.id.id_vedio_detail_root));
        }
        mPhotoPopupWindow.setDismissListener(new SharePopup2.DismissCallback() {
            @Override
            public void onDismissed() {
                if (!isPlayOver) {
                    mSuperVideoPlayer.startPlayVideo(mCurrentPlayPosition);
                }
            }
        });
        mPhotoPopupWindow.showAtAnchor();
        pausePlay();
    }

    /**
     * Reuses one LoadDialog; shown during photo upload and cart requests.
     */
    private void showLoadDialog() {
        if (mLoadDialog == null) {
            mLoadDialog = new LoadDialog(this);
        }
        mLoadDialog.show();
    }

    private void dimissLoadDialog() {
        if (mLoadDialog != null && mLoadDialog.isShowing()) {
            mLoadDialog.dismiss();
        }
    }

    /**
     * 初始化接收者
     */
    private void initReceiver() {
        // 注册接收者
        mCommentReceiver = new CommentReceiver();
        // Two actions: photo ready for the comment, and photo cleared; both are handled in
        // CommentReceiver.
        IntentFilter commentFilter = new IntentFilter();
        commentFilter.addAction("com.resume.application.comment");
        commentFilter.addAction("com.jalsaria.clearPhoto");
        registerReceiver(mCommentReceiver, commentFilter);
    }

    /**
     * Uploads UIApplication.mCommentPhoto and, on a non-empty result, stores the first image's URL
     * under a fixed image host prefix plus its width and height, then sends the comment; an empty
     * or null result, or an empty converted JSON, shows a failure toast instead.
     */
    private void initUpyunTask(EditText commentEditText) {
        PhotoUploadTask task = new PhotoUploadTask(commentEditText);
        task.setResultListener(new ResultListener() {
            @Override
            public void reuslt(List<UpyunBean> bean, EditText commentEditText) {
                if (bean != null && !bean.isEmpty()) {
                    dimissLoadDialog();
                    String json = ShareInfoConverter.toUpyunJson(bean.get(0));
                    truePath = "http://img.videoshop.example" + bean.get(0).getUrl();
                    width = bean.get(0).getImage_width();
                    height = bean.get(0).getImage_height();
                    if (TextUtils.isEmpty(json)) {
                        ToastUtils.showToast(VedioDetailActivity.this, "提交失败");
                    } else {
                        doSendComment();
                    }
                } else {
                    ToastUtils.showToast(VedioDetailActivity.this, "提交失败");
                    dimissLoadDialog();
                }
            }
        });
        // The single map is keyed by the photo's file path with the photo object as value, and is
        // passed as the task's only argument.
        Map params = new HashMap<>();
        params.put(UIApplication.mCommentPhoto.get_data(), UIApplication.mCommentPhoto);
        task.execute(new Map[]{params});
    }

    /**
     * Builds a new full-screen popup on each call: tapping the background closes it, and the
     * delete button drops the attached photo (global photo, thumbnail, icon) before closing.
     */
    private void showPreviewPopup() {
        if (mBitmap != null) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(this);
            View view = mLayoutInflater.inflate(R.layout.popup_imgprevie, null);
            FrameLayout layout = (FrameLayout) view.findViewById(R.id.popupImagePreview_ll_layout);
            ImageView imageView = (ImageView) view.findViewById(R.id.popupImagePreview_img_pic);
            // 预览状态下加载高清图片
            ImageLoader.getInstance().displayImage(imageView.getContext(), UIApplication.mCommentPhoto.get_data(), imageView);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPreviewPopupWindow.dismiss();
                }
            });

            view.findViewById(R.id.popupImagePreview_img_del).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UIApplication.mCommentPhoto = null;
                    mBitmap = null;
                    mIconImage.setImageResource(R.drawable.btn_video_pic);
                    mPreviewPopupWindow.dismiss();
                }
            });

            mPreviewPopupWindow = new PopupWindow(view);
            mPreviewPopupWindow.setWidth(UIApplication.ScreenWidth);
            mPreviewPopupWindow.setHeight(UIApplication.ScreenHeight);
            mPreviewPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
            // A focusable popup takes key events, so back closes the preview instead of the
            // screen.
            mPreviewPopupWindow.setFocusable(true);
            mPreviewPopupWindow.showAtLocation(mEditText, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Records the position only if the video is actually playing, so a paused video keeps the
     * earlier resume point.
     */
    private void pausePlay() {
        if (mSuperVideoPlayer.isPlaying()) {
            mCurrentPlayPosition = mSuperVideoPlayer.getCurrentPosition();
            mSuperVideoPlayer.pausePlay();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing here also saves the resume position used by the photo popup.
        pausePlay();
    }

    @Override
    protected void onDestroy() {
        Logger.logDebug("VedioDetailDebug", "~~~~~~~~~~~~~~~~~~~---- onDestroy -----");

        // Undoes the EventBus registration and broadcast receiver from onCreate, then releases the
        // player, the thumbnail bitmap and the presenter before the base class is destroyed.
        EventBus.getDefault().unregister(this);
        details.clear();
        comments.clear();
        if (mCommentReceiver != null) {
            unregisterReceiver(mCommentReceiver);
        }

        mSuperVideoPlayer.close();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }

        if (presenter != null) {
            presenter.detach();
        }
        super.onDestroy();
    }

    @Override
    protected void doGetData(int loadType) {
        if (loadType == 0) {
            index++;
        } else {
            index = 1;
        }
        presenter.load(loadType);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vedio_detail;
    }

    /**
     * The adapter renders `details` directly, so every change to that list must be followed by a
     * notify call on the adapter.
     */
    @Override
    protected RecyclerView.Adapter getAdapter() {
        VedioDetailAdapter adapter = new VedioDetailAdapter(details);

        adapter.setListener(new VedioDetailAdapter.OnVedioDetailActionListener() {
            @Override
            public void onCommentClick(int position, ShareComment comment) {
                // Replying stores the target, shows its nickname in the hint and opens the
                // keyboard; getParams(6) then adds parent_id.
                mParentShareComment = comment;
                mEditText.setHint("回复: " + comment.getMember_nickname());
                mEditText.requestFocus();
                KeyboardUtil.showKeyboard(mEditText);
            }

            @Override
            public void onCartClick(int position, HomeGoodListBean goods) {
                if (isLoginedElseJumpLogin()) {
                    // Clears any draft and reply target and returns the bar to idle before sending
                    // the add-to-cart request (type 7) with the chosen goods.
                    mSelectedGoods = goods;
                    setViewShow(View.VISIBLE, View.GONE);
                    resetWhenCommentSuccess();
                    showLoadDialog();
                    presenter.load(7);
                }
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
        // Load-more is allowed until a footer state of TheEnd is set, from a short or empty page.
        return !loadMoreFooter.isEnd();
    }

    @Override
    protected void onLoadMore() {
        // Type 0 appends the next comment page.
        doGetData(0);
    }

    @Override
    protected void onRefresh() {
        // Type 1 refetches the detail; its success path ends the pull-to-refresh and reloads the
        // first comment page.
        doGetData(1);
    }

    // 根据请求类型返回接口地址，未列出的类型返回 null
    @Override
    public String getUrl(int loadType) {
        String url = null;
        switch (loadType) {
            case -1:
            case 1:
                url = "http://app.videoshop.example/api/share/video/";
                break;
            case 5:
            case 0:
                url = "http://app.videoshop.example/api/comment/list/v/3/";
                break;
            case 7:
                url = "http://app.videoshop.example/api/cart/autoincr/";
                break;
            case 8:
                url = "http://app.videoshop.example/api/member/praise/";
                break;
        }
        return url;
    }

    /**
     * Builds the form for each type. Example: type 0 with index 2 gives source_id = the video id,
     * page = "2", count, type = "1".
     */
    @Override
    public Map<String, String> getParams(int loadType) {
        Map<String, String> params = new HashMap<>();
        if ((loadType == -1) || (loadType == 1)) {
            params.put("id", vedio_id);
        }

        if ((loadType == 5) || (loadType == 0)) {
            params.put("source_id", vedio_id);
            params.put("page", String.valueOf(index));
            params.put("count", count);
            params.put("type", "1");
        }

        if (loadType == 6) {
            params.put("type", "1");
            params.put("source_id", vedio_id);
            params.put("comment_content", mEditText.getText().toString().trim());
            if (!TextUtils.isEmpty(truePath)) {
                // Nested array of one [url, width, height] triple; with width "800" and height
                // "600" the value is [["<url>",800,600]], the numbers unquoted.
                params.put("comment_pic", "[[\"" + truePath + "\"," + width + "," + height + "]]");
            }
            Logger.logDebug("VedioDetailDebug", "=== comment_pic === " + truePath);
            if (mParentShareComment != null) {
                // Included only when replying to a comment.
                params.put("parent_id", mParentShareComment.getComent_id());
            }
        }

        if (loadType == 7) {
            if (mSelectedGoods != null) {
                params.put("bn_goods_id", mSelectedGoods.getBn_goods_id());
            }
        }

        if (loadType == 8) {
            params.put("type", "1");
            params.put("share_id", vedio_id);
        }
        return params;
    }

    // 处理列表展开更多产品和刷新的事件
    public void onEventMainThread(VedioEvent event) {
        if (event != null && event.position > 0) {
            Logger.logDebug("VedioDetailDebug", "---- onEventMainThread --- " + event.position);

            if (event.type == 1) {// 添加更多
                List<HomeGoodListBean> addGoods = mVedioDetailBean.getGoods_list().
                        subList(MAX_RELATE_NUM, mVedioDetailBean.getGoods_list().size());
                int moreNum = addGoods.size();
                for (int i = 0; i < moreNum; i++) {
                    VedioDetailListBean listBean = new VedioDetailListBean();
                    listBean.setType(2);
                    listBean.setGoods(addGoods.get(i));
                    details.add(event.position + i, listBean);
                }
                if (moreNum != 0) {
                    LinearLayoutManager manager = (LinearLayoutManager) mRecycleView.getLayoutManager();
                    // Notifies from the row before the insertion, over the inserted count plus the
                    // last visible position.
                    adapter.notifyItemRangeChanged(event.position - 1, moreNum + manager.findLastVisibleItemPosition());
                }
            } else if (event.type == 2) {// 从新刷新
                refreshAllData();
            }
        }
    }

    /**
     * Rebuilds every row from the cached detail and `comments` without a network call; the
     * discussion count comes from the first comment page's total.
     */
    private void refreshAllData() {
        details.clear();
        setDetailData(mVedioDetailBean);
        // With no comments, the placeholder row stands in for the comment list.
        addCommomtTitle("讨论", mCommentBase == null ? "0" : String.valueOf(mCommentBase.getTotal()));
        if (comments.isEmpty()) {
            VedioDetailListBean listBean = new VedioDetailListBean();
            listBean.setType(8);
            details.add(listBean);
        } else {
            for (ShareComment comment : comments) {
                VedioDetailListBean listBean = new VedioDetailListBean();
                // Row type by comment kind, the same rule as in changedComments: a parent comment
                // makes a reply (7), otherwise any pictures make 6, otherwise 5.
                if (comment.getParent_comment() != null) {
                    listBean.setType(7);
                } else if (!comment.getComment_pics().isEmpty()) {
                    listBean.setType(6);
                } else {
                    listBean.setType(5);
                }
                listBean.setComment(comment);
                details.add(listBean);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Appends the title row, then a goods section of up to MAX_RELATE_NUM rows plus a show-more
     * row when there are more, then a likes section with one users row. Sections with empty lists
     * are skipped.
     */
    private void setDetailData(VedioDetailBean detailBean) {
        VedioDetailListBean listBean = new VedioDetailListBean();
        listBean.setType(0);
        listBean.setName(detailBean.getTitle());
        listBean.setTags(detailBean.getTag_list());
        details.add(listBean);

        if (!detailBean.getGoods_list().isEmpty()) {
            int num = detailBean.getGoods_list().size();
            addCommomtTitle("提及产品", String.valueOf(num));
            // With 5 goods the heading shows "5", rows 0 to 2 are added, and the show-more row
            // follows; with 2 goods both are shown and no show-more row.
            for (int i = 0; i < (num > MAX_RELATE_NUM ? MAX_RELATE_NUM : num); i++) {
                VedioDetailListBean bean2 = new VedioDetailListBean();
                bean2.setType(2);
                bean2.setGoods(detailBean.getGoods_list().get(i));
                details.add(bean2);
            }

            if (num > MAX_RELATE_NUM) {
                VedioDetailListBean bean2 = new VedioDetailListBean();
                bean2.setType(3);
                details.add(bean2);
            }
        }

        if (!detailBean.getLiking_member_list().isEmpty()) {
            addCommomtTitle("喜欢", detailBean.getPraise_count());
            VedioDetailListBean bean2 = new VedioDetailListBean();
            bean2.setType(4);
            // With 7 or more likers only the first 7 are kept and a marker user flagged last and
            // carrying the video id is appended; 10 likers give 8 entries, and exactly 7 likers
            // also get the marker.
            if (detailBean.getLiking_member_list().size() >= 7) { // 最多只传7个头像
                List<HomeVedioUserBean> newList = new ArrayList<>();
                newList.addAll(detailBean.getLiking_member_list().subList(0, 7));
                // 添加一个更多用户的标志
                HomeVedioUserBean user = new HomeVedioUserBean();
                user.setNickname("video");
                user.setId(vedio_id);
                user.setLast(true);
                newList.add(user);
                bean2.setUsers(newList);
            } else {
                bean2.setUsers(detailBean.getLiking_member_list());
            }
            details.add(bean2);
        }

        adapter.notifyDataSetChanged();
    }


    @Override
    public void onVedioDetailSuccess(int loadType, VedioDetailBean detailBean) {
        // Clears the rows; doGetData(5) is issued before setDetailData appends the detail rows, so
        // the comment heading lands after them only when the comment response arrives after this
        // method returns.
        mVedioDetailBean = detailBean;
        details.clear();
        // A refresh (1) only ends the pull-to-refresh; the first load (-1) also loads the video
        // and hides the loading view.
        if (loadType == 1) {
            mPtrFrameLayout.refreshComplete();
        } else {
            loadVideoPath();
            mLoadingView.setVisibility(View.GONE);
        }

        doGetData(5);
        setDetailData(detailBean);

        if ("1".equals(detailBean.getIs_praise())) {
            mPraiseImage.setText(getResources().getString(R.string.iconfont_dianzan_p));
        } else {
            mPraiseImage.setText(getResources().getString(R.string.iconfont_dianzan_n));
        }
    }

    @Override
    public void onVedioDetailFailed(int loadType, String msg) {
        // A failed first load shows the blank view with the message; a failed refresh only ends
        // the pull-to-refresh.
        if (loadType == -1) {
            mLoadingView.setVisibility(View.GONE);
            showBlankView(msg);
        } else {
            mPtrFrameLayout.refreshComplete();
        }
    }

    @Override
    public void onVedioCommentSuccess(int loadType, CommentBase base) {
        // The first page (5) stores the response for refreshAllData and drops earlier comments;
        // later pages (0) are appended.
        if (loadType == 5) {
            mCommentBase = base;
            comments.clear();
            changedComments(loadType, base);
        } else {
            changedComments(loadType, base);
        }
    }

    private void addCommomtTitle(String name, String num) {
        VedioDetailListBean bean = new VedioDetailListBean();
        bean.setName(name);
        bean.setNum(num);
        bean.setType(1);
        details.add(bean);
    }

    /**
     * Only the first page adds the discussion heading. An empty first page adds the placeholder
     * and removes the load-more footer; an empty later page marks the footer TheEnd.
     */
    private void changedComments(int loadType, CommentBase base) {
        if (loadType == 5) { // 评论
            addCommomtTitle("讨论", String.valueOf(base.getTotal()));
        }

        if (base.getListdata() == null || base.getListdata().isEmpty()) {
            Logger.logDebug("VedioDetailDebug",
                    "commentBase.getListdata() == " + (base.getListdata() == null ? 0 : base.getListdata().size()));
            if (loadType == 5) {
                VedioDetailListBean bean = new VedioDetailListBean();
                bean.setType(8);
                details.add(bean);
                adapter.removeFooterView(loadMoreFooter);
            } else {
                loadMoreFooter.setState(LoadMoreFooter.TheEnd);
            }
            adapter.notifyDataSetChanged();
        } else {
            addScrollListener();
            comments.addAll(base.getListdata());
            for (ShareComment comment : base.getListdata()) {
                VedioDetailListBean bean = new VedioDetailListBean();
                if (comment.getParent_comment() != null) { // 回复
                    bean.setType(7);
                } else if (!comment.getComment_pics().isEmpty()) {
                    bean.setType(6);
                } else {
                    bean.setType(5);
                }
                bean.setComment(comment);
                details.add(bean);
            }
            // A page shorter than count ends load-more. Example: count "10" with 7 comments gives
            // TheEnd, with 10 gives Normal.
            if (base.getListdata().size() < Integer.parseInt(count)) {
                loadMoreFooter.setState(LoadMoreFooter.TheEnd);
            } else {
                loadMoreFooter.setState(LoadMoreFooter.Normal);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onVedioCommentFailed(int loadType, String msg) {
        // A failed next page rolls the index back so retrying asks for the same page; a failed
        // first page still adds a heading with count "0".
        if (loadType == 0) {
            index--;
        } else if (loadType == 5) {
            addCommomtTitle("讨论", "0");
        }
        addFailedClickListener();
        loadMoreFooter.setState(LoadMoreFooter.Failed);
        // Refreshes the last two adapter positions so the footer shows its failed state.
        adapter.notifyItemRangeChanged(adapter.getItemCount() - 1, 2);
    }

    @Override
    public void onSendCommentSuccess(String msg) {
        // The current user's profile is read from the application's object map under "mine".
        Mine mine = null;
        if (UIApplication.getInstance().getObjMap().containsKey("mine")) {
            mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        }

        // Without a cached profile the local row cannot be built, so the detail and comments are
        // reloaded from the top and the draft is cleared.
        if (mine == null) { // 没获取到用户信息，就重新请求评论列表数据
            doGetData(1);
            resetWhenCommentSuccess();
        } else { // 发送评论后，列表插入一条信息
            ShareComment comment = new ShareComment();

            if (mParentShareComment != null) { //添加回复
                ParentComment parentComment = new ParentComment();
                parentComment.setComment_content(mParentShareComment.getComment_content());
                parentComment.setComment_id(mParentShareComment.getComent_id());
                parentComment.setMember_nickname(mParentShareComment.getMember_nickname());
                comment.setParent_comment(parentComment);
            }

            // Stores the picture as a single [url, width, height] triple, matching the comment_pic
            // form field.
            if (!TextUtils.isEmpty(truePath)) {
                List<List<String>> commentPics = new ArrayList<>();
                List<String> urls = new ArrayList<>();
                urls.add(truePath);
                urls.add(width);
                urls.add(height);
                commentPics.add(urls);
                comment.setComment_pics(commentPics);
            }

            comment.setAdd_time(String.valueOf(System.currentTimeMillis() / 1000));
            // The edit text is read here before resetWhenCommentSuccess empties it, so that call
            // must stay last.
            comment.setComment_content(mEditText.getText().toString().trim());
            // The level is one more than the first comment in `comments`; e.g. a first entry at
            // "12" gives "13", and an empty list gives "1".
            if (comments.isEmpty()) {
                comment.setComment_level("1");
            } else {
                comment.setComment_level(
                        String.valueOf(Integer.parseInt(comments.get(0).getComment_level()) + 1)
                );
            }
            comment.setMember_nickname(mine.getMember_nickname());
            comment.setMember_figure(mine.getAvatar());
            // 找到最后一个讨论标题的位置
            int dataSize = details.size();
            comments.add(0, comment);
            int position = -1;
            // Keeps the last heading named "讨论"; if none is found, the comment is only added to
            // `comments` and no row is inserted.
            for (int i = 0; i < dataSize; i++) {
                if (details.get(i).getType() == 1) {
                    if ("讨论".equals(details.get(i).getName())) {
                        position = i;
                    }
                }
            }
            if (position != -1) {
                // Increments the heading count shown in the list, e.g. "4" becomes "5".
                String num = String.valueOf(Integer.parseInt(details.get(position).getNum()) + 1);
                details.get(position).setNum(num);
                Logger.logDebug("VedioDetailDebug",
                        "==== position === " + position);
                VedioDetailListBean bean = new VedioDetailListBean();
                // The picture type is chosen by whether a photo is still attached, checked before
                // the reset clears it.
                if (mParentShareComment != null) {
                    bean.setType(7);
                } else if (UIApplication.mCommentPhoto != null) {
                    bean.setType(6);
                } else {
                    bean.setType(5);
                }
                bean.setComment(comment);
                // 移除评论空的
                if (details.get(details.size() - 1).getType() == 8) {
                    details.remove(details.size() - 1);
                }

                // The new comment goes directly under the heading, so it appears first in the
                // discussion.
                details.add(position + 1, bean);
                // The footer was removed when the first page was empty; it is added back in the
                // TheEnd state.
                if (adapter.getFooterViewsCount() == 0) {
                    adapter.addFooterView(loadMoreFooter);
                    loadMoreFooter.setState(LoadMoreFooter.TheEnd);
                }
                adapter.notifyItemRangeChanged(position + 1, dataSize - position);
                final int parentIndex = position;
                // Scrolling is posted so it runs after the adapter has applied the change.
                mRecycleView.post(new Runnable() {
                    @Override
                    public void run() {
                        mRecycleView.scrollToPosition(parentIndex + 1);
                    }
                });
            }
            resetWhenCommentSuccess();
        }
    }

    @Override
    public void onAddCartSuccess() {
        dimissLoadDialog();
        ToastUtils.showShortToast("加入购物车成功");
        // Clears the selection, updates the stored cart count, then redraws the badge.
        mSelectedGoods = null;

        CartBadgeUtil.updateCartCount(null);
        setCartNumData();
    }

    @Override
    public void onAddCartFailed(String msg) {
        dimissLoadDialog();
        ToastUtils.showShortToast(msg);
        mSelectedGoods = null;
    }

    /**
     * Updates the praise flag, glyph and count, e.g. "41" becomes "42". When the profile is
     * cached, the user is prepended to the likers and all rows are rebuilt so the likes section
     * shows them.
     */
    @Override
    public void onLikeSuccess() { // 喜欢
        if (mVedioDetailBean != null) {
            mVedioDetailBean.setIs_praise("1");
            mPraiseImage.setText(getResources().getString(R.string.iconfont_dianzan_p));
            int praiseCount = Integer.parseInt(mVedioDetailBean.getPraise_count()) + 1;
            mVedioDetailBean.setPraise_count(String.valueOf(praiseCount));
            Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
            if (mine != null) {
                HomeVedioUserBean user = new HomeVedioUserBean();
                user.setNickname(mine.getMember_nickname());
                user.setAvatar(mine.getAvatar());
                user.setId(mine.getMember_id());
                mVedioDetailBean.getLiking_member_list().add(0, user);
                refreshAllData();
            }
        }
    }

    @Override
    public void onLikeFailed(String msg) {
        ToastUtils.showShortToast(msg);
        // Undoes the flag set optimistically in onClick so the praise button can be tapped again.
        mVedioDetailBean.setIs_praise("0");
        mPraiseImage.setText(getResources().getString(R.string.iconfont_dianzan_n));
    }

    /**
     * Clears the whole draft: text, global photo, thumbnail (recycled), reply target and uploaded
     * path, then returns the bar to idle. Also used by onNewIntent and the cart click.
     */
    private void resetWhenCommentSuccess() {
        mEditText.setHint("发射评论");
        mEditText.setText("");
        UIApplication.mCommentPhoto = null;
        mIconImage.setImageResource(R.drawable.btn_video_pic);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        mParentShareComment = null;
        truePath = null;
        setViewShow(View.VISIBLE, View.GONE);
        mEditText.clearFocus();
    }

    private void doSendComment() {
        // Type 6 bypasses doGetData so the comment page index is untouched; its params are read
        // from the edit text and current draft state when getParams(6) runs.
        presenter.load(6);
    }

    // 接收广播的类
    class CommentReceiver extends BroadcastReceiver {
        /**
         * Inner receiver acting on the activity's draft state: the ready action compresses the
         * global photo's file, stores the compressed path back on it and shows a sampled 40x40
         * thumbnail; the clear action drops the photo and uploaded path and restores the button
         * icon.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.resume.application.comment")) {
                String compressImage = ImageUtils.compressImage(UIApplication.mCommentPhoto.
                        get_data(), 1);
                UIApplication.mCommentPhoto.set_data(compressImage);
                mBitmap = ImageUtils.decodeFileSampled(compressImage, 40.0F, 40.0F);
                mIconImage.setImageBitmap(mBitmap);
            } else if (intent.getAction().equals("com.jalsaria.clearPhoto")) {
                UIApplication.mCommentPhoto = null;
                mIconImage.setImageResource(R.drawable.btn_video_pic);

                mBitmap = null;
                truePath = null;
            }
        }
    }
}

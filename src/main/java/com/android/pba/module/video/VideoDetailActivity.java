/*
 * Shows one video's detail screen: a player above a pull-to-refresh list whose header holds the
 * video's info and two hot videos, and whose rows are paged comments, with a compose bar for text,
 * emoji and one photo below. The launching intent carries either a full VideoEntity, which is
 * played and shown at once, or only an id, in which case the detail response fills mVideoEntity
 * and then loads the player. getData sends three independent requests (detail, hot list, first
 * comment page); refresh and onNewIntent call it again. Sending a comment first uploads the photo
 * held in UIApplication.mCommentPhoto when there is one, then posts, then inserts a local copy
 * just below the pinned comments counted in sumTops. Player callbacks and orientation changes
 * switch between portrait and a fullscreen landscape that hides the compose bar.
 */
package com.android.pba.module.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.StringCallback;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.activity.BaseActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.adapter.CommentAdapter;
import com.android.pba.util.AppConfig;
import com.android.pba.util.ViewUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.CommentBase;
import com.android.pba.entity.CommentResultEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ParentComment;
import com.android.pba.entity.ShareComment;
import com.android.pba.entity.UpyunBean;
import com.android.pba.entity.VideoEntity;
import com.android.pba.image.ImageUtils;
import com.android.pba.image.ImageLoader;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.logic.ShareInfoConverter;
import com.android.pba.wkvideoplayer.model.VideoDefinition;
import com.android.pba.wkvideoplayer.model.VideoGroup;
import com.android.pba.wkvideoplayer.view.MediaController;
import com.android.pba.wkvideoplayer.view.SuperVideoPlayer;
import com.android.pba.dialog.PhotoSelectDialog;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.android.pba.util.AppUtils;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener {

    /**
     * Intent key for a serializable VideoEntity; when it is present the screen can fill itself
     * without waiting for the detail request.
     */
    public static final String VIDEO_EXTRA = "video_extra";
    /**
     * Intent key for a plain string id, read only when VIDEO_EXTRA is absent.
     */
    public static final String VIDEO_ID = "video_id";
    private PullToRefreshListView mRefreshListView;
    private SuperVideoPlayer mSuperVideoPlayer; // 视频播放的控件
    private VideoEntity mVideoEntity; // 视频实体类
    private View mPlayBtnView; // 播放按钮
    private ImageView mPlayBg; //点击播放时的背景
    private ProgressBar mVideoProgressBar; // 视频缓存的进度条
    private ListView mCommentList;
    private ArrayList<VideoGroup> mVideoArrayList; //视频源列表
    private LinearLayout mCommentLayout; // 评论区域的布局
    private CommentAdapter mVideoCommentAapter;
    private LinearLayout mEmojiconLayout; // 表情布局
    private EmojiconEditText mEmojiconEditText; // 输入评论的编辑框
    private List<VideoEntity> mHotVideoList = new ArrayList<VideoEntity>();
    private List<ShareComment> mVideoComments = new ArrayList<ShareComment>();
    private TextView mVideoTitle; //视频标题
    private TextView mVideoSeeCount; // 视频观看数
    private TextView mVideoNickName; //视频制作人
    private TextView mVideoSource; //视频来源
    private TextView mVideoCopyright; //视频版权
    private TextView mVideoType; //视频类别

    private ImageView mHotVideoImage1; // 热门视频的图片1
    private TextView mHotVideoTitle1; // 热门视频的标题1
    private TextView mHotVideoDesc1; // 热门视频的描述1
    private TextView mHotVideoSeeCount1; // 热门视频的播放次数1

    private ImageView mHotVideoImage2; // 热门视频的图片2
    private TextView mHotVideoTitle2; // 热门视频的标题2
    private TextView mHotVideoDesc2; // 热门视频的描述2
    private TextView mHotVideoSeeCount2; // 热门视频的播放次数2
    private ExpandableTextView mExpandableTextView; // 可折叠的文本框
    /**
     * Set only when the intent had no entity. While it is non-null, each detail response also
     * loads the player.
     */
    private String VideoID; // 从外部传进来的视频id

    /**
     * Number of pinned comments (is_top >= 1) across all loaded pages. It is reset with the first
     * page and is the index at which a newly posted comment is inserted.
     */
    private int sumTops;
    /**
     * 1-based comment page. loadMore raises it, an empty appended page lowers it again, and
     * refresh sets it back to 1.
     */
    private int page=1;
    /**
     * Page size sent to the server; a page shorter than this hides the footer, which ends paging.
     */
    private int count=10;
    /**
     * Set by onNewIntent so that the next onResume does not restart the previous video at its
     * saved position; onResume clears it again.
     */
    private boolean isNewIntent; // 是否通过onNewIntent重新进入页面
    /**
     * Thumbnail of the photo picked for the comment, decoded by CommentReceiver; the preview popup
     * needs it, and it is recycled after a successful post or on destroy.
     */
    private Bitmap mBitmap;
    private ImageView mEmojiPicView, mEmojiView;
    private PhotoSelectDialog mPhotoPopupWindow;
    private PopupWindow mPreviewPopupWindow;
    private LoadDialog mLoadDialog;
    private Mine mine;
    /**
     * Server total from the latest comment page, raised by one after each post; the local copy of
     * a new comment uses it as its level.
     */
    private int commentTotal;
    /**
     * truePath, width and height come from the photo upload; parentId and parentName from
     * setParent; successMsg from the post's StringCallback. The first five are cleared after each
     * successful post.
     */
    private String truePath,width,height,parentName,parentId,successMsg;
    /**
     * Comment being replied to; its fields are copied into the parent block of the local copy of
     * the reply.
     */
    private ShareComment mComment;
    private int mCurrentPosition;// 视频播放进度，在视频暂停时，记录位置，更好的方便视频在暂停后的播放
    private TextView mFootLoadText;
    private ProgressBar mFootProgress;
    /**
     * Set by the player's error callback so that the next tap on play reloads the sources instead
     * of just starting playback.
     */
    private boolean isError; // 视频播放出错的状态
    private CommentReceiver mCommentReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before getData: getHeaderView reads the intent and sets mVideoEntity
        // or VideoID, which the request parameters use. setListener needs the views initView
        // found.
        setContentView(R.layout.activity_video_detail);
        initView();
        getData();
        setListener();
        // Registered last and unregistered in onDestroy.
        initReceiver();
    }

    /**
     * Listens for two broadcasts: one announces that a photo was placed in
     * UIApplication.mCommentPhoto, the other asks to drop it.
     */
    private void initReceiver(){
        mCommentReceiver = new CommentReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.resume.application.comment");
        filter.addAction("com.jalsaria.clearPhoto");
        registerReceiver(mCommentReceiver, filter);
    }

    private void setListener() {
        findViewById(R.id.comment_emotion_imagebtn).setOnClickListener(this);
        mEmojiPicView.setOnClickListener(this);
        // A touch on the input brings the keyboard back and closes the emoji panel. Returning
        // false lets the EditText still take focus and place the cursor.
        mEmojiconEditText.setOnTouchListener(new View.OnTouchListener() {//输入框
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        AppUtils.toggleSoftInput2(VideoDetailActivity.this);
                        mEmojiconLayout.setVisibility(View.GONE);
                        mEmojiView.setImageResource(R.drawable.btn_expression);
                        break;
                    default:
                        break;
                }
                return false;

            }
        });
        // A touch on the list closes the panel and the keyboard. Returning false keeps the list's
        // own scrolling.
        mCommentList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mEmojiconLayout.isShown()) {
                            mEmojiconLayout.setVisibility(View.GONE);
                            mEmojiView.setImageResource(R.drawable.btn_expression);
                        }
                        AppUtils.hideSoftInput(VideoDetailActivity.this);
                        break;
                    default:
                        break;
                }
                return false;

            }
        });

        // 在滚动到底部时，请求下一条评论
        mCommentList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // getCount includes the header and the footer, so the last visible position is the
                // footer row. Loading is allowed only while the footer is showing, and getComments
                // hides the footer once a page comes back short.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
                    // 如果滚动到最后一页
                    if (mFootLoadText.isShown() && mFootProgress.isShown()) {
                        loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Once any comment is loaded this listener stops adjusting the pull-to-refresh
                // mode; it only works while the list holds just the header and footer.
                if (mVideoComments.size() > 0) {
                    return;
                }
                firstPosition = firstVisibleItem;

                // Records the first visible child's height and top under its adapter position, so
                // computeScrollOffset can add up rows that have already scrolled away.
                View firstView = view.getChildAt(0);
                if (firstView != null) {
                    ItemBounds itemBound = itemBounds.get(firstVisibleItem);
                    if (itemBound == null) {
                        itemBound = new ItemBounds();
                    }

                    itemBound.height = firstView.getHeight();
                    itemBound.top = firstView.getTop();
                    itemBounds.append(firstVisibleItem, itemBound);
                }

                // 计算滚动的距离，在1到10之间时禁止下拉刷新，小于1时允许下拉刷新
                int total = computeScrollOffset();
                // A total of exactly 1 or of 10 and above leaves the mode unchanged. Example:
                // header at position 0 with top -5 gives 0 - (-5) = 5, so pulling is disabled;
                // back at top 0 the total is 0 and pulling from the start is restored.
                if (total > 1 && total < 10) {
                    mRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
                } else if (total < 1) {
                    mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }

            }

            // Sums the recorded heights of the rows above the first visible one and subtracts its
            // top, which is zero or negative while it is partly scrolled off. Example: a 400 px
            // header already recorded, first visible row at position 1 with top -30, gives 400 +
            // 30 = 430.
            private int computeScrollOffset() {
                int height = 0;

                for (int i = 0; i < firstPosition; i++) {
                    ItemBounds itemBound = itemBounds.get(i);
                    if (itemBound != null) {
                        height += itemBound.height;
                    }
                }

                ItemBounds firstBound = itemBounds.get(firstPosition);
                if (firstBound == null)
                    firstBound = new ItemBounds();

                return height - firstBound.top;
            }

            // Rows that were never recorded count as zero height in the sum.
            private SparseArray<ItemBounds> itemBounds = new SparseArray<>(0);
            private int firstPosition = 0;

        });
    }

    /**
     * The three requests do not depend on one another, and their responses may arrive in any
     * order.
     */
    private void getData() {
        getVideoDetail();
        getHotVideoData();
        getComments(0);
    }

    private void getVideoDetail() {
        Map<String, String> params = new HashMap<String, String>();
        // Uses the entity's id when there is one, otherwise the id from the intent.
        params.put("video_id", mVideoEntity == null ? VideoID : mVideoEntity.getVideo_id());
        VolleyManager.getInstance().getWithParams("http://app.service.example/api/video/detail/video_id/3/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {

                // Responses that arrive after finish() or with an empty body are ignored. No error
                // listener is passed, so a failed request changes nothing on screen.
                if (isFinishing() || VolleyManager.getInstance().isEmptyResponse(response)) {
                    return;
                }

                Gson gson = new Gson();
                mVideoEntity = gson.fromJson(response, VideoEntity.class);
                // 如果是Intent传过来的videoId,则需要请求网络后再设置视频的路径
                if (VideoID != null) {
                    loadVideoPath();
                }

                setHeaderData();
            }
        }, null, TAG);
    }

    /**
     * requestType 0 replaces the loaded comments with page 1; 1 appends the next page.
     */
    private void getComments(final int requestType) {

        // 视频评论请求数据的地方
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "24");
        params.put("source_id", mVideoEntity == null ? VideoID : mVideoEntity.getVideo_id());
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        VolleyManager.getInstance().getWithParams("http://app.service.example/api/comment/list/v/3/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {

                if (isFinishing()) {
                    return;
                }
                // Stops the refresh spinner before the empty-body check, so it also stops when
                // nothing came back.
                mRefreshListView.onRefreshComplete();
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    return;
                }

                CommentBase commentBase = new Gson().fromJson(response, CommentBase.class);
                List<ShareComment> commemtList = commentBase.getListdata();
                commentTotal = commentBase.getTotal();
                // Only a fresh first page clears the list and the pinned count. Appended pages add
                // their pinned comments to the running total.
                if (requestType == 0) {
                    mVideoComments.clear();
                    sumTops = 0;
                }
                if (commemtList.size() > 0) {
                    getSumsofComments(commemtList);

                    mVideoComments.addAll(commemtList);
                    mVideoCommentAapter.notifyDataSetChanged();
                } else if (commemtList.size() <= 0 && requestType == 1) {
                    page--;
                }
                // Example with 23 comments and count 10: page 3 returns 3 rows, 3 < 10, so the
                // footer hides and no more loads fire. If the total is an exact multiple of 10,
                // the next loadMore returns 0 rows, page is lowered, and the footer hides then.
                // Only refreshInfo shows the footer again.
                if (commemtList.size() < count) {
                    mFootProgress.setVisibility(View.GONE);
                    mFootLoadText.setVisibility(View.GONE);
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                mRefreshListView.onRefreshComplete();
            }
        }, TAG);

    }

    /**
     * 获取评论集合中总共的置顶评论数
     *
     * @param commemtList
     */
    private void getSumsofComments(List<ShareComment> commemtList) {

        // Adds to sumTops without resetting it; getComments resets it for first pages. Null
        // entries are skipped.
        if (commemtList == null || commemtList.isEmpty()) {
            return;
        }
        int size = commemtList.size();
        for (int i = 0; i < size; i++) {
            ShareComment tempComment = commemtList.get(i);
            if (tempComment != null && tempComment.getIs_top() >= 1) {
                sumTops++;
            }
        }

    }

    private void initView() {

        // 视频播放控制
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // The inner ListView gets the header, footer, adapter and listeners; the wrapper only
        // handles pulling.
        mCommentList = mRefreshListView.getRefreshableView();
        refreshLisnrtener();

        mSuperVideoPlayer = (SuperVideoPlayer) findViewById(R.id.video_player_item_1);
        mPlayBtnView = findViewById(R.id.play_btn);
        mPlayBtnView.setOnClickListener(this);
        mSuperVideoPlayer.setVideoPlayCallback(mVideoPlayCallback);
        mPlayBg = (ImageView) findViewById(R.id.play_bg);
        mVideoProgressBar = (ProgressBar) findViewById(R.id.pb_video_detail);
        View headerView = getHeaderView();
        mVideoCommentAapter = new CommentAdapter(this, mVideoComments);
        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        mCommentList.addHeaderView(headerView);
        // 评论加载更多
        View footView = getLayoutInflater().inflate(R.layout.pull_to_refresh_load_more, null);
        mFootProgress = (ProgressBar) footView.findViewById(R.id.pull_to_refresh_progress);
        mFootLoadText = (TextView) footView.findViewById(R.id.load_more);
        mCommentList.addFooterView(footView);
        mCommentList.setAdapter(mVideoCommentAapter);

        // 评论区域的控制
        mCommentLayout = (LinearLayout) findViewById(R.id.comment_layout);
        mEmojiconLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        mEmojiconLayout.setVisibility(View.GONE);
        mEmojiconEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
        mEmojiView = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
        mEmojiPicView = (ImageView) findViewById(R.id.comment_image_imagebtn);

        findViewById(R.id.comment_send_btn).setOnClickListener(this);
        mPhotoPopupWindow = new PhotoSelectDialog(this, "fromComment", "yes");
        mLoadDialog = new LoadDialog(this);
        // Logged-in user from the application's shared object map; trans2Comment reads its name,
        // rank and avatar for the local copy of a new comment.
        mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");

    }

    protected void refreshLisnrtener() {
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshInfo();
            }
        });
    }

    /**
     * Shows the footer again so paging can resume, and resets the page before getData asks for
     * page 1 with requestType 0.
     */
    protected void refreshInfo() {
        // 刷新
        // 恢复初始状态
        mFootProgress.setVisibility(View.VISIBLE);
        mFootLoadText.setVisibility(View.VISIBLE);
        page = 1;
        // Posted so that getData runs after the library's refresh callback has returned.
        mRefreshListView.post(new Runnable() {
            @Override
            public void run() {

                getData();
            }
        });
    }

    /**
     * Raises the page first so the append request asks for the next page; getComments lowers it
     * again if that page is empty.
     */
    public void loadMore() {
        page++;
        getComments(1);
    }

    /**
     * 设置视频的播放地址
     */
    private void loadVideoPath() {
        // Sizes the player for portrait first, then builds one group with two definitions that
        // point at the same URL. overPlay later rewrites the URLs at indexes 0 and 1 of this list,
        // so that layout must stay.
        if (mVideoEntity != null) {
            setVideoPlayerParams();

            //总的组
            VideoGroup videoGroup = new VideoGroup();
            VideoDefinition definitionHigh = new VideoDefinition();
            definitionHigh.setName("高清");
            definitionHigh.setUrl(mVideoEntity.getVideo_url());

            VideoDefinition definitionStandard = new VideoDefinition();
            definitionStandard.setName("标清");
            definitionStandard.setUrl(mVideoEntity.getVideo_url());

            ArrayList<VideoDefinition> arrayList = new ArrayList<>();
            arrayList.add(definitionHigh);
            arrayList.add(definitionStandard);
            videoGroup.setName("测试视频");
            videoGroup.setDefinitions(arrayList);

            mVideoArrayList = new ArrayList<>();
            mVideoArrayList.add(videoGroup);

            // The player and the buffering bar are shown before loading; onPrepared or onPlayStart
            // hides the bar again.
            mSuperVideoPlayer.setVisibility(View.VISIBLE);
            mVideoProgressBar.setVisibility(View.VISIBLE);

            mSuperVideoPlayer.loadMultipleVideo(mVideoArrayList);
        }

    }

    /**
     * 获取头部视图
     */
    private View getHeaderView() {
        // Also decides how the screen starts: an entity in the intent loads the player and fills
        // the header now, otherwise the id is kept for the requests in getData.
        Intent intent = getIntent();
        mVideoEntity = (VideoEntity) intent.getSerializableExtra(VIDEO_EXTRA);
        View headerView = getLayoutInflater().inflate(R.layout.header_video_detail, null);
        // header_video_detail
        mVideoTitle = (TextView) headerView.findViewById(R.id.tv_title_video_detail);
        mVideoSeeCount = (TextView) headerView.findViewById(R.id.tv_see_count_video_detail);
        mVideoNickName = (TextView) headerView.findViewById(R.id.tv_nick_name_video_detail);
        mVideoSource = (TextView) headerView.findViewById(R.id.tv_source);
        mVideoCopyright = (TextView) headerView.findViewById(R.id.tv_copyright_desc);
        mVideoType = (TextView) headerView.findViewById(R.id.tv_video_type);
        headerView.findViewById(R.id.tv_video_type_more).setOnClickListener(this);

        mHotVideoImage1 = (ImageView) headerView.findViewById(R.id.include_video_detail_item1).findViewById(R.id.iv_video_img);
        mHotVideoTitle1 = (TextView) headerView.findViewById(R.id.include_video_detail_item1).findViewById(R.id.tv_video_title);
        mHotVideoDesc1 = (TextView) headerView.findViewById(R.id.include_video_detail_item1).findViewById(R.id.tv_video_desc);
        mHotVideoSeeCount1 = (TextView) headerView.findViewById(R.id.include_video_detail_item1).findViewById(R.id.tv_play_times);

        mHotVideoImage2 = (ImageView) headerView.findViewById(R.id.include_video_detail_item2).findViewById(R.id.iv_video_img);
        mHotVideoTitle2 = (TextView) headerView.findViewById(R.id.include_video_detail_item2).findViewById(R.id.tv_video_title);
        mHotVideoDesc2 = (TextView) headerView.findViewById(R.id.include_video_detail_item2).findViewById(R.id.tv_video_desc);
        mHotVideoSeeCount2 = (TextView) headerView.findViewById(R.id.include_video_detail_item2).findViewById(R.id.tv_play_times);

        headerView.findViewById(R.id.include_video_detail_item1).setOnClickListener(this);
        headerView.findViewById(R.id.include_video_detail_item2).setOnClickListener(this);

        // The second lookup is made on the view the first one returned, using the same id.
        mExpandableTextView = (ExpandableTextView) headerView.findViewById(R.id.expand_text_view).findViewById(R.id.expand_text_view);

        // 有实体类的话，设置相关数据
        if (mVideoEntity != null) {
            loadVideoPath();
            setHeaderData();
        } else {
            VideoID = intent.getStringExtra(VIDEO_ID);
        }
        return headerView;
    }

    /**
     * Fills up to two slots from the hot list; with one video the second slot keeps whatever the
     * layout shows.
     */
    public void setHotVideoData() {
        if (mHotVideoList.size() > 0) {
            VideoEntity video1 = mHotVideoList.get(0);
            ImageLoader.getInstance().displayImage(this, video1.getVideo_pics(), mHotVideoImage1);
            mHotVideoTitle1.setText(video1.getVideo_title());
            mHotVideoDesc1.setText(video1.getVideo_shorttitle());
            mHotVideoSeeCount1.setText(video1.getSee_count());
            if (mHotVideoList.size() > 1) {
                VideoEntity video2 = mHotVideoList.get(1);
                ImageLoader.getInstance().displayImage(this, video2.getVideo_pics(), mHotVideoImage2);
                mHotVideoTitle2.setText(video2.getVideo_title());
                mHotVideoDesc2.setText(video2.getVideo_shorttitle());
                mHotVideoSeeCount2.setText(video2.getSee_count());
            }
        }
    }

    /**
     * 设置头部的视觉数据
     *
     */
    public void setHeaderData() {
        // Reads mVideoEntity without a null check; every caller runs it only after the entity has
        // been set.
        ImageLoader.getInstance().displayImage(this, mVideoEntity.getVideo_pics(), mPlayBg);
        mVideoTitle.setText(mVideoEntity.getVideo_title());
        mVideoSeeCount.setText(mVideoEntity.getSee_count());
        if (!TextUtils.isEmpty(mVideoEntity.getVideo_content())) {
            mExpandableTextView.setVisibility(View.VISIBLE);
            mExpandableTextView.setText(mVideoEntity.getVideo_content());
        } else {
            mExpandableTextView.setVisibility(View.GONE);
        }
        mVideoNickName.setText(mVideoEntity.getMember_nickname());
        mVideoSource.setText(mVideoEntity.getSource_name());
        mVideoCopyright.setText(mVideoEntity.getCopyright());
        // The category label is always the fixed hot-video text, whatever the entity holds.
        mVideoType.setText("热门视频");

    }

    /**
     * 视频播放时的回调
     */
    private SuperVideoPlayer.VideoPlayCallback mVideoPlayCallback = new SuperVideoPlayer.VideoPlayCallback() {

        @Override
        public void onPlayStart() {
            // Playback has begun: the poster and the buffering bar give way to the video surface.
            mPlayBg.setVisibility(View.GONE);
            mVideoProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onPlayStop() {
            // Playback ended: the player is hidden behind the poster with the play button, and a
            // landscape screen goes back to portrait.
            mSuperVideoPlayer.stopPlay();
            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);
            mPlayBg.setVisibility(View.VISIBLE);
            mVideoProgressBar.setVisibility(View.GONE);
            resetPageToPortrait();
        }

        @Override
        public void onToggleScreen() {

            // getRequestedOrientation returns the orientation this activity asked for, not the
            // current one. Until something requests landscape it is not LANDSCAPE, so the first
            // toggle goes to landscape. onConfigurationChanged then does the resizing.
            int currentOrientation = VideoDetailActivity.this.getRequestedOrientation();
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                VideoDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);

            } else {
                VideoDetailActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mSuperVideoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        @Override
        public void onPrepared() {
            mVideoProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onShare() {
            ToastUtils.showShortToast("分享");
        }

        @Override
        public void onPlayStateChanged(boolean isPlaying) {
            // The overlay play button is visible exactly while the player is not playing.
            if (isPlaying) {
                mPlayBtnView.setVisibility(View.GONE);
            } else {
                mPlayBtnView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBack() {
            //此处默认设置为返回键的功能
            int currentOrientation = VideoDetailActivity.this.getRequestedOrientation();
            // In landscape the player's back control only returns to portrait; in portrait it
            // closes the screen, the same as onBackPressed.
            if (currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                VideoDetailActivity.this.resetPageToPortrait();
            } else {
                VideoDetailActivity.this.finish();
            }
        }

        @Override
        public void onBuffering() {
            mVideoProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onBufferEnd() {
            mVideoProgressBar.setVisibility(View.GONE);
        }

        @Override
        public void onError(MediaPlayer mp, int what, int extra) {
            // The same teardown as onPlayStop, minus the orientation reset, and it also marks the
            // error so the next play tap reloads the sources.
            mVideoProgressBar.setVisibility(View.GONE);

            mSuperVideoPlayer.stopPlay();
            mPlayBtnView.setVisibility(View.VISIBLE);
            mSuperVideoPlayer.setVisibility(View.GONE);
            mPlayBg.setVisibility(View.VISIBLE);
            isError = true;
            // 出现相关错误时，提示之
            ToastUtils.showShortToast("视频播放异常，请重新播放");
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            // Switches between the emoji panel and the keyboard; the button's icon shows which of
            // the two the next tap opens.
            case R.id.comment_emotion_imagebtn:
                if (mEmojiconLayout.isShown()) {
                    AppUtils.toggleSoftInput2(VideoDetailActivity.this);
                    mEmojiconLayout.setVisibility(View.GONE);
                    mEmojiView.setImageResource(R.drawable.btn_expression);
                } else {
                    AppUtils.hideSoftInput(VideoDetailActivity.this);
                    mEmojiconLayout.setVisibility(View.VISIBLE);
                    mEmojiView.setImageResource(R.drawable.btn_keyboard);
                }
                break;
            case R.id.comment_send_btn:
                // Continues only when autoJudgeAndLogin returns true. An empty text is rejected
                // here, and doSendComment then rejects texts shorter than 5 characters.
                if (autoJudgeAndLogin()) {//判断是否登录
                    AppUtils.hideSoftInput(VideoDetailActivity.this);
                    if (TextUtils.isEmpty(mEmojiconEditText.getText().toString())) {

                        ToastUtils.showToast(VideoDetailActivity.this, "你还没输入评论内容~");
                        return;
                    }
                    // A chosen photo is uploaded first, and the upload callback posts the comment.
                    // Otherwise the comment is posted at once with an empty picture field.
                    if (UIApplication.mCommentPhoto != null) {

                        initUpyunTask(mEmojiconEditText);
                    } else {
                        doSendComment(parentId, "", mEmojiconEditText);
                    }
                }

                break;
            case R.id.comment_image_imagebtn:
                AppUtils.hideSoftInput(this);
                if (mEmojiconLayout.isShown()) {
                    mEmojiconLayout.setVisibility(View.GONE);
                }
                // With a photo already chosen the button opens its preview, from which it can be
                // removed. Without one it pauses a playing video and opens the photo picker.
                if (UIApplication.mCommentPhoto != null) {
                    showPreviewPopup();
                } else {
                    // 当视频在播放时，点击评论图片框，将播放暂停
                    if (mSuperVideoPlayer.isPlaying()) {
                        mSuperVideoPlayer.pausePlay();
                        mPlayBtnView.setVisibility(View.VISIBLE);
                    }
                    mPhotoPopupWindow.show();
                }
                break;
            case R.id.play_btn:
                // 播放时的处理
                mPlayBtnView.setVisibility(View.GONE);
                // 如果出现播放异常
                if (isError && mVideoArrayList != null) {
                    isError = false;
                    mSuperVideoPlayer.loadMultipleVideo(mVideoArrayList);
                    mVideoProgressBar.setVisibility(View.VISIBLE);
                } else {
                    if (!mSuperVideoPlayer.isPlaying())
                        mSuperVideoPlayer.startPlayVideo(0);
                }
                break;
            case R.id.include_video_detail_item1:
                // The size checks keep a tap on a slot from opening anything before the hot list
                // has that many videos.
                if (mHotVideoList.size() > 0) {
                    startDetail(mHotVideoList.get(0));
                }
                break;
            case R.id.include_video_detail_item2:
                if (mHotVideoList.size() > 1) {
                    startDetail(mHotVideoList.get(1));
                }
                break;
            case R.id.tv_video_type_more:
                startOtherActivity("hot", "热门视频");
                break;
        }
    }

    /**
     * Opens the list screen with the type key and the display title as extras.
     */
    public void startOtherActivity(String videoType, String typeNam) {
        Intent intent = new Intent(this, MoreVideoActivity.class);
        intent.putExtra("videoType", videoType);
        intent.putExtra("type_name", typeNam);
        startActivity(intent);
    }

    /**
     * 发送评论采用又拍云
     *
     * @param edit
     */
    private void initUpyunTask(EditText edit) {
        // Uploads the photo held in UIApplication.mCommentPhoto, passed as a map keyed by its file
        // path. The result listener receives the upload results together with the EditText, which
        // it hands on to doSendComment.
        PhotoUploadTask task = new PhotoUploadTask(edit);
        task.setResultListener(new ResultListener() {

            @Override
            public void reuslt(List<UpyunBean> upyunBeans, EditText editText) {

                // Only the first upload result is used: its JSON form becomes comment_pic, and its
                // url under the image host, with its width and height, is kept for the local copy.
                // An empty result or empty JSON shows a failure toast and closes the loading
                // dialog without posting.
                if (upyunBeans != null && !upyunBeans.isEmpty()) {
                    String pic = ShareInfoConverter.toUpyunJson(upyunBeans.get(0));
                    truePath = "http://image.service.example" + upyunBeans.get(0).getUrl();
                    width = upyunBeans.get(0).getImage_width();
                    height = upyunBeans.get(0).getImage_height();
                    if (TextUtils.isEmpty(pic)) {
                        ToastUtils.showToast(VideoDetailActivity.this, "提交失败");
                        mLoadDialog.dismiss();
                    } else {
                        doSendComment(parentId, pic, editText);
                    }
                } else {
                    ToastUtils.showToast(VideoDetailActivity.this, "提交失败");
                    mLoadDialog.dismiss();
                }
            }
        });
        Map voMap = new HashMap();
        voMap.put(UIApplication.mCommentPhoto.get_data(), UIApplication.mCommentPhoto);
        task.execute(new Map[]{voMap});

    }

    private void doSendComment(String parentId, String pic, EditText editText) {
        String comment = editText.getText().toString();
        // When a photo is attached this check runs after the upload has already finished, so a
        // short text is rejected only then.
        if (comment.length() < 5) {
            ToastUtils.showShortToast("评论不少于5个字符！");

            return;
        }
        mLoadDialog.show();
        // 视频评论请求数据的地方
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "24");
        params.put("source_id", mVideoEntity.getVideo_id());
        params.put("comment_content", comment);
        params.put("comment_pic", pic);
        // parent_id is sent only while a reply target is set; setParent sets it and
        // cleanDataAfterSuccess clears it.
        if (!TextUtils.isEmpty(parentId)) {
            params.put("parent_id", parentId);
        }
        VolleyManager.getInstance().postWithListener("http://app.service.example/api/comment/add/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing()) {
                    return;
                }
                mLoadDialog.dismiss();

                if (mEmojiconLayout.isShown()) {
                    mEmojiconLayout.setVisibility(View.GONE);
                    mEmojiView.setImageResource(R.drawable.btn_expression);
                    AppUtils.hideSoftInput(VideoDetailActivity.this);
                }
                // Raised before trans2Comment, so the local copy's level is the new total.
                commentTotal++;
                ToastUtils.showToast(VideoDetailActivity.this, "发表评论成功");
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    CommentResultEntity models = new Gson().fromJson(response, CommentResultEntity.class);
                    // A point award other than "0" is shown together with the server's success
                    // message, or with the default text when there is none.
                    if (models != null && !TextUtils.isEmpty(models.getPoint()) && !models.getPoint().equals("0")) {
                        ToastUtils.showPointAndTipToast("积分+" + models.getPoint() + "\n", TextUtils.isEmpty(successMsg) ? "发表评论成功" : successMsg);
                    } else {
                        ToastUtils.showToast(VideoDetailActivity.this, TextUtils.isEmpty(successMsg) ? "发表评论成功" : successMsg);
                    }
                    if (models != null) {
                        trans2Comment(models);
                    }
                } else {
                    ToastUtils.showToast(VideoDetailActivity.this, TextUtils.isEmpty(successMsg) ? "发表评论成功" : successMsg);
                }
                // Must run after trans2Comment, which still reads the input text, truePath, width,
                // height and mComment that this call clears.
                cleanDataAfterSuccess();

            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }

                // On failure the typed text, the photo and the reply target are kept so the user
                // can send again.
                if (mEmojiconLayout.isShown()) {
                    mEmojiconLayout.setVisibility(View.GONE);
                    mEmojiView.setImageResource(R.drawable.btn_expression);
                    AppUtils.hideSoftInput(VideoDetailActivity.this);
                }

                mLoadDialog.dismiss();
                ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "发表评论失败" : error.getErrMsg());
            }
        }, TAG, new StringCallback() {

            // Stores the server's message for the success toasts in onResponse.
            @Override
            public void onSuccess(String message) {
                successMsg = message;
            }
        });
    }

    /**
     * Builds the new comment locally from the input text and the logged-in user instead of
     * reloading the list.
     */
    private void trans2Comment(CommentResultEntity models) {

        ShareComment shareComment = new ShareComment();
        shareComment.setComent_id(models.getComment_id());
        String comment = mEmojiconEditText.getText().toString();
        // Truncates the local copy to AppConfig.connectTimeoutSeconds characters. The server got the
        // full text.
        shareComment.setComment_content(comment.length() > AppConfig.connectTimeoutSeconds ? comment.substring(0, AppConfig.connectTimeoutSeconds) : comment);
        shareComment.setMember_id(mine.getMember_id());
        shareComment.setMember_nickname(mine.getMember_nickname());
        shareComment.setMember_rank(mine.getMember_rank());
        shareComment.setMember_figure(mine.getAvatar());
        shareComment.setComment_level(String.valueOf(commentTotal));
        // The picture is stored as one row of [url, width, height], the nested-list form that
        // setComment_pics takes.
        if (!TextUtils.isEmpty(truePath)) {
            List<List<String>> comment_pic = new ArrayList<List<String>>();
            List<String> list = new ArrayList<String>();
            list.add(truePath);
            list.add(String.valueOf(width));
            list.add(String.valueOf(height));
            comment_pic.add(list);
            shareComment.setComment_pics(comment_pic);
        }
        // A reply carries a copy of the parent comment's id, text, pictures and author.
        if (mComment != null) {
            ParentComment parentComment = new ParentComment();
            parentComment.setComment_id(mComment.getComent_id());
            parentComment.setComment_content(mComment.getComment_content());
            parentComment.setComment_pics(mComment.getComment_pics());
            parentComment.setMember_figure(mComment.getMember_figure());
            parentComment.setMember_id(mComment.getMember_id());
            parentComment.setMember_nickname(mComment.getMember_nickname());
            shareComment.setParent_comment(parentComment);
        }

        // Inserting at sumTops puts the new comment right after the pinned ones. List positions
        // include the header at 0, so with sumTops 2 the comment sits at list position 3 and the
        // selection puts position 2, the last pinned comment, at the top.
        mVideoComments.add(sumTops, shareComment);
        mVideoCommentAapter.notifyDataSetChanged();
        mCommentList.setSelectionFromTop(sumTops, 0);

    }

    /**
     * Returns the compose bar to its starting state and clears both photo slots in UIApplication,
     * so the next comment starts with no reply target and no attachment.
     */
    private void cleanDataAfterSuccess() {
        parentId = "";
        parentName = "";
        mComment = null;
        truePath = null;
        width = null;
        height = null;
        // The bitmap is recycled before its reference is dropped, and the image button gets its
        // default icon back.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
            mEmojiPicView.setImageResource(R.drawable.first_icon_fuke);
        }
        mEmojiconEditText.setText("");
        mEmojiconEditText.setHint("在这输入评论内容");
        mEmojiconLayout.setVisibility(View.GONE);
        mEmojiView.setImageResource(R.drawable.btn_expression);
        UIApplication.mLogPhoto = null;
        UIApplication.mCommentPhoto = null;
    }

    /**
     * 打开另一个视频的详情页，通过serializable传递VideoEntity
     *
     * @param video
     */
    public void startDetail(VideoEntity video) {
        // Opens the same activity for another video. If the launch mode reuses this instance, the
        // intent arrives in onNewIntent instead of a new onCreate.
        if (video != null) {

            Intent intent = new Intent(this, VideoDetailActivity.class);
            intent.putExtra(VIDEO_EXTRA, video);
            startActivity(intent);
        }
    }

    /**
     * 预览界面弹出框
     */
    private void showPreviewPopup() {
        // Without a decoded thumbnail there is nothing to show, so no popup opens.
        if (mBitmap == null) {
            return;
        }
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popup_imgprevie, null);
        FrameLayout ll_out = (FrameLayout) popupWindow_view.findViewById(R.id.popupImagePreview_ll_layout);
        ImageView img = (ImageView) popupWindow_view.findViewById(R.id.popupImagePreview_img_pic);
        img.setBackgroundDrawable(new BitmapDrawable(mBitmap));
        int bmWidth = mBitmap.getWidth();
        int bmHeight = mBitmap.getHeight();
        ViewGroup.LayoutParams lp = img.getLayoutParams();
        lp.width = UIApplication.ScreenWidth;
        // Scales the image to full screen width and keeps its aspect ratio. Example: a 1080x720
        // bitmap on a 720 px wide screen gives 720 * 720 / 1080 = 480 px. Multiplying before
        // dividing keeps integer precision.
        lp.height = bmHeight * UIApplication.ScreenWidth / bmWidth;
        img.setLayoutParams(lp);

        // A tap on the area around the image closes the preview.
        ll_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // 取消
                mPreviewPopupWindow.dismiss();
            }
        });
        popupWindow_view.findViewById(R.id.popupImagePreview_img_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removing the photo clears the shared slot so the next send posts text only, and
                // restores the default icon.
                UIApplication.mCommentPhoto = null;
                mEmojiPicView.setImageResource(R.drawable.first_icon_fuke);
                // 取消
                mPreviewPopupWindow.dismiss();
            }
        });
        mPreviewPopupWindow = new PopupWindow(popupWindow_view);
        mPreviewPopupWindow.setWidth(UIApplication.ScreenWidth);
        mPreviewPopupWindow.setHeight(UIApplication.ScreenHeight);
        mPreviewPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        // Focusable so that back and outside touches reach the popup rather than the screen below
        // it.
        mPreviewPopupWindow.setFocusable(true);
        mPreviewPopupWindow.showAtLocation(mEmojiconEditText, Gravity.CENTER, 0, 0);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called here instead of a restart only when the activity handles orientation changes
        // itself. Landscape makes the window fullscreen, stretches the player to the screen and
        // hides the compose bar; portrait undoes all three.
        super.onConfigurationChanged(newConfig);

        if (mSuperVideoPlayer != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // 横屏下全屏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().getDecorView().invalidate();
                float width = ViewUtil.getScreenWidth(this);
                float height = ViewUtil.getScreenHeight(this);
                mSuperVideoPlayer.getLayoutParams().height = (int) height;
                mSuperVideoPlayer.getLayoutParams().width = (int) width;
                mCommentLayout.setVisibility(View.GONE);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // 退出全屏
                WindowManager.LayoutParams attrs = getWindow().getAttributes();
                // Clears the fullscreen bit through the window attributes and also drops
                // FLAG_LAYOUT_NO_LIMITS, then restores the 16:9 player size.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().setAttributes(attrs);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

                setVideoPlayerParams();
                mCommentLayout.setVisibility(View.VISIBLE);
            }
        }


    }

    /**
     * 设置视频播放的窗口大小，竖屏时以默认以宽高比16:9设置为默认
     */
    private void setVideoPlayerParams() {
        // 640:360 is 16:9. Example: a 1080 px wide screen gives 1080 / 640.0 * 360 = 607.5, cast
        // to 607 px. The poster gets the same size so it covers the player exactly.
        int width = UIApplication.ScreenWidth;
        int height = (int) ((UIApplication.ScreenWidth / 640.0) * 360);
        mSuperVideoPlayer.getLayoutParams().height = height;
        mSuperVideoPlayer.getLayoutParams().width = width;
        mPlayBg.getLayoutParams().width = width;
        mPlayBg.getLayoutParams().height = height;
    }

    /**
     * 置回屏幕为竖屏
     */
    private void resetPageToPortrait() {
        // Does nothing unless landscape was requested. The player's page type is set back to
        // SHRINK to match portrait.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mSuperVideoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the position before pausing so onResume can continue from it.
        mCurrentPosition = mSuperVideoPlayer.getCurrentPosition();
        mSuperVideoPlayer.pausePlay();
        mPlayBtnView.setVisibility(View.VISIBLE);
        if (mVideoProgressBar.isShown()) {
            mVideoProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onNewIntent the new video was just loaded, so the old position is not applied. On
        // the first start mCurrentPosition is still 0.
        if (isNewIntent) {
            // 通过onNewIntent进入时不恢复之前的播放进度
        } else {
            mSuperVideoPlayer.resume();
            mSuperVideoPlayer.startPlayVideo(mCurrentPosition);
            mVideoProgressBar.setVisibility(View.VISIBLE);
        }
        mPlayBtnView.setVisibility(View.GONE);
        // Cleared on every resume, so only the resume right after onNewIntent skips restoring the
        // position.
        isNewIntent = false;

    }

    @Override
    protected void onDestroy() {
        // Releases the player and the thumbnail and clears the shared photo slot so no other
        // screen picks up this screen's attachment. The receiver from initReceiver is unregistered
        // here.
        super.onDestroy();
        if (mSuperVideoPlayer != null) {
            mSuperVideoPlayer.close();
        }

        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        UIApplication.mCommentPhoto = null;
        unregisterReceiver(mCommentReceiver);
    }

    @Override
    public void onBackPressed() {
        // 点击系统的返回按钮的时候判断
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            resetPageToPortrait();
        } else {
            super.onBackPressed();
        }

    }

    /***
     * 获取热门视频数据
     */
    private void getHotVideoData() {

        // Asks for the first page of two videos ordered by popularity, enough for the two header
        // slots.
        Map<String, String> params = new HashMap<String, String>();
        params.put("order", "hot");
        params.put("page", "1");
        params.put("count", "2");

        VolleyManager.getInstance().getWithParams("http://app.service.example/api/video/list/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {

                if (isFinishing() || VolleyManager.getInstance().isEmptyResponse(response)) {
                    return;
                }

                String temp = null;
                try {
                    // The list sits under the listdata key. TypeToken supplies the generic
                    // List<VideoEntity> type that Gson cannot get from a class literal because of
                    // erasure.
                    JSONObject jsonObject = new JSONObject(response);
                    temp = jsonObject.getString("listdata");
                    Type type = new TypeToken<List<VideoEntity>>() {
                    }.getType();
                    Gson gson = new Gson();
                    // Replaces the list object; the click handlers read the field, so they use the
                    // new list.
                    mHotVideoList = gson.fromJson(temp, type);
                    setHotVideoData();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, TAG);

    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The emoji fragment reports its key presses to the hosting activity; both callbacks write
        // into the comment input.
        EmojiconsFragment.backspace(mEmojiconEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEmojiconEditText, emojicon);
    }

    /**
     * Measured height and top of one list row, filled by onScroll and summed by
     * computeScrollOffset; rows that were never measured count as zero.
     */
    class ItemBounds {
        int height = 0;
        int top = 0;
    }

    /**
     * 设置要回复的评论
     *
     * @param parentId   回复评论的Id
     * @param parentName
     * @param mComment   评论的实体类
     */
    public void setParent(String parentId, String parentName, ShareComment mComment) {
        // A null comment leaves the current reply target unchanged. Otherwise the target is kept
        // until a successful post clears it, and the hint shows whom the reply goes to.
        if (mComment != null) {
            this.parentId = parentId;
            this.parentName = parentName;
            this.mComment = mComment;
            mEmojiconEditText.setHint("回复" + parentName + ":");
            AppUtils.toggleSoftInput2(this);
            mEmojiconEditText.requestFocus();
        }
    }

    class CommentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 设置评论分享按钮的缩略图
            if (intent.getAction().equals("com.resume.application.comment")) {
                // Compresses the picked photo, points the shared entry at the compressed file so
                // the upload sends that file, and shows its decoded thumbnail on the image button.
                String path = ImageUtils.compressImage(UIApplication.mCommentPhoto.get_data(), 1);
                UIApplication.mCommentPhoto.set_data(path);
                mBitmap = BitmapFactory.decodeFile(path);
                mEmojiPicView.setImageBitmap(mBitmap);
            } else if (intent.getAction().equals("com.jalsaria.clearPhoto")) {
                // Drops the shared photo and the thumbnail reference and restores the default
                // icon.
                UIApplication.mCommentPhoto = null;
                mEmojiPicView.setImageResource(R.drawable.first_icon_fuke);
                mBitmap = null;
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Marks the next onResume so it does not restart the previous video's position.
        isNewIntent = true;
        VideoEntity videoEntity = (VideoEntity) intent.getSerializableExtra(VIDEO_EXTRA);

        this.mVideoEntity = videoEntity;
        // Updates the player and header before getData sends the detail, hot and comment requests
        // for the new video.
        overPlay(intent);

        getData();
    }

    /**
     * With an entity, reuses the existing source list by rewriting both definitions' URLs, then
     * refills the header and reloads the player. This needs mVideoArrayList built earlier by
     * loadVideoPath. Without an entity only the id is stored, and the detail response loads the
     * player because VideoID is non-null.
     */
    public void overPlay(Intent intent) {

        // 有实体类的话，设置相关数据
        if (mVideoEntity != null) {
            mVideoArrayList.get(0).getDefinitions().get(0).setUrl(mVideoEntity.getVideo_url());
            mVideoArrayList.get(0).getDefinitions().get(1).setUrl(mVideoEntity.getVideo_url());
            setHeaderData();
            mSuperVideoPlayer.loadMultipleVideo(mVideoArrayList);
        } else {
            VideoID = intent.getStringExtra(VIDEO_ID);
        }
    }

    @Override
    protected void initTouristLoginUtil() {
        super.initTouristLoginUtil();
        setTouristLoginUtil(new TouristLoginManager(this, null));
    }

}

/*
 * Shows one post, or with the "special" extra one special topic, as a list: a header with title,
 * author, time and content, then the rows ShareInfoConverter builds from the entity, then the
 * first page of comments. onCreate takes the id from the intent and either shows a passed
 * ShareInfo at once or loads it over the network. Either way showShareInfo or showSpecial refills
 * entities, sets commentStart to the number of content rows, and then calls loadComments, which
 * appends comment rows after them. entities is handed to ShareAdapter once and afterwards only
 * changed in place, each change followed by notifyDataSetChanged. commentTotal is kept in step
 * with the entity's comment_count through countComments, and ShareAdapter calls back into
 * setParent and the three snap-up methods.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.ShareAdapter;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.CommentBase;
import com.android.pba.entity.CommentResultEntity;
import com.android.pba.entity.IntegrationEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.ParentComment;
import com.android.pba.entity.ShareComment;
import com.android.pba.entity.ShareInfo;
import com.android.pba.entity.ShareInfoEntity;
import com.android.pba.entity.SpecialEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.logic.ShareInfoConverter;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.ShareDialog;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 分享详情: the post (or, with "special", the special topic) read by its id, shown through
 * ShareAdapter with the first page of comments; comment, reply, praise and share.
 */
public class ShareInfoActivity extends PBABaseActivity implements View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /** 首页评论条数, ShareCommentActivity goes on from page 2 */
    private static final int COMMENT_COUNT = 10;

    /**
     * Parallel to platformUrls: index i of one array matches index i of the other, and showShare
     * builds one share entry per index with id i, so both arrays must keep the same length.
     */
    private final String[] platforms = {"微信好友", "朋友圈", "新浪微博", "QQ空间"};
    private final int[] platformUrls = {R.drawable.more_weixin, R.drawable.more_circlefriends,
            R.drawable.more_weibo, R.drawable.more_zone};

    /**
     * The special_id or share_id extra, replaced by a passed ShareInfo's share_id; it is sent as
     * source_id by the comment, praise and comment-list requests.
     */
    private String id;
    /**
     * Picks the special or share endpoint when loading, and type "4" instead of "1" in the comment
     * and praise requests.
     */
    private boolean isSpecial;
    /**
     * 1 means this user already praised; it starts from the is_praise extra (default 0), becomes 1
     * after a successful praise, and drives the praise view's selected state.
     */
    private int isPraise;

    /**
     * Only one of shareInfo and special is filled by a load, depending on isSpecial; showShare
     * needs at least one of them.
     */
    private ShareInfo shareInfo;
    private SpecialEntity special;

    /**
     * Loading indicator, shown while loadShareInfo runs and hidden by either callback.
     */
    private ListView mListView;
    private LinearLayout mLoadLayout;
    /**
     * Replaces the list through showBlank when loading fails or returns nothing; its button
     * retries loadShareInfo.
     */
    private BlankView mBlankView;
    private View mHeaderView;
    /**
     * Footer built in code; it opens ShareCommentActivity and is shown only when there are more
     * comments than the first page holds.
     */
    private TextView mMoreCommentText;
    private EmojiconEditText mEmojiEditText;
    private ImageView mEmojiView;
    /**
     * Emoji panel, toggled against the soft keyboard by the emoji button.
     */
    private LinearLayout mEmojiLayout;
    private TextView mPraiseText;
    private LoadDialog mLoadDialog;

    private ShareAdapter adapter;
    /**
     * Indexes [0, commentStart) hold the content rows from ShareInfoConverter; comment rows follow
     * from commentStart on.
     */
    private List<ShareInfoEntity> entities = new ArrayList<ShareInfoEntity>();
    /** 第一条评论在列表中的位置 */
    private int commentStart;
    /**
     * Total from the comment-list response, then raised or lowered by one through countComments on
     * local sends and deletes.
     */
    private int commentTotal;

    /** 回复的评论 */
    private String parentId;
    /**
     * The comment being replied to, set with parentId by setParent; its fields are copied into the
     * local reply row, and both are cleared after a successful send.
     */
    private ShareComment parentComment;

    /**
     * initView must run before showShareInfo or loadShareInfo, because both write to the views it
     * looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_info);
        initToolbar("详情");
        isSpecial = getIntent().getBooleanExtra("special", false);
        // A special page reads special_id and a share page reads share_id, so the same id field
        // serves both request types.
        id = isSpecial ? getIntent().getStringExtra("special_id") : getIntent().getStringExtra("share_id");
        isPraise = getIntent().getIntExtra("is_praise", 0);
        initView();
        ShareInfo uploaded = (ShareInfo) getIntent().getSerializableExtra("shareInfo");
        // A ShareInfo passed in the intent is shown without a request, and its share_id replaces
        // the id read above.
        if (uploaded != null) {
            id = uploaded.getShare_id();
            showShareInfo(uploaded);
        } else {
            loadShareInfo();
        }
        // Paired with the unregisterReceiver in onDestroy; a receiver left registered after the
        // activity is destroyed is reported as leaked by Android.
        registerReceiver(manageReceiver, new IntentFilter("com.action.comment2RefreshFromManage"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(manageReceiver);
    }

    /** A moderator's delete through PopupSuperuserManagerView names the comment's position in the list. */
    private final BroadcastReceiver manageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 is the default when the extra is missing, and it fails the position >=
            // commentStart test because commentStart is never negative.
            int position = intent.getIntExtra("position", -1);
            // The bounds keep the removal to comment rows: with commentStart 3 and 5 entities,
            // only positions 3 and 4 are removed, while content rows and positions out of range
            // are ignored.
            if ("2delete".equals(intent.getStringExtra("comment")) && position >= commentStart && position < entities.size()) {
                entities.remove(position);
                countComments(-1);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Looks up and wires every view used later. The header and footer are added before setAdapter,
     * which older ListView versions require.
     */
    private void initView() {
        TextView shareText = (TextView) findViewById(R.id.header_menu);
        shareText.setText("分享");
        shareText.setVisibility(View.VISIBLE);
        shareText.setOnClickListener(this);
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mBlankView = (BlankView) findViewById(R.id.blank_view);
        // The blank view's action is hidden, and its button retries the whole load.
        mBlankView.setActionGone();
        mBlankView.setOnBtnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadShareInfo();
            }
        });
        mListView = (ListView) findViewById(R.id.share_info_listview);
        mEmojiEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
        mEmojiView = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
        mEmojiLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        mPraiseText = (TextView) findViewById(R.id.share_info_praise);
        mEmojiView.setOnClickListener(this);
        mPraiseText.setOnClickListener(this);
        findViewById(R.id.comment_send_btn).setOnClickListener(this);
        mLoadDialog = new LoadDialog(this);

        mHeaderView = LayoutInflater.from(this).inflate(R.layout.header_share_info, null);
        // The false argument makes the header not selectable, so taps on it do not act as list
        // item clicks.
        mListView.addHeaderView(mHeaderView, null, false);
        mMoreCommentText = new TextView(this);
        // Integer division by 3: if the dimension resolves to 45 px, every side gets 15 px.
        int padding = getResources().getDimensionPixelSize(R.dimen.margin_padding_forty_five) / 3;
        mMoreCommentText.setPadding(padding, padding, padding, padding);
        mMoreCommentText.setText("查看更多评论");
        mMoreCommentText.setVisibility(View.GONE);
        mMoreCommentText.setOnClickListener(this);
        mListView.addFooterView(mMoreCommentText, null, false);

        adapter = new ShareAdapter(entities, this);
        // The adapter passes the row position, which deleteComment removes from entities once the
        // server confirms.
        adapter.setCommentDelete(new ShareAdapter.CommentDeleteListener() {
            @Override
            public void onDelete(String comment_id, int position) {
                deleteComment(comment_id, position);
            }
        });
        mListView.setAdapter(adapter);
    }

    /**
     * 获取分享或专题详情
     */
    private void loadShareInfo() {
        // Also serves as the retry from the blank view, so it first clears any earlier error
        // state.
        mLoadLayout.setVisibility(View.VISIBLE);
        mBlankView.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<String, String>();
        String url;
        // The endpoint and the id parameter name both follow isSpecial.
        if (isSpecial) {
            params.put("special_id", id);
            url = "http://app.example/api/share/special/";
        } else {
            params.put("share_id", id);
            url = "http://app.example/api/share/content/";
        }
        VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the activity has started finishing is dropped, so
                // no views of a closing screen are touched.
                if (isFinishing()) {
                    return;
                }
                mLoadLayout.setVisibility(View.GONE);
                // An empty body shows the blank view instead of parsing null into an entity.
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    showBlank("获取数据为空");
                } else if (isSpecial) {
                    showSpecial(new Gson().fromJson(response, SpecialEntity.class));
                } else {
                    showShareInfo(new Gson().fromJson(response, ShareInfo.class));
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                mLoadLayout.setVisibility(View.GONE);
                // The server's message is preferred; the generic text appears only when it is
                // empty.
                showBlank(TextUtils.isEmpty(error.getErrMsg()) ? "获取数据失败" : error.getErrMsg());
            }
        }, "ShareInfoActivity_loadShareInfo");
        addVolleyTag("ShareInfoActivity_loadShareInfo");
    }

    /**
     * Hides the list so the message replaces it; bindHeader makes the list visible again on a
     * later successful load.
     */
    private void showBlank(String msg) {
        mBlankView.setTipText(msg);
        mBlankView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    /**
     * The steps run in a fixed order: header, praise, rows, snap-up data, commentStart, and then
     * comments. commentStart is taken after the converter rows and before loadComments appends
     * anything, so with 4 content rows the first comment lands at entities[4]. Clearing first
     * means a reload does not duplicate rows.
     */
    private void showShareInfo(ShareInfo info) {
        shareInfo = info;
        bindHeader(info.getShare_title(), info.getMember_nickname(), info.getMember_figure(),
                info.getAdd_time(), info.getShare_content());
        showPraise(info.getPraise_count());
        entities.clear();
        entities.addAll(new ShareInfoConverter().toShareInfoEntities(info));
        if (info.getSnap_up() != null) {
            adapter.setmSnap(info.getSnap_up());
        }
        commentStart = entities.size();
        adapter.notifyDataSetChanged();
        loadComments();
    }

    /**
     * Same sequence as showShareInfo, using the special topic's fields and converter.
     */
    private void showSpecial(SpecialEntity specialEntity) {
        special = specialEntity;
        bindHeader(specialEntity.getSpecial_title(), specialEntity.getMember_nickname(),
                specialEntity.getMember_figure(), specialEntity.getAdd_time(), specialEntity.getShare_content());
        showPraise(specialEntity.getPraise_count());
        entities.clear();
        entities.addAll(new ShareInfoConverter().toSpecialEntities(specialEntity));
        if (specialEntity.getSnap_up() != null) {
            adapter.setmSnap(specialEntity.getSnap_up());
        }
        commentStart = entities.size();
        adapter.notifyDataSetChanged();
        loadComments();
    }

    /**
     * Also makes the list visible, which reverses showBlank after a successful retry.
     */
    private void bindHeader(String title, String nickname, String avatar, String addTime, String content) {
        mListView.setVisibility(View.VISIBLE);
        ((TextView) mHeaderView.findViewById(R.id.share_info_title)).setText(title);
        ((TextView) mHeaderView.findViewById(R.id.share_info_name)).setText(nickname);
        ((TextView) mHeaderView.findViewById(R.id.share_info_time)).setText(TextUtils.isEmpty(addTime) ? ""
                : TimeFormatUtil.formatDateTimeDash(addTime));
        ((TextView) mHeaderView.findViewById(R.id.share_info_content)).setText(content);
        ImageView avatarImage = (ImageView) mHeaderView.findViewById(R.id.share_info_avatar);
        if (!TextUtils.isEmpty(avatar)) {
            // The avatar URL gets the "!appavatar" suffix appended before loading; an empty URL
            // shows the default circle face.
            ImageLoader.getInstance().displayCircleImage(this, avatar + "!" + "appavatar", avatarImage);
        } else {
            avatarImage.setImageResource(R.drawable.no_face_circle);
        }
    }

    private void showPraise(String praiseCount) {
        // An empty count shows "0"; the selected look depends only on isPraise, not on the count.
        mPraiseText.setText(TextUtils.isEmpty(praiseCount) ? "0" : praiseCount);
        mPraiseText.setSelected(isPraise == 1);
    }

    /**
     * 获取第一页评论
     */
    private void loadComments() {
        // Requests page 1 with COMMENT_COUNT rows and type "4" for a special or "1" for a share.
        // There is no error listener, so a failure leaves only the content rows. The rows are
        // appended, which relies on the caller having just reset entities.
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", isSpecial ? "4" : "1");
        params.put("source_id", id);
        params.put("page", "1");
        params.put("count", String.valueOf(COMMENT_COUNT));
        VolleyManager.getInstance().getWithParams("http://app.sharecomment.example/api/comment/list/v/3/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing() || VolleyManager.getInstance().isEmptyResponse(response)) {
                            return;
                        }
                        CommentBase commentBase = new Gson().fromJson(response, CommentBase.class);
                        // The server total, not the number of rows received, decides whether the
                        // footer shows and is the base for countComments.
                        commentTotal = commentBase.getTotal();
                        if (commentBase.getListdata() != null) {
                            for (ShareComment comment : commentBase.getListdata()) {
                                ShareInfoEntity entity = new ShareInfoEntity();
                                entity.setComment(comment);
                                entities.add(entity);
                            }
                        }
                        // With a total of 25 the footer shows; with 10 or fewer it stays hidden,
                        // because page 1 already holds every comment.
                        mMoreCommentText.setVisibility(commentTotal > COMMENT_COUNT ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }
                }, null, "ShareInfoActivity_loadComments");
        addVolleyTag("ShareInfoActivity_loadComments");
    }

    /** commentTotal changes with the count that the share's row shows (its comment_count). */
    private void countComments(int change) {
        // For example, a total of 12 becomes 13 after a send, and "13" is written into whichever
        // of shareInfo or special is loaded.
        commentTotal += change;
        if (shareInfo != null) shareInfo.setComment_count(String.valueOf(commentTotal));
        if (special != null) special.setComment_count(String.valueOf(commentTotal));
    }

    /**
     * 发表评论或回复
     */
    private void sendComment() {
        final String content = mEmojiEditText.getText().toString();
        // String.length counts UTF-16 units, so an emoji may count as two toward the
        // five-character minimum.
        if (content.length() < 5) {
            ToastUtils.showShortToast("评论内容不少于5个字!");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", isSpecial ? "4" : "1");
        params.put("source_id", id);
        params.put("comment_content", content);
        params.put("comment_pic", "");
        // parent_id is sent only while a reply target is set through setParent, which turns the
        // post into a reply.
        if (!TextUtils.isEmpty(parentId)) {
            params.put("parent_id", parentId);
        }
        // The dialog is dismissed in both callbacks unless the activity is finishing.
        mLoadDialog.show();
        VolleyManager.getInstance().post("http://app.sharecomment.example/api/comment/add/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        mLoadDialog.dismiss();
                        hideInput();
                        // The count rises on any success, but a local row is added only when the
                        // body parses into a non-null result.
                        countComments(1);
                        adapter.notifyDataSetChanged();
                        if (VolleyManager.getInstance().isEmptyResponse(response)) {
                            ToastUtils.showShortToast("发表评论成功");
                        } else {
                            CommentResultEntity result = new Gson().fromJson(response, CommentResultEntity.class);
                            // The point toast appears only when the server returns a point value
                            // that is neither empty nor "0".
                            if (result != null && !TextUtils.isEmpty(result.getPoint()) && !"0".equals(result.getPoint())) {
                                ToastUtils.showPointAndTipToast("积分+" + result.getPoint() + "\n", "发表评论成功");
                            } else {
                                ToastUtils.showShortToast("发表评论成功");
                            }
                            if (result != null) {
                                addLocalComment(result.getComment_id(), content);
                            }
                            openWebView(response);
                        }
                        // Reply state and input are reset only on success; on error the text and
                        // reply target stay, so the user can send again.
                        parentId = null;
                        parentComment = null;
                        mEmojiEditText.setText("");
                        mEmojiEditText.setHint("在这输入评论内容");
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        mLoadDialog.dismiss();
                        ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "发表评论失败" : error.getErrMsg());
                    }
                }, "ShareInfoActivity_sendComment");
        addVolleyTag("ShareInfoActivity_sendComment");
    }

    /**
     * The new comment goes on top of the comments, built from the signed-in user.
     */
    private void addLocalComment(String commentId, String content) {
        // The signed-in user is read from the application's "mine" object; without it, no row is
        // added.
        Mine mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        if (mine == null) {
            return;
        }
        ShareComment comment = new ShareComment();
        comment.setComent_id(commentId);
        comment.setComment_content(content);
        comment.setMember_id(mine.getMember_id());
        comment.setMember_nickname(mine.getMember_nickname());
        comment.setMember_rank(mine.getMember_rank());
        comment.setMember_figure(mine.getAvatar());
        // Set after countComments has already run, so a total of 12 makes this new comment's level
        // 13.
        comment.setComment_level(String.valueOf(commentTotal));
        // Seconds since the epoch, as a string.
        comment.setAdd_time(String.valueOf(System.currentTimeMillis() / 1000));
        // For a reply, the parent's id, text, pictures, avatar, member id and nickname are copied
        // so the row can show what it answers.
        if (parentComment != null) {
            ParentComment parent = new ParentComment();
            parent.setComment_id(parentComment.getComent_id());
            parent.setComment_content(parentComment.getComment_content());
            parent.setComment_pics(parentComment.getComment_pics());
            parent.setMember_figure(parentComment.getMember_figure());
            parent.setMember_id(parentComment.getMember_id());
            parent.setMember_nickname(parentComment.getMember_nickname());
            comment.setParent_comment(parent);
        }
        ShareInfoEntity entity = new ShareInfoEntity();
        entity.setComment(comment);
        // Inserting at commentStart puts the new comment first among comments; Math.min keeps the
        // index valid if entities is shorter than commentStart.
        entities.add(Math.min(commentStart, entities.size()), entity);
        adapter.notifyDataSetChanged();
    }

    private void deleteComment(String commentId, final int position) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("comment_id", commentId);
        VolleyManager.getInstance().getWithParams("http://app.sharecomment.example/api/comment/admindelete/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The position is checked again because entities may have shrunk while the
                        // request was in flight.
                        if (isFinishing() || position >= entities.size()) {
                            return;
                        }
                        entities.remove(position);
                        countComments(-1);
                        adapter.notifyDataSetChanged();
                        ToastUtils.showShortToast("删除成功");
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "删除失败" : error.getErrMsg());
                    }
                }, "ShareInfoActivity_deleteComment");
        addVolleyTag("ShareInfoActivity_deleteComment");
    }

    /**
     * 点赞
     */
    private void doPraise() {
        // Already praised means only a toast, with no request.
        if (isPraise == 1) {
            ToastUtils.showShortToast("已赞过");
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", isSpecial ? "4" : "1");
        params.put("source_id", id);
        // Sent through getSigned, unlike the other requests here.
        VolleyManager.getInstance().getSigned("http://app.example/api/member/praise/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        isPraise = 1;
                        int count = 0;
                        try {
                            // The count comes from the shown text: "7" becomes "8", and text that
                            // does not parse counts as 0, so it shows "1".
                            count = Integer.parseInt(mPraiseText.getText().toString());
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        showPraise(String.valueOf(count + 1));
                        openWebView(response);
                    }
                }, new ErrorListener() {
                    @Override
                    public void onError(VolleyError error) {
                        ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "点赞失败" : error.getErrMsg());
                    }
                }, "ShareInfoActivity_doPraise");
        addVolleyTag("ShareInfoActivity_doPraise");
    }

    /**
     * Opens the page named by the response's "webview" key; an empty body does nothing, and JSON
     * parse failures are caught and printed.
     */
    private void openWebView(String response) {
        if (VolleyManager.getInstance().isEmptyResponse(response)) {
            return;
        }
        try {
            AppUtils.openWebPage(this, new JSONObject(response).optString("webview"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showShare() {
        // Sharing needs a loaded post or topic, which is passed to ShareDialog.
        if (shareInfo == null && special == null) {
            return;
        }
        List<MineListEntity> platformList = new ArrayList<MineListEntity>();
        // One entry per platform, with id i, the name and the icon from the parallel arrays.
        for (int i = 0; i < platforms.length; i++) {
            MineListEntity entity = new MineListEntity();
            entity.setId(String.valueOf(i));
            entity.setName(platforms[i]);
            entity.setUrl(platformUrls[i]);
            platformList.add(entity);
        }
        new ShareDialog(this, platformList, shareInfo, special).showShareDialog(mListView);
    }

    /**
     * 回复某条评论, called by ShareAdapter
     */
    public void setParent(String commentId, String nickname, ShareComment comment) {
        // Called by ShareAdapter: it stores the reply target that sendComment and addLocalComment
        // read, shows the nickname in the hint, focuses the field, and asks for the keyboard.
        this.parentId = commentId;
        this.parentComment = comment;
        mEmojiEditText.setHint("回复" + nickname + ":");
        mEmojiEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(mEmojiEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 抢兑状态 10: shows whether the user already asked to be reminded.
     */
    public void doIfRemind(final IntegrationEntity snap, final Button actionButton, final FrameLayout container) {
        // Asks the server whether a reminder (log_type 10) exists for this point_id; only the
        // exact body "true" marks the snap as reserved (status 15).
        Map<String, String> params = new HashMap<String, String>();
        params.put("log_type", "10");
        params.put("source_id", snap.getPoint_id());
        VolleyManager.getInstance().getWithParams("http://app.example/api/getuipush/isreserve/", params,
                new ResponseListener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isFinishing() && "true".equals(response)) {
                            snap.setStatus(15);
                            actionButton.setText("已预约");
                        }
                    }
                }, null, "ShareInfoActivity_doIfRemind");
        addVolleyTag("ShareInfoActivity_doIfRemind");
    }

    /**
     * 抢兑状态 30: a snap already made by this user shows as done.
     */
    public void doIdSnap(IntegrationEntity snap, Button actionButton, FrameLayout container) {
        // Marks a snap this user already made as status 35, with a done label and the sold-out
        // background; otherwise nothing changes.
        if (snap.is_changed()) {
            snap.setStatus(35);
            actionButton.setText("已抢购");
            container.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
        }
    }

    /**
     * 点击抢兑按钮: 10 asks for a reminder, 30 exchanges; the other states only tell their state.
     */
    public void doClickByState(int status, final IntegrationEntity snap, final Button actionButton,
                               final FrameLayout container) {
        // States other than 10 and 30 only toast the button's current label, with no login check
        // and no request.
        if (status != 10 && status != 30) {
            ToastUtils.showShortToast(actionButton.getText().toString());
            return;
        }
        if (!AppUtils.checkLoggedIn(this)) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        final String url;
        // Status 10 books a reminder with log_type 10, and status 30 exchanges by point_id at a
        // different endpoint.
        if (status == 10) {
            params.put("log_type", "10");
            params.put("source_id", snap.getPoint_id());
            url = "http://app.example/api/getuipush/reservelog/";
        } else {
            params.put("point_id", snap.getPoint_id());
            url = "http://app.example/api/point/exchange/";
        }
        mLoadDialog.show();
        VolleyManager.getInstance().getWithParams(url, params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing()) {
                    return;
                }
                mLoadDialog.dismiss();
                // The branch reads the snap's own status: 10 becomes 15 (reserved); anything else
                // becomes 35, marked changed, with the sold-out background.
                if (snap.getStatus() == 10) {
                    snap.setStatus(15);
                    actionButton.setText("已预约");
                    ToastUtils.showShortToast("预约成功");
                } else {
                    snap.setStatus(35);
                    snap.setIs_changed(true);
                    actionButton.setText("已抢购");
                    container.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                    ToastUtils.showShortToast("抢购成功");
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                mLoadDialog.dismiss();
                ToastUtils.showShortToast(TextUtils.isEmpty(error.getErrMsg()) ? "操作失败" : error.getErrMsg());
            }
        }, "ShareInfoActivity_doClickByState");
        addVolleyTag("ShareInfoActivity_doClickByState");
    }

    /**
     * Closes the emoji panel, restores its icon and hides the keyboard, so sending a comment
     * leaves neither open.
     */
    private void hideInput() {
        mEmojiLayout.setVisibility(View.GONE);
        mEmojiView.setImageResource(R.drawable.btn_expression);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(mEmojiEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // The footer is created in code without an id, so it falls to default and is matched by
        // reference there.
        switch (v.getId()) {
            case R.id.header_menu:
                showShare();
                break;
            case R.id.share_info_praise:
                if (AppUtils.checkLoggedIn(this)) {
                    doPraise();
                }
                break;
            case R.id.comment_emotion_imagebtn:
                // Opening the panel hides the keyboard first and switches the button to a keyboard
                // icon; closing only hides the panel.
                if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                    mEmojiLayout.setVisibility(View.GONE);
                    mEmojiView.setImageResource(R.drawable.btn_expression);
                } else {
                    hideInput();
                    mEmojiLayout.setVisibility(View.VISIBLE);
                    mEmojiView.setImageResource(R.drawable.btn_keyboard);
                }
                break;
            case R.id.comment_send_btn:
                // The empty check runs before the login check; sendComment then enforces the
                // five-character minimum.
                if (TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
                    ToastUtils.showShortToast("你还没输入评论内容~");
                } else if (AppUtils.checkLoggedIn(this)) {
                    sendComment();
                }
                break;
            default:
                if (v == mMoreCommentText) {
                    Intent intent = new Intent(this, ShareCommentActivity.class);
                    // The id goes under ShareCommentActivity.INTENT_INT, and the special flag
                    // under INTENT_BOOLEAN.
                    intent.putExtra(ShareCommentActivity.INTENT_INT, id);
                    intent.putExtra(ShareCommentActivity.INTENT_BOOLEAN, isSpecial);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // The emoji fragment's backspace removes text from the comment field.
        EmojiconsFragment.backspace(mEmojiEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the chosen emoji at the comment field's cursor.
        EmojiconsFragment.input(mEmojiEditText, emojicon);
    }
}

/*
 * Shows a paged list of comments for one source item and lets the user post a new comment or a
 * reply, with an optional single photo. onCreate reads the source id and a special flag from the
 * intent, restores any saved draft, registers a broadcast receiver and fetches the first page.
 * Pull-to-refresh and load-more call doGetComments with modes 1 and 0; both share the page counter
 * and the comments list bound to CommentAdapter. Sending starts in onClick: when
 * UIApplication.mLogPhoto holds a photo, it is uploaded first through PhotoUploadTask, and then
 * doSendComment posts the text. On success, trans2Comment inserts a local copy after the pinned
 * comments and cleanDataAfterSuccess resets the reply state. Unsent text is saved in SQLite, keyed
 * by source id or comment id, and restored the next time that key is used.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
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

import com.android.pba.R;
import com.android.pba.adapter.CommentAdapter;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.dialog.PhotoSelectDialog;
import com.android.pba.entity.CommentBase;
import com.android.pba.entity.CommentResultEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ParentComment;
import com.android.pba.entity.ShareComment;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.ImageUtils;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.logic.ShareInfoConverter;
import com.android.pba.logic.TextLimitWatcher;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppConfig;
import com.android.pba.util.AppUtils;
import com.android.pba.util.CommonUtils;
import com.android.pba.util.LengthLimitWatcher;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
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

public class ShareCommentActivity extends PBABaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
        LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Intent extra key for the source id; it is read with getStringExtra, so the id is a string.
     */
    public static final String INTENT_INT = "_id";
    /**
     * Intent extra key for the special flag; when it is true, both the list request and the send
     * request use type 4 instead of 1.
     */
    public static final String INTENT_BOOLEAN = "_special";

    //评论
    private LoadMoreListView mListView;
    private ImageView mEmojiView;
    private ImageView mPicView;
    private EmojiconEditText mEmojiEditText;
    private LinearLayout mEmojiLayout;
    private Button mSendButton;
    private TextView mTitleTextView;
    private ImageButton mCloseBtn;
    private LinearLayout mLoadLayout;
    private BlankView mBlankView;


    /**
     * Next page number to request. It starts at 2 and is reset to 2 on refresh, so the initial
     * fetch also asks for page 2. onLoadMore increments it before each request, and setListViewMsg
     * mode 0 decrements it when a load-more comes back empty or fails.
     */
    private int page = 2;
    private String id;
    private CommentBroadcastReceiver receiver;

    private boolean isSpecial = false;

    private CommentAdapter adapter;
    /**
     * Backing list shared with CommentAdapter. It is only mutated in place (cleared, appended,
     * inserted into, items edited), and each change is followed by notifyDataSetChanged, so the
     * adapter keeps the same list reference.
     */
    private final List<ShareComment> comments = new ArrayList<ShareComment>();
    /**
     * Current user's profile from the application object map; trans2Comment builds a local comment
     * only when it is non-null.
     */
    private Mine mine;

    /**
     * Draft store keyed by source id or comment id; onDestroy nulls it after saving a draft.
     */
    private DataBaseSQLiteManager sqliteManager;

    /**
     * This counts comments with is_top of 1 or more. It is reset and recounted in
     * getSumsofComments, and trans2Comment uses it as the insertion index for a newly sent
     * comment.
     */
    private int sumTops = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // The manager must exist before init runs, because init queries it for a saved draft.
        sqliteManager = new DataBaseSQLiteManager(this);
        init();

        mine = (Mine) UIApplication.getInstance().getObjMap().get("mine");
        // Initial load uses mode -1, so an empty or failed result replaces the list with the blank
        // view instead of showing a toast.
        doGetComments(-1);
    }

    private void init() {
        // This id is both the source_id sent to the server and the draft key for top-level
        // comments.
        id = getIntent().getStringExtra(INTENT_INT);
        isSpecial = getIntent().getBooleanExtra(INTENT_BOOLEAN, false);
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mBlankView = (BlankView) findViewById(R.id.blank_view);
        mBlankView.setTipText("获取数据失败");
        mBlankView.setActionGone();
        mBlankView.setOnBtnClickListener(listener);

        mListView = (LoadMoreListView) findViewById(R.id.share_more_comment_listview);
        mEmojiView = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
        mPicView = (ImageView) findViewById(R.id.comment_image_imagebtn);
        mEmojiEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
        // Caps typed input at 300 characters; doSendComment trims the sent text again to
        // AppConfig.connectTimeoutSeconds characters.
        LengthLimitWatcher lengthWatcher = new LengthLimitWatcher(mEmojiEditText, 300);
        mEmojiEditText.addTextChangedListener(lengthWatcher);
        mEmojiLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        // The send button is registered by id only; onClick dispatches on that id.
        findViewById(R.id.comment_send_btn).setOnClickListener(this);

        mTitleTextView = (TextView) findViewById(R.id.title);
        mCloseBtn = (ImageButton) findViewById(R.id.close_btn);

        mTitleTextView.setText("更多评论");
        mListView.setCanRefresh(true);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);
        mListView.setOnLoadListener(this);
        mListView.setOnRefreshListener(this);

        mEmojiView.setOnClickListener(this);
        mPicView.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        mEmojiEditText.setOnClickListener(this);
        adapter = new CommentAdapter(this, comments);
        mListView.setAdapter(adapter);
        // Touching the list hides the emoji panel and restores the expression icon; returning
        // false lets the list still scroll and handle clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (mEmojiLayout.isShown()) {
                    mEmojiLayout.setVisibility(View.GONE);
                    mEmojiView.setImageResource(R.drawable.btn_expression);
                }
                return false;
            }
        });

        // Same panel-hiding rule for the edit text; returning false keeps normal focus and
        // keyboard handling.
        mEmojiEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mEmojiLayout.isShown()) {
                    mEmojiLayout.setVisibility(View.GONE);
                    mEmojiView.setImageResource(R.drawable.btn_expression);
                }
                return false;
            }
        });

        // Restores a draft saved under the source id and then deletes it, so it is restored once.
        // onDestroy saves it again if text remains.
        String result = sqliteManager.queryEditContentFromDB(id);
        Logger.logError(TAG, "====result  ==== " + result);
        if (!TextUtils.isEmpty(result)) {
            mEmojiEditText.setText(result);
            sqliteManager.delEditContentFromDB(id);
        }
        // Created before any send can happen; onClick shows it, and the upload and send callbacks
        // dismiss it.
        mLoadDialog = new LoadDialog(this);
        initReceiver();
    }

    /**
     * Retry handler for the blank view: it shows the loading layout again and repeats the initial
     * fetch with mode -1, using whatever value page currently holds.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mLoadLayout.setVisibility(View.VISIBLE);
            mBlankView.setVisibility(View.GONE);
            doGetComments(-1);
        }
    };

    /**
     * Handles an empty or failed list response according to mode. Mode -1 swaps the list for the
     * blank view showing msg. Mode 0 undoes onLoadMore's increment and stops further loading
     * without a toast. Mode 1 stops loading, ends the refresh and toasts msg. Example: page 2,
     * load-more sets 3, page 3 is empty, mode 0 sets page back to 2.
     */
    private void setListViewMsg(String msg, int mode) {
        switch (mode) {
            case -1:
                mBlankView.setTipText(msg);
                mBlankView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
                break;
            case 0:
                page--;
                mListView.setAutoLoadMore(false);
                mListView.setCanLoadMore(false);
                mListView.removeFooterView();
                mListView.onLoadMoreComplete();
                break;
            case 1:
                mListView.setAutoLoadMore(false);
                mListView.setCanLoadMore(false);
                mListView.removeFooterView();
                mListView.onRefreshComplete();
                ToastUtils.showShortToast(msg);
                break;
            default:
                break;
        }

    }

    /**
     * 得到评论
     * mode: -1 首次加载, 1 下拉刷新, 0 加载更多
     */
    private void doGetComments(final int mode) {
        Map<String, String> params = new HashMap<String, String>();
        // The same type rule as in doSendComment: 4 for a special source, otherwise 1.
        params.put("type", isSpecial ? "4" : "1");
        params.put("source_id", id);
        params.put("page", String.valueOf(page));
        // Page size 10; the response handler compares the returned count against 10 to detect the
        // last page.
        params.put("count", String.valueOf(10));
        VolleyManager.getInstance().getWithParams("http://app.sharecomment.example/api/comment/list/v/3/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // The callback can arrive after finish() has been called; skipping it avoids
                // touching the views of a finishing activity.
                if (!isFinishing()) {
                    mLoadLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // An empty response goes through setListViewMsg, so an empty first page shows
                    // the blank view and an empty load-more page rolls back page.
                    if (VolleyManager.getInstance().isEmptyResponse(response)) {
                        setListViewMsg("获取数据为空", mode);
                    } else {
                        CommentBase commentBase = new Gson().fromJson(response, CommentBase.class);
                        List<ShareComment> datas = commentBase.getListdata();
                        // The server total becomes the comment_level of the next locally inserted
                        // comment and is incremented after each successful send.
                        commentTotal = commentBase.getTotal();
                        // Initial load and refresh replace the list and recount the pinned
                        // comments; load-more only appends, so sumTops covers only the most
                        // recently replaced page.
                        if (mode == -1 || mode == 1) {
                            comments.clear();
                            getSumsofComments(datas);
                        }
                        comments.addAll(datas);
                        // Fewer than 10 items marks the last page. For example, 7 items disables
                        // auto and manual load-more and removes the footer; onRefresh turns
                        // loading back on.
                        if(datas.size() < 10){
                            mListView.setAutoLoadMore(false);
                            mListView.setCanLoadMore(false);
                            mListView.removeFooterView();
                        }
                        adapter.notifyDataSetChanged();
                        // Only refresh and load-more have a pending indicator to finish; for the
                        // initial load, the loading layout was already hidden above.
                        if (mode == 1) {
                            mListView.onRefreshComplete();
                        } else if (mode == 0) {
                            mListView.onLoadMoreComplete();
                        }
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError e) {
                if (!isFinishing()) {
                    mLoadLayout.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    String msg = "获取数据失败";
                    // A server-supplied error message takes priority over the default failure
                    // text.
                    if (!TextUtils.isEmpty(e.getErrMsg())) {
                        msg = e.getErrMsg();
                    }
                    setListViewMsg(msg, mode);
                }
            }
        }, "ShareCommentActivity_doGetComments");
    }


    //每次刷新UI时，去统计一次有几个置顶评论
    private void getSumsofComments(List<ShareComment> list) {
        // Counting restarts from zero on every call, so a null or empty list leaves sumTops at 0.
        sumTops = 0;
        if (list != null && !list.isEmpty()) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ShareComment comment = list.get(i);
                if (comment != null) {
                    // Any is_top value of 1 or more counts as pinned, so a value of 2 counts once,
                    // the same as 1.
                    if (comment.getIs_top() >= 1) {
                        sumTops++;
                    }
                }
            }
            Logger.logInfo(TAG, "------一共多少个顶-------" + sumTops);
        }

    }

    @Override
    public void onLoadMore() {
        // Increments before the request; an empty or failed response goes through setListViewMsg
        // mode 0, which decrements page again.
        page++;
        doGetComments(0);
    }

    @Override
    public void onRefresh() {
        // Resets page before the request. Loading is re-enabled right after issuing it because the
        // response arrives later and may disable loading again if fewer than 10 items come back.
        page = 2;
        doGetComments(1);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in initReceiver.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // Frees the preview bitmap of an attached photo that was never sent.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // Saves unsent text as a draft. In reply mode it is stored under the target comment's id,
        // otherwise under the source id; init and setParent read these drafts and delete them.
        if (sqliteManager != null && !TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
            sqliteManager.addEditContent2DB(comment != null ? comment.getComent_id() : id, mEmojiEditText.getText().toString());
            sqliteManager = null;
        }
    }

    /**
     * Listens for two actions: one signals that a newly chosen photo is ready, the other reports
     * pin changes made on another screen.
     */
    private void initReceiver() {
        receiver = new CommentBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.resume.application.comment");
        filter.addAction("com.action.comment2RefreshFromManage");
        registerReceiver(receiver, filter);
    }


    class CommentBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.resume.application.comment")) {
                if (UIApplication.mLogPhoto != null) {
                    // Compresses the shared photo and writes the compressed path back into it, so
                    // the later upload sends the compressed file. mLogPhoto stays set, which makes
                    // the send button take the upload path.
                    String path = ImageUtils.compressImage(UIApplication.mLogPhoto.get_data(), 1);
                    UIApplication.mLogPhoto.set_data(path);
                    mBitmap = BitmapFactory.decodeFile(path);
                    mPicView.setImageBitmap(mBitmap);
                }
            } else if (action.equals("com.action.comment2RefreshFromManage")) {
                // Pin and unpin arrive as a list position; positions outside the current list are
                // ignored. Only is_top changes; sumTops is not recounted until the next initial
                // load or refresh.
                String comment = intent.getStringExtra("comment");
                if (!TextUtils.isEmpty(comment) && comment.equals("2top")) {
                    int position = intent.getIntExtra("position", -1);
                    if (position >= 0 && position < comments.size()) {
                        ShareComment c = comments.get(position);
                        c.setIs_top(1);
                        adapter.notifyDataSetChanged();
                    }
                } else if (!TextUtils.isEmpty(comment) && comment.equals("cancel2top")) {
                    int position = intent.getIntExtra("position", -1);
                    if (position >= 0 && position < comments.size()) {
                        ShareComment c = comments.get(position);
                        c.setIs_top(0);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    // =================================综合评论---回复评论-----------------
    private ImageView mEmotionImgButton;
    private ImageView mImageView;
    private EditText mCommentEdit;
    private LinearLayout mTipLayout;
    private TextView mTipTextView;

    /**
     * Reply popup, created on first use by setParent and kept afterwards; its dismissal clears the
     * reply state.
     */
    private PopupWindow mShowCommentPopWindow;

    /**
     * Inflates pop_share_view anchored at parent and wires its controls to this activity's click
     * and focus handlers. The popup's text counter uses AppConfig.connectTimeoutSeconds as its
     * limit, the same value used to trim sent text.
     */
    public void showCommentPoPWindow(View parent) {
        mShowCommentPopWindow = CommonUtils.showPopupWindowFromLayout(this, R.layout.pop_share_view, parent, new CommonUtils.PopupViewListener() {
            @Override
            public void onPopupInflated(View contentView) {

                mEmotionImgButton = ((ImageView) contentView.findViewById(R.id.share_info_emotion_image));
                mImageView = ((ImageView) contentView.findViewById(R.id.share_info_add_image));
                mImageView.setOnClickListener(ShareCommentActivity.this);
                mCommentEdit = ((EditText) contentView.findViewById(R.id.share_sumbit_eidt));
                mCommentEdit.setOnFocusChangeListener(ShareCommentActivity.this);
                mTipLayout = (LinearLayout) contentView.findViewById(R.id._title_layout);
                mTipTextView = ((TextView) contentView.findViewById(R.id._now_sum_textview_));
                mCommentEdit.addTextChangedListener(new TextLimitWatcher(mTipTextView, mTipLayout, AppConfig.connectTimeoutSeconds));
                contentView.findViewById(R.id.share_conmment_content_layout).setOnClickListener(ShareCommentActivity.this);
                mSendButton = (Button) contentView.findViewById(R.id.share_btn);
                mSendButton.setOnClickListener(ShareCommentActivity.this);
                contentView.findViewById(R.id._share_do_layout).setOnClickListener(ShareCommentActivity.this);
            }
        });
        mShowCommentPopWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * However the popup is dismissed, the reply target, the attachment and the main input are
     * cleared, and the keyboard of the popup's edit text is hidden.
     */
    private final PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            cleanDataAfterSuccess();
            keybordDismiss(mCommentEdit);
        }
    };


    private PhotoUploadTask upyunTask;
    private Bitmap mBitmap;
    private String parentId;
    private String parentName;
    private ShareComment comment;
    private LoadDialog mLoadDialog;
    private PhotoSelectDialog photoSelectDialog;
    /**
     * Set by the upload callback; trans2Comment uses them to give the local copy a picture entry.
     */
    private String truePath;
    private String width;
    private String height;
    private int commentTotal = 0;

    /**
     * Uploads UIApplication.mLogPhoto, keyed by its file path, so callers must check that it is
     * non-null first, as onClick does. The callback uses only the first returned bean: it stores
     * the bean's full URL and size and passes its JSON as comment_pic to doSendComment. An empty
     * result or empty JSON toasts a failure and dismisses the dialog, leaving the photo and text
     * so the user can resend.
     */
    private void initUpyunTask(EditText editText) {
        upyunTask = new PhotoUploadTask(editText);
        upyunTask.setResultListener(new ResultListener() {
            @Override
            public void reuslt(List<UpyunBean> list, EditText editText) {
                if (list != null && !list.isEmpty()) {
                    String upyunStr = ShareInfoConverter.toUpyunJson(list.get(0));
                    truePath = "http://image.sharecomment.example" + list.get(0).getUrl();
                    width = list.get(0).getImage_width();
                    height = list.get(0).getImage_height();
                    if (TextUtils.isEmpty(upyunStr)) {
                        ToastUtils.showToast(ShareCommentActivity.this, "提交失败");
                        mLoadDialog.dismiss();
                    } else {
                        doSendComment(parentId, upyunStr, editText);
                    }
                } else {
                    ToastUtils.showToast(ShareCommentActivity.this, "提交失败");
                    mLoadDialog.dismiss();
                }
            }
        });

        Map params = new HashMap<>();
        params.put(UIApplication.mLogPhoto.get_data(), UIApplication.mLogPhoto);
        upyunTask.execute(new Map[]{params});
    }

    /**
     * Switches the input into reply mode for the given comment. Text already typed is first saved
     * under the previous target's id so switching targets keeps it. Then the popup is built on
     * first use, the hint names the parent, any draft for the new target is restored and deleted,
     * and the keyboard is toggled with focus on the main edit text.
     */
    public void setParent(String parentId, String parentName, ShareComment comment) {
        if (this.comment != null && !TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
            sqliteManager.addEditContent2DB(this.comment.getComent_id(), mEmojiEditText.getText().toString());
        }
        this.parentId = parentId;
        this.parentName = parentName;
        this.comment = comment;
        if (mShowCommentPopWindow == null) {
            showCommentPoPWindow(findViewById(R.id.comment_layout__));
        }
        mEmojiEditText.setHint("回复" + parentName + ":");
        // Looks up the draft saved under the new target's comment id; with no comment, the key
        // passed is null.
        String result = sqliteManager.queryEditContentFromDB(comment != null ? comment.getComent_id() : null);
        if (!TextUtils.isEmpty(result)) {
            mEmojiEditText.setText(result);
            sqliteManager.delEditContentFromDB(comment.getComent_id());
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            mEmojiEditText.requestFocus();
        }
    }

    /**
     * Resets the reply target and attachment after a successful send or a popup dismissal, so the
     * next send is a top-level comment without a picture. Clearing UIApplication.mLogPhoto is what
     * makes onClick skip the upload. The preview icon is reset only when a bitmap existed.
     */
    private void cleanDataAfterSuccess(){
        /** 清理数据 */
        parentId = "";
        parentName = "";
        comment = null;
        truePath = null;
        width = null;
        height = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
            mPicView.setImageResource(R.drawable.first_icon_fuke);
        }
        mEmojiEditText.setText("");
        mEmojiEditText.setHint("在这输入评论内容");
        mEmojiLayout.setVisibility(View.GONE);
        mEmojiView.setImageResource(R.drawable.btn_expression);
        UIApplication.mLogPhoto = null;
    }

    /**
     * Builds a local ShareComment from the server result and the current input instead of
     * refetching the list. It reads the edit text, truePath and comment, so it must run before
     * cleanDataAfterSuccess clears them; doSendComment keeps that order.
     */
    private void trans2Comment(CommentResultEntity resultEntity) {
        if (mine != null) {
            ShareComment sharecomment = new ShareComment();
            sharecomment.setComent_id(resultEntity.getComment_id());
            String temp = mEmojiEditText.getText().toString();
            String result = temp.length() > AppConfig.connectTimeoutSeconds ? temp.substring(0, AppConfig.connectTimeoutSeconds) : temp;
            sharecomment.setComment_content(result);
            sharecomment.setMember_id(mine.getMember_id());
            sharecomment.setMember_nickname(mine.getMember_nickname());
            sharecomment.setMember_rank(mine.getMember_rank());
            sharecomment.setMember_figure(mine.getAvatar());
            // commentTotal is already incremented in the success callback before this runs, so the
            // level equals the new total; for example, a total of 20 becomes 21 and the level is
            // "21".
            sharecomment.setComment_level(String.valueOf(commentTotal));

            // The picture is stored as one inner list of url, width and height, added only when an
            // upload supplied truePath.
            if (!TextUtils.isEmpty(truePath)) {
                List<List<String>> datas = new ArrayList<List<String>>();
                List<String> subDaos = new ArrayList<String>();
                subDaos.add(truePath);
                subDaos.add(String.valueOf(width));
                subDaos.add(String.valueOf(height));
                datas.add(subDaos);
                sharecomment.setComment_pics(datas);
            }
            // In reply mode, the parent's fields are copied so the adapter can show the quoted
            // parent under the new comment.
            if (comment != null) {
                ParentComment pComment = new ParentComment();
                pComment.setComment_id(comment.getComent_id());
                pComment.setComment_content(comment.getComment_content());
                pComment.setComment_pics(comment.getComment_pics());
                pComment.setMember_figure(comment.getMember_figure());
                pComment.setMember_id(comment.getMember_id());
                pComment.setMember_nickname(comment.getMember_nickname());
                sharecomment.setParent_comment(pComment);
            }
            // Inserts the new comment right after the pinned comments and scrolls to it; for
            // example, with sumTops 2 it lands at index 2, the third row. The broadcast then
            // passes the new comment to other listeners.
            comments.add(sumTops,sharecomment);
            adapter.notifyDataSetChanged();
            mListView.setSelectionFromTop(sumTops,0);
            Intent intent = new Intent("com.sendcomment.incomment.action");
            intent.putExtra("comment", sharecomment);
            sendBroadcast(intent);
        }
    }

    /**
     * When empty, the default success text is shown instead.
     */
    String successMsg;

    /**
     * Requires at least 5 characters; shorter input toasts, dismisses the dialog and returns with
     * the text kept. comment_pic is either the upload JSON or an empty string, and parent_id is
     * sent only in reply mode.
     */
    private void doSendComment(String parentid, String comment_pic, EditText content) {
        if (content != null){
            String lengthStr = content.getText().toString();
            if (lengthStr.length() < 5) {
                ToastUtils.showShortToast("评论内容不少于5个字!");
                mLoadDialog.dismiss();
                return;
            }
        }

        Map<String, String> params = new HashMap<String, String>();
        String temp = content.getText().toString();
        // Text longer than AppConfig.connectTimeoutSeconds characters is cut to that length;
        // trans2Comment applies the same cut to its local copy.
        String result = temp.length() > AppConfig.connectTimeoutSeconds ? temp.substring(0, AppConfig.connectTimeoutSeconds) : temp;
        params.put("type", isSpecial ? String.valueOf(4) : String.valueOf(1));
        params.put("source_id", id);
        params.put("comment_content",result);
        params.put("comment_pic", comment_pic);
        if (!TextUtils.isEmpty(parentid)) {
          params.put("parent_id", parentid);
        }
        VolleyManager.getInstance().post("http://app.sharecomment.example/api/comment/add/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isFinishing()) {
                    mLoadDialog.dismiss();
                    if (mEmojiLayout.isShown()) {
                        mEmojiLayout.setVisibility(View.GONE);
                        mEmojiView.setImageResource(R.drawable.btn_expression);
                        keybordDismiss(mEmojiEditText);
                    }
                    // Incremented before trans2Comment so that the new comment's level uses the
                    // updated total.
                    commentTotal++;
                    if (VolleyManager.getInstance().isEmptyResponse(response)) {
                        ToastUtils.showToast(ShareCommentActivity.this, TextUtils.isEmpty(successMsg) ? "发表评论成功" : successMsg);
                    } else {
                        CommentResultEntity resultEntity = new Gson().fromJson(response, CommentResultEntity.class);
                        // The points toast is shown only when the points value is non-empty and
                        // not "0"; otherwise the plain success toast is shown.
                        if (resultEntity != null && !TextUtils.isEmpty(resultEntity.getPoint())
                                && !resultEntity.getPoint().equals("0")) {
                            ToastUtils.showPointAndTipToast("积分+" + resultEntity.getPoint() + "\n", TextUtils.isEmpty(successMsg) ?
                                    "发表评论成功" : successMsg);
                        } else {
                            ToastUtils.showToast(ShareCommentActivity.this, TextUtils.isEmpty(successMsg) ? "发表评论成功" : successMsg);
                        }
                        // 拼接评论、回复的对象
                        if (resultEntity != null) {
                            trans2Comment(resultEntity);
                        }
                        // optString returns an empty string when the response has no "webview"
                        // field, and that value is passed to openWebPage as it is.
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String toWeb = jsonObject.optString("webview");
                            AppUtils.openWebPage(ShareCommentActivity.this,toWeb);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The state is cleared after any success, including an empty response; the
                    // error path keeps the text, target and photo so the user can retry.
                    cleanDataAfterSuccess();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError e) {
                if (!isFinishing()) {
                    mLoadDialog.dismiss();
                    if (mEmojiLayout.isShown()) {
                        mEmojiLayout.setVisibility(View.GONE);
                        mEmojiView.setImageResource(R.drawable.btn_expression);
                        keybordDismiss(mEmojiEditText);
                    }
                    String msg = "发表评论失败";
                    if (!TextUtils.isEmpty(e.getErrMsg())) {
                        msg = e.getErrMsg();
                    }
                    ToastUtils.showShortToast(msg);
                }

            }
        }, "ShareCommentActivity_doSendComment");
    }

    /**
     * 点了评论后，输入法消失
     *
     * @param mEditText
     */
    private void keybordDismiss(EditText mEditText) {
        // Hides the keyboard for the window of the given edit text; it is used for both the main
        // field and the popup field.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Registered only on the popup's edit text; gaining focus forces the keyboard open.
        if (hasFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_image_imagebtn:
                // The keyboard is hidden before the photo picker opens, and the dialog is reused
                // across taps. The chosen photo arrives later through the receiver's photo action.
                keybordDismiss(mEmojiEditText);
                if (photoSelectDialog == null) {
                    photoSelectDialog = new PhotoSelectDialog(this, "fromLog", "yes");
                }
                photoSelectDialog.show();
                break;
            case R.id.share_info_add_image:
                break;
            case R.id.comment_emotion_imagebtn:
                // Toggles between the emoji panel and the keyboard; the icon shows what the next
                // tap will switch to.
                if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        mEmojiEditText.requestFocus();
                    }
                    mEmojiLayout.setVisibility(View.GONE);
                    mEmojiView.setImageResource(R.drawable.btn_expression);
                } else {
                    keybordDismiss(mEmojiEditText);
                    mEmojiLayout.setVisibility(View.VISIBLE);
                    mEmojiView.setImageResource(R.drawable.btn_keyboard);
                }
                break;
            case R.id.comment_send_btn:
                keybordDismiss(mEmojiEditText);
                // Empty text is rejected before the dialog appears. With a pending photo the
                // upload runs first, and doSendComment is called from its callback.
                if (TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
                    ToastUtils.showToast(this, "你还没输入评论内容~");
                } else {
                    mLoadDialog.show();
                    if (UIApplication.mLogPhoto != null) {
                        initUpyunTask(mEmojiEditText);
                    } else {
                        doSendComment(parentId, "", mEmojiEditText);
                    }
                }
                break;
            case R.id.close_btn:
                finish();
                break;
            // Closes the popup; its dismiss listener then clears the reply state.
            case R.id._share_do_layout:
                keybordDismiss(mCommentEdit);
                mShowCommentPopWindow.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji fragment callbacks always edit the main input field, not the popup's field.
        EmojiconsFragment.backspace(mEmojiEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEmojiEditText, emojicon);
    }
}

/*
 * Shows the user's notifications in a pull-to-refresh, load-more list and lets them reply to one
 * with text, emoji and at most one photo. The first page comes from initData; refreshes and later
 * pages go through compareList, which merges them into msgList by notification id and sorts newest
 * first. Tapping reply on an item reaches onCommentListener through the adapter's CommentListener,
 * which stores the share and comment ids and opens the hidden comment bar. Sending either uploads
 * the photo held in UIApplication.mCommentPhoto and posts the comment with its JSON, or posts with
 * an empty picture. A receiver registered in onCreate and unregistered in onDestroy clears or
 * compresses that shared photo.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.pba.R;
import com.android.pba.adapter.MsgAdapter;
import com.android.pba.util.LengthLimitWatcher;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.MineMsgV2Entity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.ImageUtils;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.logic.ShareInfoConverter;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.view.BlankView;
import com.android.pba.view.CommentListener;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.view.SharePopup2;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for clicks, list refresh and load-more, item reply taps and emoji grid
 * input, so all of these callbacks run on this instance.
 */
public class MineMsgActivity extends PBABaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener, CommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {
    private LoadMoreListView							mListView;
    private MsgAdapter									adapter;
    /**
     * Null until the first non-empty page or the first merge; the adapter is built on this same
     * list, so later changes to it only need notifyDataSetChanged.
     */
    private List<MineMsgV2Entity>						msgList;
    private BlankView									mBlankView;

    private LinearLayout								mLoadingLayout;
    private LinearLayout mEmojiLayout;
    private EmojiconEditText							mEmojiEditText;
    /** 评论*/
    private View commentLayout;
    private ImageView mEmojiView;
    private ImageView mEmojiPicView;
    private SharePopup2 mPhotoPopupWindow;				// 图片获取
    /**
     * Bitmap of the chosen photo, shared by the image button thumbnail and the preview popup;
     * recycled after a successful send and in onDestroy.
     */
    private Bitmap									mBitmap;
    private LoadDialog mLoadDialog;
    private PhotoUploadTask							upyunTask;
    private PopupWindow mPreviewPopupWindow;
    private ResumeReceiver mResumeReceiver;
    private String truePath, width, height;
    /**
     * Filled by onCommentListener and sent by sendReplay as source_id and parent_id, so a reply
     * needs an item tapped first.
     */
    private String shareID,commentID,parentId;
    /**
     * Tells compareList whether the merge came from a pull-to-refresh (show new-message toasts) or
     * from load-more (stay silent).
     */
    private boolean												isRefresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_msg);
        // Views are bound before initData starts the request, since its callbacks use
        // mLoadingLayout, mBlankView and mListView.
        init();
        initData();
        initReceiver();
        // Builds the photo picker popup that the image button opens when no photo is chosen yet.
        initComment();
    }

    private void init() {
        initToolbar("消息");
        mLoadingLayout=(LinearLayout)this.findViewById(R.id.loading_layout);
        mListView=(LoadMoreListView)this.findViewById(R.id.mine_msg_list);
        mBlankView=(BlankView)this.findViewById(R.id.minemsg_bv_view);
        mBlankView.setImageResource(R.drawable.minemsg_ico);
        mBlankView.setTipText("暂时没有消息");
        mBlankView.dismissActionText();
        mListView.setCanRefresh(true);
        mListView.setCanLoadMore(true);
        mListView.setAutoLoadMore(true);
        mListView.setOnRefreshListener(this);
        mListView.setOnLoadListener(this);
        mBlankView.setOnBtnClickListener(this);

        commentLayout = findViewById(R.id.mine_msg_commentview);
        commentLayout.setVisibility(View.GONE);
        mEmojiView = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
        mEmojiEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
        // Input length is watched by a LengthLimitWatcher given a limit of 300.
        LengthLimitWatcher lengthWatcher = new LengthLimitWatcher(mEmojiEditText, 300);
        mEmojiEditText.addTextChangedListener(lengthWatcher);
        mEmojiLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        // The send button lives in commentLayout, which stays GONE until onCommentListener shows
        // it.
        findViewById(R.id.comment_send_btn).setOnClickListener(this);

        mEmojiLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        mEmojiPicView = (ImageView) findViewById(R.id.comment_image_imagebtn);
        mLoadDialog = new LoadDialog(this);

        mEmojiPicView.setOnClickListener(this);
        mEmojiView.setOnClickListener(this);
        mEmojiEditText.setOnClickListener(this);
    }

    private void initData() {
        // First page request: version 2, page 1, ten items; getPage assumes this page size of 10.
        Map<String,String> map=new HashMap<>();
        map.put("v","2");
        map.put("page","1");
        map.put("count", "10");
        VolleyManager.getInstance().getWithParams("http://app.sample.example/api/my/notificationlist/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                // The response can arrive after the activity is closing, so views are left alone
                // then.
                if (isFinishing())return;
                mLoadingLayout.setVisibility(View.GONE);
                // An empty response leaves msgList and adapter null and shows the blank view; a
                // later refresh or load-more creates them in compareList.
                if (VolleyManager.getInstance().isEmptyResponse(result)){
                    mBlankView.setVisibility(View.VISIBLE);
                } else {
                    Gson gson=new Gson();
                    Type type=new TypeToken<List<MineMsgV2Entity>>(){}.getType();
                    // The body is parsed as a JSON array of MineMsgV2Entity; the adapter is built
                    // on this list object.
                    msgList=gson.fromJson(result,type);
                    adapter=new MsgAdapter(MineMsgActivity.this,msgList);
                    adapter.setCommentListener(MineMsgActivity.this);
                    mListView.setAdapter(adapter);
                    // Fewer than ten items means there is no next page, so load-more and its
                    // footer are turned off.
                    if (msgList.size() < 10) {
                        mListView.setCanLoadMore(false);
                        mListView.setAutoLoadMore(false);
                        mListView.removeFooterView();
                    } else if (msgList.size() == 0) {
                        mBlankView.setVisibility(View.VISIBLE);
                    }
                }

            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing())return;
                mLoadingLayout.setVisibility(View.GONE);
            }
        }, "MineMsgActivity_initData");
        // Registers with the base activity the same tag given to the request.
        addVolleyTag("MineMsgActivity_initData");
    }

    @Override
    public void onRefresh() {
        Map<String,String> map=new HashMap<>();
        map.put("v","2");
        map.put("page","1");
        map.put("count", "10");
        VolleyManager.getInstance().getWithParams("http://app.sample.example/api/my/notificationlist/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                mListView.onRefreshComplete();
                // An empty refresh only toasts and keeps the current list unchanged.
                if (VolleyManager.getInstance().isEmptyResponse(result)) {
                    ToastUtils.showShortToast("无新消息");
                    return;
                } else {
                    Gson gson=new Gson();
                    Type type=new TypeToken<List<MineMsgV2Entity>>(){}.getType();
                    // Set before compareList so that merge reports the count of new messages.
                    isRefresh=true;
                    List<MineMsgV2Entity> list=gson.fromJson(result,type);
                    compareList(list);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                mListView.onRefreshComplete();
            }
        },"MineMsgActivity_onRefresh");
        addVolleyTag("MineMsgActivity_onRefresh");
    }

    @Override
    public void onLoadMore() {
        Map<String,String> map=new HashMap<>();
        map.put("v","2");
        // The page after what is already loaded, derived from msgList's size.
        map.put("page",getPage());
        map.put("count", "10");
        VolleyManager.getInstance().getWithParams("http://app.sample.example/api/my/notificationlist/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String result) {
                if (isFinishing())return;
                mListView.onLoadMoreComplete();
                if (VolleyManager.getInstance().isEmptyResponse(result)) {
                    mListView.removeFooterView();
                    return;
                }
                Gson gson=new Gson();
                Type type=new TypeToken<List<MineMsgV2Entity>>(){}.getType();
                isRefresh=false;
                List<MineMsgV2Entity> list=gson.fromJson(result,type);
                // Anything other than a full page of ten is taken as the last page, so the footer
                // goes away.
                if (list.size()!=10){
                    mListView.removeFooterView();
                }
                compareList(list);
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                mListView.onLoadMoreComplete();
            }
        },"MineMsgActivity_onLoadMore");
        addVolleyTag("MineMsgActivity_onLoadMore");
    }

    /**
     * Merges a fetched page into msgList: items whose notification_id already exists are dropped,
     * the rest are appended, and the whole list is re-sorted by add_time, newest first. For
     * example, existing ids {1, 2} and fetched ids {2, 3} leave 3 as the only addition.
     */
    private void compareList(List<MineMsgV2Entity> list){
        // Reached when the first load was empty or failed; the list and adapter are created here
        // and the blank view hidden so the merged items can show.
        if (msgList == null) {
            msgList = new ArrayList<>();
            adapter = new MsgAdapter(MineMsgActivity.this, msgList);
            adapter.setCommentListener(MineMsgActivity.this);
            mListView.setAdapter(adapter);
            mBlankView.setVisibility(View.GONE);
        }
        List<MineMsgV2Entity> temp = new ArrayList();
        // Each existing item is matched against the fetched list and the first fetched item with
        // the same notification_id is collected in temp.
        for (MineMsgV2Entity mlisto:msgList){
            for(MineMsgV2Entity mlistn:list){
                if (mlisto.getNotification_id().equals(mlistn.getNotification_id())){
                    temp.add(mlistn);
                    break;
                }
            }
        }
        // After this, list holds only items not yet shown; its size is the new-message count used
        // below.
        list.removeAll(temp);
        msgList.addAll(list);
        if (list.size()>0 && isRefresh){
            // New items from a refresh also trigger a request to the clean-unread endpoint with no
            // listeners, so its outcome is ignored.
            VolleyManager.getInstance().getSimple("http://app.sample.example/api/my/cleanunreadnotificationcount/", null, null, TAG);
            ToastUtils.showShortToast(list.size() + "条新消息");
        }else if (list.size()==0 && isRefresh){
            ToastUtils.showShortToast("无新消息");
        }
        // Safe to clear both lists here because addAll has already copied the new items into
        // msgList.
        temp.clear();
        list.clear();
        Collections.sort(msgList,new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareByAddTime((MineMsgV2Entity) o1, (MineMsgV2Entity) o2);
            }

            public int compareByAddTime(MineMsgV2Entity atWho, MineMsgV2Entity atWho2) {
                // Later add_time sorts first: with add_time 200 as o1 and 100 as o2 the result is
                // 100 - 200 = -100, so o1 comes before o2.
                return Integer.valueOf(atWho2.getAdd_time()) - Integer.valueOf(atWho.getAdd_time());
            }
        });
        adapter.notifyDataSetChanged();
    }

    /** 获取当前的页码*/
    private String getPage() {
        int size = msgList == null ? 0 : msgList.size();
        int total = 0;
        int prev = size/10;
        // An exact multiple of ten asks for the next page: 20 loaded items give "3", and an empty
        // list gives "1".
        if (size%10==0){
            total = prev + 1;
        }else {
            // Otherwise the result is size/10 rounded up, the page that holds the next item. For
            // example, 25 items gives "3".
            double temp = Double.valueOf(size+"") / 10;
            total = (int) Math.ceil(temp);
        }
        return total+"";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_image_imagebtn:
                // The keyboard and the emoji grid are closed before the photo popup or preview
                // opens over them.
                keybordDismiss(mEmojiEditText);
                if (mEmojiLayout.isShown()) {
                    mEmojiLayout.setVisibility(View.GONE);
                }
                // UIApplication.mCommentPhoto is app-wide state: if a photo is already chosen,
                // tapping the button previews it instead of picking another.
                if (UIApplication.mCommentPhoto != null) {
                    showPreviewPopup();
                } else {
                    // 选择一张图片
                    mPhotoPopupWindow.show();
                }
                break;
            case R.id.comment_emotion_imagebtn:
                // Toggles between emoji grid and keyboard, swapping the button icon to show which
                // one a tap will bring back.
                if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                    mEmojiLayout.setVisibility(View.GONE);
                    mEmojiView.setImageResource(R.drawable.btn_expression);
                    InputMethodManager systemService = (InputMethodManager) getSystemService(
                            INPUT_METHOD_SERVICE);
                    if (systemService != null) {
                        systemService.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        mEmojiEditText.requestFocus();
                    }

                } else {
                    keybordDismiss(mEmojiEditText);
                    mEmojiLayout.setVisibility(View.VISIBLE);
                    mEmojiView.setImageResource(R.drawable.btn_keyboard);
                }
                break;
            case R.id.comment_send_btn:
                keybordDismiss(mEmojiEditText);
                // The text box must hold something before anything is sent, even when a photo is
                // attached.
                if(TextUtils.isEmpty(mEmojiEditText.getText().toString())){
                    ToastUtils.showToast(this,  "你还没输入评论内容~");
                }else{
                    mLoadDialog.show();
                    // With a photo, sendReplay runs only after the upload callback succeeds; the
                    // load dialog stays up across both steps.
                    if (UIApplication.mCommentPhoto != null) {
                        initUpyunTask(mEmojiEditText);
                    }else{
                        sendReplay("");
                    }
                }
                break;
        }
    }

    private void sendReplay(String comment_pic) {
        String comment_content = mEmojiEditText.getText().toString();
        if (TextUtils.isEmpty(comment_content)) {
            ToastUtils.showShortToast("请输入评论内容");
        } else {
            Map<String, String> map = new HashMap<>();
            // Posts a comment of type 1 on the stored share, as a reply to the stored comment id,
            // with the picture JSON or an empty string.
            map.put("type", "1");
            map.put("source_id", shareID);
            map.put("comment_content", comment_content);
            map.put("comment_pic", comment_pic);
            map.put("parent_id", commentID);
            VolleyManager.getInstance().post("http://app.sample.example/api/comment/add/", map, new ResponseListener<String>() {
                @Override
                public void onResponse(String result) {
                    if (isFinishing())
                        return;
                    mLoadDialog.dismiss();
                    ToastUtils.showShortToast("评论成功");
                    commentLayout.setVisibility(View.GONE);
                    // On success the bar is hidden and the text, photo and bitmap are reset so the
                    // next reply starts empty.
                    cleanDataAfterSuccess();
                }
            }, new ErrorListener() {
                @Override
                public void onError(VolleyError error) {
                    if (isFinishing())
                        return;
                    mLoadDialog.dismiss();
                    ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "评论失败,请重试");
                }
            }, "MineMsgActivity_sendReplay");
            addVolleyTag("MineMsgActivity_sendReplay");
        }
    }

    private void cleanDataAfterSuccess() {
        truePath = null;
        width = null;
        height = null;

        // The image button is reset to its default icon only when a bitmap was held; the bitmap is
        // recycled before its reference is dropped.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
            mEmojiPicView.setImageResource(R.drawable.first_icon_fuke);
        }
        mEmojiEditText.setText("");
        mEmojiEditText.setHint("在这输入评论内容");
        // Clearing the shared photo means the next send posts text only unless another photo is
        // chosen.
        UIApplication.mCommentPhoto = null;
    }

    /**
     * 上传图片
     */
    private void initUpyunTask(final EditText v) {
        // The upload task reads the photo from a map keyed by its file path and reports back
        // through ResultListener with the uploaded beans.
        upyunTask = new PhotoUploadTask(v);
        upyunTask.setResultListener(new ResultListener() {
            @Override
            public void reuslt(List<UpyunBean> ubList, EditText v) {
                // A null or empty result ends the send: toast, dialog dismissed, no comment
                // posted.
                if (ubList == null || ubList.isEmpty()) {
                    ToastUtils.showToast(MineMsgActivity.this, "提交失败");
                    mLoadDialog.dismiss();
                    return;
                }
                // Only the first uploaded image is used; it is turned into the JSON string sent as
                // comment_pic.
                String pic = ShareInfoConverter.toUpyunJson(ubList.get(0));

                // The full image URL and its size are kept from the first bean until
                // cleanDataAfterSuccess clears them.
                truePath = "http://image.sample.example" + ubList.get(0).getUrl();

                width = ubList.get(0).getImage_width();
                height = ubList.get(0).getImage_height();

                if (TextUtils.isEmpty(pic)) {
                    ToastUtils.showToast(MineMsgActivity.this, "提交失败");
                    mLoadDialog.dismiss();
                } else {
                    sendReplay(pic);
                }
            }
        });
        Map up = new HashMap<>();
        // The photo's data path is both the key and the source file; the receiver may already have
        // pointed it at the compressed copy.
        up.put(UIApplication.mCommentPhoto.get_data(), UIApplication.mCommentPhoto);
        upyunTask.execute(up);
    }

    /**
     * 评论图片获取
     */
    private void initComment() {
        // The popup is anchored to the root view and opened from the image button in onClick.
        mPhotoPopupWindow = new SharePopup2(this, "fromComment", "yes", findViewById(R.id.main));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in initReceiver during onCreate.
        unregisterReceiver(mResumeReceiver);
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    /**
     * 展示大图弹出框
     */
    private void showPreviewPopup() {
        // A new popup view is inflated on each call, so every preview starts from a fresh layout.
        View container = LayoutInflater.from(this).inflate(R.layout.popup_imgprevie, null);
        FrameLayout fl = (FrameLayout) container.findViewById(R.id.popupImagePreview_ll_layout);
        ImageView img = (ImageView) container.findViewById(R.id.popupImagePreview_img_pic);
        // Decodes the photo file only when the receiver has not already set mBitmap.
        if (mBitmap == null) {
            mBitmap = BitmapFactory.decodeFile(UIApplication.mCommentPhoto.get_data());
            if (mBitmap == null) {
                return;
            }
        }
        img.setBackgroundDrawable(new BitmapDrawable(mBitmap));
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        // The preview fills the screen width and keeps the aspect ratio. For example, a 500x1000
        // bitmap on a 1080-wide screen gives a height of 2160. mBitmap is set when the receiver
        // decodes the photo, or above from the photo's file; a file that does not decode shows no
        // preview.
        float ff = ((float) UIApplication.ScreenWidth / w) * h;
        ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
        layoutParams.height = (int) ff;
        img.setLayoutParams(layoutParams);
        // Alpha 200 of 255 keeps the dimmed background partly see-through.
        fl.getBackground().setAlpha(200);
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPreviewPopupWindow.dismiss();
            }
        });
        // Delete clears the shared photo and the icon, so the next image button tap opens the
        // picker again.
        container.findViewById(R.id.popupImagePreview_img_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除
                UIApplication.mCommentPhoto = null;
                mEmojiPicView.setImageResource(R.drawable.first_icon_fuke);
                mPreviewPopupWindow.dismiss();
            }
        });

        // Full-screen and focusable, so the popup takes touches until the background tap or delete
        // dismisses it.
        mPreviewPopupWindow = new PopupWindow(container);
        mPreviewPopupWindow.setWidth(UIApplication.ScreenWidth);
        mPreviewPopupWindow.setHeight(UIApplication.ScreenHeight);
        mPreviewPopupWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        mPreviewPopupWindow.setFocusable(true);
        mPreviewPopupWindow.showAtLocation(mEmojiEditText, Gravity.CENTER, 0, 0);
    }

    /**
     * 隐藏输入框
     */
    private void keybordDismiss(EditText et) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the window token of the given edit text.
        inputMethodManager.hideSoftInputFromWindow(et.getWindowToken(), 0);
    }

    @Override
    public void onCommentListener(MineMsgV2Entity entity) {
        commentLayout.setVisibility(View.VISIBLE);
        // Ids come from the tapped notification's content and target; sendReplay posts them later,
        // so they stay until another item is tapped.
        shareID=entity.getNotification_content().getShare_id();
        commentID=entity.getTarget().getComment_id();

        // The emoji grid is closed first so that only the keyboard opens for typing.
        if (mEmojiLayout.getVisibility() == View.VISIBLE) {
            mEmojiLayout.setVisibility(View.GONE);
            mEmojiView.setImageResource(R.drawable.btn_expression);
        }
        mEmojiEditText.setText("");
        // The hint names the member being replied to, for example "回复Amy:".
        mEmojiEditText.setHint("回复"+entity.getMember_nickname()+":");
        // Opens the keyboard and focuses the edit text so the reply can be typed at once.
        ShowInputMethod();
        Logger.logInfo(TAG, "----shareID----"+shareID);
        Logger.logInfo(TAG, "----commentID----"+commentID);
    }
    /**
     * 弹出输入法
     */
    private void ShowInputMethod() {
        InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (systemService != null) {
            // toggleSoftInput flips the keyboard state rather than forcing it open, then focus
            // moves to the reply box.
            systemService.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            mEmojiEditText.requestFocus();
        }

    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Deletes the character before the cursor in the reply box, as the emoji grid's backspace
        // key.
        EmojiconsFragment.backspace(mEmojiEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the tapped emoji into the reply box at the cursor.
        EmojiconsFragment.input(mEmojiEditText, emojicon);
    }

    private void initReceiver() {
        mResumeReceiver = new ResumeReceiver();
        // Listens for four actions that other screens broadcast about the comment photo; only
        // clearPhoto and the non-send actions change anything here.
        IntentFilter f = new IntentFilter("com.resume.application.comment");
        f.addAction("com.upload.share");
        f.addAction("com.jalsaria.clearPhoto");
        f.addAction("com.sendcomment.incomment.action");
        registerReceiver(mResumeReceiver, f);
    }

    final class ResumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context c, Intent i) {
            // com.jalsaria.clearPhoto drops the chosen photo. Any other registered action except the
            // send-comment action, with a photo present, compresses it and shows it on the image
            // button.
            if (i.getAction().equals("com.jalsaria.clearPhoto")) {
                UIApplication.mCommentPhoto = null;
                mEmojiPicView.setImageResource(R.drawable.first_icon_fuke);
            } else if (!i.getAction().equals("com.sendcomment.incomment.action")
                    && UIApplication.mCommentPhoto != null) {
                //压缩图片
                String msg = ImageUtils.compressImage(UIApplication.mCommentPhoto.get_data(), 1);
                // The compressed file replaces the photo's path, so the upload and any later
                // preview read the smaller file.
                UIApplication.mCommentPhoto.set_data(msg);

                // The decoded bitmap is kept in mBitmap so showPreviewPopup can reuse it without
                // decoding again.
                mBitmap = BitmapFactory.decodeFile(msg);
                mEmojiPicView.setImageBitmap(mBitmap);
            }
        }
    }
}

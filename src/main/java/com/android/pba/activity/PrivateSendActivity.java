/*
 * Runs a one-to-one private message conversation with the contact passed in the launching intent.
 * It loads the message history page by page into a list, sends typed text or an uploaded photo as
 * messages, and appends incoming push messages from that same contact. All messages live in the
 * list pmes, which the adapter shares: further pages fetched on pull-to-refresh are inserted at
 * the front, while sent and pushed messages are appended at the end. A photo arrives through the
 * shared UIApplication.mCommentPhoto field plus a broadcast, then is compressed and previewed. On
 * send it is uploaded first, after which its image URL and any typed text go out as separate
 * messages.
 */
package com.android.pba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.PrivateDialogAdapter;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.ContactEntity;
import com.android.pba.entity.PrivateMsgEntity;
import com.android.pba.entity.PushNotificationEntity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageUtils;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.logic.ImagePreviewPopup;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivateSendActivity extends PBABaseActivity implements android.view.View.OnClickListener,
                LoadMoreListView.OnRefreshListener, EmojiconGridFragment.OnEmojiconClickedListener,
                EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    /**
     * Static flag set true in onCreate and false in onDestroy, so other classes can tell whether a
     * conversation screen is alive; it is shared by every instance rather than held per screen.
     */
    public static boolean isActivityRunnning = false;

    private LoadMoreListView mListView;
    private LoadDialog mLoadDialog;
    private PrivateDialogAdapter adapter;
    private PushBroadcastReceiver pushReceiver;

    private ContactEntity mContactEntity;
    /**
     * Messages in display order, with earlier pages inserted at index 0 and new messages added at
     * the end; the adapter holds this same list, so it is only changed in place (clear, addAll,
     * add) and each change is followed by notifyDataSetChanged.
     */
    private List<PrivateMsgEntity> pmes = new ArrayList<PrivateMsgEntity>();
    /**
     * Page number sent with each history request; onRefresh increments it before loading and a
     * failed refresh decrements it again, so the next pull asks for the same page.
     */
    private int page = 1;

    // --------------------------------------------------------
    // emoji and input & image
    private LinearLayout mEmojiLayout;
    private EmojiconEditText mEmojiEditText;
    private ImageView mEmojImageView;
    private ImageView mPhotoImageView;
    private TextView mSendTextView;
    /**
     * Full remote URL of the last uploaded photo, built from the host prefix and the relative URL
     * returned by the upload.
     */
    private String truePath;
    /**
     * Thumbnail decoded from the compressed photo; it is recycled and set to null whenever the
     * photo is deleted, sent, or the activity is destroyed.
     */
    private Bitmap mBitmap;
    private PhotoUploadTask upyunTask;
    private SharePopup2 mPhotoPopupWindow;
    private ResumeBroadcastReceiver mResumeReceiver;
    private ImagePreviewPopup previewPopup;
    private ImagePreviewPopup selectPopup;
    /**
     * True when opened with the private_from_user extra; decides whether back just finishes or
     * opens MsgAllActivity first.
     */
    private boolean isFromUserActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isActivityRunnning = true;
        setContentView(R.layout.activity_private_send);
        // Clears any photo left from another screen, because the photo button and the send path
        // both branch on whether this shared field is null.
        UIApplication.mCommentPhoto = null;
        mContactEntity = (ContactEntity) getIntent().getSerializableExtra("private_send_contact");
        isFromUserActivity = getIntent().getBooleanExtra("private_from_user", false);
        init();
        pushReceiver = new PushBroadcastReceiver();
        // Receiver for in-app push broadcasts; it is registered here and unregistered in onDestroy
        // together with the resume receiver from init.
        IntentFilter intentFilter = new IntentFilter("com.action.push.broadcast");
        registerAppReceiver(pushReceiver, intentFilter);
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // within this app reach it; earlier versions have no such flag and use the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    private void init() {
        // An empty title is shown when no contact was passed.
        initToolbar(mContactEntity != null ? mContactEntity.getMember_nickname() : "");
        mListView = (LoadMoreListView) findViewById(R.id.private_send_list_view);
        mSendTextView = (TextView) findViewById(R.id.comment_send_btn);
        mEmojiEditText = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
        mPhotoImageView = (ImageView) findViewById(R.id.comment_image_imagebtn);
        mEmojImageView = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
        mEmojiLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        mEmojiEditText.setHint("在这输入内容");
        // set listeners
        mListView.setCanRefresh(true);
        mListView.setOnRefreshListener(this);
        mPhotoImageView.setOnClickListener(this);
        mEmojImageView.setOnClickListener(this);
        mEmojiEditText.setOnClickListener(this);
        mSendTextView.setOnClickListener(this);
        // Photo picker popup anchored to the root view; the photo button opens it only while
        // UIApplication.mCommentPhoto is null.
        mPhotoPopupWindow = new SharePopup2(PrivateSendActivity.this, "fromComment", "yes",
                        findViewById(R.id.main));
        // init LoadDialog
        mLoadDialog = new LoadDialog(this);
        // Turns a held photo into the button thumbnail when the "com.resume.application.comment"
        // broadcast arrives.
        mResumeReceiver = new ResumeBroadcastReceiver();
        IntentFilter mIntentFilter = new IntentFilter("com.resume.application.comment");
        registerAppReceiver(mResumeReceiver, mIntentFilter);
        adapter = new PrivateDialogAdapter(this, pmes);
        mListView.setAdapter(adapter);
        // Mode -1 is the initial load: it replaces the whole list with the current page and
        // scrolls to the bottom.
        doGetDialogs(-1);
        // Touching the input closes the emoji panel and restores the emoji icon before raising the
        // keyboard; returning false lets the EditText still handle the touch itself for focus and
        // cursor placement.
        mEmojiEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // emoji图标和表情隐藏
                        mEmojiLayout.setVisibility(View.GONE);
                        mEmojImageView.setImageResource(R.drawable.btn_expression);
                        keybordShow();
                        break;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.comment_image_imagebtn:
                // Photo button: hides the keyboard and emoji panel, then previews the held photo
                // with a delete option if there is one, otherwise opens the picker.
                keybordDismiss();
                mEmojiLayout.setVisibility(View.GONE);
                if (UIApplication.mCommentPhoto != null) {
                    showSelectImageView(UIApplication.mCommentPhoto.get_data());
                } else {
                    mPhotoPopupWindow.show();
                }
                break;
            case R.id.comment_emotion_imagebtn:
                setEmojiAndInputShow();
                break;
            case R.id.comment_eet_emojiEditText:
                mEmojiLayout.setVisibility(View.GONE);
                mEmojImageView.setImageResource(R.drawable.btn_expression);
                keybordShow();
                break;
            case R.id.comment_send_btn:
                // Send: the dialog is shown first and is dismissed by the empty-input check, the
                // upload failure branch or the request callbacks. With a photo held, the upload
                // runs first and any text follows it; with text only, empty input is rejected with
                // a toast.
                mLoadDialog.show();
                mEmojiLayout.setVisibility(View.GONE);
                if (UIApplication.mCommentPhoto != null) {
                    initUpyunTask();
                } else {
                    if (TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
                        mLoadDialog.dismiss();
                        ToastUtils.showShortToast("请输入私信内容");
                        return;
                    }
                    doSendPrivate(mEmojiEditText.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From a user page back behaves normally. Otherwise MsgAllActivity is started with
        // makeAnprivateMsg()'s result, which is null when the list is empty, and this screen
        // finishes.
        if (isFromUserActivity) {
            super.onBackPressed();
            finish();
        } else {
            Intent intent = new Intent(this, MsgAllActivity.class);
            intent.putExtra("private_from_send", makeAnprivateMsg());
            startActivity(intent);
            finish();
        }
    }

    /**
     * 大图预览
     */
    public void showPreImageView(String imageUrl) {
        // 显示发表图片
        previewPopup = new ImagePreviewPopup(this, findViewById(R.id.main));
        previewPopup.show(imageUrl);
    }

    /**
     * Preview of the selected photo; its delete action drops the shared photo, restores the
     * default button icon and recycles the thumbnail, so the next send goes out as text only.
     */
    public void showSelectImageView(String imageUrl) {
        // 显示选择的图片
        selectPopup = new ImagePreviewPopup(this, findViewById(R.id.main));
        selectPopup.setDeleteListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                selectPopup.dismiss();
                mPhotoImageView.setImageResource(R.drawable.first_icon_fuke);
                UIApplication.mCommentPhoto = null;
                // The check keeps an absent or already recycled bitmap from being recycled again.
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                }
                mBitmap = null;
            }
        });
        selectPopup.show(imageUrl);
    }

    /**
     * Reuses the last message in pmes as a conversation summary, stamping it with the contact's
     * id, nickname and avatar and the current time in whole seconds (12345678 ms becomes "12345").
     * The entry inside the list itself is changed. Returns null when the list is empty or its last
     * entry is null.
     */
    private PrivateMsgEntity makeAnprivateMsg() {
        if (!pmes.isEmpty()) {
            PrivateMsgEntity pme = pmes.get(pmes.size() - 1);
            if (pme != null) {
                pme.setMember_id(mContactEntity.getMember_id());
                pme.setMember_nickname(mContactEntity.getMember_nickname());
                pme.setMember_figure(mContactEntity.getMember_figure());
                pme.setLast_time(String.valueOf(System.currentTimeMillis() / 1000));
                return pme;
            }
        }
        return null;
    }

    private void initUpyunTask() {
        // The photo is keyed by its local path in the map handed to the upload task.
        upyunTask = new PhotoUploadTask(UIApplication.mCommentPhoto.get_data());
        upyunTask.setCallback(new UploadCallback() {

            @Override
            public void onUploadFinished(List<UpyunBean> result, String url) {
                // Only the first upload result is used. The image message is posted before the
                // text message as two separate requests, so their responses may arrive in either
                // order, and the first to return dismisses the dialog.
                if (null != result && !result.isEmpty() && null != result.get(0)) {
                    truePath = "http://images.example" + result.get(0).getUrl();
                    doSendPrivate("<img src=\"" + truePath + "\"/>");
                    // The text is read when the upload finishes, so edits made during the upload
                    // are included.
                    if (!TextUtils.isEmpty(mEmojiEditText.getText().toString())) {
                        doSendPrivate(mEmojiEditText.getText().toString()); // 评论中有文字和图片
                    }
                } else {
                    // An empty or null upload result counts as failure and sends nothing.
                    ToastUtils.showToast(PrivateSendActivity.this, "提交失败");
                    mLoadDialog.dismiss();
                }

            }
        });
        Map<String, Photo> map = new HashMap<String, Photo>();
        map.put(UIApplication.mCommentPhoto.get_data(), UIApplication.mCommentPhoto);
        upyunTask.execute(map);
    }

    /**
     * Posts one message to the contact, with an empty recipient id when no contact was passed;
     * empty data is refused locally with a toast. Both callbacks do nothing once the activity is
     * finishing, since the dialog and list belong to it, and a non-empty response is handed to
     * sendSuccess.
     */
    private void doSendPrivate(final String data) {
        if (TextUtils.isEmpty(data)) {
            ToastUtils.showShortToast("私信发送失败，请稍后再试!");
            mLoadDialog.dismiss();
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("recipient_uid", mContactEntity != null ? mContactEntity.getMember_id() : "");
        params.put("letter_content", data);
        VolleyManager.getInstance().post("http://letters.example/api/personalletter/send/", params,
                        new ResponseListener<String>() {

                            @Override
                            public void onResponse(String response) {
                                if (!isFinishing()) {
                                    mLoadDialog.dismiss();
                                    if (VolleyManager.getInstance().isEmptyResponse(response)) {
                                        ToastUtils.showShortToast("私信发送失败，数据读取为空!");
                                    } else {
                                        sendSuccess(response);
                                    }
                                }
                            }
                        }, new ErrorListener() {

                            @Override
                            public void onError(VolleyError error) {
                                if (!isFinishing()) {
                                    mLoadDialog.dismiss();
                                    // Shows the server's error message when it has one, otherwise
                                    // a generic network toast.
                                    ToastUtils.showShortToast(error != null
                                                    && !TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "您的网络不给力!");
                                }
                            }
                        }, "PrivateSendActivity_doSendPrivate");
        // Registers with the base activity the same tag that was given to the request.
        addVolleyTag("PrivateSendActivity_doSendPrivate");
    }

    /**
     * Parses the response as the sent message, appends it and scrolls to it, then resets the
     * composer: photo cleared, thumbnail recycled, default icon restored and text emptied. For a
     * photo-plus-text send this runs once per response, so the first success already clears the
     * input.
     */
    private void sendSuccess(String response) {
        PrivateMsgEntity pme = new Gson().fromJson(response, PrivateMsgEntity.class);
        pmes.add(pme);
        adapter.notifyDataSetChanged();
        mListView.setSelectionFromTop(pmes.size() - 1, 0);
        UIApplication.mCommentPhoto = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        mPhotoImageView.setImageResource(R.drawable.first_icon_fuke);
        mEmojiEditText.setText("");
    }

    /**
     * Fetches one page of 10 messages for the contact. Once messages are loaded, the sender_time
     * of the entry at index 0 is sent as well, tying later pages to it. Mode -1 is the first load
     * and mode 1 a pull-to-refresh; only mode 1 reacts to empty responses and errors by ending the
     * refresh indicator, and errors also step page back by one.
     */
    private void doGetDialogs(final int mode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("member_id", mContactEntity.getMember_id());
        if (!pmes.isEmpty()) {
            params.put("sender_time", pmes.get(0).getSender_time());
        }
        params.put("page", String.valueOf(page));
        params.put("count", "10");
        VolleyManager.getInstance().getWithParams("http://letters.example/api/personalletter/letterlist/", params,
                        new ResponseListener<String>() {

                            @Override
                            public void onResponse(String response) {
                                if (!isFinishing()) {
                                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                                        getDataSuccess(response, mode);
                                    } else {
                                        if (mode == 1) {
                                            ToastUtils.showShortToast("已加载全部数据");
                                            mListView.onRefreshComplete();
                                        }
                                    }
                                }
                            }
                        }, new ErrorListener() {

                            @Override
                            public void onError(VolleyError error) {
                                if (!isFinishing()) {
                                    if (mode == 1) {
                                        ToastUtils.showShortToast(error != null
                                                        && !TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg()
                                                        : "您网络不给力!");
                                        page--;
                                        mListView.onRefreshComplete();
                                    }
                                }
                            }
                        }, "PrivateSendActivity_doGetDialogs");
        addVolleyTag("PrivateSendActivity_doGetDialogs");
    }

    private void getDataSuccess(String response, int mode) {
        Type type = new TypeToken<List<PrivateMsgEntity>>() {
        }.getType();
        // Gson parses the response as a list of messages.
        List<PrivateMsgEntity> list = new Gson().fromJson(response, type);
        // Mode -1 replaces the list and scrolls past its end to the newest message. Mode 1 inserts
        // the page at the front and selects index list.size(), the message that was on top before,
        // so the view stays put: with 10 fetched, the former first message moves to index 10 and
        // stays at the top.
        switch (mode) {
            case -1:
                pmes.clear();
                pmes.addAll(list);
                mListView.setSelectionFromTop(pmes.size(), 0);
                break;
            case 1:
                mListView.onRefreshComplete();
                pmes.addAll(0, list);
                mListView.setSelectionFromTop(list.size(), 0);
                break;
            default:
                break;
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        // The page is advanced before the request; the mode 1 error path in doGetDialogs undoes
        // it.
        page++;
        doGetDialogs(1);
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mEmojiEditText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEmojiEditText, emojicon);
    }

    /**
     * 设置 emoji和 按钮显示效果
     */
    private void setEmojiAndInputShow() {
        // Toggles between the emoji panel and the keyboard: the button shows btn_keyboard while
        // the panel is open and btn_expression while it is closed.
        if (mEmojiLayout.isShown()) {
            mEmojiLayout.setVisibility(View.GONE);
            mEmojImageView.setImageResource(R.drawable.btn_expression);
            keybordShow();
        } else {
            keybordDismiss();
            mEmojiLayout.setVisibility(View.VISIBLE);
            mEmojImageView.setImageResource(R.drawable.btn_keyboard);
        }
    }

    private void keybordDismiss() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token is taken from the input field; it is used whether or not the
            // keyboard is showing.
            imm.hideSoftInputFromWindow(mEmojiEditText.getWindowToken(), 0);
        }
    }

    private void keybordShow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Focus is cleared and then requested again before showing, so the keyboard
            // attaches to this input.
            mEmojiEditText.clearFocus();
            mEmojiEditText.requestFocus();
            imm.showSoftInput(mEmojiEditText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate and init set up: both receivers are unregistered, the shared
        // photo is cleared so it does not carry into another screen, and the thumbnail is
        // recycled.
        super.onDestroy();
        isActivityRunnning = false;
        unregisterReceiver(pushReceiver);
        UIApplication.mCommentPhoto = null;
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
        mBitmap = null;
        unregisterReceiver(mResumeReceiver);
        mResumeReceiver = null;
    }

    /**
     * Handles in-app push broadcasts; only those flagged with Private_Intent_Data whose content
     * parses and whose member_id matches this conversation's contact are appended and scrolled to.
     * Anything else is ignored, and a JSON parse failure is only logged.
     */
    class PushBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.action.push.broadcast")) {
                if (intent.getBooleanExtra("Private_Intent_Data", false)) {
                    PushNotificationEntity json = (PushNotificationEntity) intent.getSerializableExtra("jsonEntity");
                    if (json != null) {
                        PrivateMsgEntity pme = null;
                        try {
                            pme = parsePushNotificationJson(json.getContentText());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (pme != null && !TextUtils.isEmpty(pme.getMember_id())
                                        && pme.getMember_id().equals(mContactEntity.getMember_id())) {
                            pmes.add(pme);
                            adapter.notifyDataSetChanged();
                            mListView.setSelectionFromTop(pmes.size() - 1, 0);
                        }
                    }
                }
            }
        }
    }

    final class ResumeBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null mCommentPhoto means nothing was picked, so the broadcast is ignored.
            if (intent.getAction().toString().equals("com.resume.application.comment")) {
                if (UIApplication.mCommentPhoto == null)
                    return;
                // The photo is compressed, the shared photo is pointed at the compressed file so a
                // later upload sends that file, and the file is decoded as the button thumbnail.
                String filePath = ImageUtils.compressImage(UIApplication.mCommentPhoto.get_data(), 1);
                UIApplication.mCommentPhoto.set_data(filePath);
                mBitmap = BitmapFactory.decodeFile(filePath);
                mPhotoImageView.setImageBitmap(mBitmap);
            }
        }
    }

    /**
     * Builds a message from push JSON: member_id and letter_content come from the JSON, where
     * optString yields an empty string for missing keys, so a push without member_id fails the
     * receiver's check. The sender time is the local arrival time in seconds, and the avatar is
     * the current contact's figure.
     */
    private PrivateMsgEntity parsePushNotificationJson(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        PrivateMsgEntity pme = new PrivateMsgEntity();
        pme.setMember_id(json.optString("member_id"));
        pme.setSender_time(String.valueOf(System.currentTimeMillis() / 1000));
        pme.setLetter_content(json.optString("letter_content"));
        pme.setAvatar(mContactEntity.getMember_figure());
        return pme;
    }
}

/*
 * Shows the user's notification list page by page and lets them reply to a message with text,
 * emoji and an optional photo. Paging runs through loadMessages, which requests page `page` of
 * `pageSize` items, parses the JSON array and hands it to the shared LoadMoreCallback with a mode;
 * onLoadMore, handleRefresh, handleBlankClick and onNewIntent each set `page` and then call it. A
 * reply starts when the adapter calls replyTo, which stores the target ids and opens the comment
 * panel; the send button either uploads UIApplication.previewPhoto first and then calls
 * submitComment with the picture URL, or submits straight away with an empty picture. A receiver
 * registered in onCreate and unregistered in onDestroy keeps the image button and previewBitmap in
 * step with UIApplication.previewPhoto, a static that other screens also set and clear.
 */
package com.android.pba;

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

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.MessageAdapter;
import com.android.pba.common.ImageUrlUtil;
import com.android.pba.network.RequestManager;
import com.android.pba.network.VolleyRequestParams;
import com.android.pba.entity.MineMsgV3Entity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.util.LoadMoreCallback;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.image.ImageCompressor;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.view.BlankView;
import com.android.pba.view.GuidePopup;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, reply, paging, blank-view and emoji listener, so the adapter, list
 * controller and emoji fragments all call back into this one instance.
 */
public class MineMsgExActivity extends BaseFragmentActivity implements View.OnClickListener,
        MessageAdapter.ReplyListener, LoadMoreCallback.RefreshListener, LoadMoreCallback.BlankClickListener,
        LoadMoreListView.OnLoadMoreListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    private LinearLayout loadingLayout;

    private LoadMoreListView listView;

    private MessageAdapter messageAdapter;

    private BlankView blankView;

    private View commentView;

    private ImageView emotionButton;

    private EmojiconEditText commentInput;

    private LinearLayout emojiconsLayout;

    private ImageView imageButton;

    private PopupWindow previewPopup;

    /**
     * Decoded image of the pending photo, used both as the image button thumbnail and in the
     * preview popup; recycled when a comment is sent and in onDestroy.
     */
    private Bitmap previewBitmap;

    /**
     * Popup shown by the image button when no photo is pending.
     */
    private GuidePopup loginGuard;

    private ImageBroadcastReceiver imageReceiver;

    private LoadingDialog loadingDialog;


    /**
     * Sent as the request's count and also passed to the list controller with each loaded page.
     */
    private static int pageSize = 10;


    /**
     * The same list instance is given to the adapter and the list controller, so both read the
     * data the controller fills; replacing it would detach them.
     */
    private List<MineMsgV3Entity> messages = new ArrayList<MineMsgV3Entity>();

    /**
     * One-based page number sent with the next request: reset to 1 for first load and refresh,
     * raised by load-more and lowered again if that load-more fails.
     */
    private int page = 1;

    private LoadMoreCallback listController = new LoadMoreCallback();

    private ImageUploadTask uploadTask;

    /**
     * Set from the first upload result and cleared by resetCommentInput.
     */
    private String imageUrl;

    private String imageWidth;

    private String imageHeight;

    /**
     * The three reply fields are set in replyTo and sent by submitComment; until a reply is
     * started they are null.
     */
    private String sourceId; // 评论的资源ID 等同于 分享的ID

    private String parentId;// 评论ID

    private String commentType;// 评论资源类型


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_msg);
        // Views are looked up before initList uses them, and the first load is queued only after
        // the list controller is set up, because its response goes through that controller.
        initBackButton();
        initViews();
        initList();
        loadFirstPage();
        registerReceivers();
        initCommentPanel();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A relaunch reloads from page 1 in first-page mode (-1).
        page = 1;
        loadMessages(-1);
    }

    private void initViews() {
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        listView = (LoadMoreListView) findViewById(R.id.mine_msg_list);
        blankView = (BlankView) findViewById(R.id.minemsg_bv_view);
        blankView.setImageResource(R.drawable.minemsg_ico);
        blankView.setTipText("暂时没有消息");
        blankView.refreshView();
        commentView = findViewById(R.id.mine_msg_commentview);
        // Kept hidden until replyTo shows it.
        commentView.setVisibility(View.GONE);
        emotionButton = (ImageView) findViewById(R.id.comment_emotion_imagebtn);
        commentInput = (EmojiconEditText) findViewById(R.id.comment_eet_emojiEditText);
        emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        findViewById(R.id.comment_send_btn).setOnClickListener(this);

        // 表情和图片输入框
        emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        imageButton = (ImageView) findViewById(R.id.comment_image_imagebtn);
        loadingDialog = new LoadingDialog(this);

        imageButton.setOnClickListener(this);
        emotionButton.setOnClickListener(this);
        commentInput.setOnClickListener(this);

    }

    private void initList() {
        messageAdapter = new MessageAdapter(this, messages, MessageAdapter.DEFAULT_MODE);
        listView.setAdapter(messageAdapter);
        messageAdapter.setReplyListener(this);
        listController.setListView(listView);
        listController.setAdapter(messageAdapter);
        listController.setDataList(messages);
        listController.setLoadingLayout(loadingLayout);
        listController.setBlankView(blankView);
        listController.setBlankClickListener((LoadMoreCallback.BlankClickListener) this);
        listController.setOnLoadMoreListener((LoadMoreListView.OnLoadMoreListener) this);
        listController.setRefreshable(true);
        // Called after every setter so the controller starts with its list, adapter, loading
        // layout and blank view in place.
        listController.init();
        listView.setCanLoadMore(true);
        listView.setAutoLoadMore(true);
        listView.setDividerHeight(0);
        blankView.setTipText("暂时没有消息");
        blankView.refreshView();
    }

    @Override
    public void onLoadMore() {
        // The page is raised before the request; if it fails the error listener lowers it again,
        // e.g. a failed load of page 3 leaves page at 2 so the next load-more asks for 3 again.
        page++;
        loadMessages(0);
    }

    @Override
    public void handleBlankClick() {
        // Tapping the blank view retries from page 1 as a first load.
        page = 1;
        loadMessages(-1);

    }

    @Override
    public void handleRefresh() {
        // Pull-to-refresh restarts at page 1 with mode 1 so the controller can treat the result as
        // a refresh.
        page = 1;
        loadMessages(1);
    }

    /**
     * @param mode -1 first page, 0 next page, 1 refresh
     */
    private void loadMessages(final int mode) {
        VolleyRequestParams params = VolleyRequestParams.newInstance();
        params.setBaseUrl("http://api.shop.example/api/my/notificationlist/v/5/");
        params.addParam("page", String.valueOf(this.page));
        params.addParam("count", String.valueOf(pageSize));
        StringRequest request = new StringRequest(params.buildUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String o) {
                // An unusable response is reported as no data for the same mode rather than
                // parsed.
                if (VolleyRequestParams.isResultUnableData(o)) {
                    LogUtil.info("MineMsgExActivity", "VolleyRequestParams.isResultUnableData(response) - null");
                    listController.onNoData(mode, "暂时无更多数据");
                }else {
                    // Gson reads the body as a JSON array of message entities.
                    List<MineMsgV3Entity> ms = new Gson().fromJson(o,
                            new TypeToken<List<MineMsgV3Entity>>() {
                            }.getType());
                    listController.onDataLoaded(ms, mode, pageSize);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.error(TAG, "msg all list error:--");
                // Only a failed load-more rolls the page back; the page > 1 check keeps it from
                // dropping below 1.
                if (mode == 0 && page > 1) {
                    page--;
                }
                listController.onLoadError(mode, error);
            }
        });
        RequestManager.getInstance().addRequest(request);

    }

    private void loadFirstPage() {
        loadMessages(-1);
    }

    private void initBackButton() {
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the back text view end here, so another screen's receiver is
        // notified each time this activity is left that way.
        sendBroadcast(new Intent("com.jalsaria.refresh"));
        this.finish();
    }

    //------------------下面是回复界面用到的东西-----------------------------------------------
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_emotion_imagebtn:// 点击表情图标
                // When EmojiconsFragment.a() is true the emoji grid is hidden, the button returns
                // to the expression icon and the keyboard is toggled back onto the input;
                // otherwise the keyboard is hidden first and the grid shown with the keyboard
                // icon.
                if (EmojiconsFragment.a()) {
                    emojiconsLayout.setVisibility(View.GONE);
                    emotionButton.setImageResource(R.drawable.btn_expression);
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        commentInput.requestFocus();
                    }
                } else {
                    hideKeyboard(commentInput);
                    emojiconsLayout.setVisibility(View.VISIBLE);
                    emotionButton.setImageResource(R.drawable.btn_keyboard);
                }
                break;
            case R.id.comment_image_imagebtn:// 点击图片图标
                hideKeyboard(commentInput);
                if (emojiconsLayout.isShown()) {
                    emojiconsLayout.setVisibility(View.GONE);
                }
                // With a pending photo the button opens its preview; without one it shows the
                // guide popup instead.
                if (UIApplication.previewPhoto != null){
                    showImagePreview();
                }else {
                    loginGuard.showPopup();
                }
                break;
            case R.id.comment_send_btn:// 点击发送按钮
                hideKeyboard(commentInput);
                // Empty text is rejected before the loading dialog appears, so the dialog is not
                // shown for a comment that will not be sent.
                if (TextUtils.isEmpty(commentInput.getText().toString())){
                    ToastUtil.show(this,"你还没输入评论内容~");
                }else {
                    // The dialog is dismissed later by the upload failure paths or by
                    // submitComment's listeners.
                    loadingDialog.show();
                    // With a pending photo the comment is sent from the upload callback once the
                    // picture URL is known.
                    if (UIApplication.previewPhoto != null) {
                        uploadImage(commentInput);
                    } else {
                        submitComment("");
                    }
                }
                break;
        }
    }

    /**
     发送评论
     * @param picUrl
     */
    private void submitComment(final String picUrl) {
        // The text is read again here because this method is also reached from the upload
        // callback, after the click handler's check.
        final String content = commentInput.getText().toString();
        if(TextUtils.isEmpty(content)){
            ToastUtil.showMessage("请输入评论内容");
        }else {
            // 1 = POST
            StringRequest request = new StringRequest(1, "http://api.shop.example/api/comment/add/",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // On success the panel is hidden and all reply input, including the
                            // pending photo, is cleared.
                            loadingDialog.dismiss();
                            ToastUtil.showMessage("评论成功");
                            commentView.setVisibility(View.GONE);
                            resetCommentInput();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingDialog.dismiss();
                    // Shows the message from error.b() when it is non-empty, otherwise a generic
                    // failure text.
                    ToastUtil.showMessage(!TextUtils.isEmpty(error.b()) ? error.b() : "评论失败,请重试");
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("type", commentType);
                    params.put("source_id", sourceId);
                    params.put("comment_content", content);
                    params.put("comment_pic", picUrl);
                    params.put("parent_id", parentId);
                    return params;
                }
            };
            RequestManager.getInstance().addRequest(request);
        }
    }

    private void resetCommentInput() {

        // Clears everything a sent comment used, and drops the shared photo so the next send will
        // not upload it again.
        imageUrl = null;
        imageWidth = null;
        imageHeight = null;
        // The check skips a null or already recycled bitmap, so a second reset does nothing to it.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
            imageButton.setImageResource(R.drawable.first_icon_fuke);
        }
        commentInput.setText("");
        commentInput.setHint("在这输入评论内容");

        UIApplication.previewPhoto = null;
    }

    /**
     * 评论图片到又拍
     * @param et_content
     */
    private void uploadImage(final EditText et_content) {
        // The task receives the input field and hands it back to the callback as its second
        // argument.
        uploadTask = new ImageUploadTask(et_content);
        uploadTask.setUploadCallback(new UploadCallback() {
            @Override
            public void onUploadFinished(List<UpyunBean> result, EditText t) {
                // Only the first upload result is used; an empty or null result ends the send with
                // a failure toast.
                if (result != null && !result.isEmpty()) {
                    String picUrl = ImageUrlUtil.getPicUrl(result.get(0));
                    imageUrl = "http://images.cdn.example" + result.get(0).getUrl();
                    imageWidth = result.get(0).getImage_width();
                    imageHeight = result.get(0).getImage_height();
                    // An empty picture URL counts as a failed upload, so no comment is posted
                    // without its picture.
                    if (TextUtils.isEmpty(picUrl)) {
                        ToastUtil.show(MineMsgExActivity.this, "提交失败");
                        loadingDialog.dismiss();
                    } else {
                        submitComment(picUrl);
                    }
                } else {
                    ToastUtil.show(MineMsgExActivity.this, "提交失败");
                    loadingDialog.dismiss();
                }
            }
        });

        // The map is keyed by the photo's file path, with the photo itself as the value, and
        // passed as the task's single argument.
        Map map = new HashMap();
        map.put(UIApplication.previewPhoto.get_data(), UIApplication.previewPhoto);
        uploadTask.execute(new Map[]{map});
    }

    private void initCommentPanel() {
        // The guide popup is anchored to the root view with id main.
        loginGuard = new GuidePopup(this, "fromComment", "yes", findViewById(R.id.main));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the preview bitmap and the receiver registered in onCreate.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        if (imageReceiver != null) {
            unregisterReceiver(imageReceiver);
        }
    }

    private void showImagePreview() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_imgprevie, null);
        FrameLayout ll_main = (FrameLayout) view.findViewById(R.id.popupImagePreview_ll_layout);
        ImageView imageView = (ImageView) view.findViewById(R.id.popupImagePreview_img_pic);
        // Reuses the bitmap decoded by the receiver; otherwise decodes the file, and if that fails
        // no popup is shown.
        if (previewBitmap == null) {
            previewBitmap = BitmapFactory.decodeFile(UIApplication.previewPhoto.get_data());
            if (previewBitmap == null) {
                return;
            }
        }
        imageView.setBackgroundDrawable(new BitmapDrawable(previewBitmap));
        int previewWidth = previewBitmap.getWidth();
        int previewHeight = previewBitmap.getHeight();
        // scale the preview to the screen width, keeping its aspect ratio
        float scaledHeight = (float) UIApplication.screenWidth / previewWidth * previewHeight;

        ViewGroup.LayoutParams localLayoutParams = imageView.getLayoutParams();
        localLayoutParams.height = (int) scaledHeight;
        imageView.setLayoutParams(localLayoutParams);

        // An alpha of 200 out of 255 leaves the backdrop partly see-through.
        ll_main.getBackground().setAlpha(200);
        ll_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping anywhere on the backdrop closes the preview.
                previewPopup.dismiss();
            }
        });

        view.findViewById(R.id.popupImagePreview_img_del).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deleting drops the shared photo and restores the default icon, so the next send
                // posts without a picture.
                UIApplication.previewPhoto = null;
                imageButton.setImageResource(R.drawable.first_icon_fuke);
                previewPopup.dismiss();
            }
        });

        // Full-screen and focusable so the popup covers the screen and receives touches itself.
        previewPopup = new PopupWindow(view);
        previewPopup.setWidth(UIApplication.screenWidth);
        previewPopup.setHeight(UIApplication.screenHeight);
        previewPopup.setAnimationStyle(android.R.style.Animation_InputMethod);
        previewPopup.setFocusable(true);
        previewPopup.showAtLocation(commentInput, Gravity.CENTER, 0, 0);
    }

    /**
     * hide keyboard
     *
     */
    private void hideKeyboard(EditText editText) {
        /** 键盘 */
        final InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Passing the field's window token hides the keyboard for that window.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public void refreshViewAfterLogin() {
    }

    /**
     * 键盘
     */
    private void showKeyboard() {
        // Toggles the soft keyboard and moves focus to the input; used when a reply is started.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            commentInput.requestFocus();
        }
    }

    @Override
    public void onEmojiconBackspaceClicked() {
        // Both emoji callbacks delegate to the fragment's helpers, which edit commentInput
        // directly.
        EmojiconsFragment.backspace(commentInput);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(commentInput, emojicon);
    }

    final class ImageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The clear action resets the photo; the in-comment action is ignored; the other two
            // registered actions compress the pending photo, store the new path on it and show it
            // as the button thumbnail.
            if (intent.getAction().equals("com.jalsaria.clearPhoto")) {
                UIApplication.previewPhoto = null;
                imageButton.setImageResource(R.drawable.first_icon_fuke);
            } else if (!intent.getAction().equals("com.sendcomment.incomment.action")) {
                if (UIApplication.previewPhoto != null) {
                    // The returned path replaces the photo's own, so later previews and uploads
                    // use the compressed file.
                    String filePath = ImageCompressor.compress(UIApplication.previewPhoto.get_data(), 1);
                    UIApplication.previewPhoto.set_data(filePath);
                    previewBitmap = BitmapFactory.decodeFile(filePath);
                    imageButton.setImageBitmap(previewBitmap);
                }
            }
        }

    }

    /**
     * register receivers
     *
     */
    private void registerReceivers() {

        imageReceiver = new ImageBroadcastReceiver();

        // Listens for four actions, all handled in ImageBroadcastReceiver.onReceive.
        IntentFilter filter = new IntentFilter("com.resume.application.comment");
        filter.addAction("com.upload.share");
        filter.addAction("com.jalsaria.clearPhoto");
        filter.addAction("com.sendcomment.incomment.action");

        // Balanced by unregisterReceiver in onDestroy.
        registerReceiver(imageReceiver, filter);

    }

    @Override
    public void replyTo(MineMsgV3Entity msg) {
        // Opening a reply stores the share id of the source as the resource id, and the target's
        // comment id as the parent, for submitComment.
        commentView.setVisibility(View.VISIBLE);
        sourceId = msg.getSource().getShare_id();
        parentId = msg.getTarget().getComment_id();
        commentType = msg.getSource().getComment_type();
        // Closes the emoji grid if the same condition as the emotion button holds, so the keyboard
        // can open over the input.
        if (EmojiconsFragment.a()) {
            emojiconsLayout.setVisibility(View.GONE);
            emotionButton.setImageResource(R.drawable.btn_expression);
        }
        commentInput.setText("");
        // Clears earlier text and shows who is being replied to in the hint.
        commentInput.setHint("回复" + msg.getMember_nickname() + ":");
        showKeyboard();

        LogUtil.debug(TAG, "----shareID----" + sourceId);
        LogUtil.debug(TAG, "----commentID----" + parentId);
    }

}

/*
 * Lets the user apply for a trial item: they write a reason, with an emoji panel and a
 * remaining-character counter, and may attach one photo before submitting. The photo is held in
 * UIApplication.previewPhoto, and CommentReceiver reacts to broadcasts by showing that photo or
 * bringing back the add button. On submit, a visible preview means the photo is uploaded first
 * through ImageUploadTask and its URL is sent with try_id and the reason; otherwise the picture is
 * sent empty. Success opens TryScheduleActivity for a result, and any result coming back finishes
 * this screen.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import b.a.a.c_2;

import com.android.pba.a.LoadingDialog;
import com.android.pba.d.RequestManager;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.entity.event.TryCenterEvent;
import com.android.pba.g.LogUtil;
import com.android.pba.g.ToastUtil;
import com.android.pba.image.ImageCompressor;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.view.GuidePopup;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:提交申请
 */
public class TryApplyActivity extends BaseFragmentActivity_ implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

    public static final String TAG = TryApplyActivity.class.getSimpleName();

    private EmojiconEditText contentEdit;//申请理由
    private TextView remainCount;//剩余字数
    private ImageView emojiButton;//表情按钮
    private LinearLayout emojiconsLayout;//表情区域
    private View selectView;//提交项
    private ImageView addImageView;//添加图片按钮
    private ImageView previewImage;//图片预览
    private GuidePopup imagePicker;//选择图片（相册或者相机）
    private CommentReceiver commentReceiver;
    private LoadingDialog loadingDialog;
    /**
     * Recycled and cleared in onDestroy.
     */
    private Bitmap previewBitmap;
    private Context context;

    /**
     * Both come from the launching intent; cost is used only in the reason hint.
     */
    private String tryId;//试用ID
    private String cost;//积分

    public TryApplyActivity() {
        // Kept so the anonymous listeners and callbacks can start activities with this activity as
        // context.
        this.context = this;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tryId = getIntent().getStringExtra("tryId");
        cost = getIntent().getStringExtra("cost");
        setContentView(R.layout.activity_try_apply);
        TextView titleText = (TextView) findViewById(R.id.header_name);
        titleText.setText("申请试用");
        initContentViews();//文字布局
        initImageViews();//照片布局
        initSelectView();
        commentReceiver = new CommentReceiver();
        IntentFilter intentFilter = new IntentFilter("com.resume.application.comment");
        intentFilter.addAction("com.action.preview_comment_buff");
        // Registered for two actions here and unregistered in onDestroy; the receiver updates the
        // photo views.
        registerReceiver(commentReceiver, intentFilter);
        // The popup is anchored to the root view and opened by the add-image button.
        imagePicker = new GuidePopup(this, "fromComment", "yes", findViewById(R.id.main));
        loadingDialog = new LoadingDialog(this, R.style.loading_dialog_themes);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (commentReceiver != null) {
            unregisterReceiver(commentReceiver);
        }
        // Drops the shared photo so it does not stay in UIApplication after this screen closes.
        if (UIApplication.previewPhoto != null)
            UIApplication.previewPhoto = null;
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Touches no view consumes reach the activity, so tapping empty space hides the keyboard.
        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }


    /**
     * @initImageViews
     * @Note: 初始化图片预览区域
     */
    private void initImageViews() {
        addImageView = (ImageView) findViewById(R.id.image_add);
        previewImage = (ImageView) findViewById(R.id.image_show);
        // Starts with no photo; whether the preview is visible later decides if submit uploads a
        // picture.
        addImageView.setVisibility(View.VISIBLE);
        previewImage.setVisibility(View.GONE);
        addImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
                imagePicker.show();
            }
        });
        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PreViewActivity.class);
                intent.putExtra("fromComment", "yes");
                intent.putExtra("isCommentEdit", false);
                startActivity(intent);
            }
        });
    }


    /**
     * @initSelectView
     * @Note: 初始化提交view
     */
    private void initSelectView() {
        selectView = findViewById(R.id.view_select);
        selectView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //隐藏键盘
                if (hasReason()) {
                    loadingDialog.show();
                    // A visible preview is taken to mean a photo is attached. Every callback path
                    // of the upload and the post dismisses the loading dialog shown here.
                    if (previewImage.getVisibility() == View.VISIBLE) {
                        uploadPicture();

                    } else {
                        uploadToServer("");
                    }
                }
            }
        });
    }


    /**
     * @initViews
     * @Note: 初始化选用理由布局
     */
    private void initContentViews() {
        contentEdit = (EmojiconEditText) findViewById(R.id.upload_content_eidt);
        // The hint tells the cost, e.g. cost "20" reads as consuming 20 points.
        contentEdit.setHint("请填写申请理由，提交后将消耗" + cost + "积分");
        remainCount = (TextView) findViewById(R.id.remain_textview);
        emojiButton = (ImageView) findViewById(R.id.emojj_choice);
        emojiconsLayout = (LinearLayout) findViewById(R.id.emojicons_layout);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(contentEdit);
                // The keyboard is hidden first so the emoji panel takes its place.
                emojiconsLayout.setVisibility(View.VISIBLE);
            }
        });
        contentEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the text while the emoji panel is open swaps the panel back for the
                // keyboard. Returning false lets the edit field still handle the touch, for
                // example to place the cursor.
                if (emojiconsLayout.isShown()) {
                    emojiconsLayout.setVisibility(View.GONE);
                    toggleKeyboard(contentEdit);
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    case MotionEvent.ACTION_MOVE:

                        break;
                }
                return false;
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // Shows 1000 minus the current length, e.g. 980 characters gives 20 left;
                    // length counts Java chars, so an emoji made of a surrogate pair counts as
                    // two.
                    int sum = 1000;
                    int length = s.length();
                    remainCount.setText("还剩下" + (sum - length) + "个字");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void toggleKeyboard(EmojiconEditText mEditText) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // toggleSoftInput toggles, so this shows the keyboard only when it is hidden at that
            // moment.
            inputMethodManager.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
            mEditText.requestFocus();
        }
    }

    private void hideKeyboard(EmojiconEditText mEditText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }


    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        // Emoji clicks are ignored unless the reason field has focus.
        if (contentEdit.isFocused()) {
            EmojiconsFragment.input(contentEdit, emojicon);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked() {
        if (contentEdit.isFocused()) {
            EmojiconsFragment.backspace(contentEdit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.verbose(TAG, "onActivityResult   requestCode:" + requestCode + "   resultCode:" + resultCode);
        // Only the TRY_SCHEDUL result is passed back to the caller, but any result for any request
        // code closes this screen.
        if (resultCode == TryContentActivity.TryActivityCode.TRY_SCHEDUL.ordinal()) {
            setResult(resultCode);
        }
        finish();
    }

    /**
     * 向服务器上传申请理由
     */
    private void uploadToServer(final String pic) {
        LogUtil.info(TAG, "开始上传到服务器");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://app.example/api/trycenter/apply/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogUtil.info(TAG, "response === " + response);
                // Every successful response is treated as accepted; the body is only logged.
                loadingDialog.dismiss();
                ToastUtil.show("提交成功");
                LogUtil.info(TAG, "--- 申请提交成功 ---");
                Intent intent = new Intent(context, TryScheduleActivity.class);
                intent.putExtra("tryId", tryId);
                // The schedule screen is started for a result so that onActivityResult can close
                // this screen afterwards.
                startActivityForResult(intent, TryContentActivity.TryActivityCode.TRY_APPLY.ordinal());
                c_2.a().c(new TryCenterEvent());
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingDialog.dismiss();
                if (!TextUtils.isEmpty(error.b())) {
                    ToastUtil.show(error.b());
                } else {
                    ToastUtil.show("提交失败");
                }
            }
        }) {
            @Override
            protected Map<String, String> a() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("try_id", tryId);
                params.put("reason", contentEdit.getText().toString());
                // pic is "" when no photo was attached.
                params.put("picture", pic);
                return params;
            }
        };
        RequestManager.getQueue().a(stringRequest);
    }

    /**
     * 上传商品晒图
     */
    private void uploadPicture() {
        ImageUploadTask uploadTask = new ImageUploadTask();
        uploadTask.setCallback(new UploadCallback() {
            @Override
            public void onUploadFinished(List<UpyunBean> beans, EditText editText) {
                // A null or empty list fails; otherwise only the first bean's URL is used.
                if (beans == null || beans.size() == 0) {
                    loadingDialog.dismiss();
                    ToastUtil.show("上传图片失败");
                    return;
                }
                String pic = beans.get(0).getUrl();
                LogUtil.debug(TAG, pic);
                if (TextUtils.isEmpty(pic)) {
                    loadingDialog.dismiss();
                    ToastUtil.show("提交失败");
                } else {
                    uploadToServer(pic);
                }
            }
        });
        // The single photo goes in a map keyed by its file path, the same map shape the upload
        // task takes elsewhere.
        Map<String, Photo> photoMap = new HashMap<String, Photo>();
        photoMap.put(UIApplication.previewPhoto.get_data(), UIApplication.previewPhoto);
        uploadTask.execute(photoMap);
    }

    /**
     * 判断是否填写了申请理由
     *
     * @return true 填写了理由
     */
    private boolean hasReason() {
        boolean hasReason = true;
        // Only an empty field is rejected; a reason of only spaces passes.
        if (TextUtils.isEmpty(contentEdit.getText().toString())) {
            hasReason = false;
            ToastUtil.show("请输入你的申请原因");
        }
        return hasReason;
    }

    class CommentReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // The views are switched before decoding, so if both decodes fail the preview slot
                // stays visible without a new image. ImageCompressor.decodeScaled is tried first
                // with 480 and 800, and a full decodeFile is the fallback.
                if (action.equals("com.resume.application.comment")) {//显示预览图片
                    if (UIApplication.previewPhoto != null) {
                        String path = UIApplication.previewPhoto.get_data();
                        Bitmap bitmap;
                        File file = new File(path);
                        addImageView.setVisibility(View.GONE);
                        previewImage.setVisibility(View.VISIBLE);
                        try {
                            bitmap = ImageCompressor.decodeScaled(file, 480, 800);
                            previewImage.setImageBitmap(bitmap);

                        } catch (Exception e) {
                            try {
                                bitmap = BitmapFactory.decodeFile(UIApplication.previewPhoto.get_data());
                                previewImage.setImageBitmap(bitmap);
                            } catch (Exception ex) {

                            }
                        }
                    }
                } else if (action.equals("com.action.preview_comment_buff")) {
                    // When the shared photo has been removed, the add button comes back; if it is
                    // still set, nothing changes.
                    if (UIApplication.previewPhoto == null) {
                        addImageView.setVisibility(View.VISIBLE);
                        previewImage.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}

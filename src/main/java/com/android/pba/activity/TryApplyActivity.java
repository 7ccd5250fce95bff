/*
 * Lets a user apply for a trial item, identified by the "tryId" extra, by writing a reason and
 * optionally attaching one photo. The photo picker popup and the preview screen talk back through
 * two broadcast actions, and the chosen photo lives in the application-wide field
 * UIApplication.mCommentPhoto; the receiver switches between the add button and the thumbnail to
 * match. On submit the reason is checked first. If the thumbnail is showing, the photo is uploaded
 * with PhotoUploadTask and its URL is passed to doApplyServer; otherwise doApplyServer is called
 * with an empty picture value. A successful response opens TryScheduleActivity, posts a
 * TryCenterEvent and finishes this screen.
 */
package com.android.pba.activity;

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

import com.android.pba.R;
import com.android.pba.util.ToastUtils;
import com.android.pba.util.AppUtils;
import com.android.pba.util.Logger;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.entity.event.TryCenterEvent;
import com.android.pba.image.ImageUtils;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.trycenter.TryScheduleActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.SharePopup2;
import com.android.volley.VolleyError;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 申请
 *
 */
public class TryApplyActivity extends PBABaseActivity implements EmojiconGridFragment.OnEmojiconClickedListener,EmojiconsFragment.OnEmojiconBackspaceClickedListener{
    private Context mContext = this;
    private Bitmap mBitmap;
    private LoadDialog mDialog;
    /*emojj and input*/
    private LinearLayout mEmojjLayout;
    private ImageView mEmojjChoiceView;
    private EmojiconEditText mContentEditText;
    private TextView mRemindTextView;
    /*图片选择*/
    private View submitView;
    private ImageView mShowImageView;
    private ImageView mAddImageView;
    private SharePopup2 mChoiceView;
    private CommentPhotoReceiver mRecieve;
    /**
     * Point cost read from the "cost" extra; it is used only in the input hint.
     */
    private String costIntegral;

    /**
     * Trial id from the "tryId" extra; it is sent as try_id and forwarded to the schedule screen
     * and the event.
     */
    private String tryIdString;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras must be read before emojjAndInputInit, because that method builds the hint
        // text from costIntegral.
        tryIdString=getIntent().getStringExtra("tryId");
        costIntegral = getIntent().getStringExtra("cost");
        
        setContentView(R.layout.activity_try_apply);
        initToolbar("申请试用");

        emojjAndInputInit();
        imageInit ();
        submitInit();
        // One receiver handles both actions: a photo was chosen, or the preview changed the photo
        // buffer. It stays registered until onDestroy.
        mRecieve = new CommentPhotoReceiver();
       IntentFilter recieveFilter = new IntentFilter("com.resume.application.comment");
        recieveFilter.addAction("com.action.preview_comment_buff");
       registerReceiver(mRecieve,recieveFilter);
        // Popup opened by the add-image button; it is anchored to the R.id.main view.
        mChoiceView = new SharePopup2(this,"fromComment","yes",findViewById(R.id.main));
        // Shown when a valid submit starts; every response, error and upload-failure path
        // dismisses it.
        mDialog = new LoadDialog(this, R.style.loading_dialog_themes);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRecieve !=null){
            unregisterReceiver(mRecieve);
        }
        // Clears the application-wide photo so the picture chosen on this screen is not left there
        // after the screen closes.
        if(UIApplication.mCommentPhoto!=null){
            UIApplication.mCommentPhoto = null;
        }

        if(mBitmap!=null&&!mBitmap.isRecycled()){
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches the activity itself hides the soft keyboard before normal
        // handling continues.
        InputMethodManager imm =(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  
        }
        return super.onTouchEvent(event);
    }
    /**
     * Starts with only the add button visible. From here on, the visibility of mShowImageView is
     * the only record of whether a photo is attached.
     */
    private void imageInit (){
        mAddImageView = (ImageView)findViewById(R.id.image_add);
        mShowImageView = (ImageView)findViewById(R.id.image_show);
        mAddImageView.setVisibility(View.VISIBLE);
        mShowImageView.setVisibility(View.GONE);
        mAddImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideSoftInput(TryApplyActivity.this);
                mChoiceView.show ();
            }
        });
        // Opens the preview for the attached photo. If the photo is removed there, the
        // preview_comment_buff broadcast brings the add button back.
        mShowImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,PreViewActivity.class);
                intent.putExtra("fromComment", "yes");
                intent.putExtra("isCommentEdit",false);
                startActivity(intent);
            }
        });
    }
    private void submitInit (){
        submitView = findViewById(R.id.view_select);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard both through the clicked view's window token and through
                // AppUtils before validating.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                AppUtils.hideSoftInput(TryApplyActivity.this);
                if (doIsWriteFull()){
                    mDialog.show();
                    // A visible thumbnail means mCommentPhoto was set by the receiver, which
                    // postImageAndContent relies on.
                    if (mShowImageView.getVisibility() ==View.VISIBLE){
                        postImageAndContent();
                    } else {
                        doApplyServer("");
                    }
                }
            }
        });
    }

    /**emojj and input*/
    private void emojjAndInputInit (){
        // Emoji panel and keyboard take turns: the emoji button hides the keyboard and shows the
        // panel, and touching the text field hides the panel and reopens the keyboard.
        mContentEditText = (EmojiconEditText)findViewById(R.id.upload_content_eidt);
        mContentEditText.setHint("请填写申请理由，提交后将消耗"+costIntegral+"积分");
        mRemindTextView = (TextView)findViewById(R.id.remain_textview);
        mEmojjChoiceView = (ImageView)findViewById(R.id.emojj_choice);
        mEmojjLayout = (LinearLayout)findViewById(R.id.emojicons_layout);
        mEmojjChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyBordDismiss(mContentEditText);
                mEmojjLayout.setVisibility(View.VISIBLE);    
            }
        });

        mContentEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mEmojjLayout.isShown()){
                    mEmojjLayout.setVisibility(View.GONE);
                    keyBordShow(mContentEditText);
                }
                switch (motionEvent.getAction()){
                    case MotionEvent.ACTION_UP: 
                    break;
                }
                // Returning false lets the EditText still handle the touch itself, for example to
                // place the cursor.
                return false;
            }
        });

        mContentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null){
                    int num = s.length();
                    // Counter is 1000 minus the current length; for example, 12 characters gives
                    // "还剩下988个字". Nothing here limits the length, so the number only reflects the
                    // text.
                    mRemindTextView.setText("还剩下" + (1000 - num) + "个字");  
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }
    private void keyBordShow(EmojiconEditText et) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE); 
        if (imm != null) {
            // toggleSoftInput flips the keyboard state; it is called only right after the emoji
            // panel was hidden, when the keyboard is down.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
            et.requestFocus();
        }
    }
    private void keyBordDismiss(EmojiconEditText et) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(et.getWindowToken(), 0); 
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        // Emoji input and backspace apply only while the text field has focus, so taps on the
        // panel are ignored otherwise.
        if (mContentEditText.isFocused()) {  
            EmojiconsFragment.backspace(mContentEditText);  
        } 
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        if (mContentEditText.isFocused()) {  
            EmojiconsFragment.input(mContentEditText, emojicon);  
        }

    }
    /**
     * Posts try_id, the reason text and the picture URL; url is "" when no photo was attached.
     * Both callbacks return early if the activity is already finishing, so they never touch the
     * dialog or start screens after it closes.
     */
    private void doApplyServer (String url){
        Map<String,String> params = new HashMap<>();
        params.put("try_id", tryIdString);
        params.put("reason", mContentEditText.getText().toString());
        params.put("picture", url);
        VolleyManager.getInstance().post("http://app.shop.example/api/trycenter/apply/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (isFinishing()) {
                    return;
                }
                mDialog.dismiss();
                ToastUtils.showShortToast("提交成功");

                Intent intent  = new Intent(mContext, TryScheduleActivity.class);
                intent.putExtra("tryId", tryIdString);
                startActivity(intent);
                // The event carries the trial id, or an empty string if it is empty or null.
                EventBus.getDefault().post(new TryCenterEvent(TextUtils.isEmpty(tryIdString)?"":tryIdString));
                finish();
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (isFinishing()) {
                    return;
                }
                mDialog.dismiss();
                // Prefers the server's error message and falls back to a generic failure text.
                ToastUtils.showShortToast(!TextUtils.isEmpty(error.getErrMsg()) ? error.getErrMsg() : "提交失败");

            }
        }, "TryApplyActivity_doApplyServer");
        // Registers with the base activity the same tag that was given to the request.
        addVolleyTag("TryApplyActivity_doApplyServer");
    }
    /**
     * Uploads the single photo in mCommentPhoto, keyed by its file path, and then chains into
     * doApplyServer. The caller must make sure mCommentPhoto is not null; the thumbnail's
     * visibility stands for that.
     */
    private void postImageAndContent (){
        PhotoUploadTask task = new PhotoUploadTask();
        task.setResultListener(new ResultListener() {
            @Override
            public void reuslt(List<UpyunBean> list, EditText editText) {
                // A null or empty result list counts as an upload failure. Otherwise only the
                // first entry's URL is used, and an empty URL also fails before the server is
                // called.
                if (list == null || list.size() == 0){
                    mDialog.dismiss();
                    ToastUtils.showShortToast("上传图片失败");
                } else {
                    String url = list.get(0).getUrl();
                    Logger.logInfo(TAG,url);
                    if (TextUtils.isEmpty(url)){
                        mDialog.dismiss();
                        ToastUtils.showShortToast("提交失败");
                    } else {
                        doApplyServer(url);
                    }

                }
            }
        });
        Map<String,Photo> params = new HashMap<>();
        params.put(UIApplication.mCommentPhoto.get_data(), UIApplication.mCommentPhoto);

        task.execute(params);
    }

    /**
     * The only rule is that the reason must not be empty. TextUtils.isEmpty does not trim, so a
     * reason of only spaces passes.
     */
    private boolean doIsWriteFull (){
        boolean flag = true;
        if (TextUtils.isEmpty(mContentEditText.getText().toString())){
            ToastUtils.showShortToast("请输入你的申请原因");
            flag = false;
        }
        return flag;
    }

    class CommentPhotoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                // Photo chosen: swaps the add button for the thumbnail and decodes the file at
                // mCommentPhoto's path.
                if (action.equals("com.resume.application.comment")) {
                    if (UIApplication.mCommentPhoto != null) {
                        String path = UIApplication.mCommentPhoto.get_data();

                        File file = new File(path);
                        mAddImageView.setVisibility(View.GONE);
                        mShowImageView.setVisibility(View.VISIBLE);
                        Bitmap bitmap =null;
                        try {
                            // First tries a decode bounded to 480×800. If that throws, it decodes
                            // at full size. If that also throws, the thumbnail stays visible with
                            // no new bitmap.
                            bitmap  = ImageUtils.decodeFileWithSize(file, 480, 800);
                            mShowImageView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            try {
                                bitmap = BitmapFactory.decodeFile(UIApplication.mCommentPhoto.get_data());
                                mShowImageView.setImageBitmap(bitmap);
                            } catch (Exception e2) {
                            }
                        }

                    }
                } else if (action.equals("com.action.preview_comment_buff")) {
                    // Goes back to the add button only when the preview has cleared the shared
                    // photo.
                    if (UIApplication.mCommentPhoto == null) {
                        mAddImageView.setVisibility(View.VISIBLE);
                        mShowImageView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
}

/*
 * Feedback composer built on BriefIssueActivity, reusing inherited members such as
 * mContentEditText, mPhotoTipTextView, isTextEmpty and the shared UIApplication.generalPhotoBuff.
 * Tapping send hides the keyboard and rejects empty text. Otherwise it shows a loading dialog,
 * then uploads any buffered photos with PhotoUploadTask before posting, or posts straight away.
 * doApplyServer sends the text, the photo JSON, the device model and the app version. The upload
 * callback must set json4yunString before doApplyServer reads it.
 */
package com.android.pba.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.util.UpyunJsonBuilder;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.Photo;
import com.android.pba.entity.UpyunBean;
import com.android.pba.image.PhotoUploadTask;
import com.android.pba.image.ResultListener;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HonorBetaIssueActivity extends BriefIssueActivity implements View.OnClickListener {
    private TextView issueTextView;
    private TextView titleTextView;

    private LoadDialog mDialog;

    private View backTextView;
    private Context mContext;
    /**
     * 当前版本
     */
    private String versionName = "";
    /**
     * 手机型号
     */
    private String phoneString = "";
    /**
     * 图片的json串
     */
    private String json4yunString = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setMAX(150);
        super.onCreate(savedInstanceState);
        UIApplication.generalNum = 4;
        mContext = this;
        initView();

        // Left as "" if the package lookup throws NameNotFoundException.
        versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        phoneString = android.os.Build.MODEL;
    }

    private void initView() {
        mDialog = new LoadDialog(this, R.style.loading_dialog_themes);
        mPhotoTipTextView.setText("可以添加多张图片");
        mContentEditText.setHint("请输入您对具体功能的意见反馈");

        titleTextView = (TextView)findViewById(R.id.txt_title);
        issueTextView = (TextView)findViewById(R.id.txt_tip);
        issueTextView.setVisibility(View.VISIBLE);

        backTextView = findViewById(R.id.txt_back);
        titleTextView.setText("发布讨论");
        issueTextView.setText("发送");
        // Passing null for every slot clears any compound drawable on the tip view, so only its
        // "send" text shows.
        Drawable topDrawable = null;
        issueTextView.setCompoundDrawables(null, topDrawable, null, null);

        issueTextView.setOnClickListener(this);
        backTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.txt_tip:
                submitInit();
                break;
            default:
                break;
        }

    }

    /**
     * The keyboard is hidden only when some view has focus, since getCurrentFocus can return null.
     * Empty content shows a toast and sends nothing; otherwise the dialog stays up until a
     * callback dismisses it.
     */
    private void submitInit() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if (focusView != null) {
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }

        if (isTextEmpty()) {
            ToastUtils.showShortToast("内容为空");
        } else {
            mDialog.show();
            if (UIApplication.generalPhotoBuff != null && !UIApplication.generalPhotoBuff.isEmpty()) {
                postImageAndContent();
            } else {
                // The photo field is taken from json4yunString, not from this argument.
                doApplyServer("");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo(TAG, "onActivityResult   requestCode:" + requestCode + "   resultCode:" + resultCode);
        if (resultCode == TryContentActivity.ENUM_TRY.TRY_SCHEDUL.ordinal()) {
            setResult(resultCode);
        }
        finish();
    }

    /**
     * Posts type "1" with the content, the photo JSON, the model and the version. Both callbacks
     * return early once the activity is finishing; otherwise they dismiss the dialog. Success
     * closes the screen, and failure shows the error's message, or a generic failure text when
     * that message is empty.
     */
    private void doApplyServer(String imagesUrl) {

        Map<String, String> parma = new HashMap<String, String>();
        parma.put("type", "1");
        parma.put("feedback_test_content", mContentEditText.getText().toString());
        parma.put("feedback_test_pics", json4yunString);
        parma.put("mobile_model", phoneString);
        parma.put("soft_version", versionName);

        VolleyManager.getInstance().post("http://app.service.example/api/internaltest/add/", parma,
                new ResponseListener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (isFinishing()) {
                            return;
                        }
                        mDialog.dismiss();
                        ToastUtils.showShortToast("提交成功");
                        finish();
                    }
                }, new ErrorListener() {

                    @Override
                    public void onError(VolleyError error) {
                        if (isFinishing()) {
                            return;
                        }
                        mDialog.dismiss();
                        if (!TextUtils.isEmpty(error.getErrMsg())) {
                            ToastUtils.showShortToast(error.getErrMsg());
                        } else {
                            ToastUtils.showShortToast("提交失败");
                        }
                    }

                }, TAG);

    }

    /**
     * 上传图片和上传内容
     */
    private void postImageAndContent() {
        // The callback treats a null or empty result list, or an empty URL on the first bean, as
        // failure and dismisses the dialog. Otherwise it builds the JSON from every bean and
        // posts. If buildImageJson throws, json4yunString keeps its earlier value and the post
        // still goes ahead.
        PhotoUploadTask task = new PhotoUploadTask();
        task.setResultListener(new ResultListener() {

            @Override
            public void reuslt(List<UpyunBean> carArray, EditText imagesUrl) {
                if (carArray == null || carArray.size() == 0) {
                    mDialog.dismiss();
                    ToastUtils.showShortToast("上传图片失败");
                } else {
                    String url = carArray.get(0).getUrl();
                    Logger.logDebug(TAG, url);
                    if (TextUtils.isEmpty(url)) {
                        mDialog.dismiss();
                        ToastUtils.showShortToast("提交失败");
                    } else {
                        Logger.logDebug(TAG, "post image sucess");
                        try {
                            json4yunString = UpyunJsonBuilder.buildImageJson(carArray, 4);
                            Logger.logDebug("dev", json4yunString);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        doApplyServer(url);
                    }

                }
            }
        });

        // Copies the shared buffer into a new map keyed by photo.get_data(), so the task works on
        // its own map and entries with equal get_data() values collapse into one upload.
        Map<String, Photo> mGeneralPhotoBuff = new HashMap<String, Photo>();
        for (Map.Entry<String, Photo> entry : UIApplication.generalPhotoBuff.entrySet()) {
            entry.getKey();
            Photo photo = entry.getValue();
            mGeneralPhotoBuff.put(photo.get_data(), photo);
        }
        task.execute(mGeneralPhotoBuff);

    }

}

/*
 * Shows the message log of one after-sale feedback, identified by the "feedback_id" extra, and
 * lets the user post a reply with an optional picture. loadLog fetches the log, refills the
 * remarks list behind LogAdapter and sets the status, order number and time. A picture is chosen
 * through GuidePopup, and PictureReceiver reacts to a broadcast by compressing the photo held in
 * UIApplication.cityPhotoB and showing it as a preview. Sending either uploads that photo first
 * and calls sendReply with its URL wrapped as JSON, or calls sendReply with null. A successful
 * reply reloads the log and clears the input and the picture.
 */
package com.android.pba;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.LogAdapter;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.entity.AfterSaleLogEntity;
import com.android.pba.entity.RemarkEntity;
import com.android.pba.entity.UpyunBean;
import com.android.pba.util.AppConstants;
import com.android.pba.util.DateUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.util.LogUtil;
import com.android.pba.image.ImageCompressor;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.pba.view.GuidePopup;
import com.android.pba.watcher.CounterWatcher;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AfterSaleLogActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView statusText;
    private TextView timeText;
    private TextView orderText;
    private ListView logList;
    private TextView nowSumText;


    private String feedbackId;
    private LinearLayout loadingLayout;
    private LinearLayout titleLayout;

    private LogAdapter logAdapter;
    private EditText inputText;
    private Button shareButton;
    private ImageView addImageView;
    /**
     * Preview bitmap decoded from the compressed file; it is recycled in onDestroy.
     */
    private Bitmap picture;
    private GuidePopup imagePicker;

    private ImageUploadTask uploadTask;
    private PictureReceiver pictureReceiver;

    private RequestQueue requestQueue;
    private LoadingDialog progressDialog;

    /**
     * Backing list of LogAdapter, cleared and refilled in place on every load and set to null in
     * onDestroy.
     */
    private List<RemarkEntity> remarks = new ArrayList<RemarkEntity>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aftersalelog);
        requestQueue = RequestManager.getRequestQueue();
        feedbackId = getIntent().getStringExtra("feedback_id");
        initViews();
        loadLog();
    }

    @Override
    public void refreshViewAfterLogin() {
    }

    /**
     * Any touch not consumed by a child hides the soft keyboard; this needs a focused view,
     * because getCurrentFocus() is dereferenced directly.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
        manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }

    private void loadLog() {
        ApiRequest api = ApiRequest.getInstance();
        api.setUrl("http://api.mall.example/api/order/payfeedbackcontent/");
        api.addParam("feedback_id", feedbackId);
        StringRequest request = new StringRequest(api.buildUrl(), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                loadingLayout.setVisibility(View.GONE);
                if (!ApiRequest.isEmpty(response)) {
                    Gson gson = new Gson();
                    AfterSaleLogEntity aftersalelog = gson.fromJson(response,
                            AfterSaleLogEntity.class);
                    // The remarks check covers a response that arrives after onDestroy has set the
                    // list to null.
                    if (aftersalelog != null && remarks != null) {
                        LogUtil.d(TAG,
                                new StringBuilder().append(aftersalelog.getListdata().size())
                                        .toString());
                        // Clearing before addAll makes each reload after a reply replace the log
                        // instead of duplicating it.
                        remarks.clear();
                        remarks.addAll(aftersalelog.getListdata());

                        logAdapter.notifyDataSetChanged();
                        statusText.setText(aftersalelog.getFeedback_status_cn());
                        orderText.setText("订单编号："+aftersalelog.getOrder_sn());
                        // The time label is only set when add_time is non-empty; otherwise it
                        // keeps its previous text.
                        if (!ApiRequest.isEmpty(aftersalelog.getAdd_time())) {
                            timeText.setText(DateUtil.format(aftersalelog.getAdd_time(),
                                    "yyyy-MM-dd HH:mm:ss"));
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures only show a toast; the list keeps whatever it held before.
                loadingLayout.setVisibility(View.GONE);
                ToastUtil.show("读取数据失败，请重试");

            }
        });
        RequestManager.getRequestQueue().add(request);
    }

    private void initViews() {
        statusText = (TextView) findViewById(R.id.aftersalelog_tv_status);
        timeText = (TextView) findViewById(R.id.aftersalelog_tv_time);
        logList = (ListView) findViewById(R.id.aftersalelog_list_list);
        orderText = (TextView) findViewById(R.id.aftersalelog_tv_order);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        inputText = (EditText) findViewById(R.id.share_sumbit_eidt);
        addImageView = (ImageView) findViewById(R.id.share_info_add_image);
        shareButton = (Button) findViewById(R.id.share_btn);
        titleLayout = (LinearLayout) findViewById(R.id._title_layout);
        nowSumText = (TextView) findViewById(R.id._now_sum_textview_);

        shareButton.setOnClickListener(this);
        addImageView.setOnClickListener(this);
        // CounterWatcher updates the character counter against AppConstants.TOTAL_SUM; getParams
        // truncates to the same limit when sending.
        inputText.addTextChangedListener(new CounterWatcher(nowSumText, titleLayout,
                AppConstants.TOTAL_SUM));


        ((TextView) findViewById(R.id.header_name)).setText("售后服务记录详情");
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        logAdapter = new LogAdapter(this, remarks);
        logList.setAdapter(logAdapter);
        initHelpers();
        // The receiver is registered once here and unregistered in onDestroy, which keeps the two
        // calls paired.
        registerPictureReceiver();
    }

    private void initHelpers() {
        imagePicker = new GuidePopup(this, "fromLog", "yes", findViewById(R.id.main));
        progressDialog = new LoadingDialog(this);
    }

    private void registerPictureReceiver() {
        pictureReceiver = new PictureReceiver();
        IntentFilter filter = new IntentFilter();
        // Only broadcasts with this action reach PictureReceiver.
        filter.addAction("com.resume.application.comment");
        registerReceiver(pictureReceiver, filter);
    }


    // Compresses the picked picture and shows it as a preview
    class PictureReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Replaces the stored path with the compressed file's path, so a later upload sends
            // the compressed image and not the original.
            if (UIApplication.cityPhotoB != null) {
                String compressPath = ImageCompressor.compress(
                        UIApplication.cityPhotoB.get_data(), 1);
                UIApplication.cityPhotoB.set_data(compressPath);
                picture = BitmapFactory.decodeFile(compressPath);
                addImageView.setImageBitmap(picture);
            }
        }

    }

    private void uploadPicture() {
        // A new upload task is created for every send.
        uploadTask = new ImageUploadTask();
        uploadTask.setCallback(new UploadCallback() {
            @Override
            public void onUploaded(List<UpyunBean> upyunBeans, EditText editText) {
                // Only the first uploaded bean is used; an empty or null list dismisses the dialog
                // and aborts the reply.
                if (upyunBeans != null && !upyunBeans.isEmpty()) {
                    String pictures = buildPicturesJson(upyunBeans.get(0));
                    sendReply(pictures);
                } else {
                    progressDialog.dismiss();
                    ToastUtil.show("图片上传失败");
                }
            }
        });
        // Raw map keyed by the photo's file path, with the photo bean as the value.
        Map photos = new HashMap();
        photos.put(UIApplication.cityPhotoB.get_data(), UIApplication.cityPhotoB);
        uploadTask.execute(photos);
    }

    /**
     * Wraps one URL in a nested JSON array, e.g. a URL u gives [["u"]].
     */
    private String buildPicturesJson(UpyunBean bean) {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        sb.append("[");
        sb.append("\"" + bean.getUrl() + "\"");
        sb.append("]");
        sb.append("]");
        System.out.println("----Info Json---"+sb.toString());
        return sb.toString();
    }

    /**
     * pictures is null for a text-only reply and is then sent as an empty string.
     */
    private void sendReply(final String pictures) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.mall.example/api/order/replypayfeedback/",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ToastUtil.show("发送成功");
                        progressDialog.dismiss();
                        // Reloads the log so the new reply appears, then resets the picture
                        // preview, the shared photo and the input.
                        loadLog();
                        addImageView.setImageResource(R.drawable.first_icon_fuke);
                        picture = null;
                        // Clearing the shared photo makes the next send text-only unless a new
                        // picture is picked.
                        UIApplication.cityPhotoB = null;
                        inputText.setText("");
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        ToastUtil.show(!TextUtils.isEmpty(error.b()) ? error.b() : "发送失败");
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                String remark = inputText.getText().toString();
                // A remark longer than TOTAL_SUM keeps only its first TOTAL_SUM characters.
                if (remark.length() > AppConstants.TOTAL_SUM) {
                    remark = remark.substring(0, AppConstants.TOTAL_SUM);
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("feedback_id", feedbackId);
                params.put("remark", remark);
                params.put("pictures", TextUtils.isEmpty(pictures) ? "" : pictures);
                return params;
            }

        };
        requestQueue.add(request);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled only if one was loaded; the field is cleared either way.
        if (picture != null) {
            picture.recycle();
        }
        picture = null;
        if (pictureReceiver != null) {
            unregisterReceiver(pictureReceiver);
        }
        pictureReceiver = null;
        remarks.clear();
        remarks = null;
        // Clears the app-wide photo so another screen does not pick up this one's selection.
        UIApplication.cityPhotoB = null;
        System.gc();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share_info_add_image:
            imagePicker.show();
            break;
        case R.id.share_btn:
            // Both paths show the progress dialog; it is dismissed in the upload or reply
            // callbacks.
            if (UIApplication.cityPhotoB != null) {
                progressDialog.show();
                uploadPicture();
            } else {
                progressDialog.show();
                sendReply(null);
            }
            break;
        }
    }
}

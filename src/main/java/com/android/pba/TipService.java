/*
 * Runs a share submission in the background: the intent's share fields are copied into instance
 * fields, the attached photos are optionally uploaded through ImageUploadTask, and the share is
 * then posted. When photos are uploaded, the task answers through onUploadFinished, which stores
 * the returned beans in upyunBeans so that buildImagesJson can pair them with the photos before
 * submitShare posts. Failure is reported through notifyShareFailed as a broadcast; success also
 * broadcasts, removes the local draft and clears shared selection state held in UIApplication. The
 * fields describe only the current request, and each new intent overwrites them.
 */
package com.android.pba;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.widget.EditText;

import com.android.pba.d.ApiRequest;
import com.android.pba.d.RequestManager;
import com.android.pba.db.DataBaseSQLiteManager;
import com.android.pba.entity.Photo;
import com.android.pba.entity.ShareDraftEntity;
import com.android.pba.entity.UploadImageEntity;
import com.android.pba.entity.UploadShare;
import com.android.pba.entity.UpyunBean;
import com.android.pba.g.AppPaths;
import com.android.pba.g.LogUtil;
import com.android.pba.g.ToastUtil;
import com.android.pba.image.ImageUploadTask;
import com.android.pba.image.UploadCallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 后台上传分享
 */

public class TipService extends IntentService implements UploadCallback {

    private static final String TAG = TipService.class.getSimpleName();

    private String shareId;//分享的ID
    private String title;//标题
    private String content;// 内容
    private String categoryId;// 分类ID
    private String coverId;// 封面ID
    private String draftId;// 草稿箱分享ID
    /**
     * Parsed response body of an add request; left null when the body does not parse, which
     * suppresses the success broadcast.
     */
    private UploadShare uploadShare;

    private String categoryType;

    private String categoryName;

    private String goodIds;

    private String contactMember;

    /**
     * isDraft is only logged; isFromShareInfo picks the edit endpoint over the add endpoint and
     * decides whether share_id or category_id and share_cover_id are sent.
     */
    private boolean isDraft, isFromShareInfo;

    /**
     * Opened in onCreate; clearDraft closes it and sets it to null, and reopens it on its next
     * call if needed.
     */
    DataBaseSQLiteManager database;

    /**
     * URLs and sizes returned by the image upload; entry i is paired with the i-th photo in
     * buildImagesJson. It is cleared after a failed request or a response so that a later
     * submission does not reuse old results.
     */
    private List<UpyunBean> upyunBeans = new ArrayList<UpyunBean>();

    private UploadImageEntity imageEntity;

    private RequestQueue requestQueue = RequestManager.getQueue();

    private ImageUploadTask uploadTask;

    public TipService() {
        super("TipService");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binding is offered; the service is driven only by started intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = new DataBaseSQLiteManager(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.info(TAG, "--- onDestroy ---");
        handler.removeCallbacksAndMessages(null);
        if (database != null)
            database.colos();
        System.gc();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogUtil.debug(TAG, "--- onHandleIntent ---");
        // IntentService runs this on its worker thread, so the network work started below
        // continues through its own callbacks.
        handleIntent(intent);
    }

    /**
     * @param intent
     * @Note: 接受传递进来的参数
     */
    private void handleIntent(Intent intent) {
        // A null intent does nothing.
        if (intent != null) {
            shareId = intent.getStringExtra("shareId");
            isFromShareInfo = intent.getBooleanExtra("isFromShareInfo", false);
            categoryName = intent.getStringExtra("category_name");
            categoryId = intent.getStringExtra("category_id");
            categoryType = intent.getStringExtra("category_type");
            title = intent.getStringExtra("title");
            content = intent.getStringExtra("content");
            coverId = intent.getStringExtra("coverid");
            draftId = intent.getStringExtra("draftId");
            isDraft = intent.getBooleanExtra("isDraft", false);
            goodIds = intent.getStringExtra("good_ids");
            contactMember = intent.getStringExtra("contact_member");
            // The entity may be absent; imageSize then stays 0 and the type "2" branch below posts
            // without uploading.
            imageEntity = (UploadImageEntity) intent.getSerializableExtra("imageEntity");
            int imageSize = 0;
            if (imageEntity != null) {
                imageSize = imageEntity.getImages().size();
            }
            LogUtil.debug(TAG, "category_id " + categoryId);
            LogUtil.debug(TAG, "title " + title);
            LogUtil.debug(TAG, "content " + content);
            LogUtil.debug(TAG, "coverid " + coverId);
            LogUtil.debug(TAG, "draftId " + draftId);
            LogUtil.debug(TAG, "isDraft " + isDraft);
            LogUtil.debug(TAG, "category_type " + categoryType);
            LogUtil.debug(TAG, "show_goods_id " + goodIds);
            LogUtil.debug(TAG, "show_ats " + contactMember);
            LogUtil.debug(TAG, "----图片在Service中的总量 =   " + imageSize);
            // Category type "2" (after trimming, so " 2 " also matches) with photos requires
            // category, title, content and cover before uploading; if one is missing nothing
            // happens.
            if (!TextUtils.isEmpty(categoryType) && categoryType.trim().equals("2") && imageSize > 0) {
                if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(coverId)) {
                    // Message 0 makes the main-thread handler show the "upload started" toast.
                    handler.sendEmptyMessage(0);
                    uploadTask = new ImageUploadTask();
                    uploadTask.setCallback(this);
                    // The upload is asynchronous; submitShare runs later from onUploadFinished.
                    uploadTask.execute(imageEntity.getImages());
                }

            } else if (!TextUtils.isEmpty(categoryType) && categoryType.trim().equals("2") && imageSize == 0) {
                handler.sendEmptyMessage(0);
                try {
                    submitShare();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // Any other type needs all four fields; otherwise the intent is dropped silently.
                if (!TextUtils.isEmpty(categoryId) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content) && !TextUtils.isEmpty(coverId)) {
                    handler.sendEmptyMessage(0);
                    // A non-null entity goes through the upload task even when its image map is
                    // empty.
                    if (imageEntity == null) {
                        try {
                            submitShare();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        uploadTask = new ImageUploadTask();
                        uploadTask.setCallback(this);
                        uploadTask.execute(imageEntity.getImages());
                    }
                }
            }
        }
    }

    /**
     * @throws UnsupportedEncodingException
     * @Note: 拼接要上传的图片的信息
     */
    private String buildImagesJson() throws UnsupportedEncodingException {
        // With no uploaded images this returns null, which submitShare treats as "no pictures":
        // share_pic is sent empty, or type "1" fails.
        if (upyunBeans.size() == 0) {
            return null;
        }
        String imagesJson = null;
        List<Photo> photoList = new ArrayList<Photo>();
        if (imageEntity != null) {
            // Photos are taken in the map's key order and photo i is paired with
            // upyunBeans.get(i), so upyunBeans must hold at least as many entries, in the same
            // order.
            for (String key : imageEntity.getImages().keySet()) {
                photoList.add(imageEntity.getImages().get(key));
            }
        }
        int temp = photoList.size();
        //构造上传的照片信息的json--------开始
        JSONArray array = new JSONArray();
        for (int i = 0; i < temp; i++) {
            JSONArray cont = new JSONArray();
            cont.put(upyunBeans.get(i).getUrl());//添加图片地址
            if (!TextUtils.isEmpty(photoList.get(i).getMatchStr())) {
                // Line breaks in the match string become a backslash followed by n, and the result
                // is written back onto the Photo itself, so the shared Photo object is changed
                // too.
                photoList.get(i).setMatchStr(photoList.get(i).getMatchStr().replace("\n", "\\n"));
            }
            cont.put(TextUtils.isEmpty(photoList.get(i).getMatchStr()) ? "" : photoList.get(i).getMatchStr());//添加匹配字符串
            cont.put(upyunBeans.get(i).getImage_width());//添加图片的宽度
            cont.put(upyunBeans.get(i).getImage_height());//添加图片的高度
            // Each entry is an inner array of url, match string or "", width and height, e.g.
            // [["u1","",640,480]].
            array.put(cont);
        }
        //--------结束--------
        imagesJson = array.toString();
        return imagesJson;
    }

    /**
     * @Note: 清除本地草稿箱
     */
    private void clearDraft() {
        // Reopens the helper when an earlier call has already closed it and set it to null.
        if (database == null) {
            database = new DataBaseSQLiteManager(this);
        }
        if (database != null && !TextUtils.isEmpty(draftId)) {
            // After the draft row is deleted, the refresh broadcast lets listeners reload their
            // draft lists.
            database.delDraft(draftId);
            Intent intent = new Intent();
            intent.setAction("com.refresh.aftersendsuccess");
            sendBroadcast(intent);
        }
        // The helper is closed before the reference is dropped, since onDestroy skips a null
        // database.
        if (database != null)
            database.colos();
        database = null;
    }

    /**
     * @Note: 提交不成功时，构造草稿实体并发送分享失败的广播
     */
    private void notifyShareFailed() {
        // This case is only logged; the failure broadcast below is still sent.
        if ((TextUtils.isEmpty(categoryId)) && (TextUtils.isEmpty(title)) && TextUtils.isEmpty(content) && (imageEntity == null || imageEntity.getImages().isEmpty())) {
            LogUtil.info(TAG, "-----没有写入任何数据的错误------");
        }
        ShareDraftEntity entity = new ShareDraftEntity();
        if (TextUtils.isEmpty(draftId)) {

            // With no draft yet, the id is the current time in whole seconds, e.g. 1234567890123
            // ms gives "1234567890"; it is also kept in the draftId field.
            draftId = String.valueOf((System.currentTimeMillis() / 1000));
            entity.setDraft_id(draftId);
        } else {
            entity.setDraft_id(draftId);
        }
        if (!TextUtils.isEmpty(categoryName)) {
            entity.setCategory_name(categoryName);
        }
        entity.setTitle(TextUtils.isEmpty(title) ? "" : title);
        entity.setContent(TextUtils.isEmpty(content) ? "" : content);
        entity.setType_name(TextUtils.isEmpty(categoryId) ? "" : categoryId);
        if (imageEntity != null && !imageEntity.getImages().isEmpty()) {
            Gson gson = new Gson();

            // The whole photo map is serialised with Gson, so each Photo's fields appear in the
            // JSON.
            String json = gson.toJson(imageEntity.getImages());
            if (!ApiRequest.isEmpty(json)) {
                entity.setJson(json);
            }
            LogUtil.info(TAG, "----JSON--- " + json);
        }
        // Failure uses the same action as the success broadcasts; receivers tell them apart by the
        // Share_Failed_Intent extra.
        Intent intent = new Intent();
        intent.putExtra("Share_Failed_Intent", true);
        intent.setAction("com.upload.share");
        sendBroadcast(intent);
    }

    private void submitShare() throws UnsupportedEncodingException {
        final String images = buildImagesJson();
        // Only category type "1" insists on pictures; other types continue with an empty
        // share_pic.
        if (TextUtils.isEmpty(images) && "1".equals(categoryType)) {
            ToastUtil.showWithContext(this, "上传失败~");
            notifyShareFailed();
        } else {
            String url = "";
            LogUtil.debug(TAG, "---开始上传到后端---");
            // Editing an existing share and adding a new one use different endpoints; the form
            // fields differ the same way in the override below.
            url = isFromShareInfo ? "http://app.example/api/share/edit/" : "http://app.example/api/share/add/";
            // Final copy so the anonymous request can read it when it builds its fields.
            final String imagesJson = images;
            StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    //先进行草稿箱删除
                    if (!TextUtils.isEmpty(draftId)) {
                        // The draft is removed for any response, before the body is inspected.
                        clearDraft();
                    }
                    if (!ApiRequest.isEmpty(response)) {
                        // A body of exactly "1" counts as a finished edit; the broadcast carries
                        // the shareId that came in with the intent.
                        if (response.equals("1")) {
                            ToastUtil.show("修改成功~");
                            Intent intent = new Intent();
                            intent.putExtra("shareID", shareId);
                            intent.setAction("com.upload.share");
                            sendBroadcast(intent);
                        } else {
                            try {
                                // Any other body is parsed as UploadShare; a parse error leaves
                                // uploadShare null and no share broadcast is sent.
                                uploadShare = new Gson().fromJson(response, UploadShare.class);
                            } catch (JsonParseException e) {
                                uploadShare = null;
                            }
                            LogUtil.warn(TAG, "==upload==" + uploadShare);
                            if (uploadShare != null && !TextUtils.isEmpty(uploadShare.getShare_id())) {
                                ToastUtil.show("分享成功~");
                                Intent intent = new Intent();
                                intent.putExtra("shareID", uploadShare.getShare_id());
                                intent.putExtra("point", uploadShare.getPoint());
                                intent.setAction("com.upload.share");
                                sendBroadcast(intent);
                            }
                        }
                    }
                    // The share_success broadcast and the clearing of shared selection state,
                    // cache directory and upload results run for every response, whatever the body
                    // says.
                    Intent intent = new Intent();
                    intent.setAction("com.action.share_success");
                    sendBroadcast(intent);
                    UIApplication.utils.remove("autoSaveShare");
                    UIApplication.photoMapS.clear();
                    imageEntity = null;
                    UIApplication.selectedGoods.clear();
                    AppPaths.clear(AppPaths.cacheDir);
                    upyunBeans.clear();
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the draft data is broadcast as failed and the shared photo map
                    // and upload results are cleared; the toast shows error.b() when it is
                    // non-empty, otherwise a network message.
                    notifyShareFailed();
                    UIApplication.photoMapS.clear();
                    upyunBeans.clear();
                    if (!TextUtils.isEmpty(error.b())) {
                        ToastUtil.show(error.b());
                    } else {
                        ToastUtil.show("网络不给力,分享失败");
                    }
                }
            }) {
                @Override
                protected Map<String, String> a() throws AuthFailureError {
                    LogUtil.debug(TAG, "---参数JSON---" + imagesJson);
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("share_title", title);
                    params.put("share_content", content);
                    params.put("share_pic", imagesJson == null ? "" : imagesJson);
                    params.put("show_goods_id", TextUtils.isEmpty(goodIds) ? "" : goodIds);
                    params.put("share_at", TextUtils.isEmpty(contactMember) ? "" : contactMember);
                    if (isFromShareInfo) {
                        params.put("share_id", shareId);
                    } else {
                        params.put("category_id", categoryId);
                        params.put("share_cover_id", coverId);
                    }
                    for (String key : params.keySet()) {
                        LogUtil.info(TAG, "key == " + key + " valu === " + params.get(key));
                    }
                    return params;
                }
            };
            requestQueue.a(stringRequest);
        }
    }

    /**
     * Created with the no-argument constructor while the service object is built, so it is bound
     * to that thread's looper and the toast is not shown from the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0)
                ToastUtil.showWithContext(TipService.this, "开始后台上传分享~");
        }
    };

    @Override
    public void onUploadFinished(List<UpyunBean> beans, EditText editText) {
        // A null list means the upload failed: failure is broadcast and the cache directory
        // cleared. A non-null list, even an empty one, is appended and the share is posted.
        if (beans == null) {
            ToastUtil.show("图片上传失败");
            notifyShareFailed();
            AppPaths.clear(AppPaths.cacheDir);
        } else {
            upyunBeans.addAll(beans);
            try {
                submitShare();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
}

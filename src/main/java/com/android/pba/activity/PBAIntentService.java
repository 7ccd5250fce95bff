/*
 * Handles two intent actions on the IntentService worker thread, one intent at a time.
 * SERVICE_ACTION, which start sends, refreshes the device id, initializes the push SDK and creates
 * the image and temp directories when the SD card is mounted. TINKER_ACTION downloads a patch file
 * from the URL in the "intent_tinker_url" extra to FileUtil.getPatchZipPath and posts a
 * TinkerEvent once the whole body has been written. A failed download deletes the target file.
 */
package com.android.pba.activity;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.pba.entity.event.TinkerEvent;
import com.android.pba.util.AppUtils;
import com.android.pba.util.FileUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.StreamUtil;
import com.igexin.sdk.PushManager;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class PBAIntentService extends IntentService {

    //Intent 所要执行的Action标志
    public static final String SERVICE_ACTION = "com.jalsaria.application.service";
    /**
     * Both action strings are compared in onHandleIntent; an intent with any other action does
     * nothing.
     */
    public static final String TINKER_ACTION = "com.jalsaria.tinker.service";
    private static final String TAG = "Tinker";

    public PBAIntentService() {
        super("PBAIntentService");
    }

    /**
     * 调用start方法启动Service
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PBAIntentService.class);
        intent.setAction(SERVICE_ACTION);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent.getAction().equals(SERVICE_ACTION))
        {
            //每次启动应用更新设备号
            UIApplication.getInstance().setDeviceId(AppUtils.getDeviceId2(this));

            //个推服务的启动
            PushManager.getInstance().initialize(this);

            //创建 SD 卡的目录
            if (FileUtil.isSdCardMounted()) {
                FileUtil.ensureImageAndTempDirs();
            }
        }
        else if(intent.getAction().equals(TINKER_ACTION)){
            String tinkerPatchUrl = intent.getStringExtra("intent_tinker_url");
            // A null or empty URL is logged and the intent is dropped.
            if(TextUtils.isEmpty(tinkerPatchUrl)){
                Logger.logError(TAG, "==== tinkerPatchUrl is Empty, please check out ====");
                return;
            }
            // With no mounted SD card the download is skipped without a log.
            if (FileUtil.isSdCardMounted()) {
                doDownTinker(tinkerPatchUrl);
            }
        }
    }

    /**
     * 下载热更新的补丁文件
     */
    private void doDownTinker(String url) {
        // Blocking download of the patch file; it runs on the service's worker thread, so the
        // synchronous call below does not block the UI.
        InputStream input = null;
        FileOutputStream output = null;
        String toFile = FileUtil.getPatchZipPath();
        Logger.logError(TAG, "===== SD.url ==== " + url);
        File file = new File(toFile);

        try {
            // The target file is created in advance, which is why every failure path deletes it.
            if (!file.exists()) {
                file.createNewFile();
            } else if (file.length() != 0) {
            }

            // A new client is built for each download, with 30-second connect, read and write
            // timeouts.
            OkHttpClient mOkHttpClient = new OkHttpClient();
            mOkHttpClient.setConnectTimeout(30, TimeUnit.SECONDS);
            mOkHttpClient.setReadTimeout(30, TimeUnit.SECONDS);
            mOkHttpClient.setWriteTimeout(30, TimeUnit.SECONDS);

            Request request = new Request.Builder()
                    .url(url)
                    .build();

            Response response = mOkHttpClient.newCall(request).execute();
            // A missing or non-successful response removes the file and stops.
            if (response == null || !response.isSuccessful()) {
                Logger.logError(TAG, "==== OkHttpClient get Response Failed, Please check out ====");
                file.delete();
                return;
            }
            input = response.body().byteStream();
            if (input == null) {
                Logger.logError(TAG, "==== response.body is null, Please check out ====");
                file.delete();
                return;
            }
            // The total is logged in whole megabytes through integer division, so 5,500,000 bytes
            // shows as 5.
            long mTotalLength = response.body().contentLength();
            Logger.logDebug(TAG, "==== Total Length ==== " + (mTotalLength / 1024 /1024 ));
            // Opening the stream without append mode truncates anything already in the file.
            output = new FileOutputStream(toFile);
            byte[] buffer = new byte[1024 * 10];
            int len = -1;
            while ((len = (input.read(buffer))) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
            //消息通知到主线程加载Patch
            EventBus.getDefault().post(new TinkerEvent());
        } catch (IOException e) {
            e.printStackTrace();
            // An I/O error at any step deletes the target file.
            file.delete();
        } finally {
            // The finally block closes both streams on every exit, including the early returns.
            StreamUtil.closeQuietly(input);
            StreamUtil.closeQuietly(output);
        }
    }
}

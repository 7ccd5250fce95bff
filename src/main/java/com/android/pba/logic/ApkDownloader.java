/*
 * Downloads an APK from a URL and hands it to the package installer. start() first checks that
 * external storage is mounted and reports more than 20 MB total. It then deletes any earlier
 * pba.apk in the public Downloads folder and either enqueues the file with the system
 * DownloadManager (API level above Gingerbread) or opens the URL through an ACTION_VIEW intent. A
 * DownloadCompleteReceiver, registered after enqueueing, matches the stored downloadId and calls
 * installApk on success. Owners call setTitle before start, and unregisterCompletionReceiver then
 * release when finished.
 */
package com.android.pba.logic;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.android.pba.util.FileUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;

import java.io.File;

/**
 * @Title：ApkDownloader
 * @Description: 利用系统DownloadManager下载APK,如果SDK VERSION <= 9 用浏览器代替
 * 
 */
public class ApkDownloader {

    private static final String TAG = ApkDownloader.class.getSimpleName();

    /**
     * Captured once in the constructor and compared in start to choose between DownloadManager and
     * the browser.
     */
    private int sdkVersion;

    private Context context;
    private String url;
    private String title;

    private DownloadCompleteReceiver receiver;
    private DownloadManager downloadManager;
    /**
     * Created together with downloadManager in downloadWithManager; the receiver reads the
     * finished download's status through it.
     */
    private DownloadManagerPro downloadManagerPro;

    /**
     * Id returned by enqueue; the receiver compares incoming completion ids with it, so only the
     * download started by this instance leads to an install.
     */
    private long downloadId;

    public ApkDownloader(Context context, String url) {
        this.context = context;
        this.url = url;

        readSdkVersion();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void start() {
        // Each check shows its own toast and returns false, so a failed check ends here with
        // nothing deleted or downloaded.
        if (isSdCardAvailable() && hasEnoughSpace()) {
            ToastUtils.showShortToast("开始下载");
            // Clears a file left at the fixed destination by an earlier run before a new download
            // of the same name is requested.
            deleteOldApk();
            // Build.VERSION_CODES.GINGERBREAD is 9, so API 10 and above use DownloadManager while
            // 9 and below fall back to the browser.
            if (this.sdkVersion > Build.VERSION_CODES.GINGERBREAD) {
                downloadWithManager();
            } else {
                openInBrowser();
            }
        }
    }

    /**
     * @Title: openInBrowser
     * @Description: 用浏览器下载
     */
    private void openInBrowser() {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        context.startActivity(intent);
    }

    /**
     * @Title: readSdkVersion
     * @Description: 读取 SDK Version
     */
    private void readSdkVersion() {
        this.sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * @Title: isSdCardAvailable
     * @Description: SDcard是否可用
     */
    private boolean isSdCardAvailable() {
        if (FileUtil.isSdCardMounted()) {
            return true;
        }

        // 如果检测到 SDcard不可用
        ToastUtils.showShortToast("SD卡不存在,或者已挂载\n下载失败");
        return false;
    }

    /**
     * @Title: hasEnoughSpace
     * @Description: SD 卡总容量是否大于 20M
     */
    private boolean hasEnoughSpace() {
        long sdCardCapacity = getSdCardCapacityMb();
        Logger.logInfo(TAG, "SD capacity = " + sdCardCapacity);
        // Strictly greater than 20, so a card reporting exactly 20 MB fails the check.
        if (sdCardCapacity > 20) {
            return true;
        }

        // 如果容量不足
        ToastUtils.showShortToast("SD卡容量不足\n下载失败");
        return false;
    }

    /**
     * @Title: getSdCardCapacityMb
     * @Description: 获取 SD 卡容量 ，单位为M
     */
    private long getSdCardCapacityMb() {
        File sdDirectory = Environment.getExternalStorageDirectory();
        long memCapacity = 0;
        if (sdDirectory != null) {
            StatFs statFs = new StatFs(sdDirectory.getPath());
            long blockSize = statFs.getBlockSize();
            long blockTotals = statFs.getBlockCount();
            // Dividing by 1024 twice turns bytes into whole megabytes, truncating: 1,000,000
            // blocks of 4096 bytes give 4,096,000,000 bytes, then 4,000,000 KB, then 3906 MB. This
            // is total size rather than free space, and it stays 0 when no external directory is
            // returned.
            memCapacity = blockTotals * blockSize / 1024 / 1024;
        }
        return memCapacity;
    }

    /**
     * @Title: downloadWithManager
     * @Description: 利用系统DownloadManager下载
     */
    @SuppressLint("NewApi")
    private void downloadWithManager() {
        try {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloadManagerPro = new DownloadManagerPro(downloadManager);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Fixed name pba.apk under the public Downloads directory; deleteOldApk and the
            // receiver rebuild this same path by hand, so all three must change together.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "pba.apk");
            request.setTitle(TextUtils.isEmpty(this.title) ? "PBA美容顾问" : this.title);
            request.setDescription("正在下载");
            // The notification stays visible while the download runs and after it completes, but
            // the download is hidden from the Downloads app list.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setVisibleInDownloadsUi(false);
            downloadId = downloadManager.enqueue(request);

            // 注册广播接收者，监听下载状态
            registerCompletionReceiver();
        } catch (Exception e) {
            // Any exception while building the request, enqueueing or registering lands here, and
            // the code falls back to opening the URL in a browser.
            openInBrowser(); // manager出错时，用浏览器下载
        }
    }

    /**
     * @Title: registerCompletionReceiver
     * @Description:注册广播接收者，监听下载状态
     */
    @SuppressLint("InlinedApi")
    private void registerCompletionReceiver() {
        receiver = new DownloadCompleteReceiver();
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(receiver, filter);
    }

    /**
     * @Title: unregisterCompletionReceiver
     * @Description: 取消广播注册
     */
    public void unregisterCompletionReceiver() {
        // Guards the browser path, where no receiver was ever registered.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    /**
     * @Title: release
     * @Description: 释放资源
     */
    public void release() {
        // Only drops references; it leaves the receiver registered, so
        // unregisterCompletionReceiver is the call that stops it.
        downloadManagerPro = null;
        downloadManager = null;
        url = null;
    }

    /**
     * @Title: installApk
     * @Description: 安装apk
     */
    public static boolean installApk(Context con, String apkPath) {
        boolean success = false;
        Intent intent = new Intent("android.intent.action.VIEW");
        File fileApk = new File(apkPath);
        // The file must exist, be a regular file and be non-empty; otherwise no activity starts
        // and false is returned.
        if (fileApk != null && fileApk.length() > 0 && fileApk.exists() && fileApk.isFile()) {
            intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
            // Needed because callers may pass a non-Activity context, such as the one handed to
            // the receiver.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            con.startActivity(intent);
            success = true;
        } else
            success = false;
        return success;
    }

    /**
     * @Title: deleteOldApk
     */
    private void deleteOldApk() {
        StringBuilder builder = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator).append(Environment.DIRECTORY_DOWNLOADS).append(File.separator).append("pba.apk");
        Logger.logError(TAG, "---the down url== " + builder.toString());
        File oldFile = new File(builder.toString());
        if (oldFile.exists()) {
            oldFile.delete();
        }
    }

    // 下载完成状态广播
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @SuppressLint("InlinedApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            // Falls back to -1 when the extra is absent.
            long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // The filter matches every download-complete broadcast the app receives, so this check
            // ignores downloads other than the one enqueued here.
            if (id == downloadId) {
                int downloadStatus = downloadManagerPro.getStatus(id);
                // Any other status ends here without an install.
                if (downloadStatus == DownloadManager.STATUS_SUCCESSFUL) {
                    StringBuilder builder = new StringBuilder(Environment.getExternalStorageDirectory().getAbsolutePath())
                            .append(File.separator).append(Environment.DIRECTORY_DOWNLOADS).append(File.separator).append("pba.apk");
                    installApk(context, builder.toString());
                }
            }
        }
    }
}

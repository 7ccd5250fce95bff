/*
 * Wraps Glide behind one shared instance. It loads network, resource and local-file images into
 * ImageViews, saves a network image to external storage, pauses and resumes requests, and clears
 * or measures the image cache. Every method that takes a Context first calls isContextDestroyed
 * and returns without doing anything when the context is null or a finishing Activity. The cache
 * methods work on the image_manager_disk_cache folder under the external cache directory, which is
 * where the external disk cache factory set up by PBAGlideModule writes. clearCache combines disk
 * clearing, memory clearing and direct deletion of that folder.
 */
package com.android.pba.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.ToastUtils;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;

public class ImageLoader {
  private static ImageLoader instance;
  private ImageLoader() {
  }

  /**
   * Created on the first call; the instance holds no state, so every caller shares the same
   * behaviour.
   */
  public static ImageLoader getInstance() {
      if (instance == null) {
          instance = new ImageLoader();
      }
      return instance;
  }

    /**
     *  显示网络数据图片
     */
  public void displayImage(Context context, String url, ImageView imageView) {
          // Delegates with rice_yellow as the loading placeholder and the gray separator colour as
          // the error image.
          displayImageWithSize(context, url, imageView, R.color.rice_yellow, R.color.pba_color_separate_line_gray);
  }

    /**
     * 显示原图
     */
    public void displayImageSource(final Context context, final String url, final ImageView imageView) {
        if (isContextDestroyed(context)) {
            return;
        }
            // Center-crops first and then rounds the corners with the default 4 dp radius, so the
            // rounding applies to the cropped bitmap. No placeholder or error image is set.
            Glide.with(context)
                    .load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),new RoundedCornersTransformation(context)})
                    .into(imageView);
    }

    /**
     * 显示网络图片，带加载占位和失败占位
     */
    public void displayImageWithSize(final Context context, final String url, final ImageView imageView, int SIZE, int failSIZE) {
        if (isContextDestroyed(context)) {
            return;
        }
            // SIZE and failSIZE are used as the placeholder and error drawable resource ids, not
            // as dimensions.
            Glide.with(context).load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(SIZE)
                    .error(failSIZE)
                    .into(imageView);

    }

    /**
     * 加载网络图片（带加载占位和失败占位）
     */
    public void displayImageWithDefaults(Context context, String url, ImageView imageView) {
        // Uses the same placeholder and error colours as displayImage.
        displayImageWithPlaceholder(context, url, imageView, R.color.rice_yellow, R.color.pba_color_separate_line_gray);
    }

    /**
     * 加载网络图片，设置加载占位和失败占位
     */
    public void displayImageWithPlaceholder(Context context, String url, ImageView imageView, int placeHolder,
            int errPlaceHolder) {
        if (isContextDestroyed(context)) {
            return;
        }
            Glide.with(context).load(url)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(placeHolder)
                    .error(errPlaceHolder)
                    .into(imageView);
    }

    /**
     *  先加载缩略图，再加载原图
     */
    public void displayThumbnail(final Context context, final String small, final String orig, final ImageView imageView) {
        // While the original loads, the request built from small is shown in its place. fitCenter
        // keeps the whole original visible, and dontAnimate skips the fade between them.
        if (isContextDestroyed(context)) {
            return;
        }
            // 缩略图
            DrawableRequestBuilder<String> thumbRequest = Glide.with(context).load(small);
            // 原图
            Glide.with(context).load(orig)
                    .thumbnail(thumbRequest)
                    .dontAnimate()
                    .fitCenter()
                    .placeholder(R.color.rice_yellow)
                    .error(R.color.pba_color_separate_line_gray)
                    .into(imageView);
    }

    /**
     * Resizes the image to SIZE wide by failSIZE high in pixels, fits it inside that box, and
     * rounds the corners by 4 dp. A failed load shows rice_yellow.
     */
    public void displayImageWithTransform(Context context, String url, ImageView imageView, int SIZE, int failSIZE) {
        if (isContextDestroyed(context)) {
            return;
        }
            Glide.with(context).load(url)
                    .override(SIZE, failSIZE)
                    .fitCenter()
                    .error(R.color.rice_yellow)
                    .bitmapTransform(new RoundedCornersTransformation(context))
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imageView);
    }

    /**
     *  加载资源图片
     */
    public void displayResourceImage(Context context, int err_placeholderId, ImageView imageView) {
        if (isContextDestroyed(context)) {
            return;
        }
        // err_placeholderId is the drawable resource that is loaded and center-cropped into the
        // view.
        Glide.with(context).load(err_placeholderId)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontAnimate()
                .placeholder(R.color.rice_yellow)
                .error(R.color.pba_color_separate_line_gray)
                .into(imageView);

    }

    /**
     *  加载资源图片(自定义占位图)
     */
    public void displayResourceImageWithError(Context context, int placeholderId, ImageView imageView, int err_placeholderId) {
        if (isContextDestroyed(context)) {
            return;
        }
            // placeholderId is the resource that is loaded, and err_placeholderId is shown while
            // it loads.
            Glide.with(context).load(placeholderId)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .placeholder(err_placeholderId)
                    .error(R.color.pba_color_separate_line_gray)
                    .into(imageView);
    }

    /**
     * 显示本地文件图片
     */
    public void displayRoundedFile(Context context, String placeholderId, ImageView imageView, float roundingRadius) {
        if (isContextDestroyed(context)) {
            return;
        }

        String imgPath = placeholderId;
        if (placeholderId.startsWith("file://")) {
            imgPath = placeholderId.replace("file://", "");
        }

        // roundingRadius goes to thumbnail(float), so it acts as a size multiplier for a
        // scaled-down preview shown first; for example, 0.1 shows a one-tenth-size version. ALL
        // caches both the source and the transformed result.
        Glide.with(context).load(new File(imgPath))
                .thumbnail(roundingRadius)
                .centerCrop()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.color.rice_yellow)
                .error(R.color.pba_color_separate_line_gray)
                .into(imageView);
    }

    /**
     * 显示圆形本地文件图片
     */
    public void displayCircleFileWithSize(final Context context, String placeholderId, final ImageView imageView, int height, int width) {
        if (isContextDestroyed(context)) {
            return;
        }

        String circleImg = placeholderId;
        if (placeholderId.startsWith("file://")) {
            circleImg = placeholderId.replace("file://", "");
        }

        // The file is cropped to width by height pixels before it is made circular.
        Glide.with(context).load(new File(circleImg))
                .asBitmap()
                .centerCrop()
                .override(width, height)
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.color.rice_yellow)
                .error(R.color.pba_color_separate_line_gray)
                .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Replaces the default bitmap setter so the loaded bitmap is wrapped in a
                        // circular RoundedBitmapDrawable built with the application context's
                        // resources.
                        RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getApplicationContext().getResources(), resource);
                        drawable.setCircular(true);
                        imageView.setImageDrawable(drawable);
                    }
                });
    }

    /**
     * 显示圆形图片
     */
    public void displayCircleImage(final Context context, String url, final ImageView imageView) {
        if (isContextDestroyed(context)) {
            return;
        }
            // Shows the round placeholder shape while loading and the no_face_circle drawable on
            // failure, with the result drawn as a circle.
            Glide.with(context).load(url)
                    .asBitmap()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(R.drawable.shape_glide_round_place)
                    .error(R.drawable.no_face_circle)
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getApplicationContext().getResources(), resource);
                            drawable.setCircular(true);
                            imageView.setImageDrawable(drawable);
                        }
                    });

    }

    /**
     * 显示圆形图片
     */
    public void displayCircleImageWithSize(final Context context, String url, final ImageView imageView, int h, int w) {
        if (isContextDestroyed(context)) {
            return;
        }
            // h is used as the placeholder resource id and w as the error resource id.
            Glide.with(context).load(url)
                    .asBitmap()
                    .dontAnimate()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(h)
                    .error(w)
                    .into(new com.bumptech.glide.request.target.BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            drawable.setCircular(true);
                            imageView.setImageDrawable(drawable);
                        }
                    });

    }

    /**
     * Returns true for null and for any Activity, including a FragmentActivity, that is finishing.
     * Application and other non-Activity contexts always pass, which lets callers skip requests
     * tied to an Activity that is going away.
     */
    private boolean isContextDestroyed(Context context) {
        if (context == null) {
            return true;
        }
        if ((context instanceof FragmentActivity) && ((FragmentActivity) context).isFinishing()) {
            return true;
        } else if ((context instanceof Activity) && ((Activity) context).isFinishing()) {
            return true;
        }
        return false;
    }

    /**
     * 保存图片到本地
     */
    public void saveImage(final Context context, String url) {
        if (isContextDestroyed(context)) {
            return;
        }
        // Encodes the downloaded bitmap as a JPEG at quality 80 and delivers the bytes to
        // onResourceReady on the main thread. The file write then moves to an AsyncTask so the
        // disk work happens off the UI thread.
        Glide.with(context)
                .load(url)
                .asBitmap()
                .toBytes(Bitmap.CompressFormat.JPEG, 80)
                .into(new com.bumptech.glide.request.target.SimpleTarget<byte[]>() {
                    @Override
                    public void onResourceReady(final byte[] resource, com.bumptech.glide.request.animation.GlideAnimation<? super byte[]> glideAnimation) {
                        new AsyncTask<Void, Void, String>() {
                            @Override
                            protected String doInBackground(Void... params) {
                                return saveImageToDisk(params);
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                showSaveResult(s);
                            }

                            protected String saveImageToDisk(Void... params) {
                                // Names the file after the current time in milliseconds, inside
                                // DCIM on external storage.
                                File pictureName = new File(Environment.getExternalStorageDirectory() + "/DCIM/" + System.currentTimeMillis() + ".jpg");
                                File parent = pictureName.getParentFile();
                                String savedPath = pictureName.getAbsolutePath();
                                try {
                                    // mkdirs returns false when the folder already exists, so the
                                    // second check accepts an existing DCIM folder. Any other
                                    // failure ends with an empty path.
                                    if (parent.mkdirs() || (parent.exists() && parent.isDirectory())) {
                                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pictureName));
                                        try {
                                            bos.write(resource);
                                            bos.flush();
                                        } finally {
                                            // Closing in finally releases the stream even when
                                            // write or flush throws; that IOException is then
                                            // caught below.
                                            bos.close();
                                        }

                                    } else {
                                        savedPath = "";
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // An empty path is what showSaveResult treats as failure.
                                    savedPath = "";
                                }
                                return savedPath;
                            }

                            protected void showSaveResult(String s) {
                                super.onPostExecute(s);
                                // Both outcomes are shown as short toasts, and the success message
                                // includes the saved path.
                                if (TextUtils.isEmpty(s)) {
                                    ToastUtils.showShortToast("图片保存失败，请稍后重试!");
                                } else {
                                    ToastUtils.showShortToast("图片已保存到" + s);
                                }
                            }

                        }.execute();
                    }
                });
    }

    /**
     * 暂停Glide加载事件
     */
    public void pauseRequests(Context context) {
        if (isContextDestroyed(context)) {
            return;
        }
        // Pausing and resuming act on the request manager that Glide keeps for this context.
        Glide.with(context).pauseRequests();
    }

    /**
     * 恢复暂停的Glide事件
     */
    public void resumeRequests(Context context) {
        if (isContextDestroyed(context)) {
            return;
        }
        Glide.with(context).resumeRequests();
    }

    /**
     * 在非主线程上执行Glide的清理，主线程调用时另起线程
     */
    public void clearMemory() {
        try {

                // Glide's clearDiskCache must not run on the main thread, so a main-thread call
                // hands it to a new thread and returns before the clearing finishes. Any other
                // thread clears the cache in place.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Glide.get(UIApplication.getInstance()).clearDiskCache();
                        }
                    }).start();
                } else {
                    Glide.get(UIApplication.getInstance()).clearDiskCache();
                }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除Glide的缓存
     */
    public void clearCache() {
        // When called from the main thread, the disk clearing can still be running in the
        // background while deleteFolder removes the same folder.
        clearMemory();
        clearMemoryCacheIfMain();
        String folderPath = UIApplication.getInstance().getExternalCacheDir() + "/image_manager_disk_cache";
        deleteFolder(folderPath, true);
    }

    /**
     * 仅在主线程时清除Glide的缓存
     */
    private void clearMemoryCacheIfMain() {
        try {

                // Glide's clearMemory must run on the main thread, so calls from other threads
                // skip it.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    Glide.get(UIApplication.getInstance()).clearMemory();
                }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Glide的缓存大小
     */
    public String getCacheSize() {
        // Returns an empty string when the folder holds nothing or when sizing throws.
        String cacheSize = "";
        try {
            File cacheDir = new File(UIApplication.getInstance().getExternalCacheDir(), "image_manager_disk_cache");
            long size = getFolderSize(cacheDir);
            cacheSize = formatSize(size);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return cacheSize;
    }

    private long getFolderSize(File dir) throws Exception {// 取得文件夹大小
        long size = 0;
        try {
            // Sums file lengths and recurses into subfolders. An exception is logged, and whatever
            // was summed before it is returned.
            File[] fileList = dir.listFiles();
            for (File f : fileList) {
                if (f.isDirectory()) {
                    size += getFolderSize(f);
                } else {
                    size += f.length();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 删除指定目录下文件及目录
     *
     * @param folderPath    文件夹路径
     * @param deleteThisPath 是否删除该目录
     */
    private void deleteFolder(String folderPath, boolean deleteThisPath) {
        // An empty path does nothing.
        if (!TextUtils.isEmpty(folderPath)) {
            try {
                File file = new File(folderPath);
                if (file.isDirectory()) {// 处理目录
                    File files[] = file.listFiles();
                    // Children are deleted depth-first before the directory itself is checked, so
                    // a directory is empty by the time the check reaches it and can be removed on
                    // the way back up.
                    for (File f : files) {
                        deleteFolder(f.getAbsolutePath(), true);
                    }
                }
                if (deleteThisPath) {
                    if (!file.isDirectory()) {// 如果是文件，删除
                        file.delete();
                    } else {// 目录
                        // A directory that still holds entries, for example after a failed delete,
                        // is left in place.
                        if (file.listFiles().length == 0) {// 目录下没有文件或者目录，删除
                            file.delete();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 转换文件大小
     *
     * @return B/K/M/G/T
     */
    private static String formatSize(double fileS) {
        String fileSizeString = "";
        // Zero bytes gives an empty string, which getCacheSize passes straight through.
        if (fileS == 0.0) {
            fileSizeString = "";
        } else {
            double b = new Double(fileS);
            double k = new Double(b / 1024.0);
            // Each step divides by 1024 and stops at the first unit whose value is below 1. For
            // example, 1536 bytes gives k = 1.5 and "1.50K", while 500 bytes stays as "500.0B"
            // because b is a double.
            if ((k - 1.0) < 0) {
                fileSizeString = b + "B";
                return fileSizeString;
            }
            double m = new Double(k / 1024.0);
            if ((m - 1.0) < 0) {
                fileSizeString = new BigDecimal(Double.toString(k)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "K";
                return fileSizeString;
            }
            double g = new Double(m / 1024.0);
            if ((g - 1.0) < 0) {
                fileSizeString = new BigDecimal(Double.toString(m)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M";
                return fileSizeString;
            }
            double t = new Double(g / 1024.0);
            if ((t - 1.0) < 0) {
                fileSizeString = new BigDecimal(Double.toString(g)).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G";
                return fileSizeString;
            }
            // Sizes of 1024 G and above are reported in T.
            fileSizeString = new BigDecimal(t).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "T";
        }
        return fileSizeString;

    }
}

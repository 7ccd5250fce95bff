/*
 * Shares a skin test result as an image. share draws the given view into a bitmap of the same size
 * and saves it to the device's image store, under a name built from type and skinId. It then sends
 * the saved image's uri with a title text through the system share chooser, and show only forwards
 * to share. A missing view, a zero size or a failed save ends with one failure toast.
 */
package com.android.pba.skinsteward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;

/**
 * 分享测肤结果：把结果区域截图，交给系统分享
 */
public class SkinShareHelper {

	private static final String TAG = "SkinShareHelper";

	private Activity activity;
	private String skinId;
	/** "20" 面膜，"30" 喷雾/测评，"40" 护肤 */
	private String type;

	public SkinShareHelper(Activity activity, String skinId, String type) {
		this.activity = activity;
		this.skinId = skinId;
		this.type = type;
	}

	public void show(View view) {
		share(view);
	}

	public void share(View view) {
		// A view that has not been laid out has zero width or height, and createBitmap throws for
		// a zero size, so sharing stops here instead.
		if (activity == null || view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			ToastUtils.showShortToast("分享失败");
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		String title = getTitle();
		String path = null;
		try {
			// insertImage returns the saved image's uri as a string, or null when saving fails. An
			// exception is logged and then treated like null.
			path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,
					"skin_" + type + "_" + skinId, title);
		} catch (Exception e) {
			Logger.logError(TAG, "save screenshot: " + e.getMessage());
		}
		if (path == null) {
			ToastUtils.showShortToast("分享失败");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/png");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, title);
		activity.startActivity(Intent.createChooser(intent, "分享到"));
	}

	private String getTitle() {
		// Types other than "20" and "40", "30" included, get the general skin title.
		if ("20".equals(type)) {
			return "我的面膜测试结果";
		} else if ("40".equals(type)) {
			return "我的护肤测试结果";
		}
		return "我的肌肤测试结果";
	}
}

/*
 * Wraps the ShareSDK one-key share dialog. The constructor stores the share content and fills a
 * blank title or text with a single space. showShare copies that content into an OnekeyShare,
 * opens it for one platform and registers this object as its callback. The cancel, success and
 * error callbacks post message 0, 1 or 2 to a Handler, which shows the matching toast on the
 * thread that created the helper. showShare writes back into the fields, so a Weibo share changes
 * the text that any later share from the same instance uses.
 */
package com.android.pba.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.android.pba.R;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;

import java.util.HashMap;

public class ShareHelper implements PlatformActionListener {
    private String subtitle;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    /**
     * Maps message codes to toasts: 0 for cancelled, 1 for success, 2 for failure. Any other code
     * is ignored.
     */
    Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ToastUtils.showShortToast("取消分享");
				break;
			case 1:
				ToastUtils.showShortToast("分享成功");
				break;
			case 2:
				ToastUtils.showShortToast("分享失败");
				break;
			default:
				break;
			}
		}

	};
    private Context context;

    public ShareHelper(String imageUrl,String title,String text,String subtitle,String titleUrl,Context context) {
    	this.imageUrl = imageUrl;
        this.title = title;
        this.text = text;
        this.subtitle = subtitle;
        this.titleUrl = titleUrl;
        this.context = context;
        initDefaults();
    }

    /**
     * A null or empty title or text becomes " ". Because TextUtils.isEmpty(" ") is false, the
     * empty checks in showShare no longer match these two fields afterwards. imageUrl, subtitle
     * and titleUrl are kept as given.
     */
    private void initDefaults() {
    	System.out.println("-----------------------------"+text);
        if (TextUtils.isEmpty(title)){
        	title = " ";
        }
        if (TextUtils.isEmpty(text)) {
        	text = " ";
        }
    }

	@Override
	public void onCancel(Platform arg0, int arg1) {
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onComplete(Platform arg0, int arg1,
			HashMap<String, Object> arg2) {
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		handler.sendEmptyMessage(2);
		// The Throwable is dereferenced here, so this path expects a non-null error.
		Logger.logError("shareError", "errorNo: "+arg1+" "+"Throwable: "+arg2.getMessage());
	}

	/**
	 * 显示一键分享对话框
	 */
	public void showShare(boolean silent, String platform, boolean captureView) {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(TextUtils.isEmpty(title)?"PBA":title);
		oks.setTitleUrl(titleUrl);
		// For Sina Weibo the body is rebuilt as the title, a newline, a "see details" label and
		// the link. For example, title "Sale" with link u gives "Sale\n详情请看：u". The result is
		// stored in the text field, so it stays for later calls.
		if ("SinaWeibo".equals(platform)) {
			text = title+"\n详情请看："+titleUrl;
		} 
		oks.setText(TextUtils.isEmpty(text)?"":text);
		// When no image was supplied, a fixed icon URL is used, and that fallback is also written
		// back into the field.
		if (imageUrl == null || TextUtils.isEmpty(imageUrl)) 
			imageUrl = "http://images.example/app/images/Icon-100.png";
			
		oks.setImageUrl(imageUrl);
		oks.setUrl(titleUrl);
		oks.setFilePath(null);
		// The comment and site name come from app string resources, so the context must be able to
		// resolve them.
		oks.setComment(context.getString(R.string.share));
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(titleUrl);
		oks.setSilent(silent);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		if (platform != null) {
			oks.setPlatform(platform);
        }
		// The dialog mode and this callback are set before show, which opens the share UI on the
		// stored context.
		oks.setDialogMode();
		oks.setCallback(this);
		oks.show(context);
	}
}

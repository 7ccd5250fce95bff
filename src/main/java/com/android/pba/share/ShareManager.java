/*
 * Builds share content for one item and hands it to a ShareHelper for WeChat chat, WeChat Moments,
 * Sina Weibo or QZone. The first constructor takes the image, title, text and link from a
 * SpecialEntity when one is given, and otherwise from a ShareInfo. The second constructor takes
 * these values directly. If the chosen source has no id, loadFailed is set and no helper is
 * created. Each share method then only shows an error toast and dismisses the popup set through
 * setPopupWindow.
 */
package com.android.pba.share;

import android.content.Context;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.android.pba.entity.ShareInfo;
import com.android.pba.entity.SpecialEntity;
import com.android.pba.util.ToastUtils;

public class ShareManager {
	
	private Context context;
	
	private SpecialEntity specialEntity;
	
	private boolean hasSpecialData = false;
	
	private boolean loadFailed = false;
	
	private ShareHelper shareHelper;
	
	private String imageUrl;
	private String title;
	private String content;
	private String url;
	
	private PopupWindow popupWindow;
	
	private ShareInfo shareInfo;
	
	public ShareManager(Context context,ShareInfo shareInfo,SpecialEntity specialEntity) {
		this.shareInfo = shareInfo;
		this.specialEntity = specialEntity;
		this.context = context;
		prepareShareData();
	}
	
	public ShareManager(Context context,String imageUrl,String title,String content,String url){
		this.context = context;
		// Null or empty arguments become "" in the fields, but the helper below receives the raw
		// arguments, not these normalized values.
		this.imageUrl = TextUtils.isEmpty(imageUrl)?"":imageUrl;
		this.title = TextUtils.isEmpty(title)?"":title;
		this.content = TextUtils.isEmpty(content)?"":content;
		this.url = TextUtils.isEmpty(url)?"":url;
		shareHelper = new ShareHelper(imageUrl, title, content, "", url, context);
	}
	
	public void setPopupWindow(PopupWindow popupWindow){
		this.popupWindow = popupWindow;
	}
	
	private void prepareShareData(){
		// A non-null special entity takes precedence over shareInfo.
		hasSpecialData = specialEntity != null;
		if (hasSpecialData) {
			if (specialEntity == null || TextUtils.isEmpty(specialEntity.getSpecial_id())) {
				ToastUtils.showShortToast("获取分享数据失败,请稍候再试");
				loadFailed = true;
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				return;
			}
			imageUrl = specialEntity.getShare_picture();
			title = specialEntity.getShare_title();
			// The share title is used for both the title and the body text.
			content = specialEntity.getShare_title();
			// The special id becomes the final path segment of the link, for example id 42 ends it
			// in /zt/42/.
			url = "http://app.example/zt/"+specialEntity.getSpecial_id()+"/";
		}else {
			if (shareInfo == null || TextUtils.isEmpty(shareInfo.getShare_id())) {
				ToastUtils.showShortToast("获取分享数据失败,请稍候再试");
				loadFailed = true;
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				return;
			}

			// The image is the first URL of the first picture group. With no pictures, imageUrl
			// stays null and ShareHelper substitutes its default icon.
			if (shareInfo.getShare_pics() != null && !shareInfo.getShare_pics().isEmpty()) {
				if (shareInfo.getShare_pics().get(0) != null && !shareInfo.getShare_pics().get(0).isEmpty()) {
					imageUrl = shareInfo.getShare_pics().get(0).get(0);
				}
			}
			title = shareInfo.getShare_title();
			content = shareInfo.getShare_content();
			// The share id becomes the page name, followed by an .html suffix.
			url = "http://m.example/fx/"+shareInfo.getShare_id()+".html";
		}
		shareHelper = new ShareHelper(imageUrl, title, content, "", url, context);
	}
	
	public void shareWechat(boolean isShareMoments){
		// Each share method checks loadFailed first, because shareHelper is only created when the
		// data loaded.
		if (loadFailed) {
			ToastUtils.showShortToast("获取分享数据失败,请稍候再试");
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}else{
			// true selects WeChat Moments and false selects a WeChat chat.
			if (isShareMoments) {
				shareHelper.showShare(false, "WechatMoments", false);
			}else {
				shareHelper.showShare(false, "Wechat", false);
			}
		}
	}
	
	public void shareWeibo(){
		if (loadFailed) {
			ToastUtils.showShortToast("获取分享数据失败,请稍候再试");
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}else{
			shareHelper.showShare(false, "SinaWeibo", false);
		}
	}
	
	public void shareQzone(){
		if (loadFailed) {
			ToastUtils.showShortToast("获取分享数据失败,请稍候再试");
			if (popupWindow != null) {
				popupWindow.dismiss();
			}
		}else{
			shareHelper.showShare(false, "QZone", false);
		}
	}
}

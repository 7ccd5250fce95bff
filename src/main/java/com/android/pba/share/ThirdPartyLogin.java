/*
 * Runs QQ or Sina Weibo login through ShareSDK by requesting the user profile, turns the result
 * into a ThirdLoginEntity and passes it to the listener. login shows a loading dialog and
 * registers this object as the platform listener. Each callback posts message 0 to the local
 * handler, which dismisses the dialog. If the activity is gone or finishing, the handler drops its
 * activity reference instead. Codes sent through UIHandler reach handleMessage, which toasts only
 * for error code 4. platformName is set in onError before code 4 is sent, so that toast can name
 * the platform.
 */
package com.android.pba.share;

import android.app.Activity;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class ThirdPartyLogin implements Callback, PlatformActionListener {

	private ThirdLoginListener loginListener;
	
	private String platformName = "";
	
	/**
	 * Message 1 shows the dialog and any other code dismisses it. Once the activity is null or
	 * finishing, every later message is ignored.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (activity == null || activity.isFinishing()) {
				activity = null;
				return;
			}
			if (msg.what == 1) {
				loadDialog.show();
			}else {
				loadDialog.dismiss();
			}
		};
	};
	
	private Activity activity;

	private LoadDialog loadDialog;
	
	public ThirdPartyLogin(Activity context) {
		this.activity = context;
		loadDialog = new LoadDialog(activity);
	}
	
	public void setLoginListener(ThirdLoginListener listener){
		this.loginListener = listener;
	}
	
	public void login(Platform platform) {
		loadDialog.show();
		platform.setPlatformActionListener(this);
		platform.SSOSetting(false);
		// Requests the user profile. The outcome arrives in onComplete, onCancel or onError below.
		platform.showUser(null);
	}

	private void sendAuthMessage(String platformName, String userId,
			HashMap<String, Object> res) {
		// Posts code 2 with the platform name to handleMessage, which has no case for it and only
		// dismisses the dialog.
		Message msg = new Message();
		msg.what = 2;
		msg.obj = platformName;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		// 8: user info action
		if (arg1 == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(3, this);
		}
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		if (arg1 == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(5, this);
			sendAuthMessage(arg0.getName(), arg0.getDb().getUserId(), arg2);
		}
		ThirdLoginEntity entity = null;
		// Only QQ and Sina Weibo produce an entity. Any other platform leaves it null, and the
		// listener is not called.
		if (arg0.getName().equals(QQ.NAME)) {
			entity = buildQqEntity(arg0, arg2);
		}else if (arg0.getName().equals(SinaWeibo.NAME)) {
			entity = buildSinaEntity(arg0, arg2);
		}
		if (entity != null) {
			// The dialog is dismissed before the listener runs.
			handler.sendEmptyMessage(0);
			if (loginListener != null) {
				loginListener.onLogin(entity);
			}
		}else{
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		platformName = arg0.getName();
		// Clears the stored account for Sina Weibo, or for QQ when the failing platform is
		// anything else.
		ShareSDK.getPlatform(SinaWeibo.NAME.equals(arg0.getName())?SinaWeibo.NAME:QQ.NAME).removeAccount();
		if (arg1 == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(4, this);
		}
		// The error is dereferenced, so this path expects a non-null Throwable.
		arg2.printStackTrace();
		handler.sendEmptyMessage(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only code 4 shows a toast. Every code, including 2, 3 and 5, still dismisses the dialog.
		switch (msg.what) {
		case 4:
			ToastUtils.showShortToast((platformName.equals(SinaWeibo.NAME)?"微博":"QQ")+"授权遇到错误，稍后再试");
			break;

		default:
			break;
		}
		handler.sendEmptyMessage(0);
		return false;
	}
	
	private ThirdLoginEntity buildSinaEntity(Platform arg0,HashMap<String, Object> arg2){
		if (!arg0.getName().equals(SinaWeibo.NAME)) 
			return null;
		ThirdLoginEntity sinaEntity = new ThirdLoginEntity();
		// The platform user id is used for both unionid and openid.
		sinaEntity.setUnionid(arg0.getDb().getUserId());
		sinaEntity.setOpenid(arg0.getDb().getUserId());
		sinaEntity.setNickname(arg0.getDb().getUserName());
		sinaEntity.setHeadimgurl(arg0.getDb().getUserIcon());
		String gender = arg0.getDb().getUserGender();
		// Sex is "1" for an empty gender or for m, M or 男, and "2" for anything else.
		if (TextUtils.isEmpty(gender)||gender.equals("m")||gender.equals("M")||gender.equals("男")) {
			sinaEntity.setSex("1");
		}else {
			sinaEntity.setSex("2");
		}
		// The response map must contain lang, because toString is called on the value.
		sinaEntity.setLanguage(arg2.get("lang").toString());
		sinaEntity.setTokenId(arg0.getDb().getToken());
		Object location = arg2.get("location");
		if (location != null) {
			// Location is trimmed and split on spaces. The first word becomes the city and the
			// second the province, so "A B" gives city A, province B. A single word sets both to
			// the text "null", and a missing location leaves both unset.
			String[] cpInfo = ((String)location).trim().split(" ");
			if (cpInfo.length>1) {
				sinaEntity.setCity(cpInfo[0]);
				sinaEntity.setProvince(cpInfo[1]);
			}else {
				sinaEntity.setCity("null");
				sinaEntity.setProvince("null");
			}
		}
		sinaEntity.setType("sina");
		Logger.logDebug("lee", sinaEntity.toString());
		return sinaEntity;
	}
	
	/**
	 * Uses the same id and gender mapping as the Weibo builder.
	 */
	private ThirdLoginEntity buildQqEntity(Platform arg0,HashMap<String, Object> arg2){
		if (!arg0.getName().equals(QQ.NAME)) 
			return null;
		ThirdLoginEntity qqEntity = new ThirdLoginEntity();
		qqEntity.setUnionid(arg0.getDb().getUserId());
		qqEntity.setOpenid(arg0.getDb().getUserId());
		qqEntity.setNickname(arg0.getDb().getUserName());
		qqEntity.setHeadimgurl(arg0.getDb().getUserIcon());//1-男 2-女
		qqEntity.setTokenId(arg0.getDb().getToken());
		String gender = arg0.getDb().getUserGender();
		if (TextUtils.isEmpty(gender)||gender.equals("m")||gender.equals("M")||gender.equals("男")) {
			qqEntity.setSex("1");
		}else {
			qqEntity.setSex("2");
		}
		// City and province come directly from the response map, and both keys must be present.
		qqEntity.setCity(arg2.get("city").toString());
		qqEntity.setProvince(arg2.get("province").toString());
		qqEntity.setType("qq");
		Logger.logDebug("lee", qqEntity.toString());
		return qqEntity;
	}
}

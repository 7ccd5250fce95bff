/*
 * Runs WeChat login through ShareSDK after the WeChat SDK confirms the app is installed. It builds
 * a ThirdLoginEntity from the returned profile map and gives it to the listener. login shows a
 * loading dialog and requests the user profile, and each callback posts message 0 to dismiss the
 * dialog. Codes sent through UIHandler reach handleMessage, which toasts only for error code 4 and
 * also dismisses. The built entity is kept in wxEntity between logins.
 */
package com.android.pba.share;

import android.content.Context;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.ThirdLoginEntity;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.mob.tools.utils.UIHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.HashMap;

public class WechatLogin implements Callback, PlatformActionListener {
	private WechatLoginListener loginListener;
	private Context context;
	private IWXAPI wxApi;
	private ThirdLoginEntity wxEntity;
	private LoadDialog loadDialog;
	
	/**
	 * Code 1 shows the dialog and any other code dismisses it. Unlike ThirdPartyLogin, there is no
	 * check for a finishing activity.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				loadDialog.show();
			}else {
				loadDialog.dismiss();
			}
		};
	};
	
	public void setLoginListener(WechatLoginListener listener){
		this.loginListener = listener;
	}
	
	/**
	 * Returns the same dialog that login shows and the callbacks dismiss.
	 */
	public LoadDialog getLoadDialog(){
		return loadDialog;
	}
	
	public WechatLogin(Context context,IWXAPI wxApi) {
		this.context = context;
		this.wxApi = wxApi;
		loadDialog = new LoadDialog(context);
	}
	
	public void login(){
		// Returns before showing the dialog, so no callback follows when WeChat is not installed.
		if (!wxApi.isWXAppInstalled()) {
			ToastUtils.showShortToast("未检测到微信APP，请确定你安装了微信");
			return;
		}
		loadDialog.show();
		Platform wxPlatform = new Wechat(context);
		wxPlatform.setPlatformActionListener(this);
		wxPlatform.SSOSetting(true);
		wxPlatform.showUser(null);
	}

	private void sendAuthMessage(String platformName, String userId,
			HashMap<String, Object> res) {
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
		// The builder writes wxEntity instead of returning it. With a null map, the field keeps
		// what an earlier login stored, or null on the first login.
		buildWechatEntity(arg0, arg2);
		if (wxEntity != null) {
			handler.sendEmptyMessage(0);
			if (loginListener != null) {
				loginListener.onLogin(wxEntity);
			}
		}else {
			handler.sendEmptyMessage(0);
		}
	}

	private void buildWechatEntity(Platform arg0, HashMap<String, Object> arg2) {
		if (arg2 != null) {
			wxEntity = new ThirdLoginEntity();
			// Every listed key must be in the map, since toString is called on each value. Sex is
			// passed through exactly as the map gives it.
			wxEntity.setSex(arg2.get("sex").toString());
			wxEntity.setNickname(arg2.get("nickname").toString());
			wxEntity.setUnionid(arg2.get("unionid").toString());
			wxEntity.setProvince(arg2.get("province").toString());
			wxEntity.setOpenid(arg2.get("openid").toString());
			wxEntity.setLanguage(arg2.get("language").toString());
			wxEntity.setHeadimgurl(arg2.get("headimgurl").toString());
			wxEntity.setCity(arg2.get("city").toString());
			wxEntity.setCountry(arg2.get("country").toString());
			wxEntity.setType("weixin");
			// The token comes from the platform database, not from the map.
			wxEntity.setTokenId(arg0.getDb().getToken());
			Logger.logError("---wxEntity---", ""+wxEntity.toString());
		}
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		if (arg1 == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(4, this);
		}
		// The error is dereferenced, so a non-null Throwable is expected.
		arg2.printStackTrace();
		handler.sendEmptyMessage(0);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Only code 4 shows a toast. Codes 2, 3 and 5 only dismiss the dialog.
		switch (msg.what) {
		case 4:
			ToastUtils.showShortToast("微信授权遇到错误，稍后再试");
			break;

		default:
			break;
		}
		handler.sendEmptyMessage(0);
		return false;
	}
}

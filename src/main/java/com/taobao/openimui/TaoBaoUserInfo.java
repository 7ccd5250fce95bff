/*
 * Minimal IM contact holding only a display name and an avatar path. getAppKey and getUserId
 * always return null.
 */
package com.taobao.openimui;

import com.alibaba.mobileim.contact.IYWContact;

public class TaoBaoUserInfo implements IYWContact {
	private String mUserNick;
	private String mAvatarPath;

	public TaoBaoUserInfo(String mUserNick, String mAvatarPath) {
		this.mUserNick = mUserNick;
		this.mAvatarPath = mAvatarPath;
	}

	public String getmUserNick() {
		return mUserNick;
	}

	/**
	 * The nickname has no setter, so only the avatar can change after construction.
	 */
	public void setmAvatarPath(String mAvatarPath) {
		this.mAvatarPath = mAvatarPath;
	}

	@Override
	public String getAppKey() {
		return null;
	}

	@Override
	public String getAvatarPath() {
		return mAvatarPath;
	}

	@Override
	public String getShowName() {
		return mUserNick;
	}

	@Override
	public String getUserId() {
		return null;
	}

	/**
	 * Lists both fields for logging.
	 */
	@Override
	public String toString() {
		return "UserInfo [mUserNick=" + mUserNick + ", mAvatarPath="
				+ mAvatarPath + "]";
	}

}

/*
 * Receives the profile built after a completed QQ or Sina Weibo login.
 */
package com.android.pba.share;

import com.android.pba.entity.ThirdLoginEntity;

public interface ThirdLoginListener {
    public void onLogin(ThirdLoginEntity entity);
}

/*
 * Receives the entity WechatLogin builds from a completed WeChat profile request.
 */
package com.android.pba.share;

import com.android.pba.entity.ThirdLoginEntity;

public interface WechatLoginListener {
    public void onLogin(ThirdLoginEntity entity);
}

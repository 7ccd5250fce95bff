/*
 * Receives results from InviteController. For the first four methods a null VolleyError means the
 * server sent a non-empty reply. The banner and footer methods are called only when parsing yields
 * content.
 */
package com.android.pba.executive;

import com.android.pba.entity.Advertiste;
import com.android.pba.entity.InviteEntity;
import com.android.pba.entity.InviteList;
import com.android.volley.VolleyError;

public interface InviteCallback {

    /**
     * 首页数据加载
     */
    void inviteIndex(int type, InviteEntity entity, VolleyError error);

    /**
     * 获取奖励列表
     */
    void doGetAwardList(InviteList list, VolleyError error);

    /**
     * 设置邀请名称
     */
    void setinvitename(boolean isSuccess, VolleyError error);

    /**
     * 领取奖励
     */
    void doReceiveAward(int index, int isSuccess, VolleyError error);

    void doGetBanner(Advertiste banner);

    void doGetFooter(Advertiste banner);
}

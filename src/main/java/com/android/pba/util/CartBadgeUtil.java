/*
 * Keeps the shopping-cart badge in step with the Mine object cached under the key "mine" in
 * UIApplication's object map. updateCartCount changes that cached count and posts a MineEvent on
 * the default EventBus so subscribers can redraw. refreshCartBadge reads the count and passes it
 * to setBadgeText, which chooses the badge's visibility and label. None of these methods loads the
 * Mine, so they only act on a copy that is already cached.
 */
package com.android.pba.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.entity.event.MineEvent;

public class CartBadgeUtil {

    /**
     * 更新缓存中的cart数量，并发送MineEvent通知
     *
     * @param count 不为空时直接设置为该数量；为空时在原数量上加1
     */
    public static void updateCartCount(String count) {

        if (UIApplication.getInstance().getObjMap().containsKey("mine")) {
            Object o = UIApplication.getInstance().getObjMap().get(
                    "mine");
            if (o != null) {
                Mine myInfo = (Mine) o;
                if (!TextUtils.isEmpty(count)) {
                    myInfo.setCart_goods_total_num(count);
                } else {
                    // A null or empty count means one more item: the stored string is parsed and
                    // incremented, so "3" becomes "4". A non-numeric stored value makes parseInt
                    // throw.
                    myInfo.setCart_goods_total_num(String.valueOf(Integer
                            .parseInt(myInfo.getCart_goods_total_num()) + 1));
                }

                // Subscribers get event type 0 with the updated Mine. When nothing is cached, the
                // count is not changed and no event is posted.
                MineEvent mineEvent = new MineEvent();
                mineEvent.setEventType(0);
                mineEvent.setResponse(myInfo);
                de.greenrobot.event.EventBus.getDefault().post(mineEvent);
            }
        }
    }

    /**
     * 为TextView设置Badge数据，自动处理为0的情况
     */
    public static void setBadgeText(TextView badge, String cartSum) {
        if (badge == null) {
            return;
        }

        // A value rejected by AppUtils.isNumeric leaves the badge as it was. "0" or anything
        // containing a minus sign hides it, and values above 99 are capped, so "120" shows "99+"
        // and "7" shows "7".
        if (AppUtils.isNumeric(cartSum)) {
            if ("0".equals(cartSum) || cartSum.contains("-")) {
                badge.setVisibility(View.GONE);
            } else {
                if (Integer.valueOf(cartSum) > 99) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setText("99+");
                } else {
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(cartSum);
                }
            }
        }
    }

    /**
     * 刷新Badge
     */
    public static void refreshCartBadge(TextView cartBadge) {
        if (UIApplication.getInstance().getObjMap().containsKey("mine")) {
            Object obj = UIApplication.getInstance().getObjMap()
                    .get("mine");
            if (obj != null) {
                Mine myInfo = (Mine) obj;
                CartBadgeUtil.setBadgeText(cartBadge, myInfo.getCart_goods_total_num());
            }
        } else {
            // Only a missing key hides the badge; a key mapped to null leaves it unchanged.
            cartBadge.setVisibility(View.GONE);
        }
    }
}

/*
 * Turns a push message string into a notification or an in-app broadcast. handlePush parses the
 * message into a PushNotificationEntity and starts an Intent aimed at MainActivity.
 * setIntentTarget then retargets it by the numeric type code, and showNotification decides whether
 * and how to surface it. The three steps pass context, entity and intent through fields of one
 * shared singleton, so each call overwrites the previous message's state, and the private methods
 * only work in that order after handlePush. Unknown type codes null the intent, which ends the
 * flow silently.
 */
package com.android.pba.logic;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.pba.activity.AfterSaleLogActivity;
import com.android.pba.activity.IntegralActivity_;
import com.android.pba.activity.IntegralMallActivity;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.MemberActivity;
import com.android.pba.activity.MineMsgExActivity;
import com.android.pba.activity.MsgAllActivity;
import com.android.pba.activity.MsgAtActivity;
import com.android.pba.activity.PlatinumActivity;
import com.android.pba.activity.PrivateSendActivity;
import com.android.pba.activity.RecommentActivity;
import com.android.pba.activity.ShakeActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.SplitRedEnvelopeActivity;
import com.android.pba.activity.SplitRedEnvelopeDetailsActivity;
import com.android.pba.activity.VipLevelActivity;
import com.android.pba.activity.WebSpecialActivity;
import com.android.pba.entity.PushNotificationEntity;
import com.android.pba.module.cutmerchant.CurMerchantActivity;
import com.android.pba.module.cutmerchant.CutActivity;
import com.android.pba.module.integral.IntegralExchangeActivity;
import com.android.pba.module.makeup.MakeupActivity;
import com.android.pba.module.order.OrderActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.red.RedActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.module.special.SpecialDetailsActivity;
import com.android.pba.module.taskcenter.TaskCenterActivity;
import com.android.pba.module.trycenter.TryCenterActivity;
import com.android.pba.module.trycenter.TryCenterDetailActivity;
import com.android.pba.module.vedio_topic.TopicDetailActivity;
import com.android.pba.module.vedio_topic.VedioDetailActivity;
import com.android.pba.util.Logger;
import com.android.pba.view.NotificationHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class PushIntentBuilder {

    private Context context;

    /**
     * Set for each message by handlePush and read by setIntentTarget and showNotification.
     */
    private PushNotificationEntity entity = null;

    /**
     * Target built for the current message; null means the type code has no destination and
     * nothing is shown.
     */
    private Intent intent = null;

    /**
     * Created eagerly at class load; getInstance returns this same object whatever context is
     * passed, and the context is taken later, per call, in handlePush.
     */
    private static PushIntentBuilder sInstance = new PushIntentBuilder();

    /**
     * 获取PushIntentBuilder的实例<br>
     */
    public static PushIntentBuilder getInstance(Context context) {
        return sInstance;
    }

    /**
     * 对收到的消息进行分类<br>
     */
    public void handlePush(Context context, String message) {
        // Any exception from parsing or from the numeric conversions below, such as a non-numeric
        // type or show_type, is caught and printed, so that message produces no notification.
        try {
            this.context = context;
            entity = JsonParser.parsePushNotification(message);
            if (entity == null) {
                Logger.logError("PushReceiver", "push notification is null");
            } else {
                // A fresh Intent for each message keeps extras from a previous message from
                // carrying over; setIntentTarget then sets the final class.
                intent = null;
                intent = new Intent(context, MainActivity.class);
                setIntentTarget();
                showNotification();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断消息类型并设置对应的跳转Intent<br>
     * 
     */
    private void setIntentTarget() {
        // The type string is trimmed and parsed, so " 100031 " selects the product branch. Each
        // branch sets the activity class and copies source_id into an extra under the key its
        // target uses. Several codes share a target: 100121 and 100151 both open
        // TaskCenterActivity, and 300071, 300081 and 300121 all open RedActivity.
        switch (Integer.valueOf(entity.getType().trim())) {
            case 100011:
            case 100012:
                intent.setClass(context, MainActivity.class);
                break;
            case 300011:
                // 会员专区分等级
                intent.setClass(context, VipLevelActivity.class);
                break;
            case 100021:
                // 积分兑换
                intent.setClass(context, IntegralExchangeActivity.class);
                break;
            case 100031:
                // 商品详情
                intent.setClass(context, ProductInfoActivity.class);
                // Example: type 100031 with source_id 55 opens ProductInfoActivity with goods_id
                // 55.
                intent.putExtra("goods_id", entity.getSource_id());
                break;
            case 100041:
                // 分享详情
                intent.setClass(context, ShareInfoActivity.class);
                intent.putExtra("share_id", entity.getSource_id());
                break;
            case 100051:
                // 上妆
                intent.setClass(context, MakeupActivity.class);
                break;
            case 100061:
                // 试用中心
                intent.setClass(context, TryCenterActivity.class);
                break;
            case 100071:
                // 摇摇乐
                intent.setClass(context, ShakeActivity.class);
                break;
            case 100081:
                intent.setClass(context, CutActivity.class);
                break;
            case 100091:
                // 猜你喜欢
                intent.setClass(context, RecommentActivity.class);
                break;
            case 100101:
                // 分红包
                intent.setClass(context, SplitRedEnvelopeActivity.class);
                break;
            case 100111:
                // 白金
                intent.setClass(context, PlatinumActivity.class);
                break;
            case 100121:
                // 任务专区
                intent.setClass(context, TaskCenterActivity.class);
                break;
            case 100151:
                // 任务专区
                intent.setClass(context, TaskCenterActivity.class);
                break;
            case 100201:
                // 积分商城
                intent.setClass(context, IntegralMallActivity.class);
                break;
            case 100202:
                // 积分商城之积分专区
                intent.setClass(context, IntegralExchangeActivity.class);
                intent.putExtra("point_id", entity.getSource_id());
                break;
            case 100203:
                // 视频详情
                intent.setClass(context, VedioDetailActivity.class);
                intent.putExtra("vedio_id", entity.getSource_id());
                // from_push true is set only for the video, special and topic detail targets.
                intent.putExtra("from_push", true);
                break;
            case 100204:
                // 专题详情
                intent.setClass(context, SpecialDetailsActivity.class);
                intent.putExtra("id", entity.getSource_id());
                intent.putExtra("from_push", true);
                break;
            case 100205:
                // 话题详情
                intent.setClass(context, TopicDetailActivity.class);
                intent.putExtra("topic_id", entity.getSource_id());
                intent.putExtra("from_push", true);
                break;
            case 300041:
                // 订单
                intent.setClass(context, OrderActivity.class);
                break;
            case 300042:
                // 购物车
                intent.setClass(context, ShopCartActivity.class);
                break;
            case 300051:
                // 售后
                intent.setClass(context, AfterSaleLogActivity.class);
                intent.putExtra("feedback_id", entity.getSource_id());
                break;
            case 300061:
                // 试用详情
                intent.setClass(context, TryCenterDetailActivity.class);
                intent.putExtra("tryId", entity.getSource_id());
                break;
            case 300071:
                // 红包1
                intent.setClass(context, RedActivity.class);
                break;
            case 300075:
                // 积分
                intent.setClass(context, IntegralActivity_.class);
                break;
            case 300081:
                // 红包2
                intent.setClass(context, RedActivity.class);
                break;
            case 300091:
                // 商家
                intent.setClass(context, CurMerchantActivity.class);
                intent.putExtra("cut_id", entity.getSource_id());
                break;
            case 300101:
                // 红包详情
                intent.setClass(context, SplitRedEnvelopeDetailsActivity.class);
                intent.putExtra("id", entity.getSource_id());
                break;
            case 300121:
                // 红包3
                intent.setClass(context, RedActivity.class);
                break;
            case 300301:
                // 会员
                intent.setClass(context, MemberActivity.class);
                // Fixed extras here and at the private-message case, rather than values taken from
                // the message.
                intent.putExtra("type", 1);
                break;
            case 300311:
                // @
                intent.setClass(context, MsgAtActivity.class);
                break;
            case 300321:
                // 消息扩展
                intent.setClass(context, MineMsgExActivity.class);
                break;
            case 300331:
                // 私信
                intent.setClass(context, MsgAllActivity.class);
                intent.putExtra("data", 1);
                break;
            case 400001:
                // 专题页面
                intent.setClass(context, WebSpecialActivity.class);
                // For this type, source_id carries a URL instead of an id, and the page title is
                // fixed.
                intent.putExtra("Web_url", entity.getSource_id());
                intent.putExtra("Web_title", "活动页面");
                break;
            default:
                // Unrecognised codes clear the intent; showNotification then logs and stops.
                intent = null;
                break;
        }
    }

    /**
     * 显示通知栏<br>
     * 
     */
    private void showNotification() {

        if (intent == null) {
            Logger.logDebug("PushReceiver", "--NoticeIntent----others no define--filter---" + intent);
        } else {
            // Parsed before the type switch, so a malformed show_type aborts even the
            // private-message and member cases, which never read it.
            int showType = Integer.valueOf(entity.getShow_type().trim());
            String fold_id = entity.getFold_id();
            // An empty or missing fold_id becomes 0; the resulting number is the id handed to
            // NotificationHelper.show.
            int id = Integer.valueOf((TextUtils.isEmpty(fold_id) ? "0" : fold_id).trim());
            int type = Integer.valueOf(entity.getType().trim());
            switch (type) {
                // 私信特殊处理
                case 300331:
                    // While the private-message screen is running, the message is broadcast to it
                    // instead of shown as a notification; the local intent here shadows the field,
                    // which stays untouched.
                    if (PrivateSendActivity.isActivityRunnning) {
                        Intent intent = new Intent("com.action.push.broadcast");
                        intent.putExtra("jsonEntity", entity);
                        intent.putExtra("Private_Intent_Data", true);
                        context.sendBroadcast(intent);
                    } else {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // 私信内容加上条数前缀
                        formatPrivateMessage(entity);
                        NotificationHelper.show(context, intent, id, entity);
                    }
                    break;
                case 300301:
                    // 应用不在前台才弹出NotificationBar
                    boolean showNotiflication = !isAppInForeground(context);
                    if (showNotiflication) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        NotificationHelper.show(context, intent, id, entity);
                    }
                    break;

                default:
                    // 1、3 时显示通知
                    if (intent != null) {
                        // Only show_type 1 or 3 produces a notification; 0, 2 and any other value
                        // are dropped without action.
                        switch (showType) {
                            case 0:
                            case 2:
                                break;
                            case 1:
                            case 3:
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                NotificationHelper.show(context, intent, id, entity);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Puts a count prefix and the letter text into the entity's content. With text "3" and content
     * {"letter_content":"hi"}, the result is "[3]你有新私信:hi"; with text "1" it is "你有新私信:hi". Letter
     * text starting with "<img" becomes "[图片]". Any exception, including non-JSON content or a
     * non-numeric count, is swallowed, and the content stays unchanged because setContentText is
     * the last step.
     */
    private void formatPrivateMessage(PushNotificationEntity entity) {
        try {
            StringBuilder sb = new StringBuilder();
            String countPrefix = getCountPrefix(entity);
            sb.append(TextUtils.isEmpty(countPrefix) ? "你有新私信:" : "[" + countPrefix + "]你有新私信:");
            String letterText = extractLetterContent(entity.getContentText());
            sb.append(letterText.startsWith("<img") ? "[图片]" : letterText);
            entity.setContentText(sb.toString());
        } catch (Exception e) {

        }
    }

    private String extractLetterContent(String contentText) throws JSONException {
        JSONObject jObject = new JSONObject(contentText);
        // optString yields an empty string when the key is missing, so a message without
        // letter_content still gets the prefix.
        return jObject.optString("letter_content");
    }

    private String getCountPrefix(PushNotificationEntity entity) {
        // Returns null for missing text or any count of 1 or less, which selects the prefix
        // without brackets; Integer.parseInt throws on non-numeric text.
        if (entity != null && !TextUtils.isEmpty(entity.getText())) {
            int count = Integer.parseInt(entity.getText());
            if (count > 1) {
                return String.valueOf(count);
            }
        }
        return null;
    }

    /**
     * 判断app是否在前端 <br>
     */
    private boolean isAppInForeground(Context context) {
        // Looks for a process marked IMPORTANCE_FOREGROUND whose name equals the package name
        // exactly, so processes named with a suffix never count. A null process list or no match
        // returns false.
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        String shortClassName = null;
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && context.getPackageName().equals(process.processName)) {
                    shortClassName = process.processName;
                }
            }
        }
        // shortClassName is only ever set to a name equal to the package name, so a non-empty
        // value means a match was found.
        if (TextUtils.isEmpty(shortClassName)) {
            return false;
        } else if (shortClassName.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }
}

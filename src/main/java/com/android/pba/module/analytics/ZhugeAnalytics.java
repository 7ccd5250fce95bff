/*
 * Static wrappers around the Zhuge SDK singleton that handle lifecycle calls, identify the user
 * with a JSON profile, and track events named by string resources. Empty values are replaced with
 * the app's "unknown" string. The profile and property methods catch any exception and print it,
 * so callers never see a failure.
 */
package com.android.pba.module.analytics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.Logger;
import com.zhuge.analysis.stat.ZhugeSDK;

import org.json.JSONObject;

public class ZhugeAnalytics {

    public static void release() {
        ZhugeSDK.getInstance().c();
        ZhugeSDK.getInstance().b();
        ZhugeSDK.getInstance().d();
    }

    public static void init(Context context) {
        ZhugeSDK.getInstance().init(context);
    }

    public static void onResume(Context context) {
        ZhugeSDK.getInstance().b(context);
    }

    /**
     * 发送用户信息到诸葛SDK
     */
    public static void trackUserInfo(Context context, String phone, String name, String sex, String userId, String level, String birthday, String scoreCount, String prdPrice) {
        // Any exception, from JSON or from the level parsing, is caught. In that case the user is
        // not identified.
        try {
            JSONObject jsonObject = new JSONObject();
            // The phone goes under the "avatar" key. An empty phone is sent as empty text, not as
            // "unknown".
            jsonObject.put("avatar", TextUtils.isEmpty(phone) ? "" : phone);
            jsonObject.put("name", valueOrUnknown(name));
            // An empty sex maps to unknown. "1" maps to the boy string. Any other value maps to
            // the girl string.
            jsonObject.put("gender", TextUtils.isEmpty(sex) ? UIApplication.getInstance().getResources().getString(R.string.unknown) : sex.equals("1") ? UIApplication.getInstance().getResources().getString(R.string.info_complete_info_boy) : UIApplication.getInstance().getResources().getString(R.string.info_complete_info_girl));
            jsonObject.put("birthday", valueOrUnknown(birthday));
            // For example, "LV3" is sent as "3".
            jsonObject.put("等级", parseLevel(level));
            jsonObject.put("积分", valueOrUnknown(scoreCount));
            jsonObject.put("败家金额", valueOrUnknown(prdPrice));
            jsonObject.put("来源", getChannel(context));
            // userId is the identity key. The profile JSON is attached to it.
            ZhugeSDK.getInstance().identify(UIApplication.getInstance(), userId, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按字符串资源id记录事件
     */
    public static void trackEvent(int eventId) {
        ZhugeSDK.getInstance().track(UIApplication.getInstance(), getStringRes(eventId));
    }

    /**
     * 按字符串资源id记录带属性的事件，properties按键、值依次排列
     */
    public static void trackEventWithProps(int eventId, String... properties) {
        try {
            // properties alternate key and value. For example, ("from", "cart", "count", null)
            // becomes {"from":"cart","count":unknown}. With an odd count, properties[i + 1] is out
            // of range. The exception is caught and no event is tracked.
            int length = properties.length;
            JSONObject jsonObject = new JSONObject();
            for (int i = 0; i < length; i += 2) {
                jsonObject.put(properties[i], valueOrUnknown(properties[i + 1]));
            }
            ZhugeSDK.getInstance().track(UIApplication.getInstance(), getStringRes(eventId), jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 值为空时返回"未知"字符串
     */
    private static String valueOrUnknown(String value) {
        // TextUtils.isEmpty is true for both null and "", so both become the unknown string.
        return TextUtils.isEmpty(value) ? UIApplication.getInstance().getResources().getString(R.string.unknown) : value;
    }

    /**
     * 格式化用户等级，去掉"LV"/"lv"前缀
     */
    private static String parseLevel(String level) {
        // Only the exact prefixes "LV" and "lv" are removed. "lv5" becomes "5", while "Lv5" or "5"
        // becomes unknown.
        return level.startsWith("LV") || level.startsWith("lv") ? level.substring(2, level.length()) : UIApplication.getInstance().getResources().getString(R.string.unknown);
    }

    /**
     * 根据Id获取String
     */
    private static String getStringRes(int resId) {
        return UIApplication.getInstance().getString(resId);
    }

    /**
     * 获取渠道号
     */
    private static String getChannel(Context context) {
        // Reads the ZHUGE_CHANNEL meta-data value. Any exception, such as the package having no
        // meta-data bundle, falls back to unknown. A missing key gives null, which is returned as
        // is.
        String channel;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("ZHUGE_CHANNEL");
            Logger.logWarn("channel", channel + "");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logWarn("channel", "no channel find!");
            channel = context.getString(R.string.unknown);
        }
        return channel;
    }
}

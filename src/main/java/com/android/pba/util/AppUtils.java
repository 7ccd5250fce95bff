/*
 * Static helpers used across the app: device identity and soft-keyboard control through system
 * services, a central router that turns a link type plus a payload string into an activity launch
 * or an in-app side effect, and a login gate that reads the stored "sso" value and otherwise opens
 * the login screen. It also reads package versions and formats prices and titles. The router uses
 * checkLoggedIn, isNumeric and the network check before it builds its Intent. Most branches set
 * the intent and launch it once at the end, while some start their own activity and return early.
 * multiplyPrice feeds its product into formatPrice.
 */
package com.android.pba.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.pba.activity.AnnulActivity;
import com.android.pba.activity.EssenceSelectActivity;
import com.android.pba.activity.IntegralMallActivity;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.PlatinumActivity;
import com.android.pba.activity.RecommentActivity;
import com.android.pba.activity.ShakeActivity;
import com.android.pba.activity.ShareHotListActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.SplitRedEnvelopeActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.WebSpecialActivity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.UpyunBean;
import com.android.pba.entity.event.ShareEvent;
import com.android.pba.module.cutmerchant.CutActivity;
import com.android.pba.module.integral.IntegralExchangeActivity;
import com.android.pba.module.makeup.MakeupActivity;
import com.android.pba.module.newgoods.NewGoodsActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.red.RedActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.module.special.SpecialDetailsActivity;
import com.android.pba.module.taskcenter.TaskCenterActivity;
import com.android.pba.module.trycenter.TryCenterActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.module.vedio_topic.VedioDetailActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class AppUtils {

    public static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getApplicationContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Tries the telephony device id first, then the secure ANDROID_ID setting, and if both are
     * empty or null returns a fixed hard-coded string, so the result is never empty.
     */
    public static String getDeviceId2(Context context) {
        String deviceId = getTelephonyManager(context.getApplicationContext())
                .getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = Settings.Secure.getString(context.getApplicationContext()
                    .getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return TextUtils.isEmpty(deviceId) ? "16227ebb3ab383f3" : deviceId;
    }

    /**
     * Does nothing for a null activity, when no input method is active, or when the window has no
     * decor view or window token yet; hideSoftInputFromWindow needs that token.
     */
    public static void hideSoftInput(Activity activity) {
        if (activity != null && isInputMethodActive(activity)) {
            View v = activity.getWindow().peekDecorView();
            if (v != null && v.getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Passes no show flags and a hide flag limited to implicitly shown keyboards, so hiding only
     * applies to a keyboard that was not explicitly requested.
     */
    public static void toggleSoftInput2(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static boolean isInputMethodActive(Context context) {
        InputMethodManager imm = (InputMethodManager) context
                .getApplicationContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    /**
     * 统一管理各个启动页面
     */
    public static void startLinkActivity(Context context, String url, int linktype, String labeltitle, String hardware_type) {
        // A null context returns before any work. A null url becomes "0", and a null title or
        // hardware_type becomes empty, so later branches can put them into extras or parse them
        // without null checks.
        if (context == null) {
            return;
        }
        if (url == null) {
            url = "0";
        }
        if (labeltitle == null) {
            labeltitle = "";
        }
        if (hardware_type == null) {
            hardware_type = "";
        }
        // intent stays null for branches that only cause a side effect, and only a non-null intent
        // is started at the end.
        Intent intent = null;
        // Web links need both a network connection and a login; failing the first shows a toast,
        // failing the second opens the login screen, and either one stops here.
        if (linktype == 2) {
            if (!NetworkUtils.isNetworkConnected(context)) {
                ToastUtils.showShortToast("当前无网络连接，请先打开网络！");
                return;
            }
            if (!checkLoggedIn(context)) {
                return;
            }
            intent = new Intent(context, WebSpecialActivity.class);
            intent.putExtra("Web_url", url);// 跳转的地址
            intent.putExtra("Web_title", labeltitle);// 标题
        }
        // 商品详情
        else if (linktype == 3) {
            intent = new Intent(context, ProductInfoActivity.class);
            intent.putExtra("goods_id", url);
        }
        // 分享
        else if (linktype == 4) {
            intent = new Intent(context, ShareInfoActivity.class);
            intent.putExtra("share_id", url);
            intent.setAction("com.shareInfo_action");
        }
        // 专题
        else if (linktype == 5) {
            // Special id "3" opens its own page. Any other id posts a ShareEvent carrying the link
            // type on the default EventBus, then opens the share detail screen with the special
            // flag set. Both start their activity directly and return.
            if (url != null && "3".equals(url)) {
                Intent intent1 = new Intent(context, AnnulActivity.class);
                intent1.putExtra("special_id", url);
                context.startActivity(intent1);
                return;
            } else {
                de.greenrobot.event.EventBus.getDefault().post(new ShareEvent(linktype));
                Intent intent1 = new Intent(context, ShareInfoActivity.class);
                intent1.putExtra("special_id", url);
                intent1.putExtra("special", true);
                intent1.setAction("com.shareInfo_action");
                context.startActivity(intent1);
                return;
            }
        }
        // 拨号
        else if (linktype == 6) {
            // For example url "12345" gives the URI tel:12345; ACTION_DIAL fills in the dialer and
            // places no call.
            Uri uri = Uri.parse("tel:" + url);
            intent = new Intent(Intent.ACTION_DIAL, uri);
        }
        // 视频详情（不启动页面）
        else if (linktype == 7) {
            // The intent is built, but the method returns before the final launch, so nothing is
            // started for this type.
            intent = new Intent(context, VedioDetailActivity.class);
            intent.putExtra("vedio_id", url);
            return;
        }
        // 积分兑换商品详情
        else if (linktype == 10) {
            if (!checkLoggedIn(context)) {
                return;
            }
            intent = new Intent(context, IntegralExchangeActivity.class);
            intent.putExtra("point_id", url);
        }
        // 刷新购物车数量
        else if (linktype == 11) {
            // Writes the url value as the cart count on the shared Mine object in the
            // application's object map; no intent is set, so nothing is launched.
            Mine mMine = (Mine) UIApplication.getInstance().getObjMap()
                    .get("mine");
            mMine.setCart_goods_total_num(url);
            UIApplication.getInstance().getObjMap().put("mine", mMine);
        }
        // 话题详情（不启动页面）
        else if (linktype == 12) {
            // As with type 7, this returns before the launch.
            intent = new Intent(context, VedioDetailActivity.class);
            intent.putExtra("topic_id", url);
            return;
        }
        // 跳转到专题详情页
        else if (linktype == 13) {
            Intent intent2 = new Intent(context, SpecialDetailsActivity.class);
            intent2.putExtra("id", url);
            context.startActivity(intent2);
            return;
        }
        // 按编号跳转内部页面
        else if (linktype == 1) {
            // Internal page codes must be all digits: "abc" or "" shows a toast and stops. A
            // number with no matching case falls to default and launches nothing.
            if (TextUtils.isEmpty(url) || !AppUtils.isNumeric(url)) {
                ToastUtils.showShortToast("link 出错了哦!");
                return;
            }
            switch (Integer.valueOf(url)) {
                case 991:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, RedActivity.class);
                    break;
                case 992:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, IntegralMallActivity.class);
                    break;
                case 993:
                    // Only connects the customer service client; intent stays null, so no activity
                    // starts.
                    com.taobao.openimui.CustomerServiceLauncher.getInstance().connectIfNeeded();
                    break;
                case 994:
                    // 未登录时只跳转登录页，仍继续打开会话
                    checkLoggedIn(context);
                    // hardware_type is parsed as an int here to pass to the chat call.
                    com.taobao.openimui.CustomerServiceLauncher.getInstance().startBeauticianChat(context, labeltitle, Integer.valueOf(hardware_type));
                    break;
                case 996:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, ShopCartActivity.class);
                    break;
                case 997:
                    intent = new Intent(context, MainActivity.class);
                    break;
                case 998:
                    intent = new Intent(context, MainActivity.class);
                    intent.putExtra("jump", "jump2shop");
                    break;
                case 999:
                    intent = new Intent(context, NewGoodsActivity.class);
                    break;
                case 12:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, IntegralExchangeActivity.class);
                    break;
                case 13:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, TryCenterActivity.class);
                    break;
                case 41:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, WebSpecialActivity.class);
                    // The web address comes from hardware_type, not url, because url carries the
                    // numeric code 41.
                    intent.putExtra("Web_url", hardware_type);
                    break;
                case 15:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, RecommentActivity.class);
                    break;
                case 16:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, ShakeActivity.class);
                    break;
                case 18:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, CutActivity.class);
                    break;
                case 25:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, PlatinumActivity.class);
                    break;
                case 31:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, TaskCenterActivity.class);
                    break;
                case 19:
                    if (!checkLoggedIn(context)) {
                        return;
                    }
                    intent = new Intent(context, SplitRedEnvelopeActivity.class);
                    break;
                case 22:
                    intent = new Intent(context, MakeupActivity.class);
                    break;
                case 36:
                    intent = new Intent(context, EssenceSelectActivity.class);
                    break;
                // 查看分享排行榜
                case 37:
                    intent = new Intent(context, ShareHotListActivity.class);
                    break;
                default:
                    break;
            }
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 判断用户是否已经登录，未登录则跳转登录页
     */
    public static boolean checkLoggedIn(Context context) {
        // Returns the login state and, as a side effect, opens the login screen when the user is
        // logged out; callers treat false as a reason to stop.
        boolean isloggedin = isLoggedIn();
        if (!isloggedin) {
            gotoLogin(context);
        }
        return isloggedin;
    }

    /**
     * Logged in means the stored "sso" preference is non-empty; nothing here checks whether it is
     * still valid.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(UIApplication.mSharePreference
                .getString("sso"));
    }

    public static void gotoLogin(Context context) {
        Intent loginIntent = new Intent(context,
                LoginAndRegisterActivity.class);
        loginIntent.putExtra(TouristLoginManager.extraFromTourist, "yes");
        context.startActivity(loginIntent);
    }

    /**
     * Reads the app's own package info; a lookup failure is only printed, and 0 is returned.
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        PackageManager pm = context.getApplicationContext()
                .getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getApplicationContext()
                    .getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * On a lookup failure the stack trace is printed and the empty string is returned.
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        PackageManager pm = context.getApplicationContext()
                .getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getApplicationContext()
                    .getPackageName(), 0);
            versionName = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Turns each upload bean into a three-item list [url, width, height], keeping input order. An
     * empty input gives null rather than an empty list, so callers must check for null.
     */
    public static List<List<String>> toImageLists(List<UpyunBean> list) {
        if (list.isEmpty()) {
            return null;
        }
        List<List<String>> lstImageItem = null;
        int size = list.size();
        lstImageItem = new ArrayList<List<String>>();
        List<String> lstg = null;
        for (int i = 0; i < size; i++) {
            UpyunBean bean = list.get(i);
            lstg = new ArrayList<String>();
            lstg.add(bean.getUrl());
            lstg.add(bean.getImage_width());
            lstg.add(bean.getImage_height());
            lstImageItem.add(lstg);
        }
        return lstImageItem;
    }

    /**
     * A null context or empty url does nothing. Otherwise the url is routed as link type 2 with a
     * fixed title, so that branch's network and login checks apply.
     */
    public static void openWebPage(Context context, String url) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        startLinkActivity(context, url, 2, "砸彩蛋", "");
    }

    public static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // With matches(), "[0-9]*" requires the whole string to be ASCII digits: "123" passes,
        // while "-1", "1.5" and " 12" fail. The empty check above rejects the empty string the
        // star would otherwise accept.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    /**
     * Empty input gives "0". Otherwise, for example, "19.9" times "3" is the double
     * 59.699999999999996, which formatPrice renders as "59.70". Non-numeric text throws
     * NumberFormatException.
     */
    public static String multiplyPrice(String price, String quantity) {
        if (TextUtils.isEmpty(price) || TextUtils.isEmpty(quantity)) {
            return "0";
        }
        double priceNum = Double.parseDouble(price);
        int quantityNum = Integer.parseInt(quantity);
        return AppUtils.formatPrice(String.valueOf(priceNum * quantityNum));
    }

    /**
     * Always yields two decimals, for example "5" becomes "5.00" and "12.5" becomes "12.50"; the
     * decimal separator follows the default locale. Empty input returns null, and non-numeric text
     * throws.
     */
    public static String formatPrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return null;
        }
        DecimalFormat df = new DecimalFormat("0.00");
        String str = df.format(Double.parseDouble(price));
        return str;
    }

    /**
     * States "2" to "6" put a colored bracketed tag before the title, for example "3" adds the
     * flash-sale tag. Any other state, including null, adds none. The title is wrapped in a dark
     * font tag and the whole string is parsed as HTML, so markup inside the title is interpreted
     * rather than shown.
     */
    public static Spanned buildLabeledTitle(String title, String state) {
        String labelTitle = "";
        if ("2".equals(state)) {
            labelTitle = "<font color='#ff3881'>[积分兑换]</font>";
        } else if ("3".equals(state)) {
            labelTitle = "<font color='#ff3881'>[抢购商品]</font>";
        } else if ("4".equals(state)) {
            labelTitle = "<font color='#ff3881'>[豆码购买]</font>";
        } else if ("5".equals(state)) {
            labelTitle = "<font color='#ff3881'>[砍价商品]</font>";
        } else if ("6".equals(state)) {
            labelTitle = "<font color='#ff3881'>[预售商品]</font>";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<font color='#333333'>");
        sb.append(title);
        sb.append("</font>");

        Spanned sped = Html.fromHtml(labelTitle + sb.toString());
        return sped;

    }
}

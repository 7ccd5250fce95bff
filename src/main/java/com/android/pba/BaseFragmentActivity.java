/*
 * Base for the app's fragment activities. onCreate registers a receiver for two app actions and
 * the connectivity-change action, and onDestroy unregisters it. On a connectivity change the
 * receiver records the Wi-Fi and mobile states and calls the isNoNetWork or isNetWorkable hook.
 * Any other action it receives calls the abstract refreshViewAfterLogin that each subclass
 * supplies. Login helpers check a stored sso value, open the login screen, and delegate to an
 * optional TouristLoginUtil that a subclass installs.
 */
package com.android.pba;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.android.pba.util.LogUtil;
import com.android.pba.util.TouristLoginUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.user.LoginAndRegisterActivity;
import com.d.a.c_2;

public abstract class BaseFragmentActivity extends FragmentActivity {

    public final static String TAG = BaseFragmentActivity.class.getSimpleName();
    public static final String BASE_INTENT_EXTRA = "action";
    public static final String FINISH_ACTION = "com.finish.action";
    public static final String RECEIVER_LOGIN_ACTION = "com.receiver.base_activity";
    public static final String RECEIVER_REFRESH_MINE_ORDER_ACTION = "com.receiver.mine_order_refresh";
    private TouristLoginUtil touristLoginUtil;
    public static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    protected BaseBroadCastReceiver receiver;
    /**
     * Latest states seen by the receiver. They are null before the first connectivity broadcast is
     * handled, or when the device has no network of that type.
     */
    NetworkInfo.State wifiState = null;
    NetworkInfo.State mobileState = null;
    /**
     * Passed to c_2.a in onCreate together with this activity.
     */
    protected String umengActivity = BaseFragmentActivity.TAG;

    public NetworkInfo.State getWifiState() {
        return wifiState;
    }

    public NetworkInfo.State getMobileState() {
        return mobileState;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.debug(TAG, "onCreate " + this.getClass().getSimpleName());
        c_2.a(false);
        c_2.a(this, umengActivity);

        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER_LOGIN_ACTION);
        filter.addAction(RECEIVER_REFRESH_MINE_ORDER_ACTION);
        filter.addAction(ACTION);
        this.receiver = new BaseBroadCastReceiver();
        // Registered once per instance and unregistered in onDestroy. The receiver calls back into
        // this activity, so the two calls must stay paired.
        this.registerReceiver(receiver, filter);
        initTouristLoginUtil();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.debug(TAG, "onResume " + this.getClass().getSimpleName());

        c_2.a(this.getClass().getSimpleName());
        c_2.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.debug(TAG, "onPause " + this.getClass().getSimpleName());

        c_2.b(this.getClass().getSimpleName());
        c_2.a(this);

        UIApplication.imageLoader.d();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.debug(TAG, "onStop " + this.getClass().getSimpleName());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.debug(TAG, "onDestroy " + this.getClass().getSimpleName());
        // Undoes the registerReceiver call from onCreate. TouristLoginUtil is released only if one
        // was set.
        this.unregisterReceiver(receiver);
        System.gc();
        if (touristLoginUtil != null) {
            touristLoginUtil.release();
        }
    }

    // 跳转到登陆界面
    public void startLoginActivity(String action) {
        // Passes the caller's action under the action extra and marks the launch as coming from a
        // base activity.
        ToastUtil.show("请登录");
        Intent intent = new Intent(this, LoginAndRegisterActivity.class);
        intent.putExtra(BASE_INTENT_EXTRA, action);
        intent.putExtra(LoginAndRegisterActivity.EXTRA_FROM_BASE_ACTIVITY, true);
        startActivity(intent);
    }

    public boolean isLogined() {
        // Logged in means UIApplication.utils holds a non-empty value under sso.
        return !TextUtils.isEmpty(UIApplication.utils.getString("sso"));
    }

    /**
     * Called by the receiver for the login and order-refresh actions.
     */
    public abstract void refreshViewAfterLogin();

    /**
     * Empty hooks a subclass can override; on every connectivity change the receiver calls exactly
     * one of them.
     */
    public void isNoNetWork() {
    }

    public void isNetWorkable() {
    }

    public class BaseBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.debug(TAG, "--BaseActivity onReceive--");
            String action = intent.getAction();
            if (ACTION.equals(action)) {
                ConnectivityManager manager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                // devices without a radio of this type return no NetworkInfo
                NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                wifiState = wifiInfo != null ? wifiInfo.getState() : null;
                mobileState = mobileInfo != null ? mobileInfo.getState() : null;
                // The no-network toast needs both states present and neither CONNECTED. If either
                // network type is missing, for example a Wi-Fi-only device with Wi-Fi down, the
                // else branch calls isNetWorkable instead.
                if (wifiState != null && mobileState != null
                        && NetworkInfo.State.CONNECTED != wifiState
                        && NetworkInfo.State.CONNECTED != mobileState) {
                    ToastUtil.show("手机没有任何网络");
                    isNoNetWork();
                } else {
                    isNetWorkable();
                }
            } else {
                refreshViewAfterLogin();
            }
        }
    }

    public TouristLoginUtil getTouristLoginUtil() {
        return touristLoginUtil;
    }

    public void setTouristLoginUtil(TouristLoginUtil touristLoginUtil) {
        this.touristLoginUtil = touristLoginUtil;
    }

    public boolean autoJudgeAndLogin() {
        // Without a TouristLoginUtil this returns true; otherwise the util's judgeAndLogin result
        // decides.
        return touristLoginUtil == null ? true : touristLoginUtil
                .judgeAndLogin();
    }

    /**
     * Empty by default and called at the end of onCreate. A subclass overrides it to install a
     * TouristLoginUtil through setTouristLoginUtil.
     */
    protected void initTouristLoginUtil() {
    }

}

/*
 * Base activity that ties analytics, guest login and network cleanup to the lifecycle. onCreate
 * runs the initTouristLoginUtil hook and logs an Umeng event named after the class. setContentView
 * applies the status bar colour when enabled. onDestroy unregisters the guest manager and cancels
 * Volley requests under the collected tags and under the class name. The class also offers login
 * checks based on the stored sso string and a toolbar back button.
 */
package com.android.pba.module.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.net.RequestManager;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.Logger;
import com.android.pba.util.TouristLoginManager;
import com.jaeger.library.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class PBABaseActivity extends AppCompatActivity {

    public String TAG = getClass().getSimpleName();

    //点击通知进入用
    public boolean isFromPush;

    private TouristLoginManager touristLoginUtil;

    //所有的tag
    public List<String> mVolleyTags;

    /**
     * The list is created on first use and keeps duplicates; each tag is cancelled in onDestroy.
     */
    public void addVolleyTag(String volleyTag){
        if (mVolleyTags == null)
            mVolleyTags = new ArrayList<>();
        mVolleyTags.add(volleyTag);
    }

    public Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, so a subclass can inject its guest manager during creation.
        initTouristLoginUtil();
        // Automatic activity duration tracking is off, which leaves page timing to explicit
        // onPageStart and onPageEnd calls such as those in BaseFragmentWithCount.
        MobclickAgent.openActivityDurationTrack(false);
        MobclickAgent.onEvent(this, TAG);
        ZhugeAnalytics.release();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The colour is applied right after the layout, so setTranslucentLibEnabled(true) must be
        // called before setContentView to take effect.
        setStatusBarTranslucentLib();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        ZhugeAnalytics.init(getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (touristLoginUtil != null)
            touristLoginUtil.unregister();
        if (mVolleyTags != null && !mVolleyTags.isEmpty()) {//取消所有的网络请求
            for (String mVolleyTag : mVolleyTags) {
                Logger.logInfo("PBABaseActivity","---- Request cancle key = " + mVolleyTag);
                RequestManager.getQueue().cancelAll(mVolleyTag);
            }
        }
        // Also cancels requests tagged with this activity's class name through VolleyManager.
        VolleyManager.getInstance().cancel(TAG);
        ZhugeAnalytics.onResume(getApplicationContext());
        System.gc();
    }

    public boolean isLogined() {
        return !TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso"));
    }

    public boolean isLoginedElseJumpLogin() {
        if (isLogined())
            return true;
        else startActivity(new Intent(this, LoginAndRegisterActivity.class));
        return false;

    }

    public void setTouristLoginUtil(TouristLoginManager touristLoginUtil) {
        this.touristLoginUtil = touristLoginUtil;
    }

    /**
     * 游客模式控制页面方法。
     */
    public boolean autoJudgeAndLogin() {
        // With no manager injected this returns true, unlike the fragment version, which returns
        // false.
        return touristLoginUtil == null || touristLoginUtil.ensureLoggedIn();
    }

    protected void initTouristLoginUtil() {
    }

    private boolean isSetStatusBarTranslucentLib = false;//是否需要设置沉浸式状态栏效果

    /**
     * 设置是否需要系统状态栏 并且沉浸式
     */
    public void setTranslucentLibEnabled(boolean isSet) {
        isSetStatusBarTranslucentLib = isSet;
    }

    public void setStatusBarTranslucent() {
    }

    /**
     * 设置沉浸式状态栏效果
     */
    public void setStatusBarTranslucentLib() {
        if (isSetStatusBarTranslucentLib) {
            StatusBarUtil.setColor(this, getResources().getColor(R.color.pba_color_tab_gray));
        }
    }

    public void initToolbar(String title) {
        ((TextView)findViewById(R.id.header_name)).setText(title);
        mToolbar = (Toolbar) findViewById(R.id.id_toorbar);
        Logger.logError("Halvard","==== mToolbar === " + (mToolbar == null));
        if (mToolbar != null) {
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // from_push is read at click time. When it is true, the main screen is started
                    // before this one finishes, so going back lands on the main screen.
                    isFromPush = getIntent().getBooleanExtra("from_push", false);
                    if (isFromPush) {
                        Intent intent = new Intent(PBABaseActivity.this,MainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            });
        }
    }
}

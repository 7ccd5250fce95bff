/*
 * Runs the launch screen: it shows either a tappable advert image with a circular skip countdown
 * or a dated story card, then opens MainActivity. onCreate binds the views, which also starts the
 * advert request, and starts a background HandlerThread that compares the installed version code
 * with the stored one. It then fetches server settings and either starts the countdown or, when
 * opened from tourist login, schedules a direct jump. The countdown's finish callback is where the
 * normal path leaves: it opens MainActivity with the advert entity if the advert was tapped, and
 * otherwise goes through judgeIntent. isCountDown marks that the screen is leaving, so late
 * server-settings replies are ignored.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.util.AppConfig;
import com.android.pba.util.Logger;
import com.android.pba.util.TouristLoginManager;
import com.android.pba.entity.SprashEntity;
import com.android.pba.entity.SprashImageEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.CostomCircleCountDown;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends PBABaseActivity {
    /**
     * Preference key for the last advert or story picture URL; it is reused as the fallback
     * background when a later request fails.
     */
    public static final String PIC_URL = "pic_url";
    public static final String UPGRADE_INFO = "upgradeInfo";
    /**
     * Extra key under which the tapped advert entity is passed to MainActivity.
     */
    public static final String SPLASH_INFO = "sprash_info";

    /**
     * HANDLER_CHECKVERSION is handled by the background-thread handler, and HANDLER_JUMP by the
     * main-thread handler.
     */
    public static final int HANDLER_CHECKVERSION = 0X01;
    public static final int HANDLER_JUMP = 0X02;
    public static final int HANLDER_SKIP = 0x05;

    private ImageView mImageView;
    private TextView mDayTv;
    private TextView mMonthTv;
    private TextView mTextTv;
    private ImageView mStoryImage;
    private FrameLayout mStoryLayout;

    /**
     * Taken from the ad_switch field of the sysinfo reply.
     */
    private int isGuide = 0;
    /**
     * Set to true once the activity starts leaving, so the sysinfo reply no longer updates
     * settings after that point.
     */
    private boolean isCountDown;
    private HandlerThread mHandlerThread;//检测版本的线程
    private Handler mThreadHandler;
    private CostomCircleCountDown mSkipCpv;
    /**
     * Becomes true only after a tap on an advert whose bind type is non-empty; the countdown
     * finish then opens MainActivity with that advert.
     */
    private boolean isClickImage;
    /**
     * Raw upgrade string from sysinfo, forwarded unchanged as UPGRADE_INFO; it stays null if the
     * reply has not arrived before the screen leaves.
     */
    private String upgrade;

    private SprashEntity mSprashEmtity;
    private SprashImageEntity mSprashImageEntity;

    /**
     * The no-argument constructor binds this handler to the looper of the creating thread, the UI
     * thread here. HANDLER_JUMP is posted only by jump2main on the tourist path, and it leads
     * straight to MainActivity.
     */
    private Handler mMianThreadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case HANDLER_JUMP:
                    isCountDown = true;
                    checkOutVersion2Start();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentLibEnabled(false);
        hideVirtualKeyWord();
        setContentView(R.layout.activity_splash);
        // initView must run before jump2main, because jump2main uses the skip countdown view that
        // initView binds.
        initView();
        // The background handler has to exist before the version-check message is sent.
        initHandler();
        // The version check is queued on the background thread, so the preference and package-info
        // reads happen off the UI thread.
        mThreadHandler.sendEmptyMessage(HANDLER_CHECKVERSION);//检测版本
        setSystemConfig();//设置系统参数
        jump2main();
    }

    /**
     * 隐藏虚拟按键
     */
    private void hideVirtualKeyWord() {
        Window _window = getWindow();
        WindowManager.LayoutParams params = _window.getAttributes();
        // Immersive mode keeps the navigation bar hidden until the user swipes in from the screen
        // edge.
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;// hide navigation bar
        _window.setAttributes(params);
    }

    /**
     * 初始化线程
     */
    private void initHandler() {
        // The thread stays alive until close() quits it in onDestroy.
        mHandlerThread = new HandlerThread("Splash_Thread");
        mHandlerThread.start();
        mThreadHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_CHECKVERSION:
                        checkVersion();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 设置系统参数 1.检测服务器时间
     */
    private void setSystemConfig() {
        // Server time and flags arrive asynchronously, and the reply may come after the user has
        // already left this screen.
        VolleyManager.getInstance().getWithParams("http://app.example/api/main/sysinfo/",null,new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Replies are ignored once the screen is leaving, since the upgrade value could no
                // longer reach MainActivity.
                if (isCountDown || VolleyManager.getInstance().isEmptyResponse(response)) {
                    return;
                }
                try {
                    JSONObject mJsonObject = new JSONObject(response);
                    long mLastSyncTime = mJsonObject.optLong("system_time");
                    // Stores the server clock offset in seconds. For example, system_time 1000
                    // with a local clock of 990000 ms gives 1000 - 990 = 10. A missing or zero
                    // system_time leaves the previous offset unchanged.
                    if(0 != mLastSyncTime)
                        AppConfig.lastSyncTime = mLastSyncTime - System.currentTimeMillis()/1000;
                    isGuide = mJsonObject.optInt("ad_switch");
                    upgrade = mJsonObject.optString("upgrade");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null, "SplashActivity_setSystemConfig");
        addVolleyTag("SplashActivity_setSystemConfig");
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mImageView = (ImageView) findViewById(R.id.iv_splash_bg);
        mStoryImage = (ImageView) findViewById(R.id.splash_image);
        mStoryLayout = (FrameLayout) findViewById(R.id.ll_story);
        mDayTv = (TextView) findViewById(R.id.day);
        mMonthTv = (TextView) findViewById(R.id.month);
        mTextTv = (TextView) findViewById(R.id.text);
        initSkipView();
        // The advert request starts as soon as the views are bound.
        doGetImageDara();
    }

    private void initSkipView() {
        mSkipCpv = (CostomCircleCountDown) findViewById(R.id.cpv_skip);
        mSkipCpv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping skip ends the countdown early, which fires the finish listener below.
                mSkipCpv.finish();
            }
        });
        mSkipCpv.setOnFinishAnimListener(new CostomCircleCountDown.
                OnFinishAnimListener() {
            @Override
            public void onFinish() {
                // An advert tap sets isClickImage and then finishes the countdown, so this branch
                // runs only after a real tap on an advert that has a bind type.
                if (isClickImage && mSprashImageEntity != null) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    intent.putExtra(SPLASH_INFO, mSprashImageEntity);
                    startActivity(intent);
                    finish();
                } else {
                    judgeIntent();
                }
            }
        });
    }

    /**
     * 比较版本AndroidMainfest里面的版本比SharePreference里面的版本大就是升级了
     */
    private void checkVersion() {
        // An empty stored version counts as 0, so a fresh install is treated as an upgrade. For
        // example, stored "" and versionCode 12 gives 12 > 0, which stores "12" and resets the
        // guide flag to "0".
        try {
            // Nothing is checked while the shared preference wrapper is not set.
            if (null != UIApplication.mSharePreference) {
                String noteVersion = UIApplication.mSharePreference.getString("version");
                if (TextUtils.isEmpty(noteVersion)) {
                    noteVersion = "0";
                }
                PackageManager packageManager = getPackageManager();
                if (null != packageManager) {
                    PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
                    if (packInfo != null) {
                        int versionCode = packInfo.versionCode;
                        if (versionCode > Integer.parseInt(noteVersion)) {
                            //版本升级了
                            UIApplication.mSharePreference.putString("version", String.valueOf(versionCode));
                            UIApplication.mSharePreference.putString("guide_sharepreference", "0");
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广告页
     */
    private void doGetImageDara() {
        // A non-empty reply is parsed as an advert, an empty reply falls back to the daily story
        // request, and a network error shows the cached picture.
        VolleyManager.getInstance().getSimple("http://app.example/api/startpage/index/", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    try {
                        parseImageJson(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                } else {
                   doGetDara();
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // Falls back to the URL cached by a previous successful load.
                String picUrl = UIApplication.mSharePreference.getString(PIC_URL);
                setImageBg(picUrl);
            }
        }, "SplashActivity_doGetImageDara");
        addVolleyTag("SplashActivity_doGetImageDara");
    }

    private void doGetDara() {
        // Fetches the daily story; Gson turns a non-empty reply into a SprashEntity, which is
        // shown as the story card.
        VolleyManager.getInstance().getSimple("http://app.example/api/startframe/today/",new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    mSprashEmtity = new Gson().fromJson(response, SprashEntity.class);
                    showStoryView(mSprashEmtity);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                String picUrl = UIApplication.mSharePreference.getString(PIC_URL);
                setImageBg(picUrl);
            }
        }, "SplashActivity_doGetImageDara");
        addVolleyTag("SplashActivity_doGetImageDara");
    }

    private void setImageBg(String picUrl) {
        // rice_yellow serves as both the placeholder and the error image.
        ImageLoader.getInstance().displayImageWithSize(this, picUrl, mImageView, R.color.rice_yellow, R.color.rice_yellow);
    }

    private void showStoryView(SprashEntity sprashEntity) {
        mStoryLayout.setVisibility(View.VISIBLE);
        // A null entity shows the cached picture instead of the card.
        if (null == sprashEntity){
            String picUrl = UIApplication.mSharePreference.getString(PIC_URL);
            setImageBg(picUrl);
        } else {
            // The card replaces the advert image and hides the skip control.
            mImageView.setVisibility(View.GONE);
            mStoryLayout.setVisibility(View.VISIBLE);
            mSkipCpv.setVisibility(View.GONE);
            mTextTv.setText(sprashEntity.getContent());
            setTextByTime(System.currentTimeMillis());
            List<List<String>> pics = sprashEntity.getPics();
            if (null != pics && pics.size() > 0) {
                // Only the first URL of the first inner list is displayed, and it is cached for
                // later fallbacks.
                String picUrl = pics.get(0).get(0);
                ImageLoader.getInstance().displayImageWithSize(this, picUrl, mStoryImage, R.color.rice_yellow, R.color.rice_yellow);
                UIApplication.mSharePreference.putString(PIC_URL,picUrl);
            }
        }
    }

    //请求到广告页进行解析
    private void parseImageJson(String json) throws JSONException {
        // Gson fills the entity directly; a malformed reply throws JsonSyntaxException, which the
        // caller catches.
        mSprashImageEntity = new Gson().fromJson(json, SprashImageEntity.class);
        if (null == mSprashImageEntity) return;
        // Only the first picture is used, and the image and the skip countdown become visible only
        // when such a picture exists.
        if (mSprashImageEntity.getPics() != null && mSprashImageEntity.getPics().size() > 0) {
            String picUrl = mSprashImageEntity.getPics().get(0).getUrl();
            Logger.logWarn(TAG, "json = " + json);
            mImageView.setVisibility(View.VISIBLE);
            mSkipCpv.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImageWithSize(this, picUrl, mImageView, R.drawable.splash_bg, R.drawable.splash_bg);
            UIApplication.mSharePreference.putString(PIC_URL, picUrl);
        }
        // The tap listener is attached even when there is no picture, but setImageClick still
        // requires a bind type.
        clickImage();
    }

    private void clickImage() {
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setImageClick();
            }
        });
    }

    /**
     * 点击图片之后的跳转
     */
    private void setImageClick() {
        // A tap on an advert with no bind type does nothing, so the countdown keeps running.
        if (null != mSprashImageEntity) {
            if (!TextUtils.isEmpty(mSprashImageEntity.getBind_type())) {
                isClickImage = true;
                // Finishing the countdown triggers its finish listener, which sees isClickImage
                // and opens MainActivity with the advert.
                mSkipCpv.finish();
            }
        }
    }

    /**
     * 跳转到主界面
     */
    private void jump2main() {
        // A non-empty extra from the tourist login flow skips the countdown entirely.
        String str = getIntent().getStringExtra(TouristLoginManager.extraFromTourist);
        if (TextUtils.isEmpty(str)) {
            mSkipCpv.start();
        } else {
            mSkipCpv.setVisibility(View.GONE);
            // After 500 ms the main-thread handler sets isCountDown and opens MainActivity,
            // bypassing judgeIntent.
            mMianThreadHandler.sendEmptyMessageDelayed(HANDLER_JUMP, 500);
        }
    }

    /**
     * 根据广告页的情况前往相关的界面
     */
    private void judgeIntent() {
        UIApplication.mSharePreference.getString("guide_sharepreference");
        isGuide = 0;
        if( 1 == isGuide){
            Intent mIntent = new Intent(this, SplashGuideActivity.class);
            startActivity(mIntent);
            finish();
        } else {
            isCountDown = true;
            checkOutVersion2Start();
        }
    }

    /**
     * 进入主界面
     */
    private void checkOutVersion2Start() {
        // Marks the guide as seen; checkVersion resets this flag to "0" after an upgrade.
        UIApplication.mSharePreference.putString("guide_sharepreference", "1");
        Intent mIntent = new Intent(this, MainActivity.class);
        // upgrade may still be null if sysinfo has not replied yet.
        mIntent.putExtra(UPGRADE_INFO, upgrade);
        SplashActivity.this.startActivity(mIntent);
        SplashActivity.this.finish();
    }

    /**
     * 清除Handler消息并退出线程
     */
    private void close() {
        mMianThreadHandler.removeMessages(HANLDER_SKIP);
        // Clearing every pending message also drops a delayed HANDLER_JUMP, so a destroyed
        // activity does not start MainActivity.
        mMianThreadHandler.removeCallbacksAndMessages(null);
        // Quitting the looper stops the background thread, and any queued version check is dropped
        // with it.
        if (mHandlerThread != null)
            mHandlerThread.quit();
        mThreadHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 屏蔽返回键
     */
    @Override
    public void onBackPressed() {
    }

    private void setTextByTime(long time){
        // The day of the month is formatted as two digits in the default locale, while the month
        // uses Locale.US so it parses as plain digits for the array lookup.
        SimpleDateFormat format = new SimpleDateFormat("dd");
        mDayTv.setText(format.format(new Date(time)));
        String month = new SimpleDateFormat("MM", Locale.US).format(new Date(time));
        month = getEngishMonth(month);
        String year = new SimpleDateFormat("yyyy").format(new Date(time));
        // The month name from month_array is followed by a dot and the four-digit year.
        mMonthTv.setText(month + "." + year);
    }

    private String getEngishMonth(String month){
        String defMonth = "Jan";
        try {
            String[] months = getResources().getStringArray(R.array.month_array);
            // Month "03" parses to 3 and selects index 2; any parse or index failure keeps the
            // "Jan" default.
            defMonth = months[Integer.parseInt(month)-1];
        } catch (Exception e){
            e.printStackTrace();
        }
        return defMonth;
    }

    @Override
    protected void onDestroy() {
        // Handlers and the background thread are cleared before the base class tears the activity
        // down.
        close();
        super.onDestroy();
    }

}

/*
 * Shows a guide screen only on a first install or after an upgrade, and otherwise goes straight to
 * SplashActivity. On create, checkOutVersion2Start compares the version code saved in preferences
 * with the installed one and then saves the installed one, so the guide appears once per new
 * version. The start button also leads to SplashActivity and closes this screen.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.android.pba.R;

/**
 * 新版的启动页面
 */
@Deprecated
public class StartGuideActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 版本号标识符
     */
    public static final String Verions_CODE = "last_version_code";

    /**
     * 立即体验
     */
    private Button mStartButton;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        mStartButton = (Button) findViewById(R.id.start_btn);
        mStartButton.setOnClickListener(this);
        this.checkOutVersion2Start();
    }

    @Override
    public void onClick(View v) {
        Intent mSplashIntent = new Intent(this, SplashActivity.class);
		mSplashIntent.setAction("com.activity.splash");
		startActivity(mSplashIntent);
		this.finish();
    }

    private void checkOutVersion2Start(){
        // Read before the new code is written below, so the comparison uses the value from the
        // previous launch.
        String sharever = UIApplication.mSharePreference.getString(Verions_CODE);
        int currentVersion = 0;
        try {
            PackageManager manager = this.getPackageManager();
            if(manager != null){
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            if(info != null){
                currentVersion = info.versionCode;
                UIApplication.mSharePreference.putString(Verions_CODE, String.valueOf(info.versionCode));
            }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Skips the guide when a version was saved before and the installed code is not newer:
        // saved 12 with installed 12 skips, while installed 13 shows the guide. If the package
        // lookup failed, currentVersion stays 0 and any saved value skips.
        if (!TextUtils.isEmpty(sharever)&&currentVersion<=Integer.parseInt(sharever)) {
            Intent mSplashIntent = new Intent(this, SplashActivity.class);
            mSplashIntent.setAction("com.activity.splash");
            startActivity(mSplashIntent);
            this.finish();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}

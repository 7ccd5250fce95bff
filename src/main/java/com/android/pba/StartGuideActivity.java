/*
 * Shows the guide page only when the app's version code is higher than the one saved on the
 * previous launch, or when none was saved. Otherwise it moves straight to SplashActivity. It saves
 * the current version code on each launch, and the start button also leads to the splash screen.
 */
package com.android.pba;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

/**
 * APP的引导页面
 */
public class StartGuideActivity extends BaseFragmentActivity_ implements
        View.OnClickListener {

    private Button startButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        startButton = (Button) findViewById(R.id.start_btn);
        startButton.setOnClickListener(this);
        skipIfSameVersion();
    }

    @Override
    public void onClick(View v) {
        // Closes the guide after starting the splash screen, so Back does not return here.
        Intent intent = new Intent(this, SplashActivity.class);
        intent.setAction("com.activity.splash");
        startActivity(intent);
        finish();
    }

    /**
     * 如果是同一版本 自动跳转入闪屏界面 and 记录当前的版本数据
     */
    private void skipIfSameVersion() {
        int currentVersion = 0;
        // Read before the current version is written, so it holds the previous launch's value; it
        // is empty on a first install.
        String lastVersion = UIApplication.utils.getString("last_version_code");

        try {
            PackageManager manager = getPackageManager();
            if (manager != null) {
                PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
                if (info != null) {
                    currentVersion = info.versionCode;
                    UIApplication.utils.putString("last_version_code", String.valueOf(info.versionCode));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Stored "5" with current version 5 skips the guide, while current version 6 after an
        // upgrade shows it. If the package lookup failed, currentVersion stays 0 and any stored
        // version skips.
        if (!TextUtils.isEmpty(lastVersion)
                && currentVersion <= Integer.parseInt(lastVersion)) {
            Intent intent = new Intent(this, SplashActivity.class);
            intent.setAction("com.activity.splash");
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}

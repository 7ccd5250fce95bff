package com.android.pba.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 3 (update check as MainActivity starts) and job 6 (the pba:// deep link into MainActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void newerVersionFromSplashOffersUpdateAndDownloadsApk() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Intent intent = new Intent().putExtra(SplashActivity.UPGRADE_INFO,
                "{\"version_code\":99,\"version_name\":\"3.0\",\"update_info\":\"修复问题\",\"apk_url\":\"http://dl.example/pba.apk\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(1500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("有新版本:3.0", ((TextView) dialog.findViewById(R.id.update_tip_tv)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        dialog.findViewById(R.id.update_sure).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());

        // this host's DownloadManager refuses the app's own folder "pba" (only standard folders),
        // so the downloader falls back to the browser with the APK's address
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse("http://dl.example/pba.apk"), browser.getData());
    }

    @Test
    public void deepLinkOpensItsTargetAndGatesGuests() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link("3", "11")).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra("goods_id"));

        // the cart (screen code 996) needs a login: a guest is sent to the login screen
        main = Robolectric.buildActivity(MainActivity.class, link("1", "996")).setup().get();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a type that is no number opens nothing
        main = Robolectric.buildActivity(MainActivity.class, link("x", "11")).setup().get();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    private static Intent link(String type, String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("pba://com.jalsaria.show?type=" + type + "&link=" + link));
    }
}

/*
 * Exercises MainActivity's start-up paths: the upgrade info handed over by SplashActivity, pba
 * links opened as VIEW intents, the shop tab selected by a new intent or a broadcast, and the
 * community tab's send menu. Deep links come from link, which puts a type and a link into the
 * query. The type picks the target screen, and the link is its id or screen code. Started
 * activities are read from the shadow rather than launched, so each check covers only the intent
 * that MainActivity produced.
 */
package com.android.pba.activity;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check as MainActivity starts, and the pba:// deep link into MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

    @Test
    public void newerVersionFromSplashOffersUpdateAndDownloadsApk() throws Exception {
        // Marks external storage as mounted and registers space for it, so the download has
        // storage to use.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        // Passes the upgrade JSON in the UPGRADE_INFO extra, and version_code 99 leads
        // MainActivity to offer the update dialog with version_name and update_info.
        Intent intent = new Intent().putExtra(SplashActivity.UPGRADE_INFO,
                "{\"version_code\":99,\"version_name\":\"3.0\",\"update_info\":\"修复问题\",\"apk_url\":\"http://dl.example/pba.apk\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(1500);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("有新版本:3.0", ((TextView) dialog.findViewById(R.id.update_tip_tv)).getText().toString());
        assertEquals("修复问题", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        // Confirming the dialog shows the "开始下载" toast and queues exactly one DownloadManager
        // request for apk_url.
        dialog.findViewById(R.id.update_sure).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());

        // the system DownloadManager takes the APK into the Download folder; no browser opens
        DownloadManager manager = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertEquals(Uri.parse("http://dl.example/pba.apk"), shadowOf(shadowOf(manager).getRequest(0)).getUri());
        // A null next activity shows that the update did not hand the URL to another app.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void deepLinkOpensItsTargetAndGatesGuests() throws Exception {
        // Type "3" with link "11" opens ProductInfoActivity with goods_id "11".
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
        // Type "x" is not a number, so no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void shopJumpAndGoShoppingSelectTheOpenMainActivitysShopTab() throws Exception {
        // Link "998" with type "1" is the shop link.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, link("1", "998")).setup();
        MainActivity main = controller.get();
        // the shop link starts MainActivity with its jump; singleTask hands it to the open one
        Intent jump = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), jump.getComponent().getClassName());
        // The jump targets an activity declared singleTask, which is why it is delivered through
        // newIntent on the existing controller instead of creating a second instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(jump.getComponent(), 0).launchMode);
        controller.newIntent(jump);
        assertTrue(main.findViewById(R.id.rb_shop).isSelected());

        // from the mine tab, the order lists' go-shopping broadcast selects the shop tab again
        main.findViewById(R.id.raido_group5).performClick();
        assertFalse(main.findViewById(R.id.rb_shop).isSelected());
        // The "com.jalsaria.go2shop" broadcast reaches the running MainActivity's receiver, and
        // the settle lets that receiver run before the check.
        main.sendBroadcast(new Intent("com.jalsaria.go2shop"));
        settle(100);
        assertTrue(main.findViewById(R.id.rb_shop).isSelected());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void secondCommunityTouchOpensTheSendMenuWhosePostTakesATouch() throws Exception {
        // Shown at the configured 360x640dp size, so touch events land on views that have been
        // laid out.
        MainActivity main = show(Robolectric.buildActivity(MainActivity.class));
        touch(main.findViewById(R.id.raido_group3)); // the community tab
        touch(main.findViewById(R.id.raido_group3)); // again: the send menu
        // The settle lets the send menu finish opening, so send_tz_layout sits where the touch
        // lands.
        settle(1000);
        touch(main.findViewById(R.id.send_tz_layout)); // 发帖子 where it is drawn: a guest is sent to log in
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void closingWhileTheSendMenuOpensEndsItsAnimations() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        tap(controller.get().findViewById(R.id.raido_group3)); // the community tab
        tap(controller.get().findViewById(R.id.raido_group3)); // again: the send menu starts opening
        // Pauses, stops and destroys the activity while the menu's animation is still running. The
        // test passes if this sequence throws nothing.
        controller.pause().stop().destroy();
    }

    /**
     * Builds a VIEW intent on the pba scheme with type and link as query parameters. Both values
     * are inserted without encoding, so they must be URL-safe.
     */
    private static Intent link(String type, String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("pba://com.jalsaria.show?type=" + type + "&link=" + link));
    }
}

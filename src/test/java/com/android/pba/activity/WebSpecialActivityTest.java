/*
 * Opens the activity web screen through AppUtils.startLinkActivity from a plain host activity and
 * uses the intent it queues. The test then calls the JavaScript interface registered as "pba"
 * directly from Java. internalLinks opens app screens or further pages, share shows a platform
 * panel, and download hands the app file to DownloadManager. Guests with an empty sso get the
 * login screen instead of the page.
 */
package com.android.pba.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An activity web page opens from a link with the member's sso, and its page calls the app through window.pba. */
@RunWith(RobolectricTestRunner.class)
public class WebSpecialActivityTest extends AppTest {

    /** The screen a link opens from a plain host screen, as banners and feeds open it. */
    private static Intent link(String url, int type, String title, String hardwareType) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startLinkActivity chooses the target from the url, type and hardware type; the test only
        // reads the intent it queued.
        AppUtils.startLinkActivity(host, url, type, title, hardwareType);
        return shadowOf(host).getNextStartedActivity();
    }

    private static WebSpecialActivity open(Intent intent) {
        return Robolectric.buildActivity(WebSpecialActivity.class, intent).setup().get();
    }

    private static WebView web(WebSpecialActivity activity) {
        return (WebView) ((FrameLayout) activity.findViewById(R.id.main_content)).getChildAt(0);
    }

    private static WebSpecialActivity.JsBridge bridge(WebSpecialActivity activity) {
        // The WebView shadow keeps each object passed to addJavascriptInterface under its name, so
        // the bridge can be called without running any page script.
        return (WebSpecialActivity.JsBridge) shadowOf(web(activity)).getJavascriptInterface("pba");
    }

    @Test
    public void linkOpensThePageWithSsoAndThePageOpensAppScreens() throws Exception {
        login();
        String sso = UIApplication.mSharePreference.getString("sso");
        // The link ends in "sso=", and the URL that gets loaded has the member's sso added after
        // it.
        WebSpecialActivity activity = open(link("http://m.shopsite.example/hd/618/?sso=", 2, "618狂欢", ""));
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("618狂欢"));
        assertEquals("http://m.shopsite.example/hd/618/?sso=" + sso, shadowOf(web(activity)).getLastLoadedUrl());

        // Type 3 with link "11" opens the product screen with goods_id "11"; settle runs before
        // the started intent is read.
        bridge(activity).internalLinks("{\"type\":3,\"link\":\"11\"}");
        settle(100);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra("goods_id"));
    }

    @Test
    public void pageLinksToAnotherPageAndStaysOpen() throws Exception {
        login();
        WebSpecialActivity activity = open(link("http://m.example/hd/1/", 2, "活动", ""));
        bridge(activity).internalLinks("{\"type\":2,\"link\":\"http://m.example/hd/2/\"}");
        settle(100);
        assertEquals(WebSpecialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void screenCode41OpensItsPage() throws Exception {
        login();
        // With type 1, the url argument holds screen code 41, and the address to load comes from
        // the hardware-type argument.
        WebSpecialActivity activity = open(link("41", 1, "", "http://m.example/h5/skin/"));
        assertEquals("http://m.example/h5/skin/", shadowOf(web(activity)).getLastLoadedUrl());
    }

    @Test
    public void guestIsSentToLogin() throws Exception {
        UIApplication.mSharePreference.putString("sso", "");
        assertEquals(LoginAndRegisterActivity.class.getName(),
                link("http://m.shopsite.example/hd/618/?sso=", 2, "618狂欢", "").getComponent().getClassName());
    }

    @Test
    public void pageSharesToThePlatformsItNames() throws Exception {
        login();
        WebSpecialActivity activity = open(link("http://m.example/hd/1/", 2, "活动", ""));
        // The JSON names two platforms, weixin_friend and weibo, so the panel's grid holds exactly
        // two tiles, each showing its display name.
        bridge(activity).share("{\"weixin_friend\":{\"share_pic\":\"http://m.example/1.jpg\",\"share_title\":\"618狂欢\","
                + "\"share_content\":\"全场满99减20\",\"url\":\"http://m.example/hd/1/\"},\"weibo\":{\"share_title\":\"618狂欢\","
                + "\"share_content\":\"全场满99减20\",\"url\":\"http://m.example/hd/1/\"}}");
        settle(100);
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        GridView grid = (GridView) panel.getContentView().findViewById(R.id.platform_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertTrue(texts(grid).toString(), texts(grid).contains("微信好友") && texts(grid).contains("新浪微博"));
    }

    @Test
    public void pageDownloadsTheAppFromTheConfiguredAddress() throws Exception {
        login();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // External storage is mounted and given block stats of 100000 total and 50000 free and
        // available, so the download finds space on it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        WebSpecialActivity activity = open(link("http://m.example/hd/1/", 2, "活动", ""));
        bridge(activity).download();
        settle(3000);
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // the system DownloadManager takes the APK into the Download folder; no browser opens
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        String uri = shadowOf(shadowOf(manager).getRequest(0)).getUri().toString();
        // The request's URI must end with the app file's path; one request and no started activity
        // show that no browser was used.
        assertTrue(uri, uri.endsWith("/app/pba.apk"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

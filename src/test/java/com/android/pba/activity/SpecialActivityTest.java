/*
 * A Robolectric test for the web special screen. It starts the screen with a URL extra and checks
 * the WebView loaded that URL. It then calls the WebView's client `shouldOverrideUrlLoading`
 * directly with a series of links and reads which app screen, if any, each link started.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.shopcart.ShopCartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web special loads its page and turns app:// links into the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SpecialActivityTest extends AppTest {

    @Test
    public void appLinksInThePageOpenTheAppsScreens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecialActivity.class);
        intent.putExtra("url", "http://m.example/zt/5/");
        SpecialActivity activity = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.special_web_webView);
        assertEquals("http://m.example/zt/5/", shadowOf(page).getLastLoadedUrl());

        // A return of true means the app handled the link itself. The goods id in this link
        // becomes the product screen's goods_id extra.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://2003/goods_id=11"));
        Intent product = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("11", product.getStringExtra("goods_id"));

        // This second app link opens the shopping cart, and it carries no id.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://2004/"));
        assertEquals(ShopCartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // other links stay in the page
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.example/zt/6/"));
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://m.example/zt/6/?from=app://1001/"));
        // Neither http link queued a screen, so nothing is left after the cart's intent was taken.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
    }
}

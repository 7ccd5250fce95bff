/*
 * Builds the help screen with a plain intent and checks its title, the address its web view last
 * loaded, and that JavaScript is on.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.webkit.WebView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The help center shows the help web page inside the app. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends AppTest {

    @Test
    public void helpPageIsLoaded() throws Exception {
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)).setup().get();
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("帮助中心"));
        WebView web = (WebView) activity.findViewById(R.id.help_webview_view);
        // Only the end of the path is compared, so the check holds whatever host the address
        // starts with.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/index/service/help/platform/android/"));
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }
}

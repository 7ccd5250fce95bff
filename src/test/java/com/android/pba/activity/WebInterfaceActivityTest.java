/*
 * Opens the web screen with an address under "hardware_type_intent" and checks the last URL its
 * WebView loaded. When logged in, that URL is the address with "?sso=" and the member's sso added;
 * for a guest, it is the bare address.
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
import static org.robolectric.Shadows.shadowOf;

/** The plain web page of the find list's code 42 opens its address with the member's sso as a query. */
@RunWith(RobolectricTestRunner.class)
public class WebInterfaceActivityTest extends AppTest {

    private static WebView open(String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebInterfaceActivity.class);
        intent.putExtra("hardware_type_intent", address);
        WebInterfaceActivity page = Robolectric.buildActivity(WebInterfaceActivity.class, intent).setup().get();
        // The WebView is returned for its shadow, which records the URL it loaded.
        return (WebView) page.findViewById(R.id.webView);
    }

    @Test
    public void pageGetsTheMembersSso() throws Exception {
        login();
        // The sso is read back after login, so the expected URL matches whatever value login
        // stored.
        String sso = UIApplication.mSharePreference.getString("sso");
        assertEquals("http://m.example/h5/move/?sso=" + sso, shadowOf(open("http://m.example/h5/move/")).getLastLoadedUrl());
    }

    @Test
    public void guestPageHasNoSso() {
        UIApplication.mSharePreference.putString("sso", "");
        assertEquals("http://m.example/h5/move/", shadowOf(open("http://m.example/h5/move/")).getLastLoadedUrl());
    }
}

/*
 * Tests the platinum membership page with the payment SDK's PayTask replaced by a Robolectric
 * shadow, registered in @Config together with instrumenting that SDK package so the shadow
 * applies. The first test reaches the page through the main screen's link handling, checks the
 * shown name and benefits, then pays through the pay-type popup and checks that no success toast
 * appears and the page keeps its unopened state. The second checks the page as a guest.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The platinum membership page shows my status and its benefits; paying for it goes to
 * Alipay, whose stand-in answers unpaid, so the membership is not opened.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlatinumActivityTest.AlipayOrders.class, instrumentedPackages = "com.alipay.sdk.app")
public class PlatinumActivityTest extends AppTest {

    /** Keeps the order the app hands to Alipay, which answers unpaid as its stand-in does. */
    @Implements(PayTask.class)
    public static class AlipayOrders {
        /**
         * Static so the test can read the order string after pay has run, wherever the page calls
         * it from.
         */
        static String last;

        @Implementation
        protected String pay(String orderInfo) {
            last = orderInfo;
            // Every payment gets this same fixed reply in the SDK's key={value} form.
            return "resultStatus={6001};memo={};result={}";
        }
    }

    @Test
    public void unpaidAlipayPaymentOpensNoMembership() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // until polls the condition; the link is followed only after the main screen has put the
        // mine entry in the app's object map.
        until(() -> UIApplication.getInstance().getObjMap().get("mine") != null);
        // The link call should start the membership page, as the intent check below confirms.
        AppUtils.startLinkActivity(main, "25", 1, "", "");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlatinumActivity.class.getName(), intent.getComponent().getClassName());

        PlatinumActivity platinum = Robolectric.buildActivity(PlatinumActivity.class, intent).setup().get();
        Button pay = platinum.findViewById(R.id.plation_but);
        // The price text appears only once the page's data has loaded, so the test waits for it
        // before reading the other views.
        until(() -> pay.getText().toString().equals("立即开通 ¥99/年"));
        assertEquals("小美", ((TextView) platinum.findViewById(R.id.user_name)).getText().toString());
        assertEquals("全场包邮、专属客服、生日礼包", ((TextView) platinum.findViewById(R.id.content_one_content)).getText().toString());
        assertEquals(View.GONE, platinum.findViewById(R.id.bai_hunyuan).getVisibility());

        pay.performClick();
        PopupWindow payTypes = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(payTypes.isShowing());
        // Clearing toasts here means the check below sees only toasts raised by the payment.
        ShadowToast.reset();
        payTypes.getContentView().findViewById(R.id.alipay_btn).performClick();
        // Waits for a dialog to be shown and then dismissed, the end of the payment round; the
        // next line checks it was the loading dialog.
        until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadDialog);
        settle(1000);
        assertNotEquals("开通成功", ShadowToast.getTextOfLatestToast());
        // The order string handed to the SDK must carry the price shown on the button; it is also
        // printed if the check fails.
        assertTrue(AlipayOrders.last, AlipayOrders.last.contains("total_fee=\"99.00\""));
        assertEquals(View.VISIBLE, pay.getVisibility());
        assertEquals(View.GONE, platinum.findViewById(R.id.bai_hunyuan).getVisibility());
    }

    @Test
    public void guestSeesTheServersRefusal() throws Exception {
        // An empty sso value makes the page's requests go out as a guest.
        UIApplication.mSharePreference.putString("sso", "");
        ShadowToast.reset();
        PlatinumActivity platinum = Robolectric.buildActivity(PlatinumActivity.class).setup().get();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Besides the server's toast, the blank view is shown instead of the membership content.
        assertEquals(View.VISIBLE, platinum.findViewById(R.id.blank_view).getVisibility());
    }
}

/*
 * Checks the security-code lookup reached from the service center: a known code, an unknown one,
 * and codes refused by their length. openFromServiceCenter clicks the entry on the service center
 * screen and builds the lookup screen from the intent that click starts. check enters a code,
 * presses the start button, waits and returns the latest toast, which is the only outcome each
 * test reads.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.widget.EditText;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Mine > service center > "真假查询": the security code from the package checked by the server. */
@RunWith(RobolectricTestRunner.class)
public class AntiFakeActivityTest extends AppTest {

    private static AntiFakeActivity openFromServiceCenter() throws Exception {
        ServerCenterActivity center = Robolectric.buildActivity(ServerCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServerCenterActivity.class)).setup().get();
        // The lookup screen is reached through the service center's own button, so the test also
        // proves that button starts it.
        center.findViewById(R.id.security_search).performClick();
        return Robolectric.buildActivity(AntiFakeActivity.class, shadowOf(center).getNextStartedActivity()).setup().get();
    }

    /**
     * The latest toast is read after the wait; it may come from the screen itself or from the
     * server's reply, and the tests treat both alike.
     */
    private static String check(AntiFakeActivity activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.anifacke_et)).setText(code);
        activity.findViewById(R.id.anifake_start).performClick();
        settle(2000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aGenuineCodeIsConfirmed() throws Exception {
        login();
        // Only this test logs in; the unknown-code test below runs without a login and still gets
        // the server's warning.
        assertEquals("您查询的商品为正品，请放心使用", check(openFromServiceCenter(), "123456789012"));
    }

    @Test
    public void anUnknownCodeGetsTheServersWarning() throws Exception {
        assertEquals("该防伪码不存在，谨防假冒", check(openFromServiceCenter(), "1234567890123456"));
    }

    @Test
    public void onlyCodesOf12Or16CharactersAreSent() throws Exception {
        AntiFakeActivity activity = openFromServiceCenter();
        // An empty code and a five-character code each get their own message; the 12- and
        // 16-character codes in the tests above both reach the server.
        assertEquals("请输入防伪编码", check(activity, ""));
        assertEquals("请输入正确的防伪编码", check(activity, "12345"));
    }
}

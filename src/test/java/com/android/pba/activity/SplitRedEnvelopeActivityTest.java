/*
 * Robolectric tests for listing, claiming, inviting to and opening split red envelopes. Every test
 * restarts the server so claims made by one test cannot leak into the next. `details` starts the
 * details screen and waits until its main button shows the expected text. Each state of an
 * envelope, such as claimed, full or opened, is therefore checked through that button's text.
 */
package com.android.pba.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.red.RedActivity;
import com.android.pba.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Split red envelopes are listed; one is claimed, friends are invited to it, and once they are all there it is opened into the wallet. */
@RunWith(RobolectricTestRunner.class)
public class SplitRedEnvelopeActivityTest extends AppTest {

    /** Each test starts from the seed, as the tests here write to the server. */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    private static SplitRedEnvelopeDetailsActivity details(Intent intent, String button) throws Exception {
        SplitRedEnvelopeDetailsActivity details = Robolectric.buildActivity(SplitRedEnvelopeDetailsActivity.class, intent).setup().get();
        Button sure = details.findViewById(R.id.red_details_sure);
        // The button's text comes from the server's reply. If the wait ends without a match, the
        // assertEquals that follows reports the text the button actually had.
        until(() -> sure.getText().toString().equals(button));
        assertEquals(button, sure.getText().toString());
        return details;
    }

    private static Intent detailsOf(String id) {
        return new Intent(RuntimeEnvironment.getApplication(), SplitRedEnvelopeDetailsActivity.class).putExtra("id", id);
    }

    @Test
    public void envelopeIsClaimedAndFriendsAreInvited() throws Exception {
        login();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The list is reached through the app's link routing: the intent `startLinkActivity`
        // queues on a plain host activity is the one the list screen is built with.
        AppUtils.startLinkActivity(host, "19", 1, "", "");
        SplitRedEnvelopeActivity list = Robolectric.buildActivity(SplitRedEnvelopeActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ViewGroup rows = list.findViewById(R.id.split_listview);
        // The rows come from the server, so the test waits for the 20.00 row before reading either
        // row.
        until(() -> row(rows, "20.00") != null);
        assertTrue(texts(row(rows, "10.00")).contains("点击领取"));
        assertTrue(texts(row(rows, "20.00")).contains(" 待拆开  "));

        row(rows, "10.00").findViewById(R.id.split_red_get).performClick();
        // `peekNextStartedActivity` only looks at the queue, so the intent is still there for the
        // `get` on the next line.
        until(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals("601", open.getStringExtra("id"));

        SplitRedEnvelopeDetailsActivity details = details(open, "邀请好友拆红包");
        // The details screen states how many friends must join before the envelope opens.
        assertEquals("邀请3位好友一起拆，就能打开红包", ((TextView) details.findViewById(R.id.red_details_content)).getText().toString());
        settle(500);
        details.findViewById(R.id.red_details_sure).performClick();
        // After a short settle, the invite button shows a popup window instead of starting a
        // screen.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void fullEnvelopeIsOpenedIntoTheWallet() throws Exception {
        login();
        SplitRedEnvelopeDetailsActivity details = details(detailsOf("602"), "打开红包");
        // The toast is cleared so that the wait below can only be satisfied by the toast the open
        // click raises.
        ShadowToast.reset();
        details.findViewById(R.id.red_details_sure).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("领取成功", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.red_details_sure).performClick(); // now 查看红包
        assertEquals(RedActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        // Reopening envelope 602 shows "查看红包", which proves the server kept the opened state.
        SplitRedEnvelopeDetailsActivity opened = details(detailsOf("602"), "查看红包");
        opened.findViewById(R.id.red_details_sure).performClick();
        Intent wallet = shadowOf(opened).getNextStartedActivity();
        assertEquals(RedActivity.class.getName(), wallet.getComponent().getClassName());
        // the envelope's 20 yuan are in the wallet beside the seed's 10
        RedActivity red = Robolectric.buildActivity(RedActivity.class, wallet).setup().get();
        // The wallet lists the opened envelope's amount beside the amount it already held.
        until(() -> texts(red.findViewById(R.id.red_lv)).contains("20"));
        assertTrue(texts(red.findViewById(R.id.red_lv)).contains("10"));
    }

    @Test
    public void unknownEnvelopeShowsTheServersMessage() throws Exception {
        login();
        ShadowToast.reset();
        // The id 999 is not in the seed, so the server answers with an error message instead of an
        // envelope.
        SplitRedEnvelopeDetailsActivity details = Robolectric.buildActivity(SplitRedEnvelopeDetailsActivity.class, detailsOf("999")).setup().get();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("红包不存在", ShadowToast.getTextOfLatestToast());
        // After that failure, the screen shows its blank view.
        assertEquals(View.VISIBLE, details.findViewById(R.id.blank_view).getVisibility());
    }
}

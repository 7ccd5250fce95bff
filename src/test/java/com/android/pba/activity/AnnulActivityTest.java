/*
 * Drives the event page opened as link type 5 through the app's own link router and checks that
 * snapping up its first item reaches the stub server's cart. Each test restarts the stub server
 * and logs in first. openByLink captures the intent the router starts, builds the activity from it
 * and gives it time for the replies. snapButton digs the first snap-up button out of the nested
 * lists. read fetches a raw reply through the app's network client so a test can check server
 * state afterwards.
 */
package com.android.pba.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.MineLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The event page (link type 5, id 3) with its snap-up goods. */
@RunWith(RobolectricTestRunner.class)
/* a tall screen, so that every row of the event is laid out */
@Config(qualifiers = "h1200dp")
public class AnnulActivityTest extends AppTest {

    @Before
    public void freshServer() throws Exception {
        // The server is restarted before each test so every test starts from the seed data;
        // otherwise the snap-up made in one test would already count against the per-member limit
        // in the next.
        stopServer();
        startServer();
        login();
    }

    public static AnnulActivity openByLink(String id) throws Exception {
        // A bare activity is built only to serve as the context the router starts from; the
        // router's intent is not run but picked up from the application's queue just below.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        AppUtils.startLinkActivity(caller, id, 5, "", "");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup() takes the activity through create, start and resume, so its requests are already
        // out when settle waits for them.
        AnnulActivity activity = Robolectric.buildActivity(AnnulActivity.class, intent).setup().get();
        settle(2000);
        return activity;
    }

    /** The snap-up button of the first snap-up row. */
    public static Button snapButton(AnnulActivity activity) {
        // Only rows that are currently laid out are children of the list, which is why the class
        // asks for a tall screen: a row below the fold would not be searched.
        ListView list = (ListView) activity.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            ListView snaps = (ListView) list.getChildAt(i).findViewById(R.id.next_list_view);
            // A row counts as a snap-up row only when its inner list is visible and has at least
            // one laid-out item; the button of that inner list's first item is returned.
            if (snaps != null && snaps.getVisibility() == View.VISIBLE && snaps.getChildCount() > 0) {
                return (Button) snaps.getChildAt(0).findViewById(R.id.top_btn);
            }
        }
        // All texts of the outer list go into the message, so a failure shows what the page held
        // instead.
        throw new AssertionError("no snap-up row in " + texts(list));
    }

    /** The data part of a reply, read through the app's own client. */
    private static String read(String url) throws Exception {
        // A one-element array lets the callbacks assign the reply from inside the lambdas; if
        // neither callback runs within the settle time, null is returned.
        final String[] data = new String[1];
        // An error reply becomes the text "errno" plus its number, so the caller's string check
        // fails on it rather than matching by chance.
        VolleyManager.getInstance().getWithParams(url, null, response -> data[0] = response,
                error -> data[0] = "errno " + error.getErrNo(), "test");
        settle(1000);
        return data[0];
    }

    @Test
    public void aSnapUpGoesToTheCart() throws Exception {
        AnnulActivity activity = openByLink("3");
        List<String> shown = texts(activity.findViewById(R.id.listView));
        // Title, item name and price must all be in the rows; the list's texts go into the message
        // when one is missing.
        assertTrue(shown.toString(), shown.contains("玻尿酸补水面膜 1元秒杀") && shown.contains("烟酰胺美白精华液 30ml")
                && shown.contains("￥159.00"));
        Button snap = snapButton(activity);
        assertEquals("立即抢购", snap.getText().toString());

        // After a successful snap-up the button must change its label and turn disabled, so the
        // same member cannot press it twice.
        snap.performClick();
        settle(2000);
        assertEquals("抢购成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已抢购", snap.getText().toString());
        assertFalse(snap.isEnabled());
        // The cart listing read straight from the server must now carry snap-up 31, proving the
        // click changed server state and not only the screen.
        assertTrue(read("http://app.example/api/cart/goodslist/v/3").contains("\"snap_up_id\":\"31\""));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSnapUpTakesATouchWithALineInTheCart() throws Exception {
        call("/api/cart/autoincr/bn_goods_id/1201/"); // a line in the cart: the member's info counts it
        // Dropping the cached member info makes the loader fetch it again, so the new cart line is
        // counted and the cart badge checked below is shown.
        UIApplication.getInstance().getObjMap().remove("mine");
        new MineLoader().loadMine(null);
        settle(1000);
        AnnulActivity activity = openByLink("3");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mine_car_tv_count).getVisibility());
        Button snap = snapButton(activity);

        // A real touch event on a phone-sized screen, rather than performClick, shows the badge
        // does not cover or swallow the button.
        touch(snap);
        settle(2000);
        assertEquals("抢购成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已抢购", snap.getText().toString());
    }

    @Test
    public void aRefusedSnapUpShowsTheServersReasonAndStaysOpen() throws Exception {
        // The first page's snap-up uses the member's single allowed item, so the second attempt on
        // a freshly opened page is refused by the server.
        snapButton(openByLink("3")).performClick();
        settle(2000);

        Button again = snapButton(openByLink("3"));
        again.performClick();
        settle(2000);
        assertEquals("每人限抢一件", ShadowToast.getTextOfLatestToast());
        // A refused snap-up must leave the button as it was: same label and still enabled.
        assertEquals("立即抢购", again.getText().toString());
        assertTrue(again.isEnabled());
    }

    @Test
    public void anUnknownEventShowsTheServersMessage() throws Exception {
        // The intent is built by hand with an event id the seed does not hold, bypassing the
        // router.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AnnulActivity.class);
        intent.putExtra("special_id", "4");
        AnnulActivity activity = Robolectric.buildActivity(AnnulActivity.class, intent).setup().get();
        settle(2000);
        // With no event the list area is hidden and the placeholder view carries the server's
        // message.
        assertEquals(View.GONE, activity.findViewById(R.id.list_layout).getVisibility());
        assertTrue(texts(activity.findViewById(R.id.member_bv_view)).contains("没有找到"));
    }
}

/*
 * Opens the bargain list the way a link with code 18 does. link18 calls AppUtils.startLinkActivity
 * from a bare Activity, and nextStarted takes the started intent from the application's shadow.
 * The class runs on a tall screen so that every row is laid out, because row can only search the
 * ListView's children. A logged-in member gets the list, and a guest is sent to the login screen
 * instead.
 */
package com.android.pba.module.cutmerchant;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bargain list opened by link code 18. */
@RunWith(RobolectricTestRunner.class)
/* a tall screen, so that every row of the list is laid out */
@Config(qualifiers = "h1200dp")
public class CutActivityTest extends AppTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void link18() {
        // The caller is only created, not resumed; it serves as the context for the link. The link
        // is called with code 18, 1 and two empty strings.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        AppUtils.startLinkActivity(caller, "18", 1, "", "");
    }

    private static View row(Activity activity, String name) {
        ListView list = (ListView) activity.findViewById(R.id.red_lv);
        // Only children are searched, so a row outside the laid-out area is reported missing, with
        // the list's texts in the message.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.cut_good_name);
            // Rows without a cut_good_name view, such as the footer, give a null title and are
            // skipped.
            if (title != null && name.equals(title.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError(name + " not in " + texts(list));
    }

    private static CutActivity open() throws Exception {
        link18();
        CutActivity activity = Robolectric.buildActivity(CutActivity.class, nextStarted()).setup().get();
        settle(2000);
        return activity;
    }

    @Test
    public void bargainGoodsAreListedAndOneOpensItsDetail() throws Exception {
        login();
        CutActivity activity = open();
        List<String> shown = texts(activity.findViewById(R.id.red_lv));
        assertTrue(shown.toString(), shown.contains("最多可砍价至99元") && shown.contains("12/20件"));
        // the rules text is the list's footer
        ListView list = (ListView) activity.findViewById(R.id.red_lv);
        // Selecting the last position scrolls the footer into view. Selecting 0 afterwards brings
        // the first rows back, so row finds the item among the laid-out children.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle(100);
        assertTrue(texts(list).contains("邀请好友帮你砍价，砍到底价即可购买"));
        list.setSelection(0);
        settle(100);

        row(activity, "烟酰胺美白精华液 30ml").performClick();
        Intent detail = nextStarted();
        assertEquals(CurMerchantActivity.class.getName(), detail.getComponent().getClassName());
        // The cut_id carried is "41", the same id the detail tests open directly.
        assertEquals("41", detail.getStringExtra("cut_id"));
    }

    @Test
    public void anItemNotStartedYetOpensNothing() throws Exception {
        login();
        View later = row(open(), "丝绒雾面口红 #正红");
        assertTrue(texts(later).contains("尚未开始"));
        later.performClick();
        settle(100);
        assertEquals("活动尚未开始", ShadowToast.getTextOfLatestToast());
        // The toast is shown and no activity is started: an item that has not begun is refused on
        // the list itself.
        assertNull(nextStarted());
    }

    @Test
    public void aGuestIsSentToLogin() {
        link18();
        // With no login, the link starts the login screen in place of the bargain list. The check
        // comes straight after the call, with no settle.
        assertEquals(LoginAndRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

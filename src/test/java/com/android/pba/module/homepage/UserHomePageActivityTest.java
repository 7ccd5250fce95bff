package com.android.pba.module.homepage;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.MemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 53: a member's page; follow and unfollow are kept; the followed member finds the follower among her fans. */
@RunWith(RobolectricTestRunner.class)
public class UserHomePageActivityTest extends AppTest {

    /** Opens a member's page as an avatar tap does. */
    private static UserHomePageActivity open(String memberId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class)
                .putExtra(UserHomePageActivity.Member_ID, memberId);
        UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
        settle(2000);
        return page;
    }

    private static String text(UserHomePageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Signs in as the given member; the main screen then loads the member's info as after a login. */
    private static void signIn(String phone) throws Exception {
        login(phone);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(2000);
    }

    @Test
    public void followIsKeptAndShowsAmongTheFans() throws Exception {
        signIn(PHONE);
        UserHomePageActivity page = open("2");
        assertEquals("美妆达人小雅", text(page, R.id.tv_user_nickname).trim());
        assertEquals("350", text(page, R.id.tv_fans_num));
        assertEquals("加关注", text(page, R.id.tv_follow_btn));

        page.findViewById(R.id.tv_follow_btn).performClick();
        settle(2000);
        assertEquals("已关注", text(page, R.id.tv_follow_btn));
        page = open("2");
        assertEquals("已关注", text(page, R.id.tv_follow_btn));
        assertEquals("351", text(page, R.id.tv_fans_num));

        signIn("13900000000");
        UserHomePageActivity own = open("2");
        own.findViewById(R.id.fl_fans).performClick();
        Intent fans = shadowOf(own).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), fans.getComponent().getClassName());
        MemberActivity list = Robolectric.buildActivity(MemberActivity.class, fans).setup().get();
        settle(2000);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertTrue(texts(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)).contains("小美"));
    }

    @Test
    public void unfollowIsKept() throws Exception {
        signIn(PHONE);
        UserHomePageActivity page = open("2");
        if (text(page, R.id.tv_follow_btn).equals("加关注")) {
            page.findViewById(R.id.tv_follow_btn).performClick();
            settle(2000);
        }
        page.findViewById(R.id.tv_follow_btn).performClick();
        settle(2000);
        assertEquals("加关注", text(page, R.id.tv_follow_btn));
        assertEquals("加关注", text(open("2"), R.id.tv_follow_btn));
    }
}

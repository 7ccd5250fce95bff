/*
 * Drives the main screen to the tab whose fragment is tagged "4" and checks that tab for a
 * logged-in member and for a guest. The member test waits on the shipped badge and the name,
 * clicks a menu row and checks the started screen, then saves a nickname on the profile screen and
 * reads it back on the tab that is still open. The guest test checks the login prompt and that a
 * menu row starts only the login screen. openMineTab builds the main screen for each test, and row
 * scrolls the menu list to find a row by its label.
 */
package com.android.pba.module.mine;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.SetActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.module.userinfo.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab shows the member, the order badges and the menu rows; rows open their
 * screens, and a guest is sent to login instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest extends AppTest {

    @Test
    public void mineTabShowsMemberOrdersAndOpensSettings() throws Exception {
        login();
        MainActivity main = openMineTab();
        // The fragment is looked up by its tag "4"; if the tab click did not add a fragment under
        // that tag, getView is called on null and the test fails here.
        View mine = main.getSupportFragmentManager().findFragmentByTag("4").getView();
        TextView shipped = (TextView) mine.findViewById(R.id.badge_view_goods_num);
        TextView name = (TextView) mine.findViewById(R.id.user_name);
        // The condition passed to until covers both the badge and the name, because the asserts
        // below read both.
        until(() -> shipped.getVisibility() == View.VISIBLE && "小美".contentEquals(name.getText()));
        assertEquals("小美", name.getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.txt_login).getVisibility());

        // the seed member's one order is shipped: the "to receive" badge counts it
        assertEquals(View.VISIBLE, shipped.getVisibility());
        assertEquals("1", shipped.getText().toString());
        // With the one seed order shipped and none unpaid, the unpaid badge view is gone.
        assertEquals(View.GONE, mine.findViewById(R.id.badge_view_wait_num).getVisibility());

        row(mine, "我的设置").performClick();
        // getNextStartedActivity removes the intent it returns from the shadow's queue, so each
        // started intent can be read only once.
        assertEquals(SetActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // a nickname saved on the profile screen shows on the open tab at once
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        ((TextView) info.findViewById(R.id.tv_user_nickname)).setText("小美美");
        // The header menu click saves the nickname; after the profile screen finishes, the name
        // view captured from the tab above is read again without reopening the tab.
        info.findViewById(R.id.header_menu).performClick();
        until(info::isFinishing);
        assertEquals("小美美", name.getText().toString());
    }

    @Test
    public void guestSeesLoginAndRowsAskForIt() throws Exception {
        MainActivity main = openMineTab();
        View mine = main.getSupportFragmentManager().findFragmentByTag("4").getView();
        assertEquals(View.VISIBLE, mine.findViewById(R.id.txt_login).getVisibility());
        assertEquals(View.GONE, mine.findViewById(R.id.user_name).getVisibility());

        row(mine, "账号绑定").performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // A second read returns null, which proves the row click started the login screen and
        // nothing after it.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
    }

    private static MainActivity openMineTab() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking raido_group5 switches the main screen to the tab whose fragment is tagged "4".
        main.findViewById(R.id.raido_group5).performClick();
        settle(100);
        return main;
    }

    /** The menu row with this name, scrolled into view. */
    private static View row(View mine, String name) throws Exception {
        RecyclerView list = (RecyclerView) mine.findViewById(R.id.recycler_view_mine);
        // RecyclerView lays out only the rows near its scroll position, so each adapter position
        // is scrolled to in turn and the attached children are searched after each scroll.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            settle(50);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView text = (TextView) list.getChildAt(i).findViewById(R.id.tv_mine_item_text);
                // Children without tv_mine_item_text give null and are skipped; the label must
                // match exactly.
                if (text != null && name.equals(text.getText().toString())) {
                    return list.getChildAt(i);
                }
            }
        }
        // Reached only when no scroll position brought up a row with this label.
        throw new AssertionError("no row " + name);
    }
}

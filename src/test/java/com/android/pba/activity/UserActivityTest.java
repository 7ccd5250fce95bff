/*
 * Opens the member page with a member id under the "member" extra and reads what it loads from the
 * test server. The tests check the posts list and address, that one's own page has no
 * private-message entry, the rows of three tabs, and that a praise reaches the server. Each read
 * comes after settle, so the page's requests have had time to run.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.Mine;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The older user page (search users, honour lists, nail art, the beautician list): a member's header over her posts. */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest extends AppTest {

    @Test
    public void theMembersPostsShowUnderHerHeaderOnOpening() throws Exception {
        // the lists open it with the member's id
        UserActivity page = show(Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("member", "2")));
        settle(2000);
        List<String> posts = texts(page.findViewById(R.id.pull_refresh_list_dynamic));
        assertTrue(posts.toString(), posts.contains("今天试了新面膜，皮肤好水润～"));
        assertEquals("上海 上海市", ((android.widget.TextView) page.findViewById(R.id.header_user_address)).getText().toString());
    }

    @Test
    public void onesOwnPageShowsNoPrivateMessage() throws Exception {
        login();
        // The logged-in member's own info is fetched from the API and stored in the application's
        // object map under "mine" before her page (id 1) opens.
        UIApplication.getInstance().getObjMap().put("mine", new Gson().fromJson(call("/api/my/info/v/2/"), Mine.class));
        UserActivity page = show(Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("member", "1")));
        settle(2000);
        // The private-message label is searched for across the whole window, so any view that
        // shows it fails the test.
        assertFalse(texts(page.getWindow().getDecorView()).contains("私信"));
    }

    @Test
    public void theLooksBoughtAndSharedTabsShowTheirRows() throws Exception {
        assertTrue(rows("2", R.id.shop_btn, R.id.pull_refresh_list_makeup).contains("美妆达人小雅: 元气少女妆"));
        assertTrue(rows("1", R.id.fail_btn, R.id.pull_refresh_list_user).contains("玻尿酸补水面膜 10片装"));
        assertTrue(rows("1", R.id.mine_share_btn, R.id.pull_refresh_list_share).contains("【护肤心得】平价洁面乳横评"));
    }

    @Test
    public void praisingALookOnTheLooksTabRegistersIt() throws Exception {
        login();
        UserActivity page = show(Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("member", "2")));
        settle(2000);
        // The looks tab is picked first, so its list is filled before a row's praise icon is
        // tapped.
        tap(page.findViewById(R.id.shop_btn));
        settle(2000);
        tap(row((ViewGroup) page.findViewById(R.id.pull_refresh_list_makeup), "美妆达人小雅: 元气少女妆").findViewById(R.id.iv_prise_img));
        settle(1000);
        // The server's copy of look 201 is read back to confirm that its praise count reached 9.
        assertTrue(call("/api/makeup/getmakeupone/makeup_id/201/").contains("\"praise_count\":\"9\""));
    }

    /** The texts a tab's list shows once picked on a member's page; none while it has no room. */
    private static List<String> rows(String member, int tab, int list) throws Exception {
        UserActivity page = show(Robolectric.buildActivity(UserActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserActivity.class).putExtra("member", member)));
        settle(2000);
        tap(page.findViewById(tab));
        settle(2000);
        View rows = page.findViewById(list);
        // A list with zero height was never given room on screen, so it returns no texts and the
        // caller's contains check fails instead of passing on hidden rows.
        return rows.getHeight() > 0 ? texts(rows) : Collections.<String>emptyList();
    }
}

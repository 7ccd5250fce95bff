/*
 * Robolectric tests for the expert recommendation screen, whose pager pages each hold a list of
 * experts. Ticking a row reveals the one-tap follow button, and a successful follow hides it
 * again. The tests then read the server's member collection or a user's home page to check that
 * each follow was stored once and that the counts moved by exactly one. `member` looks a member up
 * in the server's data by id.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Each tab recommends its own kind of experts; a recommended expert is ticked and followed
 * with the one-tap button; the follow is kept, once for each ticked expert, with the fans and follow counts.
 */
@RunWith(RobolectricTestRunner.class)
public class SuperManActivityTest extends AppTest {

    @Test
    public void tickedExpertIsFollowed() throws Exception {
        login();
        SuperManActivity experts = Robolectric.buildActivity(SuperManActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SuperManActivity.class)).setup().get();
        settle(3000);
        View button = experts.findViewById(R.id.fans_focus_btn);
        // The follow button stays hidden while no expert is ticked.
        assertEquals(View.GONE, button.getVisibility());

        // Page 1 of the pager is the city tab. Only rows already laid out are scanned, and the
        // last matching row wins.
        ListView city = (ListView) experts.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":1").getView().findViewById(R.id.loadmore_listview);
        View row = null;
        for (int i = 0; i < city.getChildCount(); i++) {
            if (texts(city.getChildAt(i)).contains("美妆达人小雅")) row = city.getChildAt(i);
        }

        // If no row matched, `row` is still null here and the click throws.
        row.performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        settle(2000);
        assertEquals("一键关注成功", ShadowToast.getTextOfLatestToast());
        // A successful follow hides the button again.
        assertEquals(View.GONE, button.getVisibility());

        UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class).putExtra(UserHomePageActivity.Member_ID, "2")).setup().get();
        settle(2000);
        assertEquals("已关注", ((TextView) page.findViewById(R.id.tv_follow_btn)).getText().toString());
    }

    @Test
    public void oneTapFollowsEachTickedExpertOnce() throws Exception {
        login("13500000000");
        // The fans count is read before following, so the check below can compare against one more
        // than this value.
        String fans = member("2").get("fans_count").getAsString();
        SuperManActivity experts = show(Robolectric.buildActivity(SuperManActivity.class));
        settle(3000);
        ViewPager pager = experts.findViewById(R.id.viewPager);
        row((ListView) experts.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1")
                .getView().findViewById(R.id.loadmore_listview), "美妆达人小雅").performClick();
        // Page 2 is switched to and given time to load before it is searched.
        pager.setCurrentItem(2);
        settle(2000);
        // 阿琳 already follows 小美
        row((ListView) experts.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":2")
                .getView().findViewById(R.id.loadmore_listview), "小美").performClick();
        experts.findViewById(R.id.fans_focus_btn).performClick();
        settle(2000);
        assertEquals("一键关注成功", ShadowToast.getTextOfLatestToast());

        // Member 2 gains exactly one fan. Member 1's fans count stays at "1".
        assertEquals(Integer.parseInt(fans) + 1, member("2").get("fans_count").getAsInt());
        assertEquals("1", member("1").get("fans_count").getAsString());
        assertEquals("2", member("3").get("follow_count").getAsString());
        // Member 3's follow count is 2 and the followed list holds members 1 and 2 once each, so
        // no follow was recorded twice.
        assertEquals(List.of("1", "2"), MineInfoActivityTest.followed("3"));
    }

    @Test
    public void herOwnTileIsNotOffered() throws Exception {
        login("13900000000"); // member 2, recommended in the city tab
        SuperManActivity experts = show(Robolectric.buildActivity(SuperManActivity.class));
        settle(3000);
        // The logged-in member's own tile is absent from the city tab, so `row` finds nothing.
        assertNull(row((ListView) experts.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":1")
                .getView().findViewById(R.id.loadmore_listview), "美妆达人小雅"));
    }

    private static JsonObject member(String id) {
        // The lookup is a linear scan over the server's member collection, returning the first
        // member whose member_id equals the id, or null when none does.
        for (JsonElement m : server.collection("member")) if (m.getAsJsonObject().get("member_id").getAsString().equals(id)) return m.getAsJsonObject();
        return null;
    }
}

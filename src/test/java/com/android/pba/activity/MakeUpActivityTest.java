/*
 * Opens the daily-look screens at a fixed 360x640dp size: the look list, the look search, one
 * look's info screen, and the older look list with its two tabs. For the info screen, the test
 * builds the extras the list adapter would pass. It parses the hot-list reply through JsonParser
 * into an IncludeMakeUpEntity. The praise test logs out after fetching, so the server refuses the
 * praise and the count must fall back.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.IncludeMakeUpEntity;
import com.android.pba.logic.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The daily-look screens, whose chest backdrop or description backdrop the code dims as they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MakeUpActivityTest extends AppTest {

    @Test
    public void theLookScreensOpenWithTheirContent() throws Exception {
        login();
        MakeUpActivity looks = show(Robolectric.buildActivity(MakeUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeUpActivity.class)));
        settle(3000);
        assertTrue(texts(looks.findViewById(R.id.hot_water_listview)).contains("美妆达人小雅：元气少女妆"));
        // The row found by "上传妆容" must hold that text alone, so the prompt row carries no look
        // data.
        assertEquals(List.of("上传妆容"), texts(row((ViewGroup) looks.findViewById(R.id.hot_water_listview), "上传妆容"))); // the prompt row, no look in it

        MakeUpSearchActivity search = show(Robolectric.buildActivity(MakeUpSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeUpSearchActivity.class)));
        settle(1000);
        assertTrue(search.findViewById(R.id.search_et).isShown());

        // the extras DailyMakeUpAdapter gives a look touched on the 最热 tab
        IncludeMakeUpEntity shown = new IncludeMakeUpEntity();
        // call fetches the first hot page directly, and parseMakeUpList turns it into the list the
        // info screen reads. Position 0 picks the first look.
        shown.setMakeUpList(JsonParser.parseMakeUpList(call("/api/makeup/list/type/hot/page/1/count/10/")));
        DailyMakeUpInfoActivity look = show(Robolectric.buildActivity(DailyMakeUpInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyMakeUpInfoActivity.class)
                        .putExtra("includeMakeUpList", shown).putExtra("position", 0).putExtra("tag", 1).putExtra("page", 1)));
        settle(1000);
        assertEquals("元气少女妆", ((TextView) look.findViewById(R.id.content_description)).getText().toString());
    }

    @Test
    public void aPraiseTheServerRefusesIsTakenBack() throws Exception {
        login();
        // The first call's result is dropped, and only the second call's reply is parsed.
        call("/api/makeup/list/type/hot/page/1/count/10/"); // the first request of a test outlasts call's wait
        IncludeMakeUpEntity shown = new IncludeMakeUpEntity();
        shown.setMakeUpList(JsonParser.parseMakeUpList(call("/api/makeup/list/type/hot/page/1/count/10/")));
        // Emptying "sso" after the list is fetched sends the praise request without a session.
        UIApplication.mSharePreference.putString("sso", ""); // logged out since: the praise is refused
        DailyMakeUpInfoActivity look = show(Robolectric.buildActivity(DailyMakeUpInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyMakeUpInfoActivity.class).putExtra("includeMakeUpList", shown)));
        look.findViewById(R.id.support_num).performClick();
        settle(1000);
        // After the refused praise, praise_num reads "8", so the count shown on the click was
        // taken back.
        assertEquals("8", ((TextView) look.findViewById(R.id.praise_num)).getText().toString());
    }

    @Test
    public void theOlderLookListShowsALookOnItsTabs() throws Exception {
        DailyMakeUpActivity daily = show(Robolectric.buildActivity(DailyMakeUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyMakeUpActivity.class)));
        settle(1000);
        // The fragment list is captured once, with index 0 as 最热 and index 1 as 最新. The same
        // fragment objects are read again after each tab switch.
        List<Fragment> tabs = daily.getSupportFragmentManager().getFragments(); // 最热, 最新
        // Each switch waits three seconds for its tab's page to load.
        touch(daily.findViewById(R.id.new_btn));
        settle(3000);
        assertTrue(texts(tabs.get(1).getView()).containsAll(List.of("元气少女妆", "美妆达人小雅")));
        touch(daily.findViewById(R.id.hot_btn));
        settle(3000);
        assertTrue(texts(tabs.get(0).getView()).containsAll(List.of("元气少女妆", "美妆达人小雅")));
    }

    @Test
    public void theOlderLookListShowsItsFirstTabOnOpening() throws Exception {
        DailyMakeUpActivity daily = show(Robolectric.buildActivity(DailyMakeUpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DailyMakeUpActivity.class)));
        settle(3000);
        // With no touch at all, the first tab must already show a look once the screen has
        // settled.
        assertTrue(texts(daily.getSupportFragmentManager().getFragments().get(0).getView()).contains("元气少女妆"));
    }
}

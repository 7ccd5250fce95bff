/*
 * Drives the honour-list screen and the ranking it opens under Robolectric. It reads what the rows
 * render by asking each adapter for its views. The first test finds the row whose texts include
 * "人气榜" and taps its name. It checks that the started intent targets HonorActivity with id "2",
 * then builds HonorActivity from that same intent and reads the list in its first fragment. The
 * second test starts HonorActivity directly with id "3" and expects no reward-rules row. The third
 * touches a ranked row and expects UserActivity with the member extra.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The honour lists lead to a ranking of members, highest count first, with its reward rules. */
@RunWith(RobolectricTestRunner.class)
public class HonorListActivityTest extends AppTest {

    /**
     * Collects the texts of every adapter row by building each view afresh with getView(i, null,
     * list), so rows that are not laid out on screen are included too. The order follows adapter
     * position, which the indexOf ordering check below relies on.
     */
    public static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    @Test
    public void listsOpenTheirRanking() throws Exception {
        HonorListActivity activity = Robolectric.buildActivity(HonorListActivity.class).setup().get();
        settle(4000);
        ListView list = (ListView) activity.findViewById(R.id.event_listview);
        List<String> shown = shown(list);
        // The whole flattened list is the assertion message, so a failure prints everything that
        // was rendered.
        assertTrue(shown.toString(), shown.contains("人气榜") && shown.contains("粉丝增长最多的会员"));
        assertFalse(texts(activity.getWindow().getDecorView()).contains("获取数据失败"));

        // Every row is checked rather than stopping at the first match, and the tap goes to the
        // honor_name view inside the matching row.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("人气榜")) tap(row.findViewById(R.id.honor_name));
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HonorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("id"));

        HonorActivity ranking = Robolectric.buildActivity(HonorActivity.class, next).setup().get();
        settle(4000);
        assertEquals("本月排行", ((android.widget.Button) ranking.findViewById(R.id.hot_btn)).getText().toString());
        // The first fragment is taken as the monthly tab, which matches the "本月排行" label checked
        // on hot_btn just above.
        Fragment month = ranking.getSupportFragmentManager().getFragments().get(0);
        List<String> ranks = shown((ListView) month.getView().findViewById(R.id.honor_listview));
        assertTrue(ranks.toString(), ranks.contains("美妆达人小雅") && ranks.contains("+35粉丝"));
        // indexOf gives the first position in the flattened texts, so 美妆达人小雅 at +35 must sit ahead
        // of 小美 at +1.
        assertTrue(ranks.toString(), ranks.indexOf("美妆达人小雅") < ranks.indexOf("小美")); // by count: +35 before +1
        assertTrue(ranks.toString(), ranks.contains("奖励说明：\n本月粉丝增长前三名可获得积分奖励"));
    }

    @Test
    public void rankingWithoutIntroDropsTheHeader() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HonorActivity.class);
        intent.putExtra("id", "3");
        HonorActivity ranking = Robolectric.buildActivity(HonorActivity.class, intent).setup().get();
        settle(4000);
        Fragment month = ranking.getSupportFragmentManager().getFragments().get(0);
        List<String> ranks = shown((ListView) month.getView().findViewById(R.id.honor_listview));
        assertTrue(ranks.toString(), ranks.contains("美妆达人小雅") && ranks.contains("+1"));
        // With id "3" the ranks still show, but no text may start with "奖励说明", the prefix of the
        // reward header that id "2" shows.
        assertTrue(ranks.toString(), ranks.stream().noneMatch(s -> s.startsWith("奖励说明")));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aRankedMemberOpensHerPageByTouch() throws Exception {
        HonorActivity ranking = show(Robolectric.buildActivity(HonorActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HonorActivity.class).putExtra("id", "2")));
        settle(4000);
        ViewGroup month = (ViewGroup) ranking.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.honor_listview);
        // The touch goes to list_honor_item inside the row whose texts include the name, and the
        // started UserActivity must carry that member's id "2".
        touch(row(month, "美妆达人小雅").findViewById(R.id.list_honor_item));
        Intent next = shadowOf(ranking).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("member"));
    }
}

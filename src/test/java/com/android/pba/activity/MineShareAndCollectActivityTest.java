/*
 * Robolectric tests of MineShareAndCollectActivity, opened with select 1. Its shares page sits at
 * position 0 and its favourites page at position 1, and each is found by the fragment tag its
 * pager gives it. The tests check which shares are listed and that a removed favourite stays gone
 * after reopening. A last test checks that a refresh after the final page lets loading more run
 * again; it runs under an enlarged seed and restores the usual server in finally.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.fragment.MineShareCollectFragment;
import com.android.pba.view.LoadMoreListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My shares and my favourites; a favourite taken back stays gone. */
@RunWith(RobolectricTestRunner.class)
public class MineShareAndCollectActivityTest extends AppTest {

    /** Opens the screen as the mine tab's row does. */
    private static MineShareAndCollectActivity open(int select) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineShareAndCollectActivity.class).putExtra("select", select);
        MineShareAndCollectActivity activity = Robolectric.buildActivity(MineShareAndCollectActivity.class, intent).setup().get();
        // Three seconds lets both pages finish their first requests.
        settle(3000);
        return activity;
    }

    private static ListView tab(MineShareAndCollectActivity activity, int page) {
        // "android:switcher:<view id>:<position>" is the tag FragmentPagerAdapter gives its pages,
        // so a page is found here with no handle on the adapter.
        return (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.down + ":" + page).getView().findViewById(R.id.listView);
    }

    private static String rows(ListView list) {
        // All row texts are joined into one string, which serves both for the contains checks and
        // as the assertion message.
        return texts(list).toString();
    }

    @Test
    public void mySharesShow() throws Exception {
        login();
        MineShareAndCollectActivity activity = open(1);
        String shares = rows(tab(activity, 0));
        assertTrue(shares, shares.contains("平价洁面乳横评"));
        // This share title from the seed must be absent from this member's shares.
        assertFalse(shares, shares.contains("干皮救星！我的秋冬补水流程"));
    }

    @Test
    public void favouriteTakenBackStaysGone() throws Exception {
        login();
        ListView favourites = tab(open(1), 1);
        assertTrue(rows(favourites), rows(favourites).contains("新手也能学会的日常淡妆"));
        // Only drawn children are scanned, so the favourite's row has to be on screen to be found.
        for (int i = 0; i < favourites.getChildCount(); i++) {
            View row = favourites.getChildAt(i);
            if (texts(row).toString().contains("新手也能学会的日常淡妆")) row.findViewById(R.id.delete_collect).performClick();
        }
        // The delete button opens a confirmation, and its sure button carries out the removal.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        assertFalse(rows(favourites), rows(favourites).contains("新手也能学会的日常淡妆"));
        // Opening a new screen fetches the favourites again, so a removal that was only on screen
        // would fail here.
        assertFalse(rows(tab(open(1), 1)).contains("新手也能学会的日常淡妆"));
    }

    /** Scrolls the list to its last row and lets it come to rest there. */
    private static void scrollToEnd(LoadMoreListView list) throws Exception {
        // The last adapter index can be the footer; selecting it brings the end of the list into
        // view.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle(200);
        // The idle state is reported to the list by hand after the jump, so it reacts as a list
        // that has come to rest.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle(2000);
    }

    @Test
    public void aRefreshAfterTheLastPageLoadsMoreAgain() throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        JsonArray shares = data.getAsJsonObject("collections").getAsJsonArray("share");
        for (int i = 0; i < 10; i++) { // eleven shares of hers: a page of ten and one more
            // Each copy of the seeded share at index 2 gets its own id from 700 up, so none clash
            // with the others.
            JsonObject more = shares.get(2).getAsJsonObject().deepCopy();
            more.addProperty("share_id", String.valueOf(700 + i));
            shares.add(more);
        }
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, data.toString());
        System.setProperty("pba.seed", seed.toString());
        try {
            stopServer();
            startServer();
            login();
            MineShareAndCollectActivity activity = open(1);
            LoadMoreListView list = (LoadMoreListView) tab(activity, 0);
            scrollToEnd(list); // the last page: one share
            ((MineShareCollectFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.down + ":0")).onRefresh();
            // Leaves time for the refreshed first page to load.
            settle(2000);
            scrollToEnd(list);
            // 11 is the first page of ten plus the one share loaded after it; a list still marked
            // as ended would stop at 10.
            assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        } finally {
            System.clearProperty("pba.seed");
            stopServer();
            startServer();
        }
    }
}

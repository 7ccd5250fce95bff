/*
 * Opens the share ranking screen against the test server and checks its pager fragments. Without
 * any tab tap, all three ShareHostListFragment pages must exist. The all page must list both
 * seeded shares, and the essence page only the essence one. Tapping the newest button must select
 * the third page.
 */
package com.android.pba.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.fragment.ShareHostListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The share rankings: each of the three tabs has its page; all and essence load their shares as the screen opens. */
@RunWith(RobolectricTestRunner.class)
public class ShareHotListActivityTest extends AppTest {

    @Test
    public void rankingsLoadWithoutATabTap() throws Exception {
        ShareHotListActivity hot = Robolectric.buildActivity(ShareHotListActivity.class).setup().get();
        // Lets the pages' requests finish before rows are read.
        settle(3000);
        List<String> tabs = new ArrayList<>();
        // Fragments are taken in manager order, and any that are not list pages are skipped, so
        // the tab indices below assume the pages come first-to-last.
        for (Fragment f : hot.getSupportFragmentManager().getFragments()) {
            if (!(f instanceof ShareHostListFragment)) continue;
            ListView list = (ListView) f.getView().findViewById(R.id.listView);
            List<String> shown = new ArrayList<>();
            // Asks the adapter for every position with no recycled view, so rows beyond the
            // visible area are built and read too.
            for (int i = 0; i < list.getAdapter().getCount(); i++) shown.addAll(texts(list.getAdapter().getView(i, null, list)));
            tabs.add(shown.toString());
        }
        // All three pages exist without a tap.
        assertEquals(3, tabs.size());
        // the all tab lists every share, the essence tab only the essence one
        assertTrue(tabs.get(0), tabs.get(0).contains("干皮救星！我的秋冬补水流程") && tabs.get(0).contains("平价洁面乳横评"));
        assertTrue(tabs.get(1), tabs.get(1).contains("干皮救星！我的秋冬补水流程"));
        assertFalse(tabs.get(1), tabs.get(1).contains("平价洁面乳横评"));
    }

    @Test
    public void theNewestTabShowsItsOwnPage() throws Exception {
        ShareHotListActivity hot = show(Robolectric.buildActivity(ShareHotListActivity.class));
        hot.findViewById(R.id.new_btn).performClick();
        // Index 2 is the third page.
        assertEquals(2, ((ViewPager) hot.findViewById(R.id.down)).getCurrentItem());
    }
}

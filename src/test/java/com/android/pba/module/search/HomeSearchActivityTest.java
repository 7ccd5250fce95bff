/*
 * Checks the tabbed search screen: a search fills the result tabs, the keyword reappears in the
 * history of a newly built screen, and reaching the end of one tab marks only that tab as fully
 * loaded. rows reads a list's content by creating and binding a holder for every adapter position,
 * so rows outside the visible area count too. tab finds a tab's fragment by the tag
 * FragmentPagerAdapter gives it, "android:switcher:" plus the pager id and the position.
 */
package com.android.pba.module.search;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The tabbed search keeps the keyword in its history and shows goods, posts and users in their tabs. */
@RunWith(RobolectricTestRunner.class)
public class HomeSearchActivityTest extends AppTest {

    /**
     * Binding holders directly does not depend on layout or scrolling. The texts of every position
     * are appended in order.
     */
    private static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    /** The result list of the tab at this position (0 goods, 1 chosen, 2 blog, 3 user). */
    private static RecyclerView tab(HomeSearchActivity activity, int position) {
        // findFragmentByTag returns null for a tab the pager has not created, and getView then
        // throws.
        return (RecyclerView) activity.getSupportFragmentManager().findFragmentByTag("android:switcher:"
                + R.id.view_pager_search + ":" + position).getView().findViewById(R.id.recycle_view_search);
    }

    @Test
    public void keywordIsRememberedAndResultsFillTheTabs() throws Exception {
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_search)).setText("小雅");
        activity.findViewById(R.id.tv_search_btn).performClick();
        settle(5000);
        List<String> results = new ArrayList<>();
        // Fragments that have no view yet are skipped, and the results of every created tab are
        // pooled.
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab.getView() != null) results.addAll(rows((RecyclerView) tab.getView().findViewById(R.id.recycle_view_search)));
        }
        // The keyword matches a user name but not that goods title.
        assertTrue(results.toString(), results.contains("美妆达人小雅"));
        assertFalse(results.toString(), results.contains("玻尿酸补水面膜 10片装"));

        // A new screen shows the keyword in its history, so the history outlives the first
        // activity.
        HomeSearchActivity again = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        List<String> history = rows((RecyclerView) again.findViewById(R.id.recycler_view_record));
        assertTrue(history.toString(), history.contains("小雅"));
    }

    @Test
    public void theEndOfTheUserOrChosenTabPagesThatTab() throws Exception {
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.ed_search)).setText("小雅");
        activity.findViewById(R.id.tv_search_btn).performClick();
        settle(2000);
        String end = activity.getString(R.string.load_end);
        // After the user tab reaches its end, only that tab shows the load_end row; the chosen tab
        // gets it only after getMoreChosen.
        activity.getMoreMember(); // the user tab's list reached its end
        settle(2000);
        assertTrue(rows(tab(activity, 3)).contains(end));
        assertFalse(rows(tab(activity, 1)).contains(end));
        activity.getMoreChosen();
        settle(2000);
        assertTrue(rows(tab(activity, 1)).contains(end));
    }
}

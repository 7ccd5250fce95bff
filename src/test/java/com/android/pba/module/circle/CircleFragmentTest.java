/*
 * Checks the circle page of the main screen: the boards grid, the hot posts list and the screen
 * that a tap on each starts. openCircle builds MainActivity, clicks the third radio button and
 * waits, and both tests then look the page's fragment up by the tag "3". If no fragment carries
 * that tag, the lookup returns null and the test fails at getView. tapRow and
 * onlyHotPostsAreListed walk the RecyclerView one adapter position at a time, because only the
 * rows that are laid out can be read or clicked.
 */
package com.android.pba.module.circle;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.activity.SharePlateDetailsActivity;
import com.android.pba.entity.ShareCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The community tab's circle page shows the boards and the hot posts; each opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class CircleFragmentTest extends AppTest {

    /** Scrolls the list until a row shows the text, and taps it. */
    private static void tapRow(RecyclerView list, String text) throws Exception {
        // The loop runs over adapter positions, not children, because a RecyclerView holds views
        // only for the rows on screen. Each position is scrolled to, and the visible children are
        // searched again. A row may be seen more than once, but the first match returns. If no
        // position shows the text, control falls through to the AssertionError.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(100);
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                if (texts(row).contains(text)) {
                    row.performClick();
                    return;
                }
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    private static MainActivity openCircle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.raido_group3).performClick();
        settle(3000);
        return main;
    }

    @Test
    public void boardsAndHotPostsOpenTheirScreens() throws Exception {
        MainActivity main = openCircle();
        View circle = main.getSupportFragmentManager().findFragmentByTag("3").getView();
        RecyclerView list = (RecyclerView) circle.findViewById(R.id.recycler_view_home);
        String shown = texts(list).toString();
        assertTrue(shown, shown.contains("护肤心得") && shown.contains("彩妆晒图"));

        GridView boards = (GridView) circle.findViewById(R.id.category_gridview);
        // getView(1, null, boards) builds the second board's cell straight from the adapter, with
        // no recycled view, and clicks it. The started intent must carry that board's
        // ShareCategory with id "2".
        boards.getAdapter().getView(1, null, boards).performClick();
        Intent board = shadowOf(main).getNextStartedActivity();
        assertEquals(SharePlateDetailsActivity.class.getName(), board.getComponent().getClassName());
        assertEquals("2", ((ShareCategory) board.getSerializableExtra("category")).getCategory_id());

        // The post may lie below the first screenful, so tapRow scrolls until a row shows its
        // title.
        tapRow(list, "新手也能学会的日常淡妆");
        Intent post = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("102", post.getStringExtra("share_id"));
    }

    @Test
    public void onlyHotPostsAreListed() throws Exception {
        RecyclerView list = (RecyclerView) openCircle().getSupportFragmentManager().findFragmentByTag("3").getView()
                .findViewById(R.id.recycler_view_home);
        StringBuilder all = new StringBuilder();
        // The text of every scroll position is added to one string, so a post counts as listed if
        // it was visible at any position. The assertFalse below then proves that the other post
        // appeared at none of them.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            settle(100);
            all.append(texts(list));
        }
        assertTrue(all.toString(), all.toString().contains("干皮救星！我的秋冬补水流程"));
        assertFalse(all.toString(), all.toString().contains("平价洁面乳横评"));
    }
}

/*
 * Drives the home fragment of a freshly built MainActivity, looked up under fragment tag "0", and
 * reads its RecyclerView through adapter-built rows rather than the laid-out children. The rows
 * helper creates and binds one holder per adapter position, and shown flattens their texts into
 * one searchable string. The tests check the feed before and after a scroll to its end, and that a
 * post row starts ShareInfoActivity with its share_id. They also check that each discover entry
 * starts its own activity, that the retry page shows when there is no reply, and that a praise
 * made on look 201's detail reaches the home card's count.
 */
package com.android.pba.module.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.IntegralMallActivity;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.PlatinumActivity;
import com.android.pba.activity.RecommentActivity;
import com.android.pba.activity.ShakeActivity;
import com.android.pba.activity.SplitRedEnvelopeActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.module.makeup.MakeupDetailActivity;
import com.android.pba.module.taskcenter.TaskCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home feed's rows; reaching its end loads the shared posts; a post row opens that
 * post; the discover entries (task center, points mall, shake, split envelopes, invite, platinum) open their screens;
 * the 每日一妆 card counts a praise of its look.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends AppTest {

    /** Each row of the list as the list builds it, with its texts. */
    private static List<RecyclerView.ViewHolder> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        // Positions run from 0 to getItemCount() - 1, so an empty adapter yields an empty list,
        // and rows the list never laid out are still built.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The holder is created for that position's own view type, so rows of mixed layouts
            // each get the right layout before binding. The holders are never attached to the
            // list, so a click on one runs its bound listener without the view being on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    private static String shown(List<RecyclerView.ViewHolder> rows) {
        List<String> out = new ArrayList<>();
        // Each row's texts are appended in adapter order; the List toString gives "[a, b, ...]",
        // so contains checks can match any row's text.
        for (RecyclerView.ViewHolder row : rows) out.addAll(texts(row.itemView));
        return out.toString();
    }

    @Test
    public void feedLoadsPostsAtItsEndAndOpensThem() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        // getView() is read after settle, so the fragment must already have built its view by
        // then.
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("0").getView()
                .findViewById(R.id.recycler_view_home);
        String before = shown(rows(list));
        // The card and the product row already show before any scrolling, while the post title is
        // still absent, which proves the posts arrive only with the scroll.
        assertTrue(before, before.contains("每日一妆") && before.contains("丝绒雾面口红 #正红"));
        assertFalse(before, before.contains("新手也能学会的日常淡妆"));

        // Scrolling to the last position is what makes the fragment ask for the shared posts.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(3000);
        // the posts came: the 晒单 row, already shown, now offers another batch
        assertTrue(texts((View) withText(list, "晒单").getParent()).contains("换一换"));
        list.scrollToPosition(list.getAdapter().getItemCount() - 3); // 102 comes before 103 and the scale's help post 46948
        settle(500);
        assertTrue(texts(list).toString(), texts(list).toString().contains("新手也能学会的日常淡妆"));

        for (RecyclerView.ViewHolder row : rows(list)) {
            // Every row whose texts contain the title is clicked; this runs its bound click
            // listener, and the started intent is then read from the activity's shadow.
            if (texts(row.itemView).toString().contains("新手也能学会的日常淡妆")) row.itemView.performClick();
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), next.getComponent().getClassName());
        // The post's id travels as the share_id string extra.
        assertEquals("102", next.getStringExtra("share_id"));
    }

    @Test
    public void discoverEntriesOpenTheirScreens() throws Exception {
        // The discover entries are tapped as a logged-in member.
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        RecyclerView list = (RecyclerView) main.getSupportFragmentManager().findFragmentByTag("0").getView()
                .findViewById(R.id.recycler_view_home);
        // Each pair holds the entry's label and the class name of the activity that its tap must
        // start.
        String[][] entries = {{"任务中心", TaskCenterActivity.class.getName()}, {"积分商城", IntegralMallActivity.class.getName()},
                {"摇一摇", ShakeActivity.class.getName()}, {"拆红包", SplitRedEnvelopeActivity.class.getName()},
                {"邀请好友", RecommentActivity.class.getName()}, {"白金会员", PlatinumActivity.class.getName()}};
        for (String[] entry : entries) {
            for (RecyclerView.ViewHolder row : rows(list)) {
                // Rows without an ll_section_content container give null, and the items != null
                // check skips them.
                android.view.ViewGroup items = (android.view.ViewGroup) row.itemView.findViewById(R.id.ll_section_content);
                for (int i = 0; items != null && i < items.getChildCount(); i++) {
                    // A child is clicked when any of its texts contains the label; if no child
                    // matches, nothing starts and the next line fails on a null intent.
                    if (texts(items.getChildAt(i)).contains(entry[0])) items.getChildAt(i).performClick();
                }
            }
            // getNextStartedActivity removes the intent it returns, so each entry's check sees
            // only the start caused by its own click.
            assertEquals(entry[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void noReplyShowsTheRetryPage() throws Exception {
        // The server is stopped before the activity is built, so the first home load gets no
        // reply.
        server.stop();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(3000);
        // It is restarted only after that load has failed, so just the retry tap can reach it.
        startServer();
        android.view.View home = main.getSupportFragmentManager().findFragmentByTag("0").getView();
        assertEquals(android.view.View.VISIBLE, home.findViewById(R.id.blank_view).getVisibility());

        // Tapping the blank view asks again; once that succeeds, the view hides and the feed rows
        // appear.
        home.findViewById(R.id.blank_view).performClick();
        settle(3000);
        assertEquals(android.view.View.GONE, home.findViewById(R.id.blank_view).getVisibility());
        assertTrue(shown(rows((RecyclerView) home.findViewById(R.id.recycler_view_home))).contains("每日一妆"));
    }

    @Test
    public void lookCardCountsAPraise() throws Exception {
        login();
        MakeupDetailActivity look = show(Robolectric.buildActivity(MakeupDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeupDetailActivity.class).putExtra(MakeupDetailActivity.MAKEUP_ID, "201")));
        settle(2000);
        look.findViewById(R.id.iv_prise).performClick();
        settle(2000);
        // MainActivity is built only after the praise, so the home feed is loaded with the new
        // count.
        MainActivity main = show(Robolectric.buildActivity(MainActivity.class));
        settle(3000);
        List<String> counts = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows((RecyclerView) main.getSupportFragmentManager().findFragmentByTag("0").getView()
                .findViewById(R.id.recycler_view_home))) {
            View praise = row.itemView.findViewById(R.id.tv_makeup_praise);
            // Only rows that carry tv_makeup_praise add a count.
            if (praise != null) counts.add(((android.widget.TextView) praise).getText().toString());
        }
        // "[9]" proves there is exactly one such card, and that it shows 9, the same figure the
        // detail screen shows as 9℃ after this praise in MakeupActivityTest.
        assertEquals("[9]", counts.toString());
    }
}

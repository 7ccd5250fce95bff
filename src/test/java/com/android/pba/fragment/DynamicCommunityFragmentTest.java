/*
 * Robolectric tests of the community tab's status lists, driven through MainActivity against the
 * local test server. Pages are reached by fragment tags: the top-level fragment tagged "3", then
 * page 1 of its pager, then page 0 (all statuses) or page 1 (friends) of that page's own pager.
 * Rows are read by asking each list adapter for a fresh view and collecting its texts. Three tests
 * rewrite the server seed into a temporary JSON file, point the "pba.seed" property at it and
 * restart the server. A finally block then clears the property and restarts the server, so later
 * tests see the default seed.
 */
package com.android.pba.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.DynamicInfoActivity;
import com.android.pba.activity.SendDynamicActivity;
import com.android.pba.entity.DynamicCommentEntity;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.view.LoadMoreListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The community tab's follow page lists the statuses; a status sent from its editor joins
 * the list and opens; the friends' list shows only the members followed.
 */
@RunWith(RobolectricTestRunner.class)
public class DynamicCommunityFragmentTest extends AppTest {

    private static Fragment page(Fragment parent, int position) {
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives each page
        // it adds. This finds the page at that position of a vp_circle pager through the parent's
        // child fragment manager, and yields null if that page was never added.
        return parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_circle + ":" + position);
    }

    /** The "all" (0) or the friends' (1) statuses list. */
    private static ListView list(MainActivity main, int position) {
        // Both levels use a pager with the id vp_circle, so page is applied twice: the statuses
        // section first, then the chosen list page inside it.
        Fragment all = page(page(main.getSupportFragmentManager().findFragmentByTag("3"), 1), position);
        return (ListView) all.getView().findViewById(R.id.today_listView);
    }

    /** The texts of every row of the "all" statuses list. */
    private static String statuses(MainActivity main) {
        return statuses(list(main, 0));
    }

    /** The texts of the friends' statuses, once that page is swiped to. */
    private static String friends(MainActivity main) throws Exception {
        Fragment dynamics = page(main.getSupportFragmentManager().findFragmentByTag("3"), 1);
        ((android.support.v4.view.ViewPager) dynamics.getView().findViewById(R.id.vp_circle)).setCurrentItem(1);
        // The friends page is switched to before reading, and the test waits before reading its
        // list.
        settle(3000);
        return statuses(list(main, 1));
    }

    private static String statuses(ListView list) {
        StringBuilder rows = new StringBuilder();
        // A null convertView makes the adapter build a new row for every position, so all rows are
        // read, not only those laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(texts(list.getAdapter().getView(i, null, list)));
        return rows.toString();
    }

    /** The app opened on its community tab. */
    private static MainActivity community() throws Exception {
        // setup() takes the activity through create, start and resume so its views and fragments
        // exist before the tab is clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.raido_group3).performClick();
        settle(3000);
        return main;
    }

    /** The row of the list that shows this text. */
    private static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).toString().contains(text)) return row;
        }
        // Throwing instead of returning null makes a missing status fail the test at once, naming
        // the text it looked for.
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void statusesShowAndASentOneJoins() throws Exception {
        login();
        MainActivity main = community();
        // The message argument prints every row's text when the status is absent.
        assertTrue(statuses(main), statuses(main).contains("今天试了新面膜，皮肤好水润～"));

        main.findViewById(R.id.raido_group3).performClick();
        main.findViewById(R.id.send_dt_layout).performClick();
        settle(1000);
        // Both blank views of the send menu must be hidden after the editor is opened, or they
        // would stay over the tabs.
        assertFalse("the closed menu still covers the tabs", main.findViewById(R.id.send_bottom_blank_view).isShown()
                || main.findViewById(R.id.send_blank_view).isShown());
        // getNextStartedActivity consumes the recorded intent, which is then used to build the
        // editor exactly as it was started.
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(SendDynamicActivity.class.getName(), editor.getComponent().getClassName());
        SendDynamicActivity send = Robolectric.buildActivity(SendDynamicActivity.class, editor).setup().get();
        EditText text = (EditText) send.findViewById(R.id.upload_content_eidt);
        shadowOf(send).setCurrentFocus(text); // the device focuses the text being typed
        text.setText("周末去做了面部护理");
        // header_menu is the send action; the new status is then expected in main's list without
        // reopening the activity.
        send.findViewById(R.id.header_menu).performClick();
        settle(3000);
        assertTrue(statuses(main), statuses(main).contains("周末去做了面部护理"));

        row(list(main, 0), "周末去做了面部护理").performClick();
        // Tapping the new status's row must start DynamicInfoActivity.
        assertEquals(DynamicInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedStatusIsToldAndKeptOpen() throws Exception {
        SendDynamicActivity send = show(Robolectric.buildActivity(SendDynamicActivity.class)); // no member signed in: the server refuses
        EditText text = (EditText) send.findViewById(R.id.upload_content_eidt);
        shadowOf(send).setCurrentFocus(text);
        text.setText("周末去做了面部护理");
        send.findViewById(R.id.header_menu).performClick();
        settle(3000);
        // With nobody signed in, the refusal is shown as a toast, and the editor must not finish,
        // so the typed text stays on screen.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertFalse(send.isFinishing());
    }

    @Test
    public void commentBoxAndSendHaveRoomWhenCommenting() throws Exception {
        login();
        MainActivity main = community();
        View page = page(page(main.getSupportFragmentManager().findFragmentByTag("3"), 1), 0).getView();
        View box = page.findViewById(R.id.comment_eet_emojiEditText);
        assertFalse(box.isShown());
        row(list(main, 0), "今天试了新面膜，皮肤好水润～").findViewById(R.id.dynomic_comments).performClick();
        settle(500);
        // The box must become visible and both it and the send button must be laid out with a
        // non-zero height.
        assertTrue(box.isShown() && box.getHeight() > 0 && page.findViewById(R.id.comment_send_btn).getHeight() > 0);
    }

    @Test
    public void tappingTheCommentBoxKeepsTheKeyboardShown() throws Exception {
        login();
        MainActivity main = community();
        View page = page(page(main.getSupportFragmentManager().findFragmentByTag("3"), 1), 0).getView();
        row(list(main, 0), "今天试了新面膜，皮肤好水润～").findViewById(R.id.dynomic_comments).performClick();
        page.findViewById(R.id.comment_eet_emojiEditText).performClick();
        // Clicking the box must leave the soft keyboard shown, as read from Robolectric's shadow
        // of the input method manager.
        assertTrue(shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).isSoftInputVisible());
    }

    @Test
    public void friendsListShowsOnlyFollowedMembers() throws Exception {
        login();
        MainActivity main = community();
        assertTrue(statuses(main).contains("今天试了新面膜，皮肤好水润～"));
        String before = friends(main);
        // Before any follow, the seeded status is in the "all" list but not among the friends'
        // statuses.
        assertFalse(before, before.contains("今天试了新面膜，皮肤好水润～"));

        UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                UserHomePageActivity.class).putExtra(UserHomePageActivity.Member_ID, "2")).setup().get();
        settle(2000);
        // Member "2" is followed from that member's home page before the community is opened
        // again.
        page.findViewById(R.id.tv_follow_btn).performClick();
        settle(2000);
        // A new MainActivity is built so the friends' list loads again after the follow.
        main = community();
        String after = friends(main);
        assertTrue(after, after.contains("今天试了新面膜，皮肤好水润～"));
    }

    private static int rows(ListView list) {
        // A ListView's adapter count includes its header and footer views, so they are subtracted
        // to count statuses only.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** A load-more that gets no reply asks for the same page again the next time. */
    @Test
    public void aFailedLoadMoreLoadsTheSamePageAgain() throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        JsonArray dynamics = data.getAsJsonObject("collections").getAsJsonArray("dynamic");
        // Forty copies of the first seeded status are appended, each with its own dynamic_id from
        // 400 to 439, so the server holds them as separate statuses.
        for (int i = 0; i < 40; i++) { // two pages of statuses
            JsonObject more = dynamics.get(0).getAsJsonObject().deepCopy();
            more.addProperty("dynamic_id", String.valueOf(400 + i));
            dynamics.add(more);
        }
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, data.toString());
        System.setProperty("pba.seed", seed.toString());
        try {
            stopServer();
            startServer();
            MainActivity main = community();
            DynamicCommunityFragment all = (DynamicCommunityFragment) page(page(main.getSupportFragmentManager().findFragmentByTag("3"), 1), 0);
            // The first load shows a page of 30 statuses.
            assertEquals(30, rows(list(main, 0)));
            stopServer();
            // With the server stopped, this load-more gets no reply.
            all.onLoadMore();
            settle(2000);
            // The server is back before the second load-more, which must fetch the page the failed
            // attempt asked for.
            startServer();
            all.onLoadMore();
            settle(3000);
            // 41 rows means the next page landed exactly once after the first 30.
            assertEquals(41, rows(list(main, 0)));
        } finally {
            // Cleanup runs even when an assertion fails, so the modified seed never leaks into
            // other tests.
            System.clearProperty("pba.seed");
            stopServer();
            startServer();
        }
    }

    /** After the last page, a refresh that brings a full page lets the list load its next page again. */
    @Test
    public void aRefreshAfterTheLastPageLoadsMoreAgain() throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        JsonArray dynamics = data.getAsJsonObject("collections").getAsJsonArray("dynamic");
        // Thirty copies, with ids 400 to 429, give one page of thirty and one status more, as the
        // loop's comment says.
        for (int i = 0; i < 30; i++) { // a page of thirty statuses and one more
            JsonObject more = dynamics.get(0).getAsJsonObject().deepCopy();
            more.addProperty("dynamic_id", String.valueOf(400 + i));
            dynamics.add(more);
        }
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, data.toString());
        System.setProperty("pba.seed", seed.toString());
        try {
            stopServer();
            startServer();
            MainActivity main = community();
            DynamicCommunityFragment all = (DynamicCommunityFragment) page(page(main.getSupportFragmentManager().findFragmentByTag("3"), 1), 0);
            // This load-more reaches the last page, after which the list stops loading more.
            all.onLoadMore();
            settle(3000);
            // The refresh brings a full first page again, which must let loading more start again.
            all.onRefresh();
            settle(3000);
            LoadMoreListView list = (LoadMoreListView) list(main, 0);
            list.setSelection(list.getAdapter().getCount() - 1); // scrolled to the end, where it comes to rest
            settle(200);
            // The scroll listener is called directly with SCROLL_STATE_IDLE, as if a scroll had
            // stopped at the end of the list.
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            settle(3000);
            // All 31 statuses must be present, showing that the load-more after the refresh
            // fetched the final status.
            assertEquals(31, rows(list));
        } finally {
            System.clearProperty("pba.seed");
            stopServer();
            startServer();
        }
    }

    /** A status with more comments than it shows loads them six at a time, each page whole. */
    @Test
    public void moreCommentsAppendTheWholeNextPage() throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        JsonArray comments = new JsonArray();
        // Thirteen comments with ids 901 to 913 are made for status "301", with the texts 评论1 to
        // 评论13.
        for (int i = 1; i <= 13; i++) {
            JsonObject comment = new JsonObject();
            comment.addProperty("coment_id", String.valueOf(900 + i));
            comment.addProperty("dynamic_id", "301");
            comment.addProperty("member_nickname", "小美");
            comment.addProperty("comment_content", "评论" + i);
            comments.add(comment);
        }
        JsonArray shown = new JsonArray(); // the list shows its first page of six
        for (int i = 0; i < 6; i++) shown.add(comments.get(i));
        // The first seeded status carries the first six comments; the server's dynamic_comment
        // collection holds all thirteen.
        data.getAsJsonObject("collections").getAsJsonArray("dynamic").get(0).getAsJsonObject().add("comment_list", shown);
        data.getAsJsonObject("collections").add("dynamic_comment", comments);
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, data.toString());
        System.setProperty("pba.seed", seed.toString());
        try {
            stopServer();
            startServer();
            ListView list = (ListView) row(list(community(), 0), "今天试了新面膜，皮肤好水润～").findViewById(R.id.dynamic_comment_list);
            // Position 5 is the sixth and last comment shown; its name view is clicked.
            list.getAdapter().getView(5, null, list).findViewById(R.id.prent_comment_name).performClick();
            settle(2000);
            DynamicCommentEntity last = (DynamicCommentEntity) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
            // Pages of six give comments 1–6 shown, then 7–12 as the next page, so the last item
            // must be 评论12 and not 评论13.
            assertEquals("评论12", last.getComment_content());
        } finally {
            System.clearProperty("pba.seed");
            stopServer();
            startServer();
        }
    }
}

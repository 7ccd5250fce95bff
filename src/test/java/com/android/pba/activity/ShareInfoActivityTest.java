/*
 * Opens shared posts by id, or a special through a link, against the test server and reads every
 * row of the post list. The tests expect the title, author, comments and seeded praise count to
 * show, and each body row to show exactly one visible section. A comment and a praise must still
 * be there when the post is reopened, and deleting another member's comment must leave the count
 * at one. A praise must show as count and selected state when the post is reached from a search.
 * Comments under five characters and guest praise are refused, and an unknown id shows the
 * server's message.
 */
package com.android.pba.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.Mine;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.util.AppUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shared post, or a special a link opens, with its comments; comment (with its floor) and praise are kept by the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareInfoActivityTest extends AppTest {

    /** Opens the post as the post rows do. */
    private static ShareInfoActivity open(String shareId) throws Exception {
        // Builds the same intent the post rows use, with the id as the "share_id" extra, then
        // settles so the post and comments have loaded.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareInfoActivity.class);
        intent.putExtra("share_id", shareId);
        ShareInfoActivity activity = Robolectric.buildActivity(ShareInfoActivity.class, intent).setup().get();
        settle(3000);
        return activity;
    }

    /** The texts of every row of the post's list, as scrolling through it shows them. */
    private static List<String> shown(ShareInfoActivity activity) {
        // Reuses the row reader from HonorListActivityTest.
        return HonorListActivityTest.shown((ListView) activity.findViewById(R.id.share_info_listview));
    }

    @Test
    public void postAndCommentsShow() throws Exception {
        ShareInfoActivity activity = open("101");
        List<String> shown = shown(activity);
        assertTrue(shown.toString(), shown.contains("干皮救星！我的秋冬补水流程"));
        assertTrue(shown.toString(), shown.contains("美妆达人小雅"));
        assertTrue(shown.toString(), shown.toString().contains("学到了，谢谢分享！"));
        // 25 is the seeded praise count of post 101.
        assertEquals("25", ((android.widget.TextView) activity.findViewById(R.id.share_info_praise)).getText().toString());

        // each row shows the one section that its part fills
        ListView list = (ListView) activity.findViewById(R.id.share_info_listview);
        // Header and footer rows are skipped, so only the rows built from the post's parts are
        // checked.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
            int sections = 0;
            // Counts the row's direct children that are visible. Exactly one means the row shows
            // only the section its part fills.
            for (int c = 0; c < row.getChildCount(); c++) if (row.getChildAt(c).getVisibility() == View.VISIBLE) sections++;
            assertEquals(texts(row).toString(), 1, sections);
        }
    }

    @Test
    public void commentAndPraiseAreKept() throws Exception {
        login();
        ShareInfoActivity activity = open("102");
        ((EditText) activity.findViewById(R.id.comment_eet_emojiEditText)).setText("这个淡妆教程很实用");
        activity.findViewById(R.id.comment_send_btn).performClick();
        settle(2000);
        assertEquals("发表评论成功", ShadowToast.getTextOfLatestToast());
        // The count label updates on the open screen without a reload.
        assertTrue(shown(activity).toString(), shown(activity).contains("1条评论"));
        activity.findViewById(R.id.share_info_praise).performClick();
        settle(2000);

        // A fresh screen reads everything from the server again, so the comment, its floor label
        // and the praise count must have been stored.
        ShareInfoActivity again = open("102");
        assertTrue(shown(again).toString(), shown(again).toString().contains("这个淡妆教程很实用"));
        assertTrue(shown(again).toString(), shown(again).contains("1楼"));
        assertEquals("13", ((android.widget.TextView) again.findViewById(R.id.share_info_praise)).getText().toString());
    }

    @Test
    public void deletedCommentNoLongerCounts() throws Exception {
        login();
        ShareInfoActivity first = open("103");
        ((EditText) first.findViewById(R.id.comment_eet_emojiEditText)).setText("氨基酸洁面确实温和");
        first.findViewById(R.id.comment_send_btn).performClick();
        settle(2000);
        // Switches to the second seeded member, and also replaces the cached "mine" profile, so
        // the screen works with that member's profile and not the first one's.
        login("13900000000");
        UIApplication.getInstance().getObjMap().put("mine", new Gson().fromJson(call("/api/my/info/v/2/"), Mine.class));
        ShareInfoActivity activity = open("103");
        ((EditText) activity.findViewById(R.id.comment_eet_emojiEditText)).setText("我也在用第二款洁面");
        activity.findViewById(R.id.comment_send_btn).performClick();
        settle(2000);
        ListView list = (ListView) activity.findViewById(R.id.share_info_listview); // her row, wherever the list has scrolled
        // Builds every row, not just the visible ones, and taps the delete button only in the row
        // holding this member's comment.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains("我也在用第二款洁面")) tap(withText(row, "删除"));
        }
        settle(2000);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        ShareInfoActivity again = open("103");
        // Only the first member's comment remains, so the count is back to one.
        assertTrue(shown(again).toString(), shown(again).contains("1条评论"));
    }

    @Test
    public void ownPraiseShowsOnThePostOpenedFromASearch() throws Exception {
        login();
        open("103").findViewById(R.id.share_info_praise).performClick();
        settle(2000);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_et)).setText("洁面");
        // The search runs through the blank view's action button.
        search.findViewById(R.id.blank_view).findViewById(R.id.blank_action_).performClick();
        settle(4000);
        // Taps the title text in the result row whose title matches.
        tap(withText(row((ListView) search.findViewById(R.id.search_list_view), "【护肤心得】平价洁面乳横评"), "【护肤心得】平价洁面乳横评"));
        // The post is built from the intent the search screen started, so any extras set by the
        // search path are the ones in use.
        ShareInfoActivity again = show(Robolectric.buildActivity(ShareInfoActivity.class, shadowOf(search).getNextStartedActivity()));
        settle(3000);
        assertEquals("4", ((android.widget.TextView) again.findViewById(R.id.share_info_praise)).getText().toString());
        // The selected state shows that the praise is this member's own.
        assertTrue(again.findViewById(R.id.share_info_praise).isSelected());
    }

    @Test
    public void shortCommentIsRefusedAndGuestGoesToLogin() throws Exception {
        login();
        ShareInfoActivity activity = open("101");
        ((EditText) activity.findViewById(R.id.comment_eet_emojiEditText)).setText("好看");
        activity.findViewById(R.id.comment_send_btn).performClick();
        // Checked without waiting, so the two-character comment is refused inside the click,
        // before any request.
        assertEquals("评论内容不少于5个字!", ShadowToast.getTextOfLatestToast());

        // Clearing sso makes the session a guest, so the praise click starts the login screen.
        UIApplication.mSharePreference.putString("sso", "");
        activity.findViewById(R.id.share_info_praise).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void specialFromALinkShows() throws Exception {
        // The host is only created, not set up. The intent link code 5 produced is then read from
        // the application's shadow.
        AppUtils.startLinkActivity(Robolectric.buildActivity(Activity.class).create().get(), "5", 5, "", "");
        ShareInfoActivity special = Robolectric.buildActivity(ShareInfoActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        settle(3000);
        assertTrue(shown(special).toString(), shown(special).contains("夏日补水专题"));
    }

    @Test
    public void unknownPostShowsTheServerMessage() throws Exception {
        // 999 matches no post, so the blank view must show the message that came back from the
        // server.
        ShareInfoActivity activity = open("999");
        assertTrue(texts(activity.findViewById(R.id.blank_view)).toString(),
                texts(activity.findViewById(R.id.blank_view)).contains("帖子不存在"));
    }
}

/*
 * Robolectric tests of MineInfoActivity, each opened with the member's current record as the
 * "login_mine" extra. myInfo reads that record from the stub server. followed reads the follow
 * records back, so assertions check what saving stored and not only what the screen shows. The
 * tests cover the points toast on completing the page, the sex toggle, paging and following the
 * offered members, the layout on a phone, and the avatar popup. Every test logs in first, so each
 * request runs as a known member.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.Mine;
import com.android.pba.net.VolleyManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile page that follows sign-up ("我的资料") is completed, and the first completion earns points;
 * it offers the other members, 换一批 pages them, and saving follows those ticked.
 */
@RunWith(RobolectricTestRunner.class)
public class MineInfoActivityTest extends AppTest {

    /** The member as the server keeps it now. */
    private static Mine myInfo() throws Exception {
        // A one-element array lets the lambda store the reply, because a lambda may only capture
        // effectively final locals.
        final String[] reply = new String[1];
        VolleyManager.getInstance().post("http://app.example/api/my/info/v/2/", null, response -> reply[0] = response, null, null);
        // Blocks until the success callback has filled the slot; the post passes null as its error
        // listener.
        until(() -> reply[0] != null);
        return new Gson().fromJson(reply[0], Mine.class);
    }

    /** Opens the page as the WeChat check does after sign-up, completes it and returns the points line of its toast. */
    private static String complete() throws Exception {
        MineInfoActivity info = show(Robolectric.buildActivity(MineInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class).putExtra("login_mine", myInfo())));
        // Clears earlier toasts so getLatestToast below can only return the toast this save
        // raises.
        ShadowToast.reset();
        info.findViewById(R.id.in_share).performClick();
        // The toast is read only once the page is finishing, so the save has run its course.
        until(info::isFinishing);
        // The toast uses its own view, so the points line is read from its toast_point_ field and
        // not through getTextOfLatestToast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_point_)).getText().toString();
    }

    @Test
    public void firstCompletionEarnsThePointsOnce() throws Exception {
        login();
        // The first save shows the +20 prefix and the second save for the same member does not. If
        // the bonus were granted twice, both calls would carry it.
        assertEquals("+20资料已完善", complete());
        assertEquals("资料已完善", complete());
        // 140 is the member's balance with a single 20-point award in it; a second award would
        // make it 160.
        assertEquals("140", myInfo().getIntegral());
    }

    /** The members whom this member follows, one entry per follow record the server keeps, in order of id. */
    public static List<String> followed(String member) {
        // Each follow record whose member_id matches adds one entry, so duplicate records would
        // show up as duplicates.
        List<String> out = new ArrayList<>();
        for (JsonElement follow : server.collection("follow")) {
            if (follow.getAsJsonObject().get("member_id").getAsString().equals(member)) out.add(follow.getAsJsonObject().get("follow_member_id").getAsString());
        }
        // A null comparator sorts by String natural order, so ids compare as text: "10" would sort
        // before "2".
        out.sort(null);
        return out;
    }

    @Test
    public void aBoysProfileShowsBoyAloneSelected() throws Exception {
        login();
        Mine me = myInfo();
        // The fetched record is altered before it is passed in, so the toggle can only follow the
        // extra's sex value.
        me.setSex("1");
        MineInfoActivity info = show(Robolectric.buildActivity(MineInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class).putExtra("login_mine", me)));
        assertTrue(info.findViewById(R.id.boy).isSelected());
        assertFalse(info.findViewById(R.id.girl).isSelected());
    }

    @Test
    public void otherMembersAreOfferedAndFollowedOnSave() throws Exception {
        login("13500000000"); // member 3, who follows member 1 already
        MineInfoActivity info = show(Robolectric.buildActivity(MineInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class).putExtra("login_mine", myInfo())));
        GridView grid = info.findViewById(R.id.gridView_icon);
        // The grid fills after a request returns; waiting on its child count avoids reading it
        // while it is still empty.
        until(() -> grid.getChildCount() > 0);
        assertEquals(List.of("小美", "美妆达人小雅"), texts(grid));
        ShadowToast.reset();
        info.findViewById(R.id.txt_switch).performClick();
        // There is only one batch, so the switch button toasts "已经是最后一组" instead of loading new
        // names.
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已经是最后一组", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid.getChildAt(0), 0, 0); // unticks 小美, whom she follows already: one tick is left
        info.findViewById(R.id.in_share).performClick();
        // She already follows member 1, so two records means the one still ticked, member 2, has
        // been followed on save.
        until(() -> followed("3").size() == 2);
        assertEquals(List.of("1", "2"), followed("3"));
        // The member's follow_count agrees with the two stored records.
        assertEquals("2", myInfo().getFollow_count());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void otherMembersScrollIntoViewOnAPhone() throws Exception {
        login("13500000000");
        MineInfoActivity info = show(Robolectric.buildActivity(MineInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class).putExtra("login_mine", myInfo())));
        GridView grid = info.findViewById(R.id.gridView_icon);
        until(() -> grid.getChildCount() > 0);
        settle(1000); // their pictures load
        // getCount counts adapter items and getChildCount counts drawn cells; equal values mean no
        // cell was skipped in layout.
        assertEquals(grid.getCount(), grid.getChildCount()); // every offered member is drawn
        View last = grid.getChildAt(grid.getChildCount() - 1);
        // Adding the grid's top to the cell's top places the cell in the grid parent's coordinates
        // before the scroll view moves to it.
        info.findViewById(R.id.scrollView1).scrollTo(0, grid.getTop() + last.getTop());
        settle(100);
        // getGlobalVisibleRect returns false when the view is wholly clipped off screen.
        assertTrue(last.getGlobalVisibleRect(new Rect()));
        assertTrue(last.findViewById(R.id.imageView_hook).getGlobalVisibleRect(new Rect())); // her whole cell shows, down to her tick
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void touchedAvatarRowOffersThePictureChoice() throws Exception {
        login("13500000000");
        MineInfoActivity info = show(Robolectric.buildActivity(MineInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineInfoActivity.class).putExtra("login_mine", myInfo())));
        touch(info.findViewById(R.id.image_layout));
        // A null or non-showing popup means the touch raised no picture choice.
        PopupWindow choice = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(choice != null && choice.isShowing());
    }
}

/*
 * Drives the looks list (MakeupActivity), a look's detail (MakeupDetailActivity) and the upload
 * screen. Lists are read through their laid-out children, and started activities through their
 * shadows. delivered passes an intent through a Parcel, so the detail screen gets the serialized
 * copies that a real start would give it. The tests cover opening a look from the list with its
 * list and position extras, one praise per member, and a guest being sent to log in. They also
 * cover a posted look being listed, searches that find something or nothing, today's look without
 * a rank, a look whose praise count is null, and Glide pausing while the list flings. One test
 * swaps in an edited seed through the pba.seed property and restarts the server around it.
 */
package com.android.pba.module.makeup;

import android.content.Intent;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.DaliyCommentActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UploadMakeUpActivity;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.entity.Photo;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.bumptech.glide.Glide;
import com.google.gson.JsonNull;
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
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The looks list opens a look; a member praises it and goes on to its comments; a look the
 * member posts joins the list; a guest is sent to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class MakeupActivityTest extends AppTest {

    /** The intent as the system delivers it: its extras are copies, not the caller's objects. */
    private static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // The intent is written first; setDataPosition(0) rewinds the parcel, because otherwise
        // createFromParcel would read from the end of the written data.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The copy holds its own data, so the parcel can be recycled right after it is read.
        parcel.recycle();
        return copy;
    }

    private static MakeupDetailActivity openLook(Intent intent) throws Exception {
        MakeupDetailActivity look = Robolectric.buildActivity(MakeupDetailActivity.class, intent).setup().get();
        settle(2000);
        return look;
    }

    @Test
    public void listOpensALookThatIsPraised() throws Exception {
        login();
        MakeupActivity looks = Robolectric.buildActivity(MakeupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeupActivity.class)).setup().get();
        settle(3000);
        RecyclerView list = (RecyclerView) looks.findViewById(R.id.recycler_view_makeup);
        View row = null;
        // Only the children that are laid out are scanned; if 元气少女妆 is not among them, row stays
        // null and the click below fails.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).toString().contains("元气少女妆")) row = list.getChildAt(i);
        }
        row.performClick();
        Intent detail = shadowOf(looks).getNextStartedActivity();
        assertEquals(MakeupDetailActivity.class.getName(), detail.getComponent().getClassName());
        List<DailyMakeUpEntity> shown = (List<DailyMakeUpEntity>) detail.getSerializableExtra(MakeupDetailActivity.MAKEUP_LIST);
        // SELECT_POSITION indexes into the serialized MAKEUP_LIST; its default of -1 would make
        // get throw, so a missing extra fails here.
        assertEquals("201", shown.get(detail.getIntExtra(MakeupDetailActivity.SELECT_POSITION, -1)).getMakeup_id());

        // The detail is opened from the parcelled copy, not from the intent object the list
        // created.
        MakeupDetailActivity look = openLook(delivered(detail));
        look.findViewById(R.id.iv_prise).performClick();
        // The count is checked right after the tap, with no settle in between.
        assertEquals("9℃", ((TextView) look.findViewById(R.id.support_num)).getText().toString());
        look.findViewById(R.id.dynomic_comments).performClick();
        Intent comments = shadowOf(look).getNextStartedActivity();
        assertEquals(DaliyCommentActivity.class.getName(), comments.getComponent().getClassName());
        // The comments screen receives the look's id as the makeupid string extra.
        assertEquals("201", comments.getStringExtra("makeupid"));
    }

    @Test
    public void memberWithOnlyAnEarlierLookIsOfferedTodays() throws Exception {
        login("13900000000"); // its one look, 元气少女妆, is from an earlier day
        MakeupActivity looks = show(Robolectric.buildActivity(MakeupActivity.class));
        settle(3000);
        RecyclerView list = (RecyclerView) looks.findViewById(R.id.recycler_view_makeup);
        // iv_no_makeup_img sits inside the list and becomes visible when the member has no look
        // for today.
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_no_makeup_img).getVisibility());
    }

    @Test
    public void postedLookIsListed() throws Exception {
        login();
        // The chosen photo is set on the application before the upload screen is created.
        UIApplication.mLogPhoto = new Photo("1", "http://127.0.0.1/img/look.jpg", "", "0", "800", "600", "", true);
        UploadMakeUpActivity upload = Robolectric.buildActivity(UploadMakeUpActivity.class).setup().get();
        ((EditText) upload.findViewById(R.id.content_et)).setText("周末约会妆");
        // header_menu publishes the look; the wait lasts until the upload screen finishes.
        upload.findViewById(R.id.header_menu).performClick();
        until(upload::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

        MakeupActivity looks = Robolectric.buildActivity(MakeupActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MakeupActivity.class)).setup().get();
        settle(3000);
        RecyclerView list = (RecyclerView) looks.findViewById(R.id.recycler_view_makeup);
        // A newly built list, opened after the post, shows the new look's text.
        assertTrue(texts(list).toString(), texts(list).toString().contains("周末约会妆"));
    }

    @Test
    public void searchShowsTheLooksFound() throws Exception {
        login();
        MakeupActivity looks = show(Robolectric.buildActivity(MakeupActivity.class));
        settle(3000);
        // drawable_center_view opens the search bar, which then holds ed_search and tv_search_btn.
        looks.findViewById(R.id.drawable_center_view).performClick();
        settle(1000);
        ((EditText) looks.findViewById(R.id.ed_search)).setText("元气");
        looks.findViewById(R.id.tv_search_btn).performClick();
        settle(2000);
        String shown = texts(looks.findViewById(R.id.recycler_view_makeup)).toString();
        assertTrue(shown, shown.contains("元气少女妆"));
    }

    @Test
    public void aSearchThatFindsNothingNoLongerListsTheLastSearchsLooks() throws Exception {
        login();
        MakeupActivity looks = show(Robolectric.buildActivity(MakeupActivity.class));
        settle(3000);
        looks.findViewById(R.id.drawable_center_view).performClick();
        settle(1000);
        // The two searches run in a row; the second must replace the first one's results rather
        // than leave them listed.
        for (String keyword : new String[] {"元气", "烟熏"}) {
            ((EditText) looks.findViewById(R.id.ed_search)).setText(keyword);
            looks.findViewById(R.id.tv_search_btn).performClick();
            settle(2000);
        }
        String shown = texts(looks.findViewById(R.id.recycler_view_makeup)).toString();
        assertFalse(shown, shown.contains("元气少女妆"));
    }

    @Test
    public void todaysLookShowsNoRankAfterTheSearchedLooksLeaveItsRow() throws Exception {
        // This member posts 通勤淡妆 first, so the list has a today's look for the search to displace.
        login("13500000000");
        UIApplication.mLogPhoto = new Photo("1", "http://127.0.0.1/img/look.jpg", "", "0", "800", "600", "", true);
        UploadMakeUpActivity upload = Robolectric.buildActivity(UploadMakeUpActivity.class).setup().get();
        ((EditText) upload.findViewById(R.id.content_et)).setText("通勤淡妆");
        upload.findViewById(R.id.header_menu).performClick();
        until(upload::isFinishing);
        MakeupActivity looks = show(Robolectric.buildActivity(MakeupActivity.class));
        settle(3000);
        looks.findViewById(R.id.drawable_center_view).performClick();
        settle(1000);
        ((EditText) looks.findViewById(R.id.ed_search)).setText("元气");
        looks.findViewById(R.id.tv_search_btn).performClick();
        settle(2000);
        ((EditText) looks.findViewById(R.id.ed_search)).setText("");
        looks.findViewById(R.id.tv_search_btn).performClick(); // 取消: back to the list, today's look first
        settle(1000);
        RecyclerView list = (RecyclerView) looks.findViewById(R.id.recycler_view_makeup);
        View today = null;
        for (int i = list.getChildCount() - 1; i >= 0; i--) { // the first row that shows it, above its ranked place in the list
            if (texts(list.getChildAt(i)).toString().contains("通勤淡妆")) today = list.getChildAt(i);
        }
        // Both the rank image and the rank text must be hidden on the today's row.
        assertEquals(View.GONE, today.findViewById(R.id.iv_order).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.tv_order).getVisibility());
    }

    @Test
    public void praiseInTheListCountsALookWithNoCountYet() throws Exception {
        // The seed is read relative to the working directory, and the first makeup entry's
        // praise_count is set to JSON null.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        data.getAsJsonObject("collections").getAsJsonArray("makeup").get(0).getAsJsonObject().add("praise_count", JsonNull.INSTANCE);
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, data.toString());
        // The restart below is given the edited copy, written to a temp file, through the pba.seed
        // property.
        System.setProperty("pba.seed", seed.toString());
        try {
            stopServer();
            startServer();
            login();
            MakeupActivity looks = show(Robolectric.buildActivity(MakeupActivity.class));
            settle(3000);
            View look = row((RecyclerView) looks.findViewById(R.id.recycler_view_makeup), "美妆达人小雅: 元气少女妆");
            // The praise is tapped in the list row; the row click then passes the list's entities
            // on to the detail.
            look.findViewById(R.id.iv_prise_img).performClick();
            look.performClick();
            Intent detail = shadowOf(looks).getNextStartedActivity();
            List<DailyMakeUpEntity> shown = (List<DailyMakeUpEntity>) detail.getSerializableExtra(MakeupDetailActivity.MAKEUP_LIST);
            // A null praise_count counts as 0, so one praise gives "1".
            assertEquals("1", shown.get(detail.getIntExtra(MakeupDetailActivity.SELECT_POSITION, -1)).getPraise_count());
        } finally {
            // The property is cleared and the server restarted, so later tests get the normal seed
            // even if this one fails.
            System.clearProperty("pba.seed");
            stopServer();
            startServer();
        }
    }

    @Test
    public void imagesWaitWhileTheListFlingsAndLoadOnceItRests() throws Exception {
        MakeupActivity looks = show(Robolectric.buildActivity(MakeupActivity.class));
        settle(3000);
        RecyclerView list = (RecyclerView) looks.findViewById(R.id.recycler_view_makeup);
        // A vertical fling of 4000 pixels per second starts the scroll; Glide must pause its
        // requests at once.
        list.fling(0, 4000);
        assertTrue(Glide.with(looks).isPaused());
        // Loading must resume only once the scroll state returns to idle.
        until(() -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertFalse(Glide.with(looks).isPaused());
    }

    @Test
    public void praiseIsCountedAndKeptForTheMember() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeupDetailActivity.class).putExtra(MakeupDetailActivity.MAKEUP_ID, "201");
        // The praise is made on one detail instance, and a second instance built from the same
        // intent must load the kept count.
        openLook(intent).findViewById(R.id.iv_prise).performClick();
        settle(2000);
        MakeupDetailActivity again = openLook(intent);
        TextView count = (TextView) again.findViewById(R.id.support_num);
        assertEquals("9℃", count.getText().toString());
        again.findViewById(R.id.iv_prise).performClick(); // praised already: nothing more is counted
        assertEquals("9℃", count.getText().toString());
    }

    @Test
    public void guestPraiseGoesToLogin() throws Exception {
        // No login happens here, so the detail is opened as a guest.
        MakeupDetailActivity look = openLook(new Intent(RuntimeEnvironment.getApplication(), MakeupDetailActivity.class)
                .putExtra(MakeupDetailActivity.MAKEUP_ID, "201"));
        assertTrue(texts(look.getWindow().getDecorView()).contains("元气少女妆"));
        TextView count = (TextView) look.findViewById(R.id.support_num);
        String before = count.getText().toString(); // the member tests' praises are counted on the server
        look.findViewById(R.id.iv_prise).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(look).getNextStartedActivity().getComponent().getClassName());
        // The guest's tap must leave the shown count as it was.
        assertEquals(before, count.getText().toString());
    }
}

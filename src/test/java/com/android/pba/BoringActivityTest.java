/*
 * Robolectric tests of the funny-picture screens against the stub server and its seed data. Each
 * test builds a screen, lets settle() run the main looper while the replies arrive, then checks
 * the views, the toasts and the intents the screen starts. The posting test logs in first, posts
 * through the send screen, then reads the member's pictures on a second screen.
 */
package com.android.pba;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The funny-picture board lists the pictures with their titles; a picture opens its page;
 * a picture posted with a suggested label is kept and shows first among the member's own.
 */
@RunWith(RobolectricTestRunner.class)
public class BoringActivityTest extends AppTest {

    @Test
    public void hotPicturesShownAndOneOpened() throws Exception {
        // Built with an explicit Intent and setup(), which runs the screen's start-up; unlike
        // show(), this does not add it to the screens AppTest destroys after the test.
        BoringActivity board = Robolectric.buildActivity(BoringActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BoringActivity.class)).setup().get();
        // Three seconds of looper time let the list requests answer before the rows are read.
        settle(3000);
        ListView hot = (ListView) board.findViewById(R.id.hot_water_listview);
        assertTrue(hot.getHeight() > 0); // the tab lines not shown take no room from the pages
        HeaderViewListAdapter rows = (HeaderViewListAdapter) hot.getAdapter();
        // Counted on the wrapped adapter, so header rows are left out; two pictures are expected.
        assertEquals(2, rows.getWrappedAdapter().getCount());
        View first = rows.getWrappedAdapter().getView(0, null, hot);
        // The row's texts are the failure message, so a miss shows what the row did show.
        assertTrue(texts(first).toString(), texts(first).contains("当猫咪学会了化妆"));
        first.performClick();
        // Robolectric records the started intent instead of opening the screen; it must name the
        // details screen and carry picture 401 as lookid.
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(BoringDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("401", next.getStringExtra("lookid"));
    }

    @Test
    public void postWithALabelIsKeptAmongMine() throws Exception {
        login();
        Photo photo = new Photo(); // a picture already on the image server
        photo.set_data(System.getProperty("pba.server") + "/img/funny.jpg");
        photo.setPhotoWidth("600");
        photo.setPhotoHeight("600");
        // The photo is put in this static field of UIApplication before the send screen is built
        // and started.
        UIApplication.mCommentPhoto = photo;
        SendBoringActivity send = Robolectric.buildActivity(SendBoringActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SendBoringActivity.class).putExtra("picurl", photo.get_data())).setup().get();
        settle(2000);
        // Pressed with no label chosen: nothing is posted and a toast asks for at least one label.
        send.findViewById(R.id.sure_text).performClick();
        assertEquals("至少添加1个标签", ShadowToast.getTextOfLatestToast());
        GridView suggested = (GridView) send.findViewById(R.id.label_list);
        // The first suggested label cell must read 萌宠; clicking it chooses it, and the second
        // press of sure_text posts.
        View pet = suggested.getAdapter().getView(0, null, suggested);
        assertTrue(texts(pet).contains("萌宠"));
        pet.performClick();
        send.findViewById(R.id.sure_text).performClick();
        settle(3000);
        // The success toast only appears once the post request has answered, hence the settle
        // before it.
        assertEquals("发布成功，快分享给好友吧！", ShadowToast.getTextOfLatestToast());

        BoringMineShenActivity mine = Robolectric.buildActivity(BoringMineShenActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BoringMineShenActivity.class).putExtra("tag", "broing")).setup().get();
        settle(3000);
        GridView pictures = (GridView) mine.findViewById(R.id.gridview);
        // Two pictures in the member's grid; the cell at position 1 opens picture 402.
        assertEquals(2, pictures.getAdapter().getCount());
        pictures.getAdapter().getView(1, null, pictures).performClick();
        assertEquals("402", shadowOf(mine).getNextStartedActivity().getStringExtra("lookid"));
    }

    /**
     * A fixed 360 by 640 dp screen gives the views real sizes, so touch() lands at a true centre.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theNewestTabShowsByTouch() throws Exception {
        // Built through show(), so the screen is destroyed after the test and does not answer the
        // next test's events.
        BoringActivity board = show(Robolectric.buildActivity(BoringActivity.class));
        settle(3000);
        // A real touch at the centre of center_layout_ must switch the pager to page 1 and mark
        // new_btn as selected.
        touch(board.findViewById(R.id.center_layout_));
        assertEquals(1, ((ViewPager) board.findViewById(R.id.down)).getCurrentItem());
        assertTrue(board.findViewById(R.id.new_btn).isSelected());
    }
}

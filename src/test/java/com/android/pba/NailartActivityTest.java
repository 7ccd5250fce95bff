package com.android.pba;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 79: the nail-art show lists the nail photos under the nail artist's account; a photo opens its page; the artist can be followed. */
@RunWith(RobolectricTestRunner.class)
public class NailartActivityTest extends AppTest {

    @Test
    public void hotListShowsThePhotosAndOpensOne() throws Exception {
        login();
        NailartActivity board = Robolectric.buildActivity(NailartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NailartActivity.class)).setup().get();
        settle(3000);
        ListView hot = (ListView) board.findViewById(R.id.hot_water_listview);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) hot.getAdapter();
        View header = rows.getView(rows.getHeadersCount() - 1, null, hot);
        assertTrue(texts(header).toString(), texts(header).contains("美甲师小雅") && texts(header).contains("每周更新美甲教程"));
        ListAdapter photos = rows.getWrappedAdapter();
        assertEquals(2, photos.getCount());

        photos.getView(0, null, hot).performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(NailartDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("301", next.getStringExtra("lookid"));

        board.findViewById(R.id.nailart_focus_btn).performClick();
        settle(3000);
        assertTrue(texts(header).contains("已关注"));
    }
}

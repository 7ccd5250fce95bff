package com.android.pba;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 80: the funny-picture board lists the pictures with their titles; a picture opens its page. */
@RunWith(RobolectricTestRunner.class)
public class BoringActivityTest extends AppTest {

    @Test
    public void hotPicturesShownAndOneOpened() throws Exception {
        BoringActivity board = Robolectric.buildActivity(BoringActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BoringActivity.class)).setup().get();
        settle(3000);
        ListView hot = (ListView) board.findViewById(R.id.hot_water_listview);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) hot.getAdapter();
        assertEquals(2, rows.getWrappedAdapter().getCount());
        View first = rows.getWrappedAdapter().getView(0, null, hot);
        assertTrue(texts(first).toString(), texts(first).contains("当猫咪学会了化妆"));
        first.performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(BoringDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("401", next.getStringExtra("lookid"));
    }
}

/*
 * Opens the video categories screen, checks that hot videos and category tags show, and taps a tag
 * to see which list it starts.
 */
package com.android.pba.module.video;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video categories with the hot videos under them; a category opens its videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoClassificationActivityTest extends AppTest {

    @Test
    public void categoriesAndHotVideosShowAndACategoryOpensItsList() throws Exception {
        VideoClassificationActivity activity = Robolectric.buildActivity(VideoClassificationActivity.class).setup().get();
        settle(5000);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertTrue("the list has no room", list.getHeight() > 0);
        List<String> shown = VideoHomeActivityTest.shown(list);
        assertTrue(shown.toString(), shown.contains("口红试色合集"));
        GridView tags = (GridView) activity.findViewById(R.id.gv_video_classification);
        // Position 1 of the tag grid is checked by its texts through a view built fresh from the
        // adapter.
        List<String> tagTexts = texts(tags.getAdapter().getView(1, null, tags));
        assertTrue(tagTexts.toString(), tagTexts.contains("护肤心得"));

        // performClick on a view the adapter just built only reaches a listener the adapter set on
        // that view itself. The tag at position 1 must start the more-videos list with videoType
        // 2.
        tags.getAdapter().getView(1, null, tags).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("videoType"));
    }
}

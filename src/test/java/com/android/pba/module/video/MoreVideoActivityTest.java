/*
 * Opens the more-videos list the way the library's home does, once with a category and once with
 * the history type, and checks the titles its rows show. The header name is added to the texts, so
 * the category title is checked along with the videos.
 */
package com.android.pba.module.video;

import android.content.Intent;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** More videos of a category, and the watch history of the user. */
@RunWith(RobolectricTestRunner.class)
public class MoreVideoActivityTest extends AppTest {

    /** Opens the list as the library's home does. */
    private static List<String> shown(String videoType, String typeName) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MoreVideoActivity.class);
        intent.putExtra("videoType", videoType);
        intent.putExtra("type_name", typeName);
        // Both extras are needed: videoType picks what is listed and type_name becomes the header
        // text.
        MoreVideoActivity activity = Robolectric.buildActivity(MoreVideoActivity.class, intent).setup().get();
        settle(5000);
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The height check fails when the list has no room on screen.
        assertTrue("the list has no room", list.getHeight() > 0);
        List<String> shown = VideoHomeActivityTest.shown(list);
        shown.addAll(texts(activity.findViewById(R.id.header_name)));
        return shown;
    }

    @Test
    public void categoryListsItsVideos() throws Exception {
        List<String> shown = shown("1", "美妆教程");
        assertTrue(shown.toString(), shown.contains("美妆教程"));
        assertTrue(shown.toString(), shown.contains("油皮的夏季护肤"));
        assertTrue(shown.toString(), shown.contains("口红试色合集"));
    }

    @Test
    public void historyListsTheUsersWatchedVideos() throws Exception {
        // History needs a login; the watched video must show and an unwatched one must not.
        login();
        List<String> shown = shown("history", "历史播放");
        assertTrue(shown.toString(), shown.contains("日常通勤眼妆"));
        assertFalse(shown.toString(), shown.contains("口红试色合集"));
    }
}

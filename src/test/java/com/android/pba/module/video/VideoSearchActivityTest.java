/*
 * Searches the video library by typing a keyword and tapping the search button, then reads the
 * result list or the blank view.
 */
package com.android.pba.module.video;

import android.widget.EditText;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Searching the video library by title. */
@RunWith(RobolectricTestRunner.class)
public class VideoSearchActivityTest extends AppTest {

    private static VideoSearchActivity search(String keyword) throws Exception {
        VideoSearchActivity activity = Robolectric.buildActivity(VideoSearchActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.search_et)).setText(keyword);
        // The search starts from the button click, not from the keyboard.
        activity.findViewById(R.id.search_btn).performClick();
        settle(4000);
        return activity;
    }

    @Test
    public void keywordFindsTheMatchingVideos() throws Exception {
        List<String> shown = VideoHomeActivityTest.shown((ListView) search("眼妆").findViewById(R.id.search_list_view));
        // A keyword must match inside the title: the matching video is listed and an unrelated one
        // is not.
        assertTrue(shown.toString(), shown.contains("日常通勤眼妆"));
        assertFalse(shown.toString(), shown.contains("口红试色合集"));
    }

    @Test
    public void noMatchShowsTheEmptyHint() throws Exception {
        // A keyword with no match must show the empty hint in blank_view.
        VideoSearchActivity activity = search("美甲");
        assertTrue(texts(activity.findViewById(R.id.blank_view)).toString(),
                texts(activity.findViewById(R.id.blank_view)).contains("暂时没有相关数据"));
    }
}

/*
 * Opens the video library's home and checks its list, its header links and its banner. The shown
 * and find helpers build every row fresh from the adapter, so rows outside the screen count too,
 * and other video tests reuse them. A tap on such a fresh view reaches only listeners the adapter
 * set on it, and the started intent is read from the activity's shadow.
 */
package com.android.pba.module.video;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.entity.VideoEntity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video library's home shows hot videos and the categories with four videos, and leads to a video, its category and the history. */
@RunWith(RobolectricTestRunner.class)
public class VideoHomeActivityTest extends AppTest {

    private static VideoHomeActivity open() throws Exception {
        VideoHomeActivity activity = Robolectric.buildActivity(VideoHomeActivity.class).setup().get();
        settle(5000);
        return activity;
    }

    /** The texts of every row of the list, header included. */
    static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        // A null convertView makes the adapter build a new view for each position.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
        return out;
    }

    /** The view with that id in the list's rows. */
    static View find(ListView list, int id) {
        // Returns the first match in row order, or null when no row has that id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View view = list.getAdapter().getView(i, null, list).findViewById(id);
            if (view != null) return view;
        }
        return null;
    }

    @Test
    public void homeShowsHotVideosAndCategoriesAndOpensAVideo() throws Exception {
        VideoHomeActivity activity = open();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        assertTrue("the list has no room", list.getHeight() > 0);
        List<String> shown = shown(list);
        assertTrue(shown.toString(), shown.contains("热门视频"));
        assertTrue(shown.toString(), shown.contains("美妆教程"));
        assertTrue(shown.toString(), shown.contains("口红试色合集"));
        assertFalse(shown.toString(), shown.contains("护肤心得")); // one video: too few for the category's four slots

        ((ViewGroup) find(list, R.id.ll_video_header)).getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), next.getComponent().getClassName());
        // The first hot video must go over as a serializable VideoEntity under video_extra, here
        // id 404.
        assertEquals("404", ((VideoEntity) next.getSerializableExtra("video_extra")).getVideo_id());
    }

    @Test
    public void historyNeedsLoginAndACategoryOpensItsList() throws Exception {
        VideoHomeActivity activity = open();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Without a login the history icon must lead to the login screen; after login it must open
        // the history list.
        find(list, R.id.iv_video_history).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        login();
        find(list, R.id.iv_video_history).performClick();
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreVideoActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("history", history.getStringExtra("videoType"));

        // getHeaderViewsCount gives the first category row, which must open that category's list
        // with videoType 1.
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.tv_video_type_more).performClick();
        Intent category = shadowOf(activity).getNextStartedActivity();
        assertEquals("1", category.getStringExtra("videoType"));
        assertEquals("美妆教程", category.getStringExtra("type_name"));
    }

    /** The banner asks position 11 and shows its two open items; tapping one opens its link. */
    @Test
    public void bannerShowsItsTwoItemsAndTheirLinksOpen() throws Exception {
        // A set is compared, so the order of the pager's pages does not matter.
        assertEquals(new HashSet<>(Arrays.asList(ShareInfoActivity.class.getName() + " 102", ProductInfoActivity.class.getName() + " 13")), bannerLinks(open()));
    }

    /** The screens that the banner's items open, each with its share_id or goods_id, once the banner shows. */
    public static Set<String> bannerLinks(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.top);
        // The banner counts as shown only when the pager is visible with a height and its
        // indicator shows too.
        assertTrue("no banner", pager.isShown() && pager.getHeight() > 0 && activity.findViewById(R.id.line_indicator).isShown());
        Set<String> opened = new HashSet<>();
        // Only pages the pager has attached as children are tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            tap(pager.getChildAt(i).findViewById(R.id.pager_imgview));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Each entry is the started class name plus goods_id when the intent has one, else
            // share_id, as in ShareInfoActivity with 102.
            opened.add(next.getComponent().getClassName() + " " + next.getExtras().get(next.hasExtra("goods_id") ? "goods_id" : "share_id"));
        }
        return opened;
    }
}

/*
 * Opens a post's share panel and checks, through the last message logged under the OnekeyShare
 * tag, which platform and fields each pick hands to the share library, and the failure toast that
 * follows.
 */
package com.android.pba.view;

import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.entity.MineListEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share panel of a post offers the platforms and hands the post's title, picture and
 * its /fx/ web link to the share SDK, whose stand-in has no platform installed and reports so: the
 * share fails.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest extends AppTest {

    private static GridView openPanel(ShareInfoActivity activity) {
        activity.findViewById(R.id.header_menu).performClick();
        // The panel is a popup window, so it is taken from the application shadow's latest popup
        // rather than from the activity's views.
        PopupWindow panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(panel.isShowing());
        return (GridView) panel.getContentView().findViewById(R.id.platform_gridview);
    }

    private static String shared() {
        // The newest message under that tag is returned; an empty log throws
        // IndexOutOfBoundsException.
        return ShadowLog.getLogsForTag("OnekeyShare").get(ShadowLog.getLogsForTag("OnekeyShare").size() - 1).msg;
    }

    @Test
    public void postIsHandedToTheChosenPlatform() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareInfoActivity.class);
        intent.putExtra("share_id", "101");
        ShareInfoActivity activity = Robolectric.buildActivity(ShareInfoActivity.class, intent).setup().get();
        settle(3000);

        GridView grid = openPanel(activity);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("微信好友", ((MineListEntity) grid.getAdapter().getItem(0)).getName());
        // Item 0 is clicked with its own child view, and picking a platform closes the panel.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        String wechat = shared();
        assertTrue(wechat, wechat.startsWith("no share platform is installed"));
        // imageUrl is matched only up to its local host prefix, leaving the port open.
        assertTrue(wechat, wechat.contains("platform=Wechat") && wechat.contains("titleUrl=http://m.example/fx/101.html")
                && wechat.contains("title=干皮救星！我的秋冬补水流程") && wechat.contains("imageUrl=http://127.0.0.1:"));
        settle(100);
        // The toast is read after a short settle, since it follows the logged attempt.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        // Weibo gets the title and the link as its text
        grid = openPanel(activity);
        // The panel is opened again because the first pick closed it, and position 2 is the third
        // platform.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertTrue(shared(), shared().contains("platform=SinaWeibo")
                && shared().contains("text=干皮救星！我的秋冬补水流程\n详情请看：http://m.example/fx/101.html"));
    }
}

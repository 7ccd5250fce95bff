/*
 * Covers the beta page and its feedback screen: open builds the page and waits, and tab finds the
 * feedback fragment for a list index and reads its rows. The main test gives the emulated device
 * mounted external storage and checks that the download goes to the system download manager. It
 * then sends feedback from the issue screen and reopens the page to see it next to earlier
 * feedback. Two short tests check that empty feedback is refused whether or not the field has
 * focus.
 */
package com.android.pba.activity;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.fragment.HonorBetaFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The internal beta page offers the test version and keeps the testers' feedback. */
@RunWith(RobolectricTestRunner.class)
public class HonorBetaActivityTest extends AppTest {

    private static HonorBetaActivity open() throws Exception {
        HonorBetaActivity activity = Robolectric.buildActivity(HonorBetaActivity.class).setup().get();
        settle(4000);
        return activity;
    }

    /** The feedback shown in the tab of that list index (1 new, 2 mine). */
    private static List<String> tab(HonorBetaActivity activity, int index) {
        // Fragments are matched by their index argument, not by position; if several match, the
        // last one found is used.
        Fragment tab = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HonorBetaFragment && f.getArguments().getInt("index") == index) tab = f;
        }
        return HonorListActivityTest.shown((ListView) tab.getView().findViewById(R.id.loadmore_listview));
    }

    @Test
    public void betaVersionDownloadsAndFeedbackIsKept() throws Exception {
        login();
        HonorBetaActivity activity = open();
        assertEquals("3.9.0内测版", ((TextView) activity.findViewById(R.id.txt_last_v)).getText().toString());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100000 total blocks, with 50000 free and 50000 available, for the external
        // storage directory, so the page finds a mounted card with space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        activity.findViewById(R.id.txt_download).performClick();
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        // the system download manager downloads it; no browser opens
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is queued, and its address ends with the beta file's path.
        assertEquals(1, shadowOf(manager).getRequestCount());
        String url = shadowOf(shadowOf(manager).getRequest(0)).getUri().toString();
        assertTrue(url, url.endsWith("/apk/pba-beta.apk"));
        // No activity was started, so the download did not hand off to another app.
        assertNull(shadowOf(activity).getNextStartedActivity());

        HonorBetaIssueActivity issue = Robolectric.buildActivity(HonorBetaIssueActivity.class).setup().get();
        EditText content = (EditText) issue.findViewById(R.id.upload_content_eidt);
        // Focus is set on the content field before typing, as a user tapping it would.
        shadowOf(issue).setCurrentFocus(content);
        content.setText("搜索结果页加载太慢");
        issue.findViewById(R.id.txt_tip).performClick();
        settle(4000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertTrue(issue.isFinishing());

        HonorBetaActivity again = open();
        // Tab 1 must show both the new feedback and feedback that already existed.
        assertTrue(tab(again, 1).toString(), tab(again, 1).contains("搜索结果页加载太慢"));
        assertTrue(tab(again, 1).toString(), tab(again, 1).contains("视频页横屏后返回按钮不好点"));
    }

    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        HonorBetaIssueActivity issue = Robolectric.buildActivity(HonorBetaIssueActivity.class).setup().get();
        shadowOf(issue).setCurrentFocus(issue.findViewById(R.id.upload_content_eidt));
        issue.findViewById(R.id.txt_tip).performClick();
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sendBeforeTheFieldIsTouchedIsChecked() throws Exception {
        HonorBetaIssueActivity issue = Robolectric.buildActivity(HonorBetaIssueActivity.class).setup().get();
        // With no focus and no text, send must still be checked and refused.
        issue.findViewById(R.id.txt_tip).performClick();
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
    }
}

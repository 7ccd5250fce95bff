/*
 * Feeds hex frames to the SensorReader singleton and idles the main looper so that each reading
 * reaches SkinMainActivity, then follows the intents the screen starts: SkinCheckActivity with the
 * water and oil extras, saving there, and SkinHistoryActivity. The singleton is shared by every
 * screen built in these tests. getNextStartedActivity consumes each intent it returns, so a null
 * after a repeated frame means nothing new was started. The last test seeds five readings through
 * the server API and checks that refreshing the short history does not append them again.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.device.SensorReader;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A reading of the headset-jack sensor opens the check screen with its water and oil;
 * the same reading again opens nothing; the reading saved with a label is kept, shown as the last
 * result and listed in the history.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinMainActivityTest extends AppTest {

    /** The texts of the rows of every list on the screen. */
    private static List<String> rows(View view) {
        List<String> out = new ArrayList<>();
        // A ListView with an adapter contributes every adapter row, built through getView, so rows
        // outside the window count too; any other ViewGroup, including a ListView with no adapter,
        // is searched child by child, and a plain view adds nothing.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(rows(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    @Test
    public void readingIsCheckedSavedAndListed() throws Exception {
        login();
        SkinMainActivity screen = Robolectric.buildActivity(SkinMainActivity.class).setup().get();

        // bytes 1-2 water, 3-4 oil, in tenths: 0x012c = 30.0, 0x00c8 = 20.0
        SensorReader.getInstance().receiveFrame("00012c00c8");
        // Idling runs the work queued on the main thread, so the started intent is read only after
        // the reading has been handled.
        shadowOf(Looper.getMainLooper()).idle();

        Intent check = shadowOf(screen).getNextStartedActivity();
        assertEquals(SkinCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(30.0f, check.getFloatExtra("water", 0), 0.001f);
        assertEquals(20.0f, check.getFloatExtra("oil", 0), 0.001f);
        assertEquals(true, check.getBooleanExtra("isFace", false));

        // The same frame a second time; the check screen must not open again.
        SensorReader.getInstance().receiveFrame("00012c00c8");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());

        SkinCheckActivity checked = Robolectric.buildActivity(SkinCheckActivity.class, check).setup().get();
        ((EditText) checked.findViewById(R.id.skincheck_ed_lable)).setText("洗脸后");
        checked.findViewById(R.id.skincheck_tv_submit).performClick();
        settle(2000);
        assertEquals("数据提交成功", ShadowToast.getTextOfLatestToast());

        // A fresh check screen built from the same intent now shows the reading just saved as the
        // last result.
        checked = Robolectric.buildActivity(SkinCheckActivity.class, check).setup().get();
        settle(2000);
        assertEquals("上次测试：水分30.0%油分20.0%", ((TextView) checked.findViewById(R.id.skincheck_tv_lasterResult)).getText().toString());
        screen.findViewById(R.id.skinmain_tv_history).performClick();
        // History is opened from the intent the main screen started on the click.
        SkinHistoryActivity history = Robolectric.buildActivity(SkinHistoryActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        settle(2000);
        List<String> rows = rows(history.findViewById(android.R.id.content));
        assertTrue(rows.toString(), rows.contains("洗脸后") && rows.contains("水分 30.0%") && rows.contains("油分 20.0%"));
    }

    @Test
    public void readingsArriveAgainAfterTheScreenResumes() throws Exception {
        ActivityController<SkinMainActivity> controller = Robolectric.buildActivity(SkinMainActivity.class).setup();
        // Pausing and resuming before the frame arrives checks that the screen still takes
        // readings after a resume.
        controller.pause().resume();
        SensorReader.getInstance().receiveFrame("0001900064");
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SkinCheckActivity.class.getName(), check.getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void pullingUpAShortHistoryAddsNoRowTwice() throws Exception {
        login();
        // For i = 1 the path carries moisture "31.0" and tag "t1", up to "35.0" and "t5" for i =
        // 5.
        for (int i = 1; i <= 5; i++) call("/api/skin/add/position/1/moisture/3" + i + ".0/oil/20.0/skin_tag/t" + i + "/detect_time/1700000000/");
        SkinHistoryActivity history = show(Robolectric.buildActivity(SkinHistoryActivity.class));
        settle(2000);
        PullToRefreshListView face = (PullToRefreshListView) history.findViewById(0);
        int shown = face.getRefreshableView().getAdapter().getCount();
        // onRefresh is called directly, as a pull would call it; the row count must stay what it
        // was before.
        history.onRefresh(face);
        settle(2000);
        assertEquals(shown, face.getRefreshableView().getAdapter().getCount());
    }
}

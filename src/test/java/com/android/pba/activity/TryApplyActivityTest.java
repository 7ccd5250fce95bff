/*
 * Robolectric tests for the trial application form and the screens that follow an application.
 * Before each test the server is restarted and a user logged in, because an application stored by
 * one test makes the same trial refuse a second one. `open` starts the form for trial 61 at a cost
 * of 10. `apply` fills in the reason, submits it, and returns the toast that resulted.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.trycenter.TryCenterActivity;
import com.android.pba.module.trycenter.TryScheduleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying for a trial, then following the application. */
@RunWith(RobolectricTestRunner.class)
public class TryApplyActivityTest extends AppTest {

    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
        // Logging in after the restart gives every test the same signed-in state on a fresh seed.
        login();
    }

    /** The form as the trial's detail opens it. */
    private static TryApplyActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TryApplyActivity.class);
        intent.putExtra("tryId", "61");
        // The cost extra is shown in the reason field's hint, as the first assertion of the next
        // test checks.
        intent.putExtra("cost", "10");
        return Robolectric.buildActivity(TryApplyActivity.class, intent).setup().get();
    }

    private static String apply(TryApplyActivity activity, String reason) throws Exception {
        ((EditText) activity.findViewById(R.id.upload_content_eidt)).setText(reason);
        activity.findViewById(R.id.view_select).performClick();
        settle(2000);
        // The return value is the latest toast, which is either the success message or the reason
        // the application was refused.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anApplicationIsFollowedInMyTrials() throws Exception {
        TryApplyActivity activity = open();
        assertEquals("请填写申请理由，提交后将消耗10积分",
                ((TextView) activity.findViewById(R.id.upload_content_eidt)).getHint().toString());
        assertEquals("提交成功", apply(activity, "干皮，想试试这款洁面"));
        // A successful submit closes the form and opens the trial's schedule screen.
        assertTrue(activity.isFinishing());

        Intent schedule = shadowOf(activity).getNextStartedActivity();
        assertEquals(TryScheduleActivity.class.getName(), schedule.getComponent().getClassName());
        TryScheduleActivity progress = Robolectric.buildActivity(TryScheduleActivity.class, schedule).setup().get();
        settle(2000);
        // The schedule screen shows the new application's review state.
        assertTrue(texts(progress.getWindow().getDecorView()).contains("我的审核状态：待审核"));

        TryCenterActivity center = Robolectric.buildActivity(TryCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TryCenterActivity.class)).setup().get();
        settle(2000);
        ((ViewPager) center.findViewById(R.id.view_pager_try_center)).setCurrentItem(1);
        settle(2000);
        // The second fragment is the trial center's second page, which lists the user's own
        // trials: the applied trial appears and another trial does not.
        List<String> mine = texts(center.getSupportFragmentManager().getFragments().get(1).getView());
        assertTrue(mine.toString(), mine.contains("氨基酸洁面乳 试用装"));
        assertFalse(mine.contains("丝绒雾面口红 试色装"));
    }

    @Test
    public void anEmptyReasonOrASecondApplicationIsRefused() throws Exception {
        TryApplyActivity activity = open();
        // An empty reason is refused before anything is sent, so no screen is started.
        assertEquals("请输入你的申请原因", apply(activity, ""));
        assertNull(shadowOf(activity).getNextStartedActivity());

        apply(activity, "想试试");
        // The first call stores an application for trial 61. A second form for the same trial is
        // then refused with the already-applied message.
        assertEquals("您已申请过该试用", apply(open(), "再申请一次"));
    }

    @Test
    public void anApprovedTrialNotYetSharedOffersItsShare() throws Exception {
        // Trial 62 opens on its schedule screen, which offers a share button.
        TryScheduleActivity progress = Robolectric.buildActivity(TryScheduleActivity.class, new Intent(
                RuntimeEnvironment.getApplication(), TryScheduleActivity.class).putExtra("tryId", "62")).setup().get();
        settle(2000);
        View share = progress.findViewById(R.id.tv_share_try_goods);
        assertTrue(texts(share).contains("提交试用分享"));
        share.performClick();
        // The share button opens the upload screen.
        assertEquals(UpLoadActivity.class.getName(), shadowOf(progress).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Opens a trial's detail screen directly with a tryId extra, as a row of the trial list would, and
 * checks three outcomes. Trial 61 shows its terms and an apply button that starts TryApplyActivity
 * with the trial id and a cost. Trial 62 answers a tap with a toast and starts nothing. The
 * unknown id 69 leaves the blank view visible. open is the shared entry point, and the tests
 * differ only in the id and in whether login() ran first.
 */
package com.android.pba.module.trycenter;

import android.content.Intent;
import android.view.View;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.TryApplyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One trial's detail and its apply button. */
@RunWith(RobolectricTestRunner.class)
public class TryCenterDetailActivityTest extends AppTest {

    /** The detail as a row of the trial list opens it. */
    private static TryCenterDetailActivity open(String tryId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TryCenterDetailActivity.class);
        // "tryId" is the only extra set, so the screen must load everything else from that id.
        intent.putExtra("tryId", tryId);
        TryCenterDetailActivity activity = Robolectric.buildActivity(TryCenterDetailActivity.class, intent).setup().get();
        // Settling before returning means callers read views only after the detail has been
        // applied.
        settle(2000);
        return activity;
    }

    @Test
    public void anOpenTrialLeadsToItsApplication() throws Exception {
        login();
        TryCenterDetailActivity activity = open("61");
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("申请通过后7天内发货，收到后请提交试用报告")
                && shown.contains(activity.getString(R.string.try_detail_apply)));

        activity.findViewById(R.id.tv_try_apply).performClick();
        // Reads the detail activity's own shadow, because the apply button starts the next screen
        // from that activity.
        Intent apply = shadowOf(activity).getNextStartedActivity();
        assertEquals(TryApplyActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("61", apply.getStringExtra("tryId"));
        // For trial 61 the cost is expected as the string "10", not as an int extra.
        assertEquals("10", apply.getStringExtra("cost"));
    }

    @Test
    public void anEndedTrialCannotBeAppliedFor() throws Exception {
        // This test calls no login(), so the refusal for an ended trial must appear without a
        // session.
        TryCenterDetailActivity activity = open("62");
        activity.findViewById(R.id.tv_try_apply).performClick();
        // A short settle lets the toast post before it is read.
        settle(100);
        assertEquals(activity.getString(R.string.apply_end_hint), ShadowToast.getTextOfLatestToast());
        // Null means the tap started no activity at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anUnknownTrialShowsTheBlankPage() throws Exception {
        assertEquals(View.VISIBLE, open("69").findViewById(R.id.bv_try_center).getVisibility());
    }
}

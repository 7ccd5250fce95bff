/*
 * Drives the talent page through Robolectric, with a member logged in or as a guest. open builds
 * the page for a tag, and its apply button starts the apply screen. apply builds that screen from
 * the started intent so its conditions list and button can be read. The first test follows one
 * application from the button to the review state, including a second click and a reopened page.
 * The second shows that an unmet condition leaves the button unchanged and that a second account
 * meets it; the third opens the page as a guest.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;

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

/**
 * Applying to become a beauty talent (tag 0) or honour admin (tag 1), then waiting for
 * review; each member sees her own conditions.
 */
@RunWith(RobolectricTestRunner.class)
public class BeautyTalentActivityTest extends AppTest {

    /** Opens the page as the discover entries 32 and 35 do. */
    private static BeautyTalentActivity open(int tag) throws Exception {
        // The tag extra picks the page; the tests pass 0 and 1, and each waits through settle
        // before anything is read.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyTalentActivity.class);
        intent.putExtra("tag", tag);
        BeautyTalentActivity activity = Robolectric.buildActivity(BeautyTalentActivity.class, intent).setup().get();
        settle(4000);
        return activity;
    }

    /**
     * Takes the intent the talent page started rather than building a new one, so the extras it
     * carries reach the apply screen unchanged.
     */
    private static BeautyApplyActivity apply(Intent intent) throws Exception {
        BeautyApplyActivity activity = Robolectric.buildActivity(BeautyApplyActivity.class, intent).setup().get();
        settle(4000);
        return activity;
    }

    @Test
    public void talentAppliesAndIsUnderReview() throws Exception {
        login();
        BeautyTalentActivity talent = open(0);
        List<String> shown = texts(talent.getWindow().getDecorView());
        // The message of each assertion is the list of shown texts, so a failure prints what the
        // page did show.
        assertTrue(shown.toString(), shown.contains("美妆达人") && shown.contains("小美") && shown.contains("每月领取新品试用装，专属达人标识"));

        talent.findViewById(R.id.plation_but).performClick();
        Intent next = shadowOf(talent).getNextStartedActivity();
        assertEquals(BeautyApplyActivity.class.getName(), next.getComponent().getClassName());
        BeautyApplyActivity apply = apply(next);
        // The condition and its state must both be among the rows read from the conditions list.
        List<String> conditions = HonorListActivityTest.shown((ListView) apply.findViewById(R.id.listView));
        assertTrue(conditions.toString(), conditions.contains("注册满30天") && conditions.contains("已达成"));
        apply.findViewById(R.id.btn_apply).performClick();
        settle(4000);
        assertEquals("美妆达人申请成功，请等待审核！", ShadowToast.getTextOfLatestToast());
        assertEquals("审核中", ((Button) apply.findViewById(R.id.btn_apply)).getText().toString());
        apply.findViewById(R.id.btn_apply).performClick(); // no second application
        settle(1000);
        // A second click only repeats the state as a toast rather than applying again.
        assertEquals("审核中", ShadowToast.getTextOfLatestToast());

        // A freshly opened talent page must show the review state on its own button, so the state
        // is kept beyond the apply screen.
        assertEquals("审核中", ((Button) open(0).findViewById(R.id.plation_but)).getText().toString());
    }

    @Test
    public void unmetConditionsLeaveTheAdminApplicationOff() throws Exception {
        login();
        BeautyTalentActivity admin = open(1);
        assertTrue(texts(admin.getWindow().getDecorView()).contains("荣誉管理组"));
        admin.findViewById(R.id.plation_but).performClick();
        BeautyApplyActivity apply = apply(shadowOf(admin).getNextStartedActivity());
        List<String> conditions = HonorListActivityTest.shown((ListView) apply.findViewById(R.id.listView));
        assertTrue(conditions.toString(), conditions.contains("等级达到LV5") && conditions.contains("未达成"));
        apply.findViewById(R.id.btn_apply).performClick();
        settle(1000);
        // No toast at all, and the button still reads 申请: with a condition unmet, the click does
        // nothing visible.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals("申请", ((Button) apply.findViewById(R.id.btn_apply)).getText().toString());

        // Switches to a second account, for which the level condition no longer shows 未达成.
        login("13900000000");
        admin = open(1);
        admin.findViewById(R.id.plation_but).performClick();
        conditions = HonorListActivityTest.shown((ListView) apply(shadowOf(admin).getNextStartedActivity()).findViewById(R.id.listView));
        assertTrue(conditions.toString(), conditions.contains("等级达到LV5") && !conditions.contains("未达成"));
    }

    @Test
    public void guestSeesTheServerMessage() throws Exception {
        // There is no login here, so the refusal is shown as a toast and the blank view is shown.
        BeautyTalentActivity talent = open(0);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(talent.findViewById(R.id.blank_view).getVisibility() == android.view.View.VISIBLE);
    }
}

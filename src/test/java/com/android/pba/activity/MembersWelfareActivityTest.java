/*
 * Tests the member-welfare list, a claim and its effect on the member's points, and an upcoming
 * item's details. Rows are found by title through row. open waits until the "5元红包" row exists, so
 * callers always get a loaded list. A claim shows a toast, starts IntegralActivity_ and marks the
 * row as claimed. That intent is then used to build the points screen, whose totals must include
 * the claimed 50.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Member welfare is listed and claimed once; the claim counts, its points are the member's, and the reward's screen opens. */
@RunWith(RobolectricTestRunner.class)
public class MembersWelfareActivityTest extends AppTest {

    /**
     * Looks up the row in listview whose texts include the title. It returns null when no row
     * matches, which is what open polls on.
     */
    private static View row(MembersWelfareActivity welfare, String title) {
        return row((ViewGroup) welfare.findViewById(R.id.listview), title);
    }

    private static MembersWelfareActivity open() throws Exception {
        MembersWelfareActivity welfare = Robolectric.buildActivity(MembersWelfareActivity.class).setup().get();
        until(() -> row(welfare, "5元红包") != null);
        return welfare;
    }

    @Test
    public void welfareIsClaimedOnceAndCounted() throws Exception {
        login();
        MembersWelfareActivity welfare = open();
        // The claim count goes from "10/100" before the claim to "11/100" after it, as checked at
        // the end.
        assertTrue(texts(row(welfare, "50积分")).toString(),
                texts(row(welfare, "50积分")).contains("点击领取") && texts(row(welfare, "50积分")).contains("10/100"));

        // Reset so the wait below ends only on the claim's own toast.
        ShadowToast.reset();
        row(welfare, "50积分").findViewById(R.id.members_btn).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("已成功领取 快去积分日志查收哦~", ShadowToast.getTextOfLatestToast());
        Intent log = shadowOf(welfare).getNextStartedActivity();
        assertEquals(IntegralActivity_.class.getName(), log.getComponent().getClassName());
        // A short settle lets the row rebind and show "已领取" after the claim.
        settle(200);
        assertTrue(texts(row(welfare, "50积分")).contains("已领取"));

        // the 50 points are the member's: 120 + 50, this month's total and the log show them
        IntegralActivity_ points = Robolectric.buildActivity(IntegralActivity_.class, log).setup().get();
        TextView usable = points.findViewById(R.id.use_jifen);
        until(() -> usable.getText().toString().startsWith("可用积分"));
        // 120 before the claim plus the claimed 50 gives 170, and this month's gain goes from 0 to
        // 50.
        assertEquals("可用积分: 170", usable.getText().toString());
        assertEquals("您本月已获得50积分，赶快使用吧!>", ((TextView) points.findViewById(R.id.guoqi_jifen)).getText().toString());

        // A fresh activity reads the list again, so the claim must persist beyond the first
        // screen's rows.
        MembersWelfareActivity again = open();
        assertTrue(texts(row(again, "50积分")).toString(), texts(row(again, "50积分")).containsAll(List.of("11/100", "已领取")));
    }

    @Test
    public void upcomingWelfareWaitsAndOpensItsDetails() throws Exception {
        login();
        MembersWelfareActivity welfare = open();
        row(welfare, "5元红包").findViewById(R.id.members_btn).performClick();
        // The button of a welfare item that has not opened yet shows its toast at once, so no wait
        // is needed.
        assertEquals("还没到领取时间哦 稍后再来~", ShadowToast.getTextOfLatestToast());

        // Clicking the row itself, not its button, opens the details with welfare_id "52".
        row(welfare, "5元红包").performClick();
        Intent details = shadowOf(welfare).getNextStartedActivity();
        assertEquals("52", details.getStringExtra("welfare_id"));
        MembersWelfareDetailsActivity shown = Robolectric.buildActivity(MembersWelfareDetailsActivity.class, details).setup().get();
        TextView title = shown.findViewById(R.id.txt_shop_name);
        until(() -> title.getText().toString().startsWith("福利"));
        assertEquals("福利:  5元红包", title.getText().toString());
        assertEquals("即将开始", ((TextView) shown.findViewById(R.id.view_select)).getText().toString());
        // A positive height shows that the details list was given space in the layout.
        assertTrue("the list has no room", shown.findViewById(R.id.listView).getHeight() > 0);
    }
}

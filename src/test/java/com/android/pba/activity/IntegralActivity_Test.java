/*
 * Checks the points screen and the points bill for a logged-in member, a member with no records,
 * and a guest. The points screen fills its usable total, its monthly gain and its log from replies
 * that arrive after setup, so each read waits with until or settle first. Its header menu starts
 * IntegralBillActivity, which is then built from the captured intent. The guest case empties the
 * stored "sso" value and expects the refusal toast.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My points with their log, and the points bill with its rules. */
@RunWith(RobolectricTestRunner.class)
public class IntegralActivity_Test extends AppTest {

    @Test
    public void myPointsShowWithTheirLogAndLeadToTheBill() throws Exception {
        login();
        IntegralActivity_ points = Robolectric.buildActivity(IntegralActivity_.class,
                new Intent(RuntimeEnvironment.getApplication(), IntegralActivity_.class)).setup().get();
        TextView usable = points.findViewById(R.id.use_jifen);
        // Polls until the text takes its "可用积分" prefix, so the exact value is asserted only after
        // the reply has filled it.
        until(() -> usable.getText().toString().startsWith("可用积分"));
        assertEquals("可用积分: 120", usable.getText().toString());
        assertEquals("您本月已获得0积分，赶快使用吧!>", ((TextView) points.findViewById(R.id.guoqi_jifen)).getText().toString());
        settle(500);
        List<String> log = texts(points.findViewById(R.id.integral_list_record));
        assertTrue(log.toString(), log.contains("每日签到") && log.contains("兑换红包"));

        points.findViewById(R.id.header_menu).performClick();
        Intent next = shadowOf(points).getNextStartedActivity();
        assertEquals(IntegralBillActivity.class.getName(), next.getComponent().getClassName());

        IntegralBillActivity bill = Robolectric.buildActivity(IntegralBillActivity.class, next).setup().get();
        // the seed log's month: 10 points got, 100 used
        until(() -> texts(bill.findViewById(R.id.integral_list_bill)).contains("10"));
        assertTrue(texts(bill.findViewById(R.id.integral_list_bill)).containsAll(List.of("10", "100")));
        until(() -> ((TextView) bill.findViewById(R.id.content)).getText().toString().startsWith("签到"));
        assertEquals("签到、评论、完成任务都可获得积分", ((TextView) bill.findViewById(R.id.content)).getText().toString());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aMemberWithNoPointsRecordsIsToldSoOnTheBill() throws Exception {
        // Logs in a second account, which has no points records on the bill.
        login("13900000000");
        IntegralActivity_ points = show(Robolectric.buildActivity(IntegralActivity_.class));
        touch(points.findViewById(R.id.header_menu));
        IntegralBillActivity bill = show(Robolectric.buildActivity(IntegralBillActivity.class, shadowOf(points).getNextStartedActivity()));
        View list = bill.findViewById(R.id.integral_list_bill);
        // With no records the bill hides its list as GONE, and tv_bank holds only "暂无记录".
        until(() -> list.getVisibility() == View.GONE);
        assertEquals(List.of("暂无记录"), texts(bill.findViewById(R.id.tv_bank)));
    }

    @Test
    public void guestSeesTheServersRefusal() throws Exception {
        // Emptying "sso" before the build makes the request go out as a guest. ShadowToast.reset
        // clears earlier toasts, so the wait below ends only on a new one.
        UIApplication.mSharePreference.putString("sso", "");
        ShadowToast.reset();
        Robolectric.buildActivity(IntegralActivity_.class).setup();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}

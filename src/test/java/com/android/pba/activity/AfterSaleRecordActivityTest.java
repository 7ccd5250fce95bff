/*
 * Walks from the service center into the after-sale record list, then into one case's record and
 * its details. Each step builds the next activity from the intent the previous one started and
 * waits for its data. The logged-in test checks the texts at each step and that the case id "901"
 * is passed on. The guest test expects the list's blank view with the failure text.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine > service center > "服务记录": my after-sale cases and one case's record. */
@RunWith(RobolectricTestRunner.class)
public class AfterSaleRecordActivityTest extends AppTest {

    private static AfterSaleRecordActivity openFromServiceCenter() throws Exception {
        ServerCenterActivity center = Robolectric.buildActivity(ServerCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServerCenterActivity.class)).setup().get();
        // The record list is reached through the service center's button, as the app opens it.
        center.findViewById(R.id.server_record).performClick();
        AfterSaleRecordActivity activity = Robolectric.buildActivity(AfterSaleRecordActivity.class,
                shadowOf(center).getNextStartedActivity()).setup().get();
        settle(2000);
        return activity;
    }

    @Test
    public void myCaseIsListedAndOpensItsRecord() throws Exception {
        login();
        AfterSaleRecordActivity activity = openFromServiceCenter();
        ListView cases = (ListView) activity.findViewById(R.id.listView);
        List<String> shown = texts(cases);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("待审核", "2024050100801", "退运费", "共1件商品")));

        // The row's layout, not the row, takes the click that opens the case's record.
        cases.getChildAt(0).findViewById(R.id.applyAdapter_rl_layout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("901", intent.getStringExtra("feedback_id"));
        AfterSaleOrderRecordActivity record = Robolectric.buildActivity(AfterSaleOrderRecordActivity.class, intent).setup().get();
        settle(2000);
        shown = texts(record.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("订单编号：2024050100801", "退还运费")));

        // status_btn opens the details screen for the same case.
        record.findViewById(R.id.status_btn).performClick();
        AfterSaleDetailsActivity details = Robolectric.buildActivity(AfterSaleDetailsActivity.class,
                shadowOf(record).getNextStartedActivity()).setup().get();
        settle(2000);
        shown = texts(details.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("您的申请已提交，等待客服审核", "类型: 退运费", "金额: 10.00", "说明: 运费多收了")));
    }

    @Test
    public void aListTheServerRefusesShowsTheFailure() throws Exception {
        // a guest's list is refused by the server
        AfterSaleRecordActivity activity = openFromServiceCenter();
        View blank = activity.findViewById(R.id.blank_view);
        assertEquals(View.VISIBLE, blank.getVisibility());
        assertTrue(texts(blank).contains("获取数据失败"));
    }
}

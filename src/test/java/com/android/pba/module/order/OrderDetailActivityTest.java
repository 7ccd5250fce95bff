/*
 * Opens the order detail screen by order_id after logging in and checks a shipped order and an
 * unknown one. For order 801 it checks the shown texts, that the logistics row passes its Logistic
 * parcel to LogisticActivity, and that confirming receipt changes the state on the same screen;
 * for 999 it checks the empty view's error text.
 */
package com.android.pba.module.order;

import android.content.Intent;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.LogisticActivity;
import com.android.pba.entity.Logistic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order's detail with its state, goods and address; receipt confirmed; its logistics row opens the tracking. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailActivityTest extends AppTest {

    private static OrderDetailActivity open(String orderId) throws Exception {
        // Logs in inside open, so both tests load the detail with the member's session.
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra("order_id", orderId);
        OrderDetailActivity detail = show(Robolectric.buildActivity(OrderDetailActivity.class, intent));
        settle(2000);
        return detail;
    }

    @Test
    public void shippedOrderShowsConfirmsAndTracks() throws Exception {
        OrderDetailActivity detail = open("801");
        List<String> shown = texts(detail.getWindow().getDecorView());
        // containsAll needs every listed text somewhere in the window; the full list is printed on
        // failure.
        assertTrue(shown.toString(), shown.containsAll(List.of("宝贝已出发喽~", "小美", "顺丰快递已揽件", "确认收货")));

        detail.findViewById(R.id.ll_logistics).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(LogisticActivity.class.getName(), next.getComponent().getClassName());
        // The first tracking entry's remark in the parcel must equal the text shown on the screen.
        assertEquals("顺丰快递已揽件", ((Logistic) next.getParcelableExtra("logistic")).getListdata().get(0).getRemark());

        detail.findViewById(R.id.tv_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(1500);
        assertEquals("确认收货成功!", ShadowToast.getTextOfLatestToast());
        // The same screen, not a reopened one, must show the finished state after the confirm.
        assertTrue(texts(detail.getWindow().getDecorView()).contains("已完成交易"));
    }

    @Test
    public void unknownOrderShowsTheError() throws Exception {
        OrderDetailActivity detail = open("999");
        // Order 999 loads no detail, so the empty view must carry the error text.
        assertTrue(texts(detail.findViewById(R.id.empty_view)).contains("出异常了，请重试!"));
    }
}

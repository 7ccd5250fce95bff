/*
 * Robolectric tests of MineOrderJoinActivity, which lists unpaid orders so they can be ticked and
 * merged. Each test starts on a freshly restarted server and a new login, so orders placed in one
 * test do not show in another. placeOrder posts an order the way checkout does, and open builds
 * the screen and waits for its list. The merge test confirms in TipDialog, opens the
 * OrderDetailActivity that gets started to check the summed amounts, and reopens the join screen
 * to count what remains.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.dialog.TipDialog;
import com.android.pba.module.order.OrderDetailActivity;
import com.android.pba.net.VolleyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's unpaid orders are ticked and merged into one order with their summed amounts, whose detail opens. */
@RunWith(RobolectricTestRunner.class)
public class MineOrderJoinActivityTest extends AppTest {

    @Before
    public void freshServer() throws Exception {
        // The restart gives each test its own set of orders.
        stopServer();
        startServer();
        login();
    }

    /** An unpaid order of one goods, placed as checkout places it. */
    private static void placeOrder(String bnGoodsId) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("address_id", "701");
        params.put("pay_id", "4");
        params.put("total_money", "99.00");
        // goods is a JSON array string holding one entry of quantity 1; only bn_goods_id varies
        // between calls.
        params.put("goods", "[{\"type\":\"1\",\"bn_goods_id\":\"" + bnGoodsId + "\",\"goods_num\":\"1\"}]");
        final String[] out = new String[1];
        VolleyManager.getInstance().post("http://app.example/api/order/add/v/5/", params,
                response -> out[0] = response, error -> out[0] = error.getErrMsg(), "test");
        // Waits at most 50 rounds of 100 ms, about five seconds; after that it returns silently
        // with nothing written.
        for (int i = 0; i < 50 && out[0] == null; i++) settle(100);
    }

    private static MineOrderJoinActivity open() throws Exception {
        MineOrderJoinActivity join = Robolectric.buildActivity(MineOrderJoinActivity.class).setup().get();
        settle(2000);
        return join;
    }

    @Test
    public void tickedOrdersAreMerged() throws Exception {
        placeOrder("1101");
        placeOrder("1301");
        MineOrderJoinActivity join = open();
        join.findViewById(R.id.btn_sure).performClick();
        // With nothing ticked, the sure button only toasts and no dialog or request follows.
        assertEquals("请先选择要合并的订单！", ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) join.findViewById(R.id.order_listView);
        // Adapter positions start after the header views; setSelection brings each row into view,
        // and subtracting the first visible position turns that position into a child index.
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + 2; i++) {
            list.setSelection(i);
            settle(100);
            ((CheckBox) list.getChildAt(i - list.getFirstVisiblePosition()).findViewById(R.id.chk_join)).setChecked(true);
        }
        join.findViewById(R.id.btn_sure).performClick();
        TipDialog confirm = (TipDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确定合并这2个订单吗？"));
        // The dialog asks for confirmation rather than offering only "我知道了".
        assertFalse(texts(confirm.getWindow().getDecorView()).contains("我知道了"));
        confirm.findViewById(R.id.update_sure).performClick();
        // Leaves time for the merge request to return before the toast and the started activity
        // are read.
        settle(1500);

        assertEquals("合并订单成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(join).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        // The join screen closes itself once it has opened the merged order's detail.
        assertTrue(join.isFinishing());
        // the merged order sums the two: goods 89 + 129, freight 10 + 0 (129 ships free); the two are no longer open
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, next).setup().get();
        RecyclerView rows = detail.findViewById(R.id.recycler_view_order_detail);
        // Waits until the detail has loaded more than three rows before its text is read.
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 3);
        assertTrue(texts(rows).toString(), texts(rows).contains("小美"));
        // The totals sit at the bottom, so the list is scrolled to its last item to lay them out
        // before texts reads them.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle(200);
        // ¥218.00 is 89 + 129, and ¥228.00 adds the 10 freight.
        assertTrue(texts(rows).toString(), texts(rows).containsAll(List.of("¥218.00", "¥228.00")));
        ListView left = (ListView) open().findViewById(R.id.order_listView);
        // The list is fetched again on reopening; after header and footer are subtracted, exactly
        // one order row is left.
        assertEquals(1, left.getCount() - left.getHeaderViewsCount() - left.getFooterViewsCount());
    }

    @Test
    public void goodsThatTakeEnvelopesSayNothingAgainstThem() throws Exception {
        placeOrder("1101");
        List<String> rows = texts(open().findViewById(R.id.order_listView));
        assertTrue(rows.toString(), rows.toString().contains("玻尿酸补水面膜 10片装"));
        // No envelope deduction line appears for goods 1101.
        assertFalse(rows.toString(), rows.toString().contains("红包抵扣"));
    }

    @Test
    public void noUnpaidOrderShowsTheBlankView() throws Exception {
        MineOrderJoinActivity join = open();
        // No order is placed, so the list is empty and the blank view's text shows.
        assertTrue(texts(join.getWindow().getDecorView()).contains("当前没有未付款订单可以进行合并"));
    }
}

/*
 * Tests the orders screen tab by tab against a server restarted before each test, on which the
 * before-method logs in and places one unpaid lipstick order and keeps its id in orderId. open
 * builds the screen on the tab passed as OrderActivity.SELECT_POSITION, page finds the fragment
 * whose order_status argument equals that tab, and buttons scrolls that page's list to its end
 * before a button is clicked. The tests cover paying later and cancelling, a WeChat result after
 * the screen is recreated, confirming and reviewing the seed's shipped order 801, and a row that
 * arrives with the second page.
 */
package com.android.pba.module.order;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.OrderCommentActivity;
import com.android.pba.entity.event.PayResultEvent;
import com.android.pba.net.VolleyManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My orders by tab; an unpaid order is paid later or cancelled into the recycle bin, a shipped one confirmed into the finished tab with its review; a row opens the detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderActivityTest extends AppTest {

    /**
     * Set by the before-method from the add reply; tests compare the order_id extra of started
     * intents against it.
     */
    private String orderId;

    /** Each test works on a fresh copy of the seed, with one unpaid lipstick order of the member's. */
    @Before
    public void unpaidOrder() throws Exception {
        // Restarting gives every test the seed again, so an order cancelled or confirmed in one
        // test does not carry over.
        stopServer();
        startServer();
        login();
        Map<String, String> params = new HashMap<>();
        params.put("address_id", "701");
        params.put("pay_id", "4");
        params.put("total_money", "129.00");
        // goods is a JSON array string holding one item: type 1, bn_goods_id 1301, one unit.
        params.put("goods", "[{\"type\":\"1\",\"bn_goods_id\":\"1301\",\"goods_num\":\"1\"}]");
        // A one-slot array lets the lambdas hand back the reply; an error stores its message,
        // which then fails the JSON parse below.
        final String[] out = new String[1];
        VolleyManager.getInstance().post("http://app.example/api/order/add/v/5/", params,
                response -> out[0] = response, error -> out[0] = error.getErrMsg(), "test");
        // Settles at most 50 times, stopping as soon as either callback has filled the slot.
        for (int i = 0; i < 50 && out[0] == null; i++) settle(100);
        // Fails here if the reply has no order_id.
        orderId = new org.json.JSONObject(out[0]).getString("order_id");
    }

    private static OrderActivity open(int tab) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        intent.putExtra(OrderActivity.SELECT_POSITION, tab);
        OrderActivity orders = show(Robolectric.buildActivity(OrderActivity.class, intent));
        settle(2000);
        return orders;
    }

    /** The page of the given tab. */
    private static View page(OrderActivity orders, int tab) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            // Each page fragment carries its tab as the order_status argument; fragments without
            // arguments are skipped, and null comes back when no page for that tab exists.
            if (f.getArguments() != null && f.getArguments().getInt("order_status") == tab) return f.getView();
        }
        return null;
    }

    /** Scrolls the page's list to its last row, where the first order's buttons are. */
    private static View buttons(View page) throws Exception {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view_order);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(200);
        // Returns the page, not a row, so the caller's findViewById searches the whole page and
        // finds the first laid-out view with that id.
        return page;
    }

    @Test
    public void tabsListTheirOrdersAndARowOpensTheDetail() throws Exception {
        OrderActivity orders = open(OrderActivity.NO_PAYMENT);
        List<String> unpaid = texts(page(orders, OrderActivity.NO_PAYMENT));
        assertTrue(unpaid.toString(), unpaid.contains("丝绒雾面口红 #正红"));
        // The seed's shipped mask order must not appear on the unpaid tab.
        assertFalse(unpaid.toString(), unpaid.contains("玻尿酸补水面膜 10片装"));

        ((View) page(orders, OrderActivity.NO_PAYMENT).findViewById(R.id.tv_order_state).getParent()).performClick();
        // The state label's parent is the clicked row; its click must start the detail with this
        // order's id.
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(orderId, next.getStringExtra("order_id"));
    }

    @Test
    public void unpaidOrderIsPaidLaterOrCancelled() throws Exception {
        OrderActivity orders = open(OrderActivity.NO_PAYMENT);
        View unpaid = page(orders, OrderActivity.NO_PAYMENT);
        // pay now: the Alipay stand-in answers unpaid
        buttons(unpaid).findViewById(R.id.tv_pay).performClick();
        // ll_zhifubao_pay picks the Alipay option in the dialog before btn_pay confirms in the
        // same dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_zhifubao_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay).performClick();
        settle(2000);
        assertEquals("支付宝付款失败！", ShadowToast.getTextOfLatestToast());

        // On the unpaid row tv_server starts the cancel, which the dialog's update_sure confirms.
        buttons(unpaid).findViewById(R.id.tv_server).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        // The server's status-10 list must no longer hold the id, and the page shows its empty
        // text.
        assertFalse(call("/api/order/list/order_status/10/").contains(orderId));
        assertTrue(texts(unpaid).contains("没有相关订单！"));
        // a cancelled order goes to the recycle bin
        OrderRecycleOrAfterSaleActivity bin = show(Robolectric.buildActivity(OrderRecycleOrAfterSaleActivity.class));
        // until is given the recycle screen's texts, which must come to include the cancelled
        // lipstick.
        until(() -> texts(bin.getWindow().getDecorView()).contains("丝绒雾面口红 #正红"));
    }

    @Test
    public void aWeChatPaymentAfterTheScreenTurnedOpensTheResultOfThePaidOrder() throws Exception {
        // Built as a controller rather than set up at once, so the test can call recreate on it.
        ActivityController<OrderActivity> screen = Robolectric.buildActivity(OrderActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class).putExtra(OrderActivity.SELECT_POSITION, OrderActivity.NO_PAYMENT));
        show(screen);
        settle(2000);
        screen.recreate(); // the phone turned
        settle(2000);
        // After recreate the controller holds a new activity instance, so the instance is taken
        // only now.
        OrderActivity orders = screen.get();
        buttons(page(orders, OrderActivity.NO_PAYMENT)).findViewById(R.id.tv_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_pay).performClick(); // WeChat, chosen by default
        // No settle follows the post, so the screen must start the result activity while handling
        // the posted event.
        EventBus.getDefault().post(new PayResultEvent(BaseResp.ErrCode.ERR_OK)); // WeChat's answer
        // The order_id extra must be this test's order even though the screen was recreated.
        assertEquals(orderId, shadowOf(orders).getNextStartedActivity().getStringExtra("order_id"));
    }

    @Test
    public void shippedOrderIsConfirmedAndReviewed() throws Exception {
        // Opens on the to-receive tab, where the seed's shipped mask order 801 is listed.
        OrderActivity orders = open(OrderActivity.RECEIPT_OF_GOODS);
        View shipped = page(orders, OrderActivity.RECEIPT_OF_GOODS);
        assertTrue(texts(shipped).contains("玻尿酸补水面膜 10片装"));
        // On a shipped row tv_pay is the confirm-receipt button, confirmed by update_sure.
        buttons(shipped).findViewById(R.id.tv_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        assertEquals("确认收货成功!", ShadowToast.getTextOfLatestToast());
        // Order 801 must be gone from the server's status-40 list after the confirm.
        assertFalse(call("/api/order/list/order_status/40/").contains("\"order_id\":\"801\""));
        // A second orders screen is opened on the evaluate tab; tv_after_pay shows there while the
        // order has no review.
        View done = buttons(page(open(OrderActivity.TO_BE_EVALUATED), OrderActivity.TO_BE_EVALUATED));
        assertTrue(texts(done).contains("玻尿酸补水面膜 10片装"));
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_after_pay).getVisibility());

        // opened by its id alone, as the pay result's 订单详情 and a system notice open it: 评价商品
        Intent byId = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("order_id", "801");
        // Built with only order_id in the intent, so the detail must load everything else by that
        // id.
        OrderDetailActivity detail = show(Robolectric.buildActivity(OrderDetailActivity.class, byId));
        settle(2000);
        // On the finished order tv_pay starts the review screen, whose intent is used to build
        // OrderCommentActivity.
        detail.findViewById(R.id.tv_pay).performClick();
        OrderCommentActivity review = show(Robolectric.buildActivity(OrderCommentActivity.class, shadowOf(detail).getNextStartedActivity()));
        ((EditText) review.findViewById(R.id.et_content)).setText("补水效果很好");
        review.findViewById(R.id.tv_commit).performClick();
        settle(1500);
        String saved = call("/api/order/content/order_id/801/");
        // The saved content must list goods_id 11 first and carry the typed text.
        assertTrue(saved, saved.contains("\"post_content\":[{\"goods_id\":\"11\"") && saved.contains("补水效果很好"));
        // Once reviewed, the finished tab hides tv_after_pay for the order.
        assertEquals(View.GONE, buttons(page(open(OrderActivity.TO_BE_EVALUATED), OrderActivity.TO_BE_EVALUATED)).findViewById(R.id.tv_after_pay).getVisibility());
    }

    @Test
    public void aRowOnTheSecondPageOpensItsOwnOrder() throws Exception {
        // ten newer mask orders fill the first page, so the lipstick order comes with the second
        for (int i = 0; i < 10; i++) {
            // Each pass places one 99.00 mask order and waits for its reply as the before-method
            // does; the replies are not checked.
            Map<String, String> params = new HashMap<>();
            params.put("address_id", "701");
            params.put("pay_id", "4");
            params.put("total_money", "99.00");
            params.put("goods", "[{\"type\":\"1\",\"bn_goods_id\":\"1101\",\"goods_num\":\"1\"}]");
            final String[] out = new String[1];
            VolleyManager.getInstance().post("http://app.example/api/order/add/v/5/", params,
                    response -> out[0] = response, error -> out[0] = error.getErrMsg(), "test");
            for (int j = 0; j < 50 && out[0] == null; j++) settle(100);
        }
        OrderActivity orders = open(OrderActivity.NO_PAYMENT);
        RecyclerView list = (RecyclerView) page(orders, OrderActivity.NO_PAYMENT).findViewById(R.id.recycler_view_order);
        // Smooth-scrolling to the end brings in the second page, as the comment above relies on;
        // settle(3000) gives it time before the next scroll.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(3000);
        // buttons scrolls again, now to the last item after the second page has been added.
        buttons(page(orders, OrderActivity.NO_PAYMENT));
        // The lipstick's row came with the second page; its click must open orderId, not an order
        // from the first page.
        row(list, "丝绒雾面口红 #正红").performClick();
        assertEquals(orderId, shadowOf(orders).getNextStartedActivity().getStringExtra("order_id"));
    }
}

/*
 * Exercises IntegralExchangeActivity, opened with a point_id extra, by comparing the
 * tv_exchange_btn text with string resources and by reading toasts through ShadowToast. The server
 * is restarted from its seed before each test, because exchanges and reservations persist between
 * calls. open waits for the button to reach an expected state. points() builds the points screen
 * afresh each time and returns its usable-points line, so balances can be compared before and
 * after an action. A guest tap starts the login screen instead.
 */
package com.android.pba.module.integral;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.IntegralActivity_;
import com.android.pba.activity.UIApplication;
import com.android.pba.module.red.RedBillActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points mall's rules: an item is exchanged once for its cost in points, not with too few; goods go to the cart; an upcoming one is reserved; a guest must log in first. */
@RunWith(RobolectricTestRunner.class)
public class IntegralExchangeActivityTest extends AppTest {

    /** Each test starts from the seed, as the tests here write to the server. */
    @Before
    public void freshServer() throws Exception {
        // The server is stopped before it is started again, so writes made by the previous test
        // are dropped.
        stopServer();
        startServer();
    }

    /** Opens the item as the mall's list opens it and waits for its button to show the item's state. */
    private static IntegralExchangeActivity open(String pointId, int expected) throws Exception {
        IntegralExchangeActivity item = Robolectric.buildActivity(IntegralExchangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntegralExchangeActivity.class)
                        .putExtra("point_id", pointId)).setup().get();
        // The assertEquals after the wait makes a mismatch fail with both the expected and the
        // actual text shown.
        until(() -> button(item).getText().toString().equals(item.getString(expected)));
        assertEquals(item.getString(expected), button(item).getText().toString());
        return item;
    }

    private static TextView button(IntegralExchangeActivity item) {
        return item.findViewById(R.id.tv_exchange_btn);
    }

    /** The member's points as the points screen shows them. */
    private static String points() throws Exception {
        // A new IntegralActivity_ is built on each call, so it fetches the current balance and
        // never shows a cached one.
        IntegralActivity_ points = Robolectric.buildActivity(IntegralActivity_.class).setup().get();
        TextView usable = points.findViewById(R.id.use_jifen);
        // The label is read only once it starts with 可用积分, so the returned text is the loaded
        // value.
        until(() -> usable.getText().toString().startsWith("可用积分"));
        return usable.getText().toString();
    }

    @Test
    public void exchangeTakesItsCostAndIsNotRepeated() throws Exception {
        login();
        IntegralExchangeActivity first = open("901", R.string.redeem_now);
        button(first).performClick();
        until(() -> button(first).getText().toString().equals(first.getString(R.string.already_convertible)));
        // The same member still has 120 points in tooFewPointsAreRefused, so exchanging item 901
        // took 100 points: 120 - 100 = 20.
        assertEquals("可用积分: 20", points());
        RedBillActivity bill = show(Robolectric.buildActivity(RedBillActivity.class));
        until(() -> texts(bill.findViewById(R.id.red_lv)).contains("红包兑换"));
        List<String> shown = texts(bill.findViewById(R.id.red_lv));
        // The exchange also adds a 红包兑换 entry of +10.00 to the red-envelope bill.
        assertTrue(shown.toString(), shown.contains("红包兑换") && shown.contains("+10.00"));

        // Reopened, the button still reads redeem_now; the refusal shows up only as the toast
        // after the tap.
        IntegralExchangeActivity again = open("901", R.string.redeem_now);
        // The toast is reset before the tap, so the latest toast can only come from this tap.
        ShadowToast.reset();
        button(again).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("您已兑换过该商品", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooFewPointsAreRefused() throws Exception {
        login();
        // With 120 points, item 903 is refused; afterwards the button and the balance must both be
        // unchanged.
        IntegralExchangeActivity item = open("903", R.string.redeem_now);
        ShadowToast.reset();
        button(item).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertEquals(item.getString(R.string.redeem_now), button(item).getText().toString());
        assertEquals("可用积分: 120", points());
    }

    @Test
    public void exchangedGoodsGoToTheCart() throws Exception {
        // This member has enough points for item 903, and the exchange leaves 360.
        login("13900000000");
        IntegralExchangeActivity item = open("903", R.string.redeem_now);
        button(item).performClick();
        until(() -> button(item).getText().toString().equals(item.getString(R.string.already_convertible)));
        assertEquals("可用积分: 360", points());
        ShopCartActivity cart = Robolectric.buildActivity(ShopCartActivity.class).setup().get();
        View rows = cart.findViewById(R.id.recycler_view_shop_cart);
        until(() -> texts(rows).contains("积分抵扣500"));
        // The exchanged goods appear in the cart as an [积分兑换] line together with its 积分抵扣500
        // deduction.
        assertTrue(texts(rows).toString(), texts(rows).containsAll(List.of("[积分兑换]丝绒雾面口红 #正红", "积分抵扣500")));
    }

    @Test
    public void upcomingItemIsReservedAndStaysReserved() throws Exception {
        login();
        IntegralExchangeActivity item = open("902", R.string.appointment_now);
        settle(2000); // the opening's isreserve reply first: arriving after the tap's, it sets 立即预约 back
        button(item).performClick();
        until(() -> button(item).getText().toString().equals(item.getString(R.string.already_appointment)));
        assertEquals(item.getString(R.string.already_appointment), button(item).getText().toString());

        // Reopening and waiting for already_appointment proves that the reservation was kept, not
        // just shown on the first screen.
        open("902", R.string.already_appointment);
    }

    @Test
    public void pullToRefreshEndsWhenTheNetworkFails() throws Exception {
        IntegralExchangeActivity item = open("901", R.string.redeem_now);
        PtrFrameLayout pull = item.findViewById(R.id.pba_ptr_frame);
        // The server is stopped only after the item has loaded, so only the refresh's request
        // fails.
        stopServer();
        try {
            pull.autoRefresh(true, 0); // at once and without the header's scroll, which the paused clock never ends
            until(() -> !pull.isRefreshing());
            assertFalse(pull.isRefreshing());
        } finally {
            startServer();
        }
    }

    @Test
    public void guestIsSentToLogin() throws Exception {
        // The sso preference is overwritten before the item opens, so the tap runs with no member
        // session.
        UIApplication.mSharePreference.putString("sso", "");
        IntegralExchangeActivity item = open("901", R.string.redeem_now);
        button(item).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(item).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Covers one bargain item's detail screen, opened with its id in the cut_id extra. The tests take
 * a bargain, buy it into the cart, invite friends, and check what the screen shows for an item id
 * the server does not return. freshServer restarts the server and logs in before each test. Tests
 * that switch member call login again with that member's number. A change is checked by calling
 * open again, which builds a new activity, or by building the shopping cart, so what is seen comes
 * back from the server.
 */
package com.android.pba.module.cutmerchant;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.shopcart.ShopCartActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One bargain item: take it, invite friends, buy at the cut price. */
@RunWith(RobolectricTestRunner.class)
public class CurMerchantActivityTest extends AppTest {

    /**
     * Each test reads counts and labels that its own steps change, such as the choices left and
     * the cart lines. Restarting the server before each test keeps one test's bargain or purchase
     * from altering what the next one reads.
     */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
        login();
    }

    /** The detail as a row of the bargain list opens it. */
    private static CurMerchantActivity open(String cutId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurMerchantActivity.class);
        intent.putExtra("cut_id", cutId);
        CurMerchantActivity activity = Robolectric.buildActivity(CurMerchantActivity.class, intent).setup().get();
        settle(2000);
        return activity;
    }

    /**
     * share_btn and buy_btn are read as Buttons; the cast fails if either id names another widget
     * type.
     */
    private static Button button(CurMerchantActivity activity, int id) {
        return (Button) activity.findViewById(id);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aTakenBargainIsBoughtIntoTheCart() throws Exception {
        // Item 41 starts untaken for the logged-in tester: no friend has cut it, the main button
        // offers the bargain, and the buy button is hidden.
        CurMerchantActivity activity = open("41");
        List<String> shown = texts(activity.findViewById(R.id.merchant_lv));
        assertTrue(shown.toString(), shown.contains("烟酰胺美白精华液 30ml") && shown.contains("159.00")
                && shown.contains("已有0位大神帮你砍价成功，节省0元"));
        assertEquals("我要砍价", button(activity, R.id.share_btn).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.buy_btn).getVisibility());

        button(activity, R.id.share_btn).performClick();
        settle(100);
        // The confirmation states how many choices are left, and confirming spends one. The second
        // member sees 3 before taking item 43 and 2 on item 41 after it.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您还剩2次选择机会，是否选择此商品进行砍价?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        assertEquals("邀请好友砍价", button(activity, R.id.share_btn).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buy_btn).getVisibility());

        touch(activity.findViewById(R.id.buy_btn));
        settle(2000);
        assertEquals("已加入购物车，请及时付款", ShadowToast.getTextOfLatestToast());
        // The cart is built anew, and its rows may fill after it shows. until waits for the line
        // before the assertion reads the rows again.
        View rows = show(Robolectric.buildActivity(ShopCartActivity.class)).findViewById(R.id.recycler_view_shop_cart);
        until(() -> texts(rows).contains("[砍价商品]烟酰胺美白精华液 30ml"));
        assertTrue(texts(rows).toString(), texts(rows).contains("[砍价商品]烟酰胺美白精华液 30ml"));
        // A fresh detail for 41 shows the in-cart label, so the purchase is kept by the server and
        // not only on this screen.
        assertEquals("已加入购物车", button(open("41"), R.id.share_btn).getText().toString());
        // Navigating up from the toolbar finishes the detail screen.
        touchNavigation(activity.findViewById(R.id.id_toorbar));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eachMemberReadsHerOwnBargain() throws Exception {
        // the tester took 43 before: she buys it into her cart, the second member has not taken it
        button(open("43"), R.id.buy_btn).performClick();
        settle(2000);
        login("13900000000");
        // After the switch of member, the same item shows the untaken label, so a take belongs to
        // one member.
        assertEquals("我要砍价", button(open("43"), R.id.share_btn).getText().toString());

        // deleting her cart line offers her the bargain's 加入购物车 again
        login();
        ShopCartActivity cart = show(Robolectric.buildActivity(ShopCartActivity.class));
        ViewGroup rows = cart.findViewById(R.id.recycler_view_shop_cart);
        until(() -> row(rows, "[砍价商品]木薯水分检测仪") != null);
        // header_menu, the row's check box, tv_settle and the dialog's confirm are pressed in that
        // order, which is the sequence the test uses to delete the line.
        cart.findViewById(R.id.header_menu).performClick();
        row(rows, "[砍价商品]木薯水分检测仪").findViewById(R.id.check_box).performClick();
        cart.findViewById(R.id.tv_settle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        CurMerchantActivity again = open("43");
        // With the cart line gone, the buy button shows again and a second purchase is accepted.
        assertEquals(View.VISIBLE, again.findViewById(R.id.buy_btn).getVisibility());
        button(again, R.id.buy_btn).performClick();
        settle(2000);
        assertEquals("已加入购物车，请及时付款", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMemberHasHerOwnCut() throws Exception {
        // the tester's three friends cut 43 for her, not for the second member, who pays it in full
        login("13900000000");
        CurMerchantActivity activity = open("43");
        List<String> shown = texts(activity.findViewById(R.id.merchant_lv));
        // The second member sees the full price and no cuts, while the tester's friends' cuts on
        // 43 stay with the tester.
        assertTrue(shown.toString(), shown.contains("199.00") && shown.contains("已有0位大神帮你砍价成功，节省0元"));
        button(activity, R.id.share_btn).performClick();
        settle(100);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您还剩3次选择机会，是否选择此商品进行砍价?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        button(activity, R.id.buy_btn).performClick();
        settle(2000);
        View rows = show(Robolectric.buildActivity(ShopCartActivity.class)).findViewById(R.id.recycler_view_shop_cart);
        // The cart line shows the full price the second member pays, since no cut applies to her.
        until(() -> texts(rows).contains("¥199.00"));
        assertTrue(texts(rows).toString(), texts(rows).contains("¥199.00"));

        // taking it used one of her choices; the tester still reads her own cut
        button(open("41"), R.id.share_btn).performClick();
        settle(100);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("您还剩2次选择机会，是否选择此商品进行砍价?"));
        login();
        // The tester reads her own cut: 3 friends saved 50.00, so 199.00 − 50.00 = 149.00.
        assertTrue(texts(open("43").findViewById(R.id.merchant_lv)).containsAll(List.of("149.00", "已有3位大神帮你砍价成功，节省50.00元")));
    }

    @Test
    public void invitingFriendsNeedsWeChat() throws Exception {
        CurMerchantActivity activity = open("41");
        button(activity, R.id.share_btn).performClick();
        settle(100);
        // The bargain is taken first, because only after that does share_btn open the share popup
        // instead of the take dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);

        button(activity, R.id.share_btn).performClick();
        PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(share.isShowing());
        ((AdapterView<?>) share.getContentView().findViewById(R.id.platform_gridview)).performItemClick(null, 0, 0);
        settle(100);
        assertEquals("未检测到微信APP，请确定你安装了微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefreshShowsTheDescriptionPicturesOnce() throws Exception {
        CurMerchantActivity activity = open("41");
        ListView list = activity.findViewById(R.id.merchant_lv);
        // The row count is taken before the refresh. If the refresh added the description pictures
        // a second time, the count afterwards would be higher.
        int rows = list.getAdapter().getCount();
        activity.onRefresh();
        settle(2000);
        assertEquals(rows, list.getAdapter().getCount());
    }

    @Test
    public void anUnknownItemHidesTheDetail() throws Exception {
        // Id 49 gets no item from the server, so the detail list is hidden.
        assertEquals(View.GONE, open("49").findViewById(R.id.merchant_lv).getVisibility());
    }

    @Test
    public void anUnknownItemIsNotShared() throws Exception {
        CurMerchantActivity activity = open("49");
        button(activity, R.id.share_btn).performClick();
        // Pressing share on an item the server does not know leaves the screen open.
        assertFalse(activity.isFinishing());
    }
}

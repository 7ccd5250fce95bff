/*
 * Opens the new-goods list the way a link with code 999 does, then checks which goods it lists,
 * what a row's cart icon does for a member and for a guest, and that no back word shows. Before
 * each test the server is restarted, so carts start from the seed. openByLink has
 * AppUtils.startLinkActivity start the intent from a plain activity and builds the list screen
 * from that intent. row finds a laid-out row by its goods name, and read fetches a URL through the
 * app's VolleyManager so the server's cart can be checked.
 */
package com.android.pba.module.newgoods;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.net.VolleyManager;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-goods list opened by link code 999, with quick add to the cart. */
@RunWith(RobolectricTestRunner.class)
/* a tall screen, so that every row of the short list is laid out */
@Config(qualifiers = "h1200dp")
public class NewGoodsActivityTest extends AppTest {

    @Before
    public void freshServer() throws Exception {
        // Stopping before starting gives each test the seed again, so a cart item added in one
        // test is not seen by the next.
        stopServer();
        startServer();
    }

    private static Intent nextStarted() {
        // The tests also read intents started by activities from the application's shadow, as with
        // the login screen in the guest test; each call removes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static NewGoodsActivity openByLink() throws Exception {
        // a banner or feed card of the screen showing it hands its link over
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        // Code "999" with type 1 is handed over as a banner would; the intent it starts is taken
        // by nextStarted and used to build the screen, so its extras reach the screen.
        AppUtils.startLinkActivity(caller, "999", 1, "", "");
        NewGoodsActivity activity = Robolectric.buildActivity(NewGoodsActivity.class, nextStarted()).setup().get();
        // The tests read rows right after opening, so this settle comes before any row lookup.
        settle(2000);
        return activity;
    }

    private static View row(Activity activity, String name) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_shop_goods);
        // Only attached children are searched, with no scrolling, so a row exists here only if the
        // class's tall-screen config laid it out.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.adapterShopv2_tv_goodsName);
            if (title != null && name.equals(title.getText().toString())) return list.getChildAt(i);
        }
        // The failure message lists every text found in the list, so a missing or renamed goods
        // name shows in it.
        throw new AssertionError(name + " not in " + texts(list));
    }

    /** The data part of a reply, read through the app's own client. */
    private static String read(String url) throws Exception {
        // A one-slot array lets the lambdas store the reply; an error stores "errno" with its
        // number, so a caller's contains check fails on it.
        final String[] data = new String[1];
        VolleyManager.getInstance().getWithParams(url, null, response -> data[0] = response,
                error -> data[0] = "errno " + error.getErrNo(), "test");
        // Returns null if neither callback ran during the settle.
        settle(1000);
        return data[0];
    }

    @Test
    public void newGoodsAreListedAndOneGoesToTheCart() throws Exception {
        login();
        NewGoodsActivity activity = openByLink();
        List<String> shown = texts(activity.findViewById(R.id.recycler_view_shop_goods));
        assertTrue(shown.toString(), shown.contains("玻尿酸补水面膜 10片装") && shown.contains("丝绒雾面口红 #正红"));
        // The serum must not be among the listed goods.
        assertFalse(shown.contains("烟酰胺美白精华液 30ml"));

        row(activity, "玻尿酸补水面膜 10片装").findViewById(R.id.adapterShopv2_img_cart).performClick();
        settle(2000);
        assertEquals("已加入购物车了，请及时结算", ShadowToast.getTextOfLatestToast());
        // Checks the server's cart, not just the toast: the mask's bn_goods_id 1101 must be in the
        // cart list.
        assertTrue(read("http://app.example/api/cart/goodslist/v/3").contains("\"bn_goods_id\":\"1101\""));
    }

    @Test
    public void goodsWithSeveralColoursOpenTheProductInstead() throws Exception {
        login();
        NewGoodsActivity activity = openByLink();
        row(activity, "丝绒雾面口红 #正红").findViewById(R.id.adapterShopv2_img_cart).performClick();
        Intent product = nextStarted();
        assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
        // The lipstick's goods_id 13 is passed to the product screen as a string extra.
        assertEquals("13", product.getStringExtra("goods_id"));
    }

    @Test
    public void showsNoBackWordThatDoesNothing() throws Exception {
        NewGoodsActivity activity = openByLink();
        // texts is run over the whole decor view, so the word must be absent from every view of
        // the window.
        assertFalse(texts(activity.getWindow().getDecorView()).contains("返回")); // it goes back by its toolbar
    }

    @Test
    public void aGuestIsSentToLoginInsteadOfAddingToTheCart() throws Exception {
        NewGoodsActivity activity = openByLink();
        row(activity, "玻尿酸补水面膜 10片装").findViewById(R.id.adapterShopv2_img_cart).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());

        // car_num_layout, the cart count, also sends a guest to the login screen.
        activity.findViewById(R.id.car_num_layout).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}

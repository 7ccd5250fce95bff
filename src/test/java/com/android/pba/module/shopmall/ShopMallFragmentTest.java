/*
 * Opens MainActivity, switches to the shop tab and checks the shop fragment's goods list and
 * header links against the seed. The fragment is reached through two fragment managers: the main
 * tab tagged "2", then its child tagged "home_shop". Each click is checked by the Intent that the
 * main activity's shadow records as started. The cart icon is clicked once as a guest and once
 * after login, and each click decides from the login state at that moment.
 */
package com.android.pba.module.shopmall;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.ShopSearchActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop mall tab shows the seed's goods page by page; a goods row opens its product, the header its search and (for a member) cart. */
@RunWith(RobolectricTestRunner.class)
public class ShopMallFragmentTest extends AppTest {

    @Test
    public void shopTabShowsGoodsAndOpensProduct() throws Exception {
        MainActivity main = show(Robolectric.buildActivity(MainActivity.class));
        // This radio button selects the shop tab; settle waits for the goods to load.
        main.findViewById(R.id.raido_group6).performClick();
        settle(3000);
        View shop = main.getSupportFragmentManager().findFragmentByTag("2").getChildFragmentManager().findFragmentByTag("home_shop").getView();
        assertTrue(texts(shop).toString(), texts(shop).contains("玻尿酸补水面膜 10片装"));
        RecyclerView list = (RecyclerView) shop.findViewById(R.id.recycler_view_home);
        // Scrolling to position 4 binds further rows, so a later goods title appears in the texts.
        list.scrollToPosition(4);
        settle(200);
        assertTrue(texts(shop).toString(), texts(shop).contains("氨基酸洁面乳 120g"));

        list.scrollToPosition(1);
        settle(200);
        // The row at adapter position 1 opens ProductInfoActivity with goods_id 11.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("11", next.getStringExtra("goods_id"));

        main.findViewById(R.id.ll_search_shop).performClick();
        assertEquals(ShopSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the cart icon sends a guest to login first, a member to the cart
        main.findViewById(R.id.tv_shop_cart).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The same screen, now logged in, sends the next cart click to ShopCartActivity.
        login();
        main.findViewById(R.id.tv_shop_cart).performClick();
        assertEquals(ShopCartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

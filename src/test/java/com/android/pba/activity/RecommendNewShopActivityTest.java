/*
 * Checks the new-shop page against the test server. open builds the page from a plain intent, runs
 * setup() and then settle(3000) so the goods request can finish. One test walks the whole page in
 * order: the goods list, a goods row's click, and the cart tip before and after login(). next
 * reads the intent the page started last, and each call consumes that intent.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-shop page lists the goods of the new-goods tag; a goods opens its product page; the cart needs a member. */
@RunWith(RobolectricTestRunner.class)
public class RecommendNewShopActivityTest extends AppTest {

    /** The page as the find list's code 999 opens it. */
    private static RecommendNewShopActivity open() throws Exception {
        // setup() takes the activity through create, start and resume, so the page sends its list
        // request before settle is called.
        RecommendNewShopActivity page = Robolectric.buildActivity(RecommendNewShopActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RecommendNewShopActivity.class)).setup().get();
        settle(3000);
        return page;
    }

    private static String next(RecommendNewShopActivity page) {
        // getNextStartedActivity removes the intent it returns. Each click therefore needs exactly
        // one matching next call, and a second call with nothing new started returns null.
        return shadowOf(page).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void newGoodsListedAndOpened() throws Exception {
        RecommendNewShopActivity page = open();
        ListView list = (ListView) page.findViewById(R.id.shop_content_listView);
        assertFalse(page.findViewById(R.id.blank_view).isShown());
        // The list carries header or footer views, so getAdapter returns the wrapper. The wrapped
        // adapter counts only goods rows, which is 2 here.
        HeaderViewListAdapter rows = (HeaderViewListAdapter) list.getAdapter();
        assertEquals(2, rows.getWrappedAdapter().getCount());
        // The row is built straight from the adapter with no convertView and is never attached to
        // the list, so its texts and click listener come only from getView.
        View first = rows.getWrappedAdapter().getView(0, null, list);
        assertTrue(texts(first).toString(), texts(first).contains("玻尿酸补水面膜 10片装"));
        first.performClick();
        assertEquals(ProductInfoActivity.class.getName(), next(page));

        // A guest's tap on the tip starts login. The same tap after login() starts the cart, so
        // these three steps must stay in this order.
        page.findViewById(R.id.txt_tip).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(), next(page));
        login();
        page.findViewById(R.id.txt_tip).performClick();
        assertEquals(ShopCartActivity.class.getName(), next(page));
    }
}

/*
 * Tests the bean-code screen against a server that is restarted, with a fresh login, before each
 * test. exchange types a code and clicks submit, confirms the dialog if one shows, and returns the
 * latest toast. read fetches a URL through the app's VolleyManager and returns either the reply or
 * an errno string. A normal code sends its goods to the cart, and a presale code goes to
 * PayActivity with its presale entity. Empty or unknown codes are refused, and no activity starts.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.widget.EditText;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.PreSellEntity;
import com.android.pba.module.pay.PayActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.net.VolleyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mine > "我的豆码": my codes and their rules; a code exchanged for its goods. */
@RunWith(RobolectricTestRunner.class)
public class MineBeanCodeActivityTest extends AppTest {

    @Before
    public void freshServer() throws Exception {
        // Restarting before each test makes a code used up by one test available again in the
        // next.
        stopServer();
        startServer();
        login();
    }

    private static MineBeanCodeActivity open() throws Exception {
        // Mine's row starts it with a plain intent
        MineBeanCodeActivity activity = Robolectric.buildActivity(MineBeanCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MineBeanCodeActivity.class)).setup().get();
        settle(2000);
        return activity;
    }

    /** Types the code, submits it and confirms the dialog; returns the toast shown then. */
    private static String exchange(MineBeanCodeActivity activity, String code) throws Exception {
        ((EditText) activity.findViewById(R.id.bean_code_et)).setText(code);
        // The 100 ms settle gives the confirm dialog time to show. If none shows, the latest toast
        // is returned directly.
        activity.findViewById(R.id.bean_code_btn).performClick();
        settle(100);
        // Only a dialog that is still showing is confirmed, since getLatestDialog can return one
        // that was dismissed earlier.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.choice_sure).performClick();
            settle(2000);
        }
        // The toast is not reset here, so a call that shows no toast returns an earlier one.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The data part of a reply, read through the app's own client. */
    private static String read(String url) throws Exception {
        // A one-element array lets the lambdas store the result. It stays null if neither callback
        // runs within the settle.
        final String[] data = new String[1];
        VolleyManager.getInstance().getWithParams(url, null, response -> data[0] = response,
                error -> data[0] = "errno " + error.getErrNo(), "test");
        settle(1000);
        return data[0];
    }

    @Test
    public void myCodeIsExchangedForItsGoodsInTheCart() throws Exception {
        MineBeanCodeActivity activity = open();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("PBA8888") && shown.contains("玻尿酸补水面膜 10片装")
                && shown.contains("豆码可兑换对应商品，每个豆码只能使用一次"));

        assertEquals("恭喜您，豆码购买成功", exchange(activity, "PBA8888"));
        Intent cart = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopCartActivity.class.getName(), cart.getComponent().getClassName());
        android.view.View lines = show(Robolectric.buildActivity(ShopCartActivity.class, cart)).findViewById(R.id.recycler_view_shop_cart);
        settle(2000);
        assertTrue(texts(lines).toString(), texts(lines).contains("[豆码购买]玻尿酸补水面膜 10片装"));
        // Opening the screen again must no longer list PBA8888, so the code is used up.
        assertFalse(texts(open().getWindow().getDecorView()).contains("PBA8888"));
    }

    @Test
    public void theCodeTypedAfterTappingAnotherLeavesTheListAlone() throws Exception {
        MineBeanCodeActivity activity = open();
        android.widget.ListView list = activity.findViewById(R.id.bean_code_list_view);
        android.view.View presale = row(list, "PRE6666");
        // The presale row is tapped first. Exchanging the typed PBA8888 afterwards must remove
        // only PBA8888 and keep PRE6666 in the list.
        list.performItemClick(presale, list.getPositionForView(presale), 0);
        exchange(activity, "PBA8888");
        settle(500);
        assertTrue(texts(list).contains("PRE6666"));
        assertFalse(texts(list).contains("PBA8888"));
    }

    @Test
    public void aPresaleCodeGoesToTheCheckoutOfItsPresale() throws Exception {
        MineBeanCodeActivity activity = open();
        exchange(activity, "PRE6666");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("PRE6666", pay.getStringExtra("been_code"));
        PreSellEntity presale = (PreSellEntity) pay.getSerializableExtra("pre_sale");
        assertEquals("1201", presale.getBn_goods_id());
        assertEquals("129.00", presale.getGoods_info().getShop_price());
        // Exchanging a presale code leaves the cart empty, which the app's own client reads back
        // as "[]".
        assertEquals("[]", read("http://app.example/api/cart/goodslist/v/3"));
        // the checkout counts down to the presale's end
        PayActivity checkout = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        until(() -> texts(checkout.getWindow().getDecorView()).contains("烟酰胺美白精华液 30ml"));
        // The checkout shows the presale's shop_price "129.00" with a "¥" prefix.
        assertEquals("¥129.00", ((android.widget.TextView) checkout.findViewById(R.id.tv_goods_price)).getText().toString());
    }

    @Test
    public void anEmptyOrUnknownCodeIsRefused() throws Exception {
        MineBeanCodeActivity activity = open();
        // The empty code is refused as "请输入你要购买的豆码编号！", and the unknown one as "对不起，豆码不存在".
        // Neither starts an activity.
        assertEquals("请输入你要购买的豆码编号！", exchange(activity, ""));
        assertEquals("对不起，豆码不存在", exchange(activity, "NOSUCHCODE"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

package com.android.pba.module.shopcart;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.GoodsList;
import com.android.pba.module.pay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 20: the member's cart from the server; change a number, settle the ticked goods, delete in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartActivityTest extends AppTest {

    private static ShopCartActivity openWithOneGoods() throws Exception {
        login();
        call("/api/cart/autoincr/bn_goods_id/1101/");
        ShopCartActivity cart = show(Robolectric.buildActivity(ShopCartActivity.class));
        settle(2000);
        return cart;
    }

    @Test
    public void cartShowsGoodsChangesNumberAndSettles() throws Exception {
        ShopCartActivity cart = openWithOneGoods();
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.recycler_view_shop_cart);
        assertTrue(texts(list).toString(), texts(list).contains("玻尿酸补水面膜 10片装"));

        list.findViewById(R.id.btn_goods_add).performClick();
        settle(1500);
        assertTrue(call("/api/cart/goodslist/v/3/").contains("\"goods_num\":\"2\""));
        assertEquals("2", ((TextView) list.findViewById(R.id.tv_goods_count)).getText().toString());

        cart.findViewById(R.id.tv_settle).performClick();
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        List<GoodsList> goods = (List<GoodsList>) next.getSerializableExtra("select_goods_list");
        assertEquals("1101", goods.get(0).getBn_goods_id());
        assertEquals("2", goods.get(0).getGoods_num());
    }

    @Test
    public void settleNeedsATickAndEditModeDeletes() throws Exception {
        ShopCartActivity cart = openWithOneGoods();
        cart.findViewById(R.id.tv_settle).performClick();
        assertEquals("请选择要结算的商品!", ShadowToast.getTextOfLatestToast());

        cart.findViewById(R.id.header_menu).performClick();
        cart.findViewById(R.id.tv_all).performClick();
        cart.findViewById(R.id.tv_settle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        assertEquals("[]", call("/api/cart/goodslist/v/3/"));
        View blank = cart.findViewById(R.id.blank_view);
        assertEquals(View.VISIBLE, blank.getVisibility());
        assertTrue(texts(blank).toString(), texts(blank).containsAll(java.util.Arrays.asList("购物车空空的哦～", "丝绒雾面口红 #正红")));
        assertFalse(texts(cart.findViewById(R.id.recycler_view_shop_cart)).contains("玻尿酸补水面膜 10片装"));
    }
}

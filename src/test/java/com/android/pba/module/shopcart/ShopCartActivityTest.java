/*
 * Exercises the member's cart. Lines are added through API calls before the screen opens, then the
 * test clicks on the screen and checks both the views and the cart the server returns from
 * /api/cart/goodslist/v/3/. openWithOneGoods logs in and adds goods 1101 once. The tests cover
 * changing a count and handing the line to PayActivity, the no-selection toast and deletion in
 * edit mode, and points and bargain lines that are paid together and deleted by their own ids.
 * settle lets replies and layout run before any view is read.
 */
package com.android.pba.module.shopcart;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.GoodsList;
import com.android.pba.module.pay.PayActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The member's cart from the server; change a number, settle the ticked goods, delete in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class ShopCartActivityTest extends AppTest {

    /**
     * Login comes before the autoincr call, so the line is added while logged in.
     */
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

        // findViewById returns the first match, here the only row's add button.
        list.findViewById(R.id.btn_goods_add).performClick();
        settle(1500);
        // The add reaches the server: its cart now lists goods_num 2, and the row shows 2.
        assertTrue(call("/api/cart/goodslist/v/3/").contains("\"goods_num\":\"2\""));
        assertEquals("2", ((TextView) list.findViewById(R.id.tv_goods_count)).getText().toString());

        cart.findViewById(R.id.tv_settle).performClick();
        // The started PayActivity receives the lines as select_goods_list, here goods 1101 with
        // count 2.
        Intent next = shadowOf(cart).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        List<GoodsList> goods = (List<GoodsList>) next.getSerializableExtra("select_goods_list");
        assertEquals("1101", goods.get(0).getBn_goods_id());
        assertEquals("2", goods.get(0).getGoods_num());
    }

    @Test
    @Config(qualifiers = "h1200dp") // room for the list below the empty view, where the deleted line stayed
    public void settleNeedsATickAndEditModeDeletes() throws Exception {
        login();
        // Three plain lines are added before the screen opens.
        for (String id : new String[] {"1101", "1201", "1401"}) call("/api/cart/autoincr/bn_goods_id/" + id + "/");
        ShopCartActivity cart = show(Robolectric.buildActivity(ShopCartActivity.class));
        settle(2000);
        // With nothing ticked, settling only shows the choose-goods toast.
        cart.findViewById(R.id.tv_settle).performClick();
        assertEquals("请选择要结算的商品!", ShadowToast.getTextOfLatestToast());

        // In edit mode the settle button deletes: tv_all ticks every line, and the dialog's
        // confirm button sends the delete.
        cart.findViewById(R.id.header_menu).performClick();
        cart.findViewById(R.id.tv_all).performClick();
        cart.findViewById(R.id.tv_settle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        // The server cart is empty afterwards, and the empty view shows its message with a
        // recommended goods title.
        assertEquals("[]", call("/api/cart/goodslist/v/3/"));
        View blank = cart.findViewById(R.id.blank_view);
        assertEquals(View.VISIBLE, blank.getVisibility());
        assertTrue(texts(blank).toString(), texts(blank).containsAll(java.util.Arrays.asList("购物车空空的哦～", "丝绒雾面口红 #正红")));
        Rect cover = new Rect(), line = new Rect(); // the list keeps its line: the opaque empty view stands over it
        View row = row((RecyclerView) cart.findViewById(R.id.recycler_view_shop_cart), "玻尿酸补水面膜 10片装");
        // Passes if the deleted row is gone, is off screen, or lies wholly inside the opaque empty
        // view's visible rectangle.
        assertTrue(blank.isOpaque() && blank.getGlobalVisibleRect(cover) && (row == null || !row.getGlobalVisibleRect(line) || cover.contains(line)));
        // a finger on the white below 猜你喜欢, over an old line's picture, opens nothing
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.recycler_view_shop_cart);
        // cover is now the recommendation grid's area. line starts empty, with top 0, so the loop
        // begins.
        blank.findViewById(R.id.shop_blank_recyclerview).getGlobalVisibleRect(cover);
        line.setEmpty();
        // Walks the rows until one picture's top lies below the grid's bottom; the assertion then
        // requires that such a picture was found.
        for (int i = 0; i < list.getChildCount() && line.top <= cover.bottom; i++) {
            View picture = list.getChildAt(i).findViewById(R.id.iv_goods_img); // the first row, 购物说明, has none
            if (picture != null) picture.getGlobalVisibleRect(line);
        }
        assertTrue(line.toString(), line.top > cover.bottom);
        // A down event and then an up event at the picture's centre make a tap on the window,
        // which must start no activity.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            cart.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action, line.centerX(), line.centerY(), 0));
        }
        settle(500);
        assertEquals(null, shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void pointsLinesSettleTogetherAndDeleteByTheirOwnIds() throws Exception {
        // member 2 (860 points), given an address: 500 points, 50 points + 9.90 and a mask, 98.90 and 10 freight
        login("13900000000");
        // The returned address_id makes the new address the default.
        String address = call("/api/my/addaddress/consignee/Ya/mobile/13900000000/province_id/3/city_id/31/district_id/312/address/Road1/");
        call("/api/my/updatedefaultaddress/address_id/" + JsonParser.parseString(address).getAsJsonObject().get("address_id").getAsString() + "/");
        call("/api/cart/autoincr/bn_goods_id/1101/");
        call("/api/point/exchange/point_id/903/");
        call("/api/point/exchange/point_id/904/");
        ShopCartActivity cart = show(Robolectric.buildActivity(ShopCartActivity.class));
        settle(2000);
        // Ticking all three lines, the plain goods and two points exchanges, shows a count of 3 on
        // the settle button.
        cart.findViewById(R.id.tv_all).performClick();
        assertEquals("结算(3)", ((TextView) cart.findViewById(R.id.tv_settle)).getText().toString());
        cart.findViewById(R.id.tv_settle).performClick();
        PayActivity pay = show(Robolectric.buildActivity(PayActivity.class, shadowOf(cart).getNextStartedActivity()));
        settle(5000);
        RecyclerView rows = pay.findViewById(R.id.recycler_view_pay);
        // Scrolling to the last row binds the summary rows before their texts are read.
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle(200);
        // The summary shows the goods count, the goods total and that total plus freight: 98.90 +
        // 10 = 108.90.
        assertTrue(texts(rows).toString(), texts(rows).containsAll(java.util.Arrays.asList("共3件商品", "¥98.90", "¥108.90")));
        pay.findViewById(R.id.btn_zhifubao_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        // Polls until the order collection holds more than one entry, then reads the first as this
        // order.
        until(() -> server.collection("order").size() > 1);
        JsonObject order = server.collection("order").get(0).getAsJsonObject();
        // One order holds all three lines with both amounts, and the cart is left empty.
        assertEquals(3, order.getAsJsonArray("goods").size());
        assertEquals("98.90 108.90", order.get("goods_amount").getAsString() + " " + order.get("total_money").getAsString());
        assertEquals("[]", call("/api/cart/goodslist/v/3/"));

        // the ordered lines left the cart; a new points line and a bargain delete by their own ids, not the plain line
        call("/api/point/exchange/point_id/902/");
        call("/api/cart/autoincr/bn_goods_id/8301/");
        call("/api/bargain/addcart/id/43/");
        cart = show(Robolectric.buildActivity(ShopCartActivity.class));
        settle(2000);
        cart.findViewById(R.id.header_menu).performClick();
        RecyclerView list = (RecyclerView) cart.findViewById(R.id.recycler_view_shop_cart);
        // In edit mode only the bargain line and, after scrolling to the end so its row is bound,
        // the new points line are ticked.
        row(list, "[砍价商品]木薯水分检测仪").findViewById(R.id.check_box).performClick();
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(200);
        row(list, "[积分兑换]补水面膜试用装").findViewById(R.id.check_box).performClick();
        cart.findViewById(R.id.tv_settle).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        String left = call("/api/cart/goodslist/v/3/");
        assertTrue(left, left.contains("木薯水分检测仪") && !left.contains("补水面膜") && !left.contains("\"type\":\"2\"") && !left.contains("\"type\":\"5\""));
        View reloaded = show(Robolectric.buildActivity(ShopCartActivity.class)).findViewById(R.id.recycler_view_shop_cart);
        // A reloaded screen shows the plain line and no row text starting with a bracketed tag.
        until(() -> texts(reloaded).contains("木薯水分检测仪"));
        assertEquals(java.util.Collections.emptyList(), texts(reloaded).stream().filter(t -> t.startsWith("[")).collect(java.util.stream.Collectors.toList()));
    }
}

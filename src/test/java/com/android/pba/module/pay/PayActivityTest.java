package com.android.pba.module.pay;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.AnnulActivityTest;
import com.android.pba.activity.HonorListActivityTest;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.PreSellEntity;
import com.android.pba.module.cutmerchant.CurMerchantActivity;
import com.android.pba.module.integral.IntegralExchangeActivity;
import com.android.pba.module.order.OrderDetailActivity;
import com.android.pba.module.red.RedBillActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.view.ShSwitchView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Checkout shows the address, freight and price, free freight and the promotion from their
 * thresholds; Alipay (stand-in: unpaid) leaves an unpaid order with those amounts and opens it, WeChat
 * Pay needs its client, the wallet balance pays after the wallet password and is taken from it.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest extends AppTest {

    /** Each test places its own orders on a fresh copy of the seed. */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    /** Checkout of one face mask, as the cart's settle button starts it. */
    private static PayActivity open() throws Exception {
        return open(1);
    }

    private static PayActivity open(int masks) throws Exception {
        return open("1101", masks, "");
    }

    /** Checkout of masks in colour bnGoodsId and the goods rows in more (each led by a comma). */
    private static PayActivity open(String bnGoodsId, int masks, String more) throws Exception {
        login();
        ArrayList<GoodsList> goods = new Gson().fromJson("[{\"goods_id\":\"11\",\"bn_goods_id\":\"" + bnGoodsId + "\",\"type\":\"1\","
                + "\"goods_num\":\"" + masks + "\",\"goods_name\":\"玻尿酸补水面膜 10片装\",\"shop_price\":\"89.00\"}" + more + "]",
                new TypeToken<ArrayList<GoodsList>>() { }.getType());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class);
        intent.putExtra("select_goods_list", goods);
        PayActivity pay = show(Robolectric.buildActivity(PayActivity.class, intent));
        settle(5000);
        return pay;
    }

    /** Scrolls the price rows (the list's footer) into view. */
    private static View showFooter(PayActivity pay) throws Exception {
        RecyclerView list = (RecyclerView) pay.findViewById(R.id.recycler_view_pay);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(200);
        return list;
    }

    private static void confirm(PayActivity pay, int button) throws Exception {
        pay.findViewById(button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
    }

    @Test
    public void alipayLeavesTheOrderUnpaidAndOpensIt() throws Exception {
        PayActivity pay = open();
        assertTrue(texts(pay.getWindow().getDecorView()).contains("小美"));
        List<String> footer = texts(showFooter(pay));
        assertTrue(footer.toString(), footer.containsAll(List.of("¥10", "¥99.00")));

        confirm(pay, R.id.btn_zhifubao_pay);
        assertEquals("支付宝付款失败!", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(pay.isFinishing());
        // the unpaid order keeps the goods' amounts and the address
        OrderDetailActivity detail = show(Robolectric.buildActivity(OrderDetailActivity.class, next));
        RecyclerView rows = detail.findViewById(R.id.recycler_view_order_detail);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 2);
        assertTrue(texts(rows).toString(), texts(rows).containsAll(List.of("小美", "待付款")));
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle(200);
        assertTrue(texts(rows).toString(), texts(rows).containsAll(List.of("¥89.00", "¥10.00", "¥99.00")));
    }

    /** Checkout of two presale serums, as a presale bean code hands it over. */
    private static PayActivity presale() throws Exception {
        login();
        PreSellEntity presale = new Gson().fromJson("{\"presell_id\":\"71\",\"bn_goods_id\":\"1201\",\"presell_price\":\"129.00\","
                + "\"freight\":\"0\",\"end_time\":\"4102444800\",\"goods_info\":{\"goods_id\":\"12\",\"bn_goods_id\":\"1201\",\"type\":\"6\","
                + "\"goods_num\":\"2\",\"goods_name\":\"烟酰胺美白精华液 30ml\",\"shop_price\":\"129.00\",\"finally_pay\":\"129.00\",\"expires\":\"4102444800\"}}",
                PreSellEntity.class);
        PayActivity pay = show(Robolectric.buildActivity(PayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("pre_sale", presale)));
        settle(3000);
        return pay;
    }

    /** Pays the checkout by Alipay (stand-in: unpaid) and opens the order it leaves, scrolled to the given row. */
    private static RecyclerView orderRows(PayActivity pay, int row) throws Exception {
        confirm(pay, R.id.btn_zhifubao_pay);
        OrderDetailActivity detail = show(Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(pay).getNextStartedActivity()));
        RecyclerView rows = detail.findViewById(R.id.recycler_view_order_detail);
        until(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 2);
        rows.scrollToPosition(row < 0 ? rows.getAdapter().getItemCount() - 1 : row);
        settle(200);
        return rows;
    }

    @Test
    public void presaleOrderKeepsItsGoodsRowPrice() throws Exception {
        RecyclerView rows = orderRows(presale(), 1);
        assertEquals("¥258.00", ((TextView) rows.findViewById(R.id.tv_goods_price)).getText().toString());
    }

    @Test
    public void presaleChargesThePromotionItShows() throws Exception {
        PayActivity pay = presale();
        // 2 x 129.00 less the member's 10.00 envelope and the 20.00 promotion
        List<String> footer = texts(showFooter(pay));
        assertTrue(footer.toString(), footer.containsAll(List.of("-¥20", "¥228.00")));
        assertTrue(texts(orderRows(pay, -1)).contains("¥228.00"));
    }

    @Test
    public void threeMasksShipFreeWithThePromotion() throws Exception {
        PayActivity pay = open(3);
        List<String> footer = texts(showFooter(pay));
        // 267.00 less the member's 10.00 envelope (from 99.00) and the 20.00 promotion
        assertTrue(footer.toString(), footer.containsAll(List.of("免运费", "-¥20", "¥237.00")));
    }

    @Test
    public void theMembersEnvelopeShowsAndTheSwitchedOffPasswordIsNotAsked() throws Exception {
        login();
        call("/api/bill/editpasswordswitch/switch/0/");
        View footer = showFooter(open(2));
        assertTrue(texts(footer).toString(), texts(footer).contains("10元"));
        footer.findViewById(R.id.switch_balance).performClick();
        settle(500);
        assertTrue(((ShSwitchView) footer.findViewById(R.id.switch_balance)).isOn());
        assertEquals(View.VISIBLE, footer.getRootView().findViewById(R.id.btn_balance_pay).getVisibility());
    }

    @Test
    public void aSecondColourReachesTheEnvelope() throws Exception {
        // one lipstick in its second colour (#豆沙, bn 1302) at 129.00 reaches the envelope usable from 99
        assertTrue(texts(showFooter(open("1302", 1, ""))).contains("10元"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theEnvelopeChooserShowsTheDates() throws Exception {
        login();
        call("/api/wallet/exchange/wallet_id/811/");
        View footer = showFooter(open(2));
        touch(footer.findViewById(R.id.ll_red_envelope));
        settle(500);
        List<String> rows = texts(ShadowDialog.getLatestDialog().findViewById(R.id.red_list));
        assertTrue(rows.toString(), rows.toString().contains("有效期："));
    }

    @Test
    public void wechatPayNeedsItsClient() throws Exception {
        PayActivity pay = open();
        confirm(pay, R.id.btn_wexin_pay);
        assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", call("/api/order/list/order_status/10/"));
    }

    /** Turns the balance switch on and types the wallet password into its dialog. */
    private static void useBalance(PayActivity pay, String password) throws Exception {
        showFooter(pay).findViewById(R.id.switch_balance).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int[] boxes = {R.id.pwd1, R.id.pwd2, R.id.pwd3, R.id.pwd4, R.id.pwd5, R.id.pwd6};
        for (int i = 0; i < boxes.length; i++) {
            EditText digit = (EditText) dialog.findViewById(boxes[i]);
            digit.requestFocus();
            digit.setText(password.substring(i, i + 1));
        }
        dialog.findViewById(R.id.sure_id).performClick();
        settle(1500);
    }

    @Test
    public void walletBalancePaysAfterThePassword() throws Exception {
        PayActivity pay = open();
        useBalance(pay, PASSWORD);
        assertEquals(View.VISIBLE, pay.findViewById(R.id.btn_balance_pay).getVisibility());
        assertFalse(pay.findViewById(R.id.btn_zhifubao_pay).isShown());

        confirm(pay, R.id.btn_balance_pay);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(PayResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(call("/api/order/list/").contains("\"order_id\":\"" + next.getStringExtra("order_id") + "\""));
        // the 99.00 came out of the wallet's 200.00
        com.android.pba.module.red.RedActivity wallet = show(Robolectric.buildActivity(com.android.pba.module.red.RedActivity.class));
        until(() -> texts(wallet.findViewById(R.id.red_lv)).contains("101.00"));
        assertTrue(texts(wallet.findViewById(R.id.red_lv)).contains("101.00"));
    }

    @Test
    public void aBalanceThatCoversTheOrderPaysItLessThePromotion() throws Exception {
        // a mask and two cleansers, 207.00, less the 10.00 envelope and the 20.00 promotion, from the 200.00 balance
        PayActivity pay = open("1101", 1, ",{\"goods_id\":\"14\",\"bn_goods_id\":\"1401\",\"type\":\"1\",\"goods_num\":\"2\","
                + "\"goods_name\":\"氨基酸洁面乳 120g\",\"shop_price\":\"59.00\"}");
        useBalance(pay, PASSWORD);
        List<String> shown = texts(pay.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("-¥20", "可用余额支付177.00元", "¥0.00")));
    }

    @Test
    public void cancellingTheUnpaidOrderGivesBackItsBalanceAndEnvelope() throws Exception {
        // three masks, 237.00 after the envelope and the promotion: the whole 200.00 balance and 37.00 by Alipay (unpaid)
        PayActivity pay = open(3);
        useBalance(pay, PASSWORD);
        OrderDetailActivity detail = (OrderDetailActivity) orderRows(pay, 0).getContext();
        detail.findViewById(R.id.tv_after_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(1500);
        assertEquals("订单成功加入回收站!", ShadowToast.getTextOfLatestToast());
        assertTrue(call("/api/wallet/account/").contains("\"balance\":\"200.00\""));
        assertTrue(texts(showFooter(open(2))).contains("10元"));
        // the bill (我的钱包 → 账单) shows the payment and the give-back, newest first, above the seed's two
        assertEquals(List.of("红包退回", "+10.00", "余额退款", "+200.00", "红包支付", "-10.00", "余额支付", "-200.00",
                "余额支付", "-24.50", "余额充值", "+50.00"), bill());
        login("13900000000");
        assertEquals(List.of(), bill());
    }

    @Test
    public void aCutBargainIsChargedItsCutPrice() throws Exception {
        // the tester cut from 199.00 to 149.00 and a mask: 238.00 less the envelope and the promotion,
        // 200.00 of it from the balance and 8.00 by Alipay (unpaid)
        login();
        call("/api/cart/autoincr/bn_goods_id/1101/");
        buyTheBargain();
        PayActivity pay = payTheCart();
        List<String> shown = texts(pay.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("10元", "-¥20", "可用余额支付200.00元", "¥8.00")));

        RecyclerView rows = orderRows(pay, 2);
        assertTrue(texts(rows).toString(), texts(rows).containsAll(List.of("[砍价商品]木薯水分检测仪", "¥149.00")));
        cancelGivesBackTheBalanceAndEnvelope(rows, "¥238.00", "¥8.00");
        // the cart holds the bargain again, so the cancelled order can't have it back
        buyTheBargain();
        assertEquals("已加入购物车", restore(rows));
    }

    /** 加入购物车 on the tester's bargain page (cut 43). */
    private static void buyTheBargain() throws Exception {
        CurMerchantActivity bargain = show(Robolectric.buildActivity(CurMerchantActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CurMerchantActivity.class).putExtra("cut_id", "43")));
        settle(2000);
        bargain.findViewById(R.id.buy_btn).performClick();
        settle(2000);
    }

    @Test
    @Config(qualifiers = "h1200dp") // both goods rows show, in whichever order the cart hands them over
    public void aPointsItemIsChargedItsMoney() throws Exception {
        // 50 points + 9.90 and three masks: 276.90 less the envelope and the promotion,
        // 200.00 of it from the balance and 46.90 by Alipay (unpaid)
        login();
        call("/api/cart/autoincr/bn_goods_id/1101/");
        call("/api/cart/updategoodsnum/bn_goods_id/1101/goods_num/3/");
        IntegralExchangeActivity item = show(Robolectric.buildActivity(IntegralExchangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntegralExchangeActivity.class).putExtra("point_id", "904")));
        settle(2000);
        item.findViewById(R.id.tv_exchange_btn).performClick();
        settle(2000);
        PayActivity pay = payTheCart();
        List<String> shown = texts(pay.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("10元", "-¥20", "可用余额支付200.00元", "¥46.90")));

        RecyclerView rows = orderRows(pay, 1);
        assertTrue(texts(rows).toString(), texts(rows).containsAll(List.of("[积分兑换]玫瑰保湿喷雾 50ml", "¥9.90", "积分抵扣50")));
        cancelGivesBackTheBalanceAndEnvelope(rows, "¥276.90", "¥46.90");
    }

    @Test
    @Config(qualifiers = "h1200dp") // both goods rows show, and the event's seckill row
    public void aSeckillItemIsChargedItsPriceAndTakenOnceTillItsOrderIsCancelled() throws Exception {
        // the 1.00 seckill mask and two serums: 319.00 less the envelope and the promotion,
        // 200.00 of it from the balance and 89.00 by Alipay (unpaid)
        login();
        call("/api/cart/autoincr/bn_goods_id/1201/");
        call("/api/cart/updategoodsnum/bn_goods_id/1201/goods_num/2/");
        assertEquals("抢购成功", snapUp());
        RecyclerView rows = orderRows(payTheCart(), 1);
        assertTrue(texts(rows).toString(), texts(rows).containsAll(List.of("[抢购商品]玻尿酸补水面膜 10片装", "¥1.00")));
        assertEquals("每人限抢一件", snapUp());
        cancelGivesBackTheBalanceAndEnvelope(rows, "¥319.00", "¥89.00");
        assertEquals("抢购成功", snapUp());
        // the cart holds the seckill again, so the cancelled order can't have it back
        assertEquals("每人限抢一件", restore(rows));
    }

    /** 恢复订单 on the cancelled order, opened again; the toast it leaves, the order staying cancelled. */
    private static String restore(RecyclerView rows) throws Exception {
        Intent intent = ((OrderDetailActivity) rows.getContext()).getIntent();
        OrderDetailActivity detail = show(Robolectric.buildActivity(OrderDetailActivity.class, intent));
        settle(2000);
        TextView button = detail.findViewById(R.id.tv_after_pay);
        assertEquals("恢复订单", button.getText().toString());
        button.performClick();
        settle(1500);
        assertTrue(call("/api/order/content/order_id/" + intent.getStringExtra("order_id") + "/").contains("\"order_status\":\"60\""));
        return ShadowToast.getTextOfLatestToast();
    }

    /** 立即抢购 on the event page's seckill mask; the toast it leaves. */
    private static String snapUp() throws Exception {
        AnnulActivityTest.snapButton(AnnulActivityTest.openByLink("3")).performClick();
        settle(2000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Settles all of the cart's goods and turns the balance on. */
    private static PayActivity payTheCart() throws Exception {
        ShopCartActivity cart = show(Robolectric.buildActivity(ShopCartActivity.class));
        settle(2000);
        cart.findViewById(R.id.tv_all).performClick();
        cart.findViewById(R.id.tv_settle).performClick();
        PayActivity pay = show(Robolectric.buildActivity(PayActivity.class, shadowOf(cart).getNextStartedActivity()));
        settle(5000);
        useBalance(pay, PASSWORD);
        return pay;
    }

    /** The order's goods amount and amount left, then cancelling it gives back the 200.00 balance and the 10.00 envelope. */
    private static void cancelGivesBackTheBalanceAndEnvelope(RecyclerView rows, String goods, String left) throws Exception {
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        settle(200);
        assertTrue(texts(rows).toString(), texts(rows).containsAll(List.of(goods, left)));
        rows.getRootView().findViewById(R.id.tv_after_pay).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(1500);
        assertTrue(call("/api/wallet/account/").contains("\"balance\":\"200.00\""));
        assertEquals(List.of("红包退回", "+10.00", "余额退款", "+200.00", "红包支付", "-10.00", "余额支付", "-200.00"), bill().subList(0, 8));
    }

    /** 我的钱包 → 账单 once loaded: the rows' types and amounts, top first. */
    private static List<String> bill() throws Exception {
        RedBillActivity bill = show(Robolectric.buildActivity(RedBillActivity.class));
        ListView rows = bill.findViewById(R.id.red_lv);
        until(rows::isShown);
        return HonorListActivityTest.shown(rows).stream().filter(t -> t.matches("[+-][0-9.]+|(余额|红包)..")).collect(Collectors.toList());
    }

    @Test
    public void anEnvelopeIsSpentByItsOrder() throws Exception {
        PayActivity first = open(2);
        confirm(open(2), R.id.btn_zhifubao_pay);
        // the first checkout still holds the envelope that the second one spent
        confirm(first, R.id.btn_zhifubao_pay);
        assertEquals("下单出现异常了，红包不可用请重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(texts(showFooter(open(2))).contains("10元"));
    }

    @Test
    public void aWrongPasswordLeavesTheBalanceOff() throws Exception {
        PayActivity pay = open();
        useBalance(pay, "654321");
        assertEquals("密码不正确，请重新输入!", ShadowToast.getTextOfLatestToast());
        assertFalse(((ShSwitchView) pay.findViewById(R.id.switch_balance)).isOn());
    }

    @Test
    @Config(qualifiers = "h1200dp") // both goods rows show
    public void aHeldItemShowsTheTimeLeft() throws Exception {
        PayActivity pay = open("1101", 1, ",{\"goods_id\":\"12\",\"bn_goods_id\":\"1201\",\"type\":\"3\",\"goods_num\":\"1\","
                + "\"goods_name\":\"烟酰胺美白精华液 30ml\",\"shop_price\":\"1.00\",\"expires\":\"" + (System.currentTimeMillis() / 1000 + 7200) + "\"}");
        List<String> shown = texts(showFooter(pay));
        assertTrue(shown.toString(), shown.stream().anyMatch(text -> text.startsWith("01:5")));
    }

    @Test
    @Config(qualifiers = "h1200dp") // both goods rows show
    public void anItemWhoseHoldRunsOutLeavesTheTotals() throws Exception {
        // a seckill serum held for half a minute more goes from the order, and from its totals
        PayActivity pay = open("1101", 1, ",{\"goods_id\":\"12\",\"bn_goods_id\":\"1201\",\"type\":\"3\",\"goods_num\":\"1\","
                + "\"goods_name\":\"烟酰胺美白精华液 30ml\",\"shop_price\":\"1.00\",\"expires\":\"" + (System.currentTimeMillis() / 1000 + 30) + "\"}");
        assertTrue(texts(showFooter(pay)).toString(), texts(showFooter(pay)).containsAll(List.of("共2件商品", "¥90.00")));
        settle(30000);
        List<String> footer = texts(showFooter(pay));
        assertTrue(footer.toString(), footer.contains("共1件商品") && !footer.contains("¥90.00")
                && !footer.contains("[抢购商品]烟酰胺美白精华液 30ml"));
    }

    @Test
    public void noAddressRefusesTheOrder() throws Exception {
        login();
        call("/api/my/deleteaddress/address_id/701/");
        call("/api/my/deleteaddress/address_id/702/");
        PayActivity pay = open();
        assertTrue(texts(pay.getWindow().getDecorView()).contains("还没有地址哦，请点击添加！"));
        assertFalse(pay.findViewById(R.id.tv_consignee).isShown());
        confirm(pay, R.id.btn_zhifubao_pay);
        assertEquals("请设置收货地址！", ShadowToast.getTextOfLatestToast());
    }
}

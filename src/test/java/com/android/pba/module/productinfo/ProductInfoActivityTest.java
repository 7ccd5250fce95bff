/*
 * Exercises the product page against the test server: opening it by goods id, switching to the
 * comments tab, adding to the cart, buying now, and the guest and unknown-goods cases. Cart
 * effects are checked either through a raw GET made with the app's own VolleyManager or by opening
 * the cart screen and reading its rows. Several tests skip the activity and drive
 * ProductEvaluationAdapter directly, binding one view holder to successive comments to check that
 * a reused row drops what it showed before. Tests that touch the cart call login first, and the
 * guest test relies on not doing so.
 */
package com.android.pba.module.productinfo;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.ProductEvaluationEntity;
import com.android.pba.module.pay.PayActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.net.VolleyManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The product page shows the goods and its comments from the server and adds it to the member's cart or buys it now. */
@RunWith(RobolectricTestRunner.class)
public class ProductInfoActivityTest extends AppTest {

    /**
     * Starts the page for one goods id through show and settles, so the product request has
     * answered before any view is read. Callers get a page that is already filled, or that already
     * shows its blank view for an unknown id.
     */
    private static ProductInfoActivity open(String goodsId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class);
        intent.putExtra("goods_id", goodsId);
        ProductInfoActivity product = show(Robolectric.buildActivity(ProductInfoActivity.class, intent));
        settle(2000);
        return product;
    }

    /** The product's tabs, turned to its comments. */
    private static ViewPager comments(ProductInfoActivity product) throws Exception {
        // Page index 1 is the comments tab, as the tab-click test also asserts, and settling
        // afterward lets that tab load its comments.
        ViewPager tabs = (ViewPager) product.findViewById(R.id.view_pager_product_detail);
        tabs.setCurrentItem(1);
        settle(1500);
        return tabs;
    }

    /** The data of a GET through the app's own requests, or the errno of its error. */
    static String read(String path) throws Exception {
        // A one-slot array holds the result because the lambdas can only capture effectively final
        // locals. It stays null if neither callback fires within the settle, and an error turns
        // into the text errno followed by its number.
        final String[] out = new String[1];
        VolleyManager.getInstance().getWithParams("http://app.example" + path, null,
                response -> out[0] = response, error -> out[0] = "errno " + error.getErrNo(), "test");
        settle(1000);
        return out[0];
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void productShowsAndGoesIntoTheCart() throws Exception {
        login();
        ProductInfoActivity product = open("11");
        List<String> shown = texts(product.findViewById(R.id.merchandise_info_layout));
        assertTrue(shown.toString(), shown.contains("玻尿酸补水面膜 10片装"));
        assertTrue(shown.toString(), shown.contains("89.00"));
        assertFalse(texts(product.getWindow().getDecorView()).contains("您查看的商品暂时下架啦..."));
        ((AppBarLayout) product.findViewById(R.id.app_bar_layout)).setExpanded(false, false); // scrolled up to the tabs
        settle(100);
        touch(withText(product.findViewById(R.id.indicator_product_detail), "商品评价"));
        ViewPager tabs = (ViewPager) product.findViewById(R.id.view_pager_product_detail);
        assertEquals(1, tabs.getCurrentItem());
        assertTrue(texts(tabs).toString(), texts(tabs).contains("敷完脸很水润，会回购"));

        product.findViewById(R.id.product_add_car_btn_bottom).performClick();
        settle(1500);
        assertEquals("已加入购物车了,请及时结算", ShadowToast.getTextOfLatestToast());
        // The cart is read back from the server rather than from the screen, and goods 11 is
        // expected as bn_goods_id 1101, the same id that buy-now sends to checkout.
        assertTrue(read("/api/cart/goodslist/v/3/").contains("\"bn_goods_id\":\"1101\""));
    }

    @Test
    public void theChosenColourGoesIntoTheCart() throws Exception {
        login();
        ProductInfoActivity product = open("13");
        ((AdapterView<?>) product.findViewById(R.id.grid_view_color)).performItemClick(null, 1, 1);
        product.findViewById(R.id.product_add_car_btn_bottom).performClick();
        settle(1500);
        View rows = show(Robolectric.buildActivity(ShopCartActivity.class)).findViewById(R.id.recycler_view_shop_cart);
        // The cart list fills asynchronously, so the row text is polled through until before the
        // full assertion reads it.
        until(() -> texts(rows).contains("#豆沙"));
        assertTrue(texts(rows).toString(), texts(rows).containsAll(List.of("丝绒雾面口红 #正红", "#豆沙", "¥129.00")));
    }

    @Test
    @Config(qualifiers = "h1200dp") // room for both cart lines
    public void aProductWhoseBargainIsInTheCartGoesInBesideIt() throws Exception {
        login();
        // Bargain 43 is put in the cart first, so product 83 is added while its bargain line
        // already exists.
        call("/api/bargain/addcart/id/43/");
        open("83").findViewById(R.id.product_add_car_btn_bottom).performClick();
        settle(1500);
        ViewGroup rows = show(Robolectric.buildActivity(ShopCartActivity.class)).findViewById(R.id.recycler_view_shop_cart);
        until(() -> row(rows, "[砍价商品]木薯水分检测仪") != null);
        // Adding one more on the full-price ¥199.00 row should make that line ×2 at 2 × 199.00 =
        // 398.00, while the bargain line stays ×1 at 149.00.
        row(rows, "¥199.00").findViewById(R.id.btn_goods_add).performClick();
        settle(1500);
        // a new line beside the bargain, at the product's own price; counting it up leaves the bargain ×1
        ViewGroup again = show(Robolectric.buildActivity(ShopCartActivity.class)).findViewById(R.id.recycler_view_shop_cart);
        until(() -> row(again, "[砍价商品]木薯水分检测仪") != null);
        assertTrue(texts(again).toString(), texts(row(again, "木薯水分检测仪")).containsAll(List.of("¥398.00", "×2"))
                && texts(row(again, "[砍价商品]木薯水分检测仪")).containsAll(List.of("¥149.00", "×1")));
    }

    @Test
    public void aPraisedCommentKeepsItsCount() throws Exception {
        login();
        // Praising the first comment and then reading the count from a newly opened page checks
        // that the praise reached the server and not just the screen.
        comments(open("11")).findViewById(R.id.iv_prise).performClick();
        settle(1500);
        assertEquals("4", ((TextView) comments(open("11")).findViewById(R.id.tv_prise_count)).getText().toString());
    }

    @Test
    public void aFailedRefreshStopsTheRefreshHeader() throws Exception {
        ProductInfoActivity product = open("11");
        PtrFrameLayout refresh = (PtrFrameLayout) product.findViewById(R.id.pba_ptr_frame);
        refresh.setDurationToCloseHeader(0); // the header moves at once: its scroll never ends on the test's looper
        // With the server stopped the refresh request fails, and the assertion only needs the
        // refresh header to have stopped refreshing after that failure.
        server.stop();
        refresh.autoRefresh(true, 0);
        settle(3000);
        startServer();
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aRowShowingAPraisedCommentSendsNoPraiseForTheCommentItShowedBefore() throws Exception {
        List<ProductEvaluationEntity.CommentEntity> comments = new ArrayList<>();
        for (String status : new String[] {"1", "0"}) {
            // Two comments are built, index 0 with id 501 and praise_status 1 and index 1 with id
            // 500 and praise_status 0, each id ending in its status digit.
            comments.add(new Gson().fromJson("{\"goods_comment_id\":\"50" + status + "\",\"comment_pics\":[],\"praise_status\":" + status + "}",
                    ProductEvaluationEntity.CommentEntity.class));
        }
        ProductEvaluationAdapter adapter = new ProductEvaluationAdapter(RuntimeEnvironment.getApplication(), comments);
        final List<String> praised = new ArrayList<>();
        adapter.setCommentActionListener(new ProductEvaluationAdapter.CommentActionListener() {
            public void onPictureClick(int commentIndex, int pictureIndex) {}
            public void onPraiseClick(int commentIndex, String commentId) { praised.add(commentId); }
        });
        ProductEvaluationAdapter.CommentViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        adapter.onBindViewHolder(row, 1); // the row is reused for the comment already praised
        row.praiseIcon.performClick();
        // The listener must receive nothing, and in particular not 501, the id the row was bound
        // to first.
        assertEquals(List.of(), praised);
    }

    @Test
    public void aRefreshedCommentShowsItsOwnPictures() throws Exception {
        List<ProductEvaluationEntity.CommentEntity> comments = new ArrayList<>();
        ProductEvaluationAdapter adapter = new ProductEvaluationAdapter(RuntimeEnvironment.getApplication(), comments);
        ProductEvaluationAdapter.CommentViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        for (String pics : new String[] {"[[\"a.jpg\"]]", "[[\"b.jpg\"],[\"c.jpg\"]]"}) {
            comments.clear(); // a refresh brings a newer comment to the top
            comments.add(new Gson().fromJson("{\"comment_pics\":" + pics + "}", ProductEvaluationEntity.CommentEntity.class));
            adapter.onBindViewHolder(row, 0);
        }
        // The first binding brings one picture and the second brings two. Keeping the old views
        // would leave 1 + 2 = 3 children, so exactly 2 shows the layout is rebuilt on each
        // binding.
        assertEquals(2, row.picturesLayout.getChildCount());
    }

    @Test
    public void picturesThatComeBeforeTheirTabIsMadeShow() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductInfoActivity.class).putExtra("goods_id", "11");
        // The screen is created and started but not resumed, so the page has no layout yet when
        // the goods answer arrives. It is added to screens by hand because show is not used here.
        ActivityController<ProductInfoActivity> screen = Robolectric.buildActivity(ProductInfoActivity.class, intent).create().start();
        screens.add(screen);
        // the goods arrive before the first layout makes the pictures tab
        settle(2000);
        screen.resume().visible();
        settle(500);
        ViewPager tabs = (ViewPager) screen.get().findViewById(R.id.view_pager_product_detail);
        // Goods 11 should give the pictures tab exactly one item, and the tab's empty-state text
        // must not show.
        assertEquals(1, ((RecyclerView) tabs.findViewById(R.id.recycle_view_product_picture)).getAdapter().getItemCount());
        assertFalse(texts(tabs).contains("没有相关图片哦！"));
    }

    @Test
    public void buyNowTakesTheChosenNumberToCheckout() throws Exception {
        login();
        ProductInfoActivity product = open("11");
        product.findViewById(R.id.product_buy_btn_bottom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The single tap on the add button is what must bring the quantity sent to checkout to the
        // asserted 2.
        dialog.findViewById(R.id.tv_add).performClick();
        dialog.findViewById(R.id.sure).performClick();

        Intent next = shadowOf(product).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), next.getComponent().getClassName());
        // Buy now skips the cart, and the chosen goods travel to PayActivity as a serialized list
        // whose first entry is checked.
        GoodsList goods = ((List<GoodsList>) next.getSerializableExtra("select_goods_list")).get(0);
        assertEquals("1101", goods.getBn_goods_id());
        assertEquals("2", goods.getGoods_num());
    }

    @Test
    public void guestIsSentToLoginAndUnknownGoodsShowsBlank() throws Exception {
        // There is no login here, so adding to the cart must start the login screen instead of
        // sending anything to the server.
        ProductInfoActivity product = open("11");
        product.findViewById(R.id.product_add_car_btn_bottom).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(product).getNextStartedActivity().getComponent().getClassName());

        // Goods 999 is unknown to the test server, so the page must show the blank view inside its
        // product info layout.
        ProductInfoActivity missing = open("999");
        View blank = missing.findViewById(R.id.merchandise_info_layout).findViewById(R.id.blank_view);
        assertEquals(View.VISIBLE, blank.getVisibility());
    }
}

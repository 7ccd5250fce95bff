/*
 * Robolectric tests for the goods list opened by a keyword or a tag. `open` points any intent at
 * the screen, starts it through the base class's `show`, and waits. `lipsticks` rewrites the
 * server's seed with extra lipstick goods so that paging can be exercised. Each paging test
 * restores the default seed in a finally block, because the system property and the restarted
 * server are shared by every later test.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.ShopTagEntity;
import com.android.pba.module.productinfo.ProductInfoActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods of a keyword or a tag; a row opens the product; no match shows the blank view. */
@RunWith(RobolectricTestRunner.class)
public class ShopTagDetailActivityTest extends AppTest {

    private static ShopTagDetailActivity open(Intent intent) throws Exception {
        // `setClass` fills in the component, so callers only build the extras.
        ShopTagDetailActivity screen = show(Robolectric.buildActivity(ShopTagDetailActivity.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ShopTagDetailActivity.class)));
        settle(2000);
        return screen;
    }

    @Test
    public void keywordShowsMatchingGoodsAndOpensProduct() throws Exception {
        ShopTagDetailActivity screen = open(new Intent().putExtra(ShopTagDetailActivity.SHOP_TAG_NAME, "口红"));
        List<String> shown = texts(screen.findViewById(R.id.recycler_view_shop));
        // A keyword search shows only matching goods: the lipstick appears and the mask does not.
        assertTrue(shown.toString(), shown.contains("丝绒雾面口红 #正红"));
        assertFalse(shown.toString(), shown.contains("玻尿酸补水面膜 10片装"));

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view_shop);
        // The first row on screen is the matching lipstick, and clicking it passes its id, 13, to
        // the product screen.
        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13", next.getStringExtra("goods_id"));
    }

    @Test
    public void tagShowsItsGoods() throws Exception {
        // The tag is built with Gson from the JSON a server would send, so its name, type and link
        // are set the same way.
        ShopTagEntity tag = new com.google.gson.Gson().fromJson("{\"name\":\"面膜\",\"type\":9,\"link\":\"面膜\"}", ShopTagEntity.class);
        ShopTagDetailActivity screen = open(new Intent().putExtra(ShopTagDetailActivity.SHOP_TAG, tag));
        List<String> shown = texts(screen.findViewById(R.id.recycler_view_shop));
        assertTrue(shown.toString(), shown.contains("玻尿酸补水面膜 10片装"));
        assertFalse(shown.toString(), shown.contains("丝绒雾面口红 #正红"));
    }

    @Test
    public void blankViewAfterAFailedLoadLoadsAgain() throws Exception {
        // With the server stopped, the first load fails. The server is back before the blank view
        // is clicked, so the retry that click starts can succeed.
        server.stop();
        ShopTagDetailActivity screen = open(new Intent().putExtra(ShopTagDetailActivity.SHOP_TAG_NAME, "口红"));
        startServer();
        assertTrue(screen.findViewById(R.id.bv_beaty).isShown());
        screen.findViewById(R.id.bv_beaty).performClick();
        settle(2000);
        assertTrue(texts(screen.findViewById(R.id.recycler_view_shop)).contains("丝绒雾面口红 #正红"));
    }

    /** Starts the server on a seed with this many more lipsticks than the one it holds. */
    private static void lipsticks(int more) throws Exception {
        // The seed is read from a path relative to the test's working directory.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        JsonArray goods = data.getAsJsonObject("collections").getAsJsonArray("goods");
        for (int i = 1; i <= more; i++) {
            // Each copy is a deep copy of the seed's third goods entry, so changing it leaves the
            // original untouched. With `more` = 3, the copies get ids 901, 902 and 903 and names
            // ending "#1" to "#3".
            JsonObject lipstick = goods.get(2).getAsJsonObject().deepCopy();
            lipstick.addProperty("goods_id", String.valueOf(900 + i));
            lipstick.addProperty("goods_name", "丝绒雾面口红 #" + i);
            goods.add(lipstick);
        }
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, data.toString());
        // The server is restarted so that it reads the temporary seed named by this property.
        System.setProperty("pba.seed", seed.toString());
        stopServer();
        startServer();
    }

    /** Scrolls the list to its end and lets it come to rest there. */
    private static void scrollToEnd(RecyclerView list) throws Exception {
        // The jump puts the last position on screen. The one-pixel smooth scroll that follows then
        // makes a scroll happen while the list is already at its end, which gives end-of-list
        // loading something to react to.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(200);
        list.smoothScrollBy(0, 1);
        settle(2000);
    }

    @Test
    public void anEmptyNextPageEndsTheListUnderItsGoods() throws Exception {
        try {
            // One lipstick in the seed plus nine copies gives ten goods, so the next page is
            // requested and comes back empty.
            lipsticks(9); // one full page
            ShopTagDetailActivity screen = open(new Intent().putExtra(ShopTagDetailActivity.SHOP_TAG_NAME, "口红"));
            scrollToEnd((RecyclerView) screen.findViewById(R.id.recycler_view_shop));
            assertFalse(screen.findViewById(R.id.bv_beaty).isShown());
            // When the list simply ends, the footer stays without text and the blank view is not
            // shown.
            assertTrue(texts(screen.footerView).toString(), texts(screen.footerView).isEmpty());
        } finally {
            System.clearProperty("pba.seed");
            stopServer();
            startServer();
        }
    }

    @Test
    public void aFailedNextPageLoadsAgainOnTheNextScroll() throws Exception {
        try {
            // Eleven lipsticks need a second page, and that page's first request is made while the
            // server is down.
            lipsticks(10); // a full page and one more
            ShopTagDetailActivity screen = open(new Intent().putExtra(ShopTagDetailActivity.SHOP_TAG_NAME, "口红"));
            RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view_shop);
            stopServer();
            scrollToEnd(list);
            startServer();
            scrollToEnd(list);
            // The second scroll, after the server is back, loads the remaining lipstick, giving
            // eleven goods plus the footer row.
            assertEquals(11 + 1, list.getAdapter().getItemCount()); // all eleven and the footer
        } finally {
            System.clearProperty("pba.seed");
            stopServer();
            startServer();
        }
    }

    @Test
    public void noMatchShowsBlankView() throws Exception {
        ShopTagDetailActivity screen = open(new Intent().putExtra(ShopTagDetailActivity.SHOP_TAG_NAME, "不存在的东西"));
        // A keyword with no matching goods shows the blank view with its no-results message.
        assertTrue(texts(screen.findViewById(R.id.bv_beaty)).contains("没有搜索到商品数据！"));
    }
}

package com.android.pba.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.ShopTagEntity;
import com.android.pba.module.productinfo.ProductInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goods of a keyword or a tag; a row opens the product; no match shows the blank view. */
@RunWith(RobolectricTestRunner.class)
public class ShopTagDetailActivityTest extends AppTest {

    private static ShopTagDetailActivity open(Intent intent) throws Exception {
        ShopTagDetailActivity screen = show(Robolectric.buildActivity(ShopTagDetailActivity.class,
                intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), ShopTagDetailActivity.class)));
        settle(2000);
        return screen;
    }

    @Test
    public void keywordShowsMatchingGoodsAndOpensProduct() throws Exception {
        ShopTagDetailActivity screen = open(new Intent().putExtra(ShopTagDetailActivity.SHOP_TAG_NAME, "口红"));
        List<String> shown = texts(screen.findViewById(R.id.recycler_view_shop));
        assertTrue(shown.toString(), shown.contains("丝绒雾面口红 #正红"));
        assertFalse(shown.toString(), shown.contains("玻尿酸补水面膜 10片装"));

        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view_shop);
        list.getChildAt(0).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("13", next.getStringExtra("goods_id"));
    }

    @Test
    public void tagShowsItsGoods() throws Exception {
        ShopTagEntity tag = new com.google.gson.Gson().fromJson("{\"name\":\"面膜\",\"type\":9,\"link\":\"面膜\"}", ShopTagEntity.class);
        ShopTagDetailActivity screen = open(new Intent().putExtra(ShopTagDetailActivity.SHOP_TAG, tag));
        List<String> shown = texts(screen.findViewById(R.id.recycler_view_shop));
        assertTrue(shown.toString(), shown.contains("玻尿酸补水面膜 10片装"));
        assertFalse(shown.toString(), shown.contains("丝绒雾面口红 #正红"));
    }

    @Test
    public void blankViewAfterAFailedLoadLoadsAgain() throws Exception {
        server.stop();
        ShopTagDetailActivity screen = open(new Intent().putExtra(ShopTagDetailActivity.SHOP_TAG_NAME, "口红"));
        startServer();
        assertTrue(screen.findViewById(R.id.bv_beaty).isShown());
        screen.findViewById(R.id.bv_beaty).performClick();
        settle(2000);
        assertTrue(texts(screen.findViewById(R.id.recycler_view_shop)).contains("丝绒雾面口红 #正红"));
    }

    @Test
    public void noMatchShowsBlankView() throws Exception {
        ShopTagDetailActivity screen = open(new Intent().putExtra(ShopTagDetailActivity.SHOP_TAG_NAME, "不存在的东西"));
        assertTrue(texts(screen.findViewById(R.id.bv_beaty)).contains("没有搜索到商品数据！"));
    }
}

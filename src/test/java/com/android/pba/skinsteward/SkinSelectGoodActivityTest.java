/*
 * Drives the product evaluation flow with Robolectric: the goods list is narrowed by category, one
 * product is picked and handed to the evaluation test screen, and an evaluation with before and
 * after moisture extras and a picture is sent, then sought in the square's tabs and on the
 * product's own post page. Every test runs after the @Before login. The other tests hold the
 * one-product rule, keep an empty evaluation open, check a recreated product page for a single
 * post list, and open the search with a touch.
 */
package com.android.pba.skinsteward;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Photo;
import com.android.pba.entity.SkinSquareShopEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A product to evaluate is picked from the evaluation goods by category and tested with
 * the skin analyser, which this phone lacks; an evaluation sent with its picture is kept and shows
 * in the square's newest posts and under its product.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinSelectGoodActivityTest extends AppTest {

    @Before
    public void loggedIn() throws Exception {
        login();
    }

    /** The goods list as the skin steward's "evaluate" entry opens it. */
    private static SkinSelectGoodActivity open() throws Exception {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the caller reads the list.
        SkinSelectGoodActivity select = Robolectric.buildActivity(SkinSelectGoodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinSelectGoodActivity.class)).setup().get();
        settle(3000);
        return select;
    }

    /** Taps the row of the product with that name. */
    private static void pick(SkinSelectGoodActivity select, String name) {
        ((View) withText(select.findViewById(R.id.shop_content_listView), name).getParent()).performClick();
    }

    /** The square's tab at that position. */
    private static Fragment tab(SkinSquarePostActivity square, int position) {
        // FragmentPagerAdapter tags each page fragment as android:switcher:<pager id>:<position>,
        // so the tab is found without going through the adapter; a page not yet created gives
        // null.
        return square.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.down + ":" + position);
    }

    /** The texts of the rows of a fragment's list. */
    private static List<String> rows(Fragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.listView);
        // The list has header views, so its adapter is a HeaderViewListAdapter; unwrapping it
        // makes position 0 the first post, not a header.
        ListAdapter posts = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        // getView with a null convertView builds every row anew, so rows off screen are read as
        // well as the visible ones.
        for (int i = 0; i < posts.getCount(); i++) rows.addAll(texts(posts.getView(i, null, list)));
        return rows;
    }

    @Test
    public void pickedProductIsEvaluated() throws Exception {
        SkinSelectGoodActivity select = open();
        List<String> shown = texts(select.findViewById(R.id.shop_content_listView));
        // Both categories and one product of each must show before filtering, so the next check
        // that the mask product is gone proves the category click narrowed the list.
        assertTrue(shown.toString(), shown.contains("面膜") && shown.contains("精华")
                && shown.contains("玻尿酸补水面膜 10片装") && shown.contains("烟酰胺美白精华液 30ml"));

        // a category shows its goods only
        withText(select.findViewById(R.id.shop_content_listView), "精华").performClick();
        settle(3000);
        shown = texts(select.findViewById(R.id.shop_content_listView));
        assertTrue(shown.toString(), shown.contains("烟酰胺美白精华液 30ml") && !shown.contains("玻尿酸补水面膜 10片装"));

        pick(select, "烟酰胺美白精华液 30ml");
        // With one product picked, the select button starts the next screen, so the captured
        // intent is checked for the evaluation test class and for the tag extra "eva".
        select.findViewById(R.id.btn_selected_good).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(SkinEvaluateTestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("eva", next.getStringExtra("tag"));

        // Replaying the captured intent carries the picked product into the test screen, whose
        // header line names it.
        SkinEvaluateTestActivity test = Robolectric.buildActivity(SkinEvaluateTestActivity.class, next).setup().get();
        shown = texts(test.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("产品评测") && shown.contains("当前测试:烟酰胺美白精华液 30ml")
                && shown.contains("您的手机不支持，无法使用"));

        // measured before and after with an analyser, the evaluation is written with a picture
        SendEvaluateActivity send = Robolectric.buildActivity(SendEvaluateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SendEvaluateActivity.class).putExtra("beforeshui", 30.0).putExtra("aftershui", 35.5)).setup().get();
        ((EditText) send.findViewById(R.id.upload_content_eidt)).setText("用了一周，水润很多");
        Photo photo = new Photo(); // a picture already on the image server
        // The photo's data field is its URL, and that same URL is its key in generalPhotoBuff, so
        // a lookup by the URL finds this photo with its 600 by 400 size.
        photo.set_data(System.getProperty("pba.server") + "/img/eva.jpg");
        photo.setPhotoWidth("600");
        photo.setPhotoHeight("400");
        UIApplication.generalPhotoBuff.put(photo.get_data(), photo);
        shadowOf(send).setCurrentFocus(send.findViewById(R.id.upload_content_eidt));
        send.findViewById(R.id.sure_tv).performClick();
        settle(3000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        // The send screen's next started intent is replayed to build the square it opens after a
        // successful send.
        Intent squareIntent = shadowOf(send).getNextStartedActivity();
        SkinSquarePostActivity square = Robolectric.buildActivity(SkinSquarePostActivity.class, squareIntent).setup().get();
        settle(3000);
        // Tab 1 holds the newest posts; the sent text must be among its rows.
        assertTrue(rows(tab(square, 1)).toString(), rows(tab(square, 1)).contains("用了一周，水润很多"));
        ListView goods = (ListView) tab(square, 2).getView().findViewById(R.id.listView);
        // Tab 2 lists products; its first row is built fresh and must be the evaluated product,
        // and a click on it starts that product's post page.
        View product = ((HeaderViewListAdapter) goods.getAdapter()).getWrappedAdapter().getView(0, null, goods);
        assertTrue(texts(product).contains("烟酰胺美白精华液 30ml"));
        product.performClick();
        SkinShopPostActivity byProduct = Robolectric.buildActivity(SkinShopPostActivity.class, shadowOf(square).getNextStartedActivity()).setup().get();
        settle(3000);
        // The product page hosts its posts as a fragment in test_layout, so the fragment is found
        // by container id rather than by tag.
        List<String> posts = rows(byProduct.getSupportFragmentManager().findFragmentById(R.id.test_layout));
        assertTrue(posts.toString(), posts.contains("用了一周，水润很多"));
    }

    @Test
    public void exactlyOneProductIsEvaluated() throws Exception {
        SkinSelectGoodActivity select = open();
        select.findViewById(R.id.btn_selected_good).performClick();
        assertEquals("请选择或输入一款产品", ShadowToast.getTextOfLatestToast());

        pick(select, "玻尿酸补水面膜 10片装");
        pick(select, "烟酰胺美白精华液 30ml");
        // the second pick is refused with the adapter's own (empty) word, so no new toast shows
        assertEquals("请选择或输入一款产品", ShadowToast.getTextOfLatestToast());
        ((EditText) select.findViewById(R.id.et_input_good)).setText("自带的爽肤水");
        // A typed name on top of an already picked product breaks the one-product rule.
        select.findViewById(R.id.btn_selected_good).performClick();
        assertEquals("只能输入1款商品，请重新操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
        // No screen starts, and goodsCache still holds only the first pick, so neither the refused
        // second pick nor the typed name changed it.
        assertEquals(1, UIApplication.goodsCache.size());
    }

    @Test
    public void anEmptyEvaluationStaysToBeWritten() throws Exception {
        SendEvaluateActivity send = show(Robolectric.buildActivity(SendEvaluateActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                SendEvaluateActivity.class).putExtra("beforeshui", 30.0).putExtra("aftershui", 35.5)));
        shadowOf(send).setCurrentFocus(send.findViewById(R.id.upload_content_eidt));
        send.findViewById(R.id.sure_tv).performClick();
        assertEquals("内容为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(send).getNextStartedActivity());
        // isFinishing staying false shows the screen is left open for writing.
        assertFalse(send.isFinishing());
    }

    @Test
    public void aTurnedProductPageListsItsPostsOnce() throws Exception {
        SkinSquareShopEntity shop = new SkinSquareShopEntity();
        shop.setEvaluate_goods_type("1");
        shop.setEvaluate_goods("12");
        // The extra carries the type, id and name that the product page is opened with.
        shop.setEvaluate_goods_name("烟酰胺美白精华液 30ml");
        ActivityController<SkinShopPostActivity> byProduct = Robolectric.buildActivity(SkinShopPostActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinShopPostActivity.class).putExtra("shopinfo", shop));
        show(byProduct);
        settle(3000);
        byProduct.recreate(); // the phone turned
        settle(3000);
        // recreate destroys and rebuilds the activity; a single child in test_layout shows the
        // post list fragment was not added a second time when state was restored.
        assertEquals(1, ((ViewGroup) byProduct.get().findViewById(R.id.test_layout)).getChildCount());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theSearchRowOpensTheSearchByTouch() throws Exception {
        SkinSelectGoodActivity select = open();
        // The qualifiers give the window a 360 by 640 dp size, so the search row has laid-out
        // bounds for the touch to land in.
        touch(select.findViewById(R.id.searLayout_));
        assertEquals(SkinShopSearchActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }
}

/*
 * Walks the after-sale flow for received order 801: from the order detail or order list to the
 * service form, through the goods picker and reason list, to submission, the success page and the
 * record of applications. open builds the order detail, presses its after-sale button and builds
 * the form from the intent that button starts. nextStarted takes each started intent off the
 * application's queue in turn, so tests read them in the order the screens start. Some tests write
 * a changed copy of the seed and point the stub server at it through the pba.seed property before
 * restarting it.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.Photo;
import com.android.pba.module.order.OrderActivity;
import com.android.pba.module.order.OrderDetailActivity;
import com.android.pba.util.FileUtil;
import com.android.pba.view.LoadMoreListView;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying for after-sale service on a received order. */
@RunWith(RobolectricTestRunner.class)
public class ApplyServerActivityTest extends AppTest {

    @Before
    public void freshServer() throws Exception {
        // Restarting for every test gives each one order 801 with no after-sale application yet,
        // whatever an earlier test submitted.
        stopServer();
        startServer();
        login();
    }

    private static Intent nextStarted() {
        // Each call removes the intent it returns from the queue, so two calls return two
        // different screens' intents.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The form as the "申请售后" button of a received order's detail opens it. */
    private static ActivityController<ApplyServerActivity> open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
        intent.putExtra(OrderDetailActivity.ORDER_ID, "801");
        ActivityController<OrderDetailActivity> order = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup();
        settle(2000);
        order.get().findViewById(R.id.tv_after_pay).performClick();
        order.destroy(); // off the event bus, which outlives the test
        // The form is built from the very intent the detail's button started, so it gets the order
        // exactly as the detail hands it over.
        ActivityController<ApplyServerActivity> form = Robolectric.buildActivity(ApplyServerActivity.class, nextStarted()).setup();
        settle(2000);
        return form;
    }

    private static String text(ApplyServerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String submit(ApplyServerActivity activity) throws Exception {
        // The form's submit button; the toast shown after the wait is the answer, from the form's
        // own checks or from the server.
        activity.findViewById(R.id.view_select).performClick();
        settle(2000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void aReturnOfTheWholeOrderIsSubmitted() throws Exception {
        ActivityController<ApplyServerActivity> form = open();
        ApplyServerActivity activity = form.get();

        // Choosing a goods return starts the goods picker, whose intent is taken next.
        activity.findViewById(R.id.return_goods_title).performClick();
        AfterSaleSelectGoodsActivity goods = Robolectric.buildActivity(AfterSaleSelectGoodsActivity.class, nextStarted()).setup().get();
        assertTrue(texts(goods.getWindow().getDecorView()).contains("全部退货/退款"));
        goods.findViewById(R.id.all_return).performClick();
        goods.findViewById(R.id.view_select).performClick();
        // Confirming a whole-order return must close the picker.
        assertTrue(goods.isFinishing());
        // Pausing and resuming the form makes it show the picker's choice; the amount is only read
        // after this.
        form.pause().resume();
        assertEquals("99.0", text(activity, R.id.return_input_money)); // payment plus balance

        activity.findViewById(R.id.return_why_layout).performClick();
        PopupWindow reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) reasons.getContentView().findViewById(R.id.category)).performItemClick(null, 0, 0);
        assertEquals("质量问题", text(activity, R.id.return_why_title));
        ((EditText) activity.findViewById(R.id.return_instuc_money)).setText("面膜有破损");

        assertEquals("提交成功", submit(activity));
        Intent done = nextStarted();
        // A successful submit starts the success page and finishes the form.
        assertEquals(ApplySaleSucessActivity.class.getName(), done.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        ApplySaleSucessActivity success = Robolectric.buildActivity(ApplySaleSucessActivity.class, done).setup().get();
        settle(2000);
        // The success page shows the after-sale address once its own reply has arrived.
        assertTrue(texts(success.getWindow().getDecorView()).contains("上海市浦东新区售后中心"));
        success.findViewById(R.id.sure).performClick();
        AfterSaleOrderRecordActivity record = Robolectric.buildActivity(AfterSaleOrderRecordActivity.class, nextStarted()).setup().get();
        settle(2000);
        // The record lists the new application as waiting for review, under order 801's order
        // number.
        assertTrue(texts(record.getWindow().getDecorView()).containsAll(Arrays.asList("待审核", "订单编号：2024050100801")));
        String applied = "申请时间:" + new SimpleDateFormat("yyyy-MM-dd").format(new Date()); // today, not the order's day
        assertTrue(texts(record.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(applied)));
    }

    @Test
    public void theOrderListsServiceButtonOpensTheForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        intent.putExtra(OrderActivity.SELECT_POSITION, OrderActivity.RECEIPT_OF_GOODS);
        OrderActivity orders = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        settle(2000);
        // Several order pages may be attached; only the one whose arguments carry the
        // received-goods status is used.
        for (Fragment page : orders.getSupportFragmentManager().getFragments()) {
            if (page.getArguments() == null || page.getArguments().getInt("order_status") != OrderActivity.RECEIPT_OF_GOODS) continue;
            RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.recycler_view_order);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the order's buttons row
            settle(200);
            // The after-sale button of that page's order row; the check below reads the form
            // intent it starts.
            page.getView().findViewById(R.id.tv_server).performClick();
        }
        Intent form = nextStarted();
        assertEquals(ApplyServerActivity.class.getName(), form.getComponent().getClassName());
    }

    @Test
    public void theAfterSaleListShowsTheReceivedOrder() throws Exception {
        AfterSaleActivity list = Robolectric.buildActivity(AfterSaleActivity.class).setup().get();
        settle(2000);
        // The after-sale list shows order 801 at its amount of 99.00.
        assertTrue(texts(list.findViewById(R.id.after_sale_listview)).contains("￥99.00"));
    }

    @Test
    public void theAfterSaleListsSureAsksForAnOrderWhenNoneIsPicked() throws Exception {
        AfterSaleActivity list = show(Robolectric.buildActivity(AfterSaleActivity.class));
        settle(2000);
        // Before any order is picked the screen shows no "提交" text, and its "确定" answers with a
        // prompt to pick one.
        assertFalse(texts(list.getWindow().getDecorView()).contains("提交"));
        tap(withText(list.getWindow().getDecorView(), "确定"));
        assertEquals("请选个订单~", ShadowToast.getTextOfLatestToast());
    }

    /** Scrolls the list to its last row and lets it come to rest there, as a fling that ends at the bottom. */
    private static void scrollToEnd(LoadMoreListView list) throws Exception {
        // Jumping to the last row does not report a scroll state by itself, so an idle state is
        // reported by hand, as at the end of a fling; that is when the list asks for the next
        // page.
        list.setSelection(list.getAdapter().getCount() - 1);
        settle(200);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle(2000);
    }

    @Test
    public void aRefreshAfterTheLastPageLetsTheLaterPagesLoad() throws Exception {
        // The seed's first order is copied ten times with ids 810 to 819, giving eleven received
        // orders.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        JsonArray orders = data.getAsJsonObject("collections").getAsJsonArray("order");
        for (int i = 0; i < 10; i++) { // eleven received orders: a full page and one more
            JsonObject more = orders.get(0).getAsJsonObject().deepCopy();
            more.addProperty("order_id", String.valueOf(810 + i));
            orders.add(more);
        }
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, data.toString());
        // The stub server reads the seed named here when it starts, so freshServer must run after
        // it is set; the finally block clears it so later tests get the usual seed.
        System.setProperty("pba.seed", seed.toString());
        try {
            freshServer();
            AfterSaleActivity after = show(Robolectric.buildActivity(AfterSaleActivity.class));
            settle(2000);
            LoadMoreListView list = (LoadMoreListView) after.findViewById(R.id.after_sale_listview);
            scrollToEnd(list); // the second page, the last
            // Header and footer rows are subtracted so only orders are counted: 10 from the first
            // page plus 1 from the second gives 11.
            assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
            // After a refresh the first page loads again; scrolling to the end must fetch the
            // second page again, so the count comes back to 11 rather than stopping at 10.
            after.onRefresh();
            settle(2000);
            scrollToEnd(list);
            assertEquals(11, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        } finally {
            System.clearProperty("pba.seed");
        }
    }

    @Test
    public void aReturnNeedsAReasonAndAFreightRefundADescription() throws Exception {
        ApplyServerActivity activity = open().get();
        activity.findViewById(R.id.return_goods_title).performClick();
        // A goods return with no reason is refused before anything is sent.
        assertEquals("请选择退款原因", submit(activity));

        activity.findViewById(R.id.return_ex_title).performClick();
        // A freight refund fills in the order's freight of 10.00 and then asks for a description.
        assertEquals("10.00", text(activity, R.id.return_input_money));
        assertEquals("请输入说明", submit(activity));
    }

    @Test
    public void aFreightRefundWithAPhotoWithoutAPathIsStillSubmitted() throws Exception {
        ActivityController<ApplyServerActivity> form = open();
        screens.add(form); // its end clears the attached photos
        ApplyServerActivity activity = form.get();
        activity.findViewById(R.id.return_ex_title).performClick();
        ((EditText) activity.findViewById(R.id.return_instuc_money)).setText("运费多付了");
        // One photo points at a picture on the image server, the other has the text "null" as its
        // data; both are put into the shared map the form reads its attached photos from.
        Photo box = new Photo();
        box.set_data(System.getProperty("pba.server") + "/img/box.jpg"); // a picture already on the image server
        Photo none = new Photo();
        none.set_data("null");
        UIApplication.mApplyPhotoes_.put(box.get_data(), box);
        UIApplication.mApplyPhotoes_.put("null", none);
        // The new intent with "from" set to "yes" makes the form take in the photos in the shared
        // map, as when photos are handed back to it.
        form.newIntent(new Intent(RuntimeEnvironment.getApplication(), ApplyServerActivity.class).putExtra("from", "yes"));
        assertEquals("提交成功", submit(activity));
    }

    @Test
    public void aFreightRefundWithAPhotoThatCannotBeReadEndsWithAMessage() throws Exception {
        ActivityController<ApplyServerActivity> form = open();
        screens.add(form); // its end clears the attached photos
        ApplyServerActivity activity = form.get();
        activity.findViewById(R.id.return_ex_title).performClick();
        ((EditText) activity.findViewById(R.id.return_instuc_money)).setText("运费多付了");
        Photo gone = new Photo();
        // The path points into the temp directory where no such file is written, so the photo
        // cannot be read at submit time.
        gone.set_data(new File(FileUtil.getTempDir(), "gone.jpg").getPath()); // picked, then deleted from the gallery
        UIApplication.mApplyPhotoes_.put("file://" + gone.get_data(), gone);
        form.newIntent(new Intent(RuntimeEnvironment.getApplication(), ApplyServerActivity.class).putExtra("from", "yes"));
        // A photo that cannot be read ends the submit with this message instead of sending the
        // application.
        assertEquals("上传图片凭证失败", submit(activity));
    }

    @Test
    public void aReturnOfEveryLineAtASmallerCountIsRefundedByItsValue() throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        JsonObject order = data.getAsJsonObject("collections").getAsJsonArray("order").get(0).getAsJsonObject();
        // The changed seed makes the order's one line two masks: 188.00 paid, of which 10.00 is
        // freight.
        order.addProperty("payment", "188.00"); // two masks at 89.00 and 10.00 freight
        order.getAsJsonArray("goods").get(0).getAsJsonObject().addProperty("goods_num", "2");
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, data.toString());
        System.setProperty("pba.seed", seed.toString());
        try {
            // The property is cleared right after the restart; the server has read the seed by
            // then, so the rest of the test still sees the two-mask order.
            freshServer();
        } finally {
            System.clearProperty("pba.seed");
        }
        ActivityController<ApplyServerActivity> form = open();
        form.get().findViewById(R.id.return_goods_title).performClick();
        Parcel parcel = Parcel.obtain(); // the picker gets its own copy of the order, as across processes
        nextStarted().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AfterSaleSelectGoodsActivity goods = show(Robolectric.buildActivity(AfterSaleSelectGoodsActivity.class, Intent.CREATOR.createFromParcel(parcel)));
        // Partial return shows the order's lines, each with its own selection and count.
        goods.findViewById(R.id.part_return).performClick();
        settle(300);
        ListView list = (ListView) goods.findViewById(R.id.goods_list);
        list.getChildAt(0).findViewById(R.id.main_layout).performClick(); // the only line, one mask of two
        // Select the line, then lower its count from 2 to 1.
        list.getChildAt(0).findViewById(R.id.reduce).performClick();
        goods.findViewById(R.id.view_select).performClick();
        form.pause().resume();
        // The refund is 188.00 less 10.00 freight, 178.00, times 1 of 2 masks: 89.0.
        assertEquals("89.0", text(form.get(), R.id.return_input_money)); // half of payment less freight
    }

    @Test
    public void aReturnWithAPhotoStillNeedsAReason() throws Exception {
        ApplyServerActivity activity = open().get();
        activity.findViewById(R.id.return_goods_title).performClick();
        // Touching the photo area does not count as choosing a reason, so submit still asks for
        // one.
        activity.findViewById(R.id.upload_).performClick(); // the photo area
        assertEquals("请选择退款原因", submit(activity));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aFingerChoosesTheReasonOnAPhone() throws Exception {
        ApplyServerActivity activity = open().get();
        // A real touch on a phone-sized screen must open the reasons popup, not only a
        // performClick.
        touch(activity.findViewById(R.id.return_why_layout));
        PopupWindow reasons = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(reasons != null && reasons.isShowing());
        ((ListView) reasons.getContentView().findViewById(R.id.category)).performItemClick(null, 0, 0);
        assertEquals("质量问题", text(activity, R.id.return_why_title));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void anAttachedPhotoIsDrawnOnAPhone() throws Exception {
        ActivityController<ApplyServerActivity> form = open();
        screens.add(form); // its end clears the attached photos
        File taken = new File(FileUtil.getTempDir(), "c1.jpg"); // where the camera writes its picture
        // A picture is written to the file as the camera would, so Glide has a real image to load.
        takePhoto(taken);
        Photo photo = new Photo();
        photo.set_data(taken.getPath());
        UIApplication.mApplyPhotoes_.put("file://" + taken.getPath(), photo); // as the camera hands a photo back
        form.newIntent(new Intent(RuntimeEnvironment.getApplication(), ApplyServerActivity.class).putExtra("from", "yes"));
        settle(300);
        GridView grid = (GridView) form.get().findViewById(R.id.gridView_icon);
        // Exactly one cell, and it must have a height, or the photo would be drawn into nothing.
        assertEquals(1, grid.getChildCount());
        assertTrue(grid.getChildAt(0).getHeight() > 0);
        ImageView cell = (ImageView) grid.getChildAt(0).findViewById(R.id.imageView);
        // Glide loads asynchronously, so the test waits until the cell holds a loaded bitmap
        // before the check below.
        until(() -> cell.getDrawable() instanceof GlideBitmapDrawable);
        assertTrue(String.valueOf(cell.getDrawable()), cell.getDrawable() instanceof GlideBitmapDrawable); // the photo, not the grey error colour
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theToolbarsBackClosesTheFormOnAPhone() throws Exception {
        ApplyServerActivity activity = open().get();
        // The toolbar's navigation button, pressed by touch, must finish the form.
        touchNavigation(activity.findViewById(R.id.id_toorbar));
        assertTrue(activity.isFinishing());
    }
}

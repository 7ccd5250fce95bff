/*
 * Exercises the order review screen end to end against a local server: each test starts a fresh
 * server, logs in, creates one order and moves it to a reviewable status through the app's own
 * request layer. Tests then drive the screens by clicking their views, let the main looper run
 * through settle, and read the stored order back through the same request helper to check what the
 * server kept. Some tests start the server from an edited seed so the save answers an empty string
 * or false, to check the wait dialog and resending with a photo. Photos reach the screen as
 * PhotoEvent posts on the default EventBus, not through a picker UI.
 */
package com.android.pba.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.GoodsList;
import com.android.pba.entity.Photo;
import com.android.pba.entity.event.PhotoEvent;
import com.android.pba.module.order.OrderActivity;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.FileUtil;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A received order waiting for review opens the review page; stars and text are kept with the order. */
@RunWith(RobolectricTestRunner.class)
public class OrderCommentActivityTest extends AppTest {

    /**
     * Id of the order created by receivedOrder; reviewAnswered calls receivedOrder again, so after
     * that it holds the newer order's id.
     */
    private String orderId;

    /** The data of a request through the app's own requests, or the errmsg of its error. */
    private static String call(boolean post, String path, Map<String, String> params) throws Exception {
        // A one-element array lets the lambdas store the reply; it stays null until a success or
        // error callback runs, which is what ends the wait loop below.
        final String[] out = new String[1];
        if (post) {
            // Both branches send the path against the same base host with the same fixed tag; only
            // the request method differs.
            VolleyManager.getInstance().post("http://app.example" + path, params,
                    response -> out[0] = response, error -> out[0] = error.getErrMsg(), "test");
        } else {
            VolleyManager.getInstance().getWithParams("http://app.example" + path, params,
                    response -> out[0] = response, error -> out[0] = error.getErrMsg(), "test");
        }
        // Settles in 100 ms steps for at most 50 steps, about five seconds; if no callback ran by
        // then null is returned, so callers that parse the result fail rather than hang.
        for (int i = 0; i < 50 && out[0] == null; i++) settle(100);
        return out[0];
    }

    /** A lipstick order, received and waiting for its review. */
    @Before
    public void receivedOrder() throws Exception {
        // Stopping before starting gives a fresh server each time, which matters because
        // reviewAnswered runs this setup a second time with a different seed.
        stopServer();
        startServer();
        login();
        Map<String, String> order = new HashMap<>();
        order.put("address_id", "701");
        order.put("pay_id", "4");
        order.put("total_money", "129.00");
        order.put("goods", "[{\"type\":\"1\",\"bn_goods_id\":\"1301\",\"goods_num\":\"1\"}]");
        // The id comes from the add call's JSON reply; on an error the helper returns the errmsg
        // text instead, parsing throws, and the setup fails.
        orderId = new org.json.JSONObject(call(true, "/api/order/add/v/5/", order)).getString("order_id");
        Map<String, String> received = new HashMap<>();
        received.put("order_id", orderId);
        received.put("order_status", "50");
        received.put("comment_status", "1");
        // The status update's reply is ignored; whether it took effect shows only in what the
        // screens do afterwards.
        call(false, "/api/order/updatestatus/", received);
    }

    @Test
    public void reviewIsKeptWithTheOrder() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        intent.putExtra(OrderActivity.SELECT_POSITION, OrderActivity.TO_BE_EVALUATED);
        // The extra opens the order list on its tab for orders awaiting review.
        OrderActivity orders = show(Robolectric.buildActivity(OrderActivity.class, intent));
        settle(2000);
        View page = null;
        // Picks the fragment whose arguments carry the awaiting-review status; if none matches,
        // page stays null and the lookup below throws.
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("order_status") == OrderActivity.TO_BE_EVALUATED) page = f.getView();
        }
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view_order);
        // Scrolls to the last row and settles so its views are laid out before the review button
        // is looked up in the page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(200);
        page.findViewById(R.id.tv_after_pay).performClick();
        // The click only records the started intent; reading it back lets the test start the
        // review screen itself with the same extras.
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(OrderCommentActivity.class.getName(), next.getComponent().getClassName());

        // Four stars and a short text are filled in before sending, so the later server read can
        // look for that text.
        OrderCommentActivity review = show(Robolectric.buildActivity(OrderCommentActivity.class, next));
        ((RatingBar) review.findViewById(R.id.rating_bar_comment)).setRating(4);
        ((EditText) review.findViewById(R.id.et_content)).setText("颜色很正，很显白");
        review.findViewById(R.id.tv_commit).performClick();
        // Gives the save request time to answer before the toast and finishing state are checked.
        settle(1500);

        // The thanks toast and the finishing screen show the save was accepted; the server read
        // then shows the text was stored and comment_status became 0.
        assertEquals("已经收到了哦，感谢您的评价！", ShadowToast.getTextOfLatestToast());
        assertTrue(review.isFinishing());
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        String saved = call(false, "/api/order/content/", params);
        // Passing saved as the message prints the whole stored order if either check fails.
        assertTrue(saved, saved.contains("颜色很正，很显白") && saved.contains("\"comment_status\":0"));
    }

    @Test
    public void refusedReviewShowsTheServerMessage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommentActivity.class);
        // Order 999 was not created in setup and the goods list is empty, so the save should be
        // refused with the server's message shown as a toast.
        intent.putExtra(OrderCommentActivity.Order_Id, "999");
        intent.putExtra(OrderCommentActivity.Goods_List, new java.util.ArrayList<>());
        OrderCommentActivity review = show(Robolectric.buildActivity(OrderCommentActivity.class, intent));
        review.findViewById(R.id.tv_commit).performClick();
        settle(1500);
        assertEquals("没有找到", ShadowToast.getTextOfLatestToast());
        // After a refusal the screen stays open, leaving the review to be changed and sent again.
        assertTrue(!review.isFinishing());
    }

    @Test
    public void anEmptyReplyToTheReviewTakesTheWaitDown() throws Exception {
        // The argument is a JSON empty string, spliced into the seed as the save's reply.
        OrderCommentActivity review = reviewAnswered("\"\""); // the save answers with no data
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // sent again with a photo added, the review is kept
        sendAgainWithAPhoto(review, "c1.jpg", "颜色很正，很显白");
    }

    @Test
    public void aReviewTheServerRefusesIsSentAgainWithAPhoto() throws Exception {
        // Here the save answers false; the resend with a photo must still be stored.
        sendAgainWithAPhoto(reviewAnswered("false"), "c2.jpg", "质地很滋润");
    }

    @Test
    public void theWaitStaysUpUntilAReviewOfTwoGoodsWithPhotosIsSaved() throws Exception {
        GoodsList lipstick = new GoodsList();
        lipstick.setGoods_id("1301");
        GoodsList mask = new GoodsList();
        mask.setGoods_id("1101");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommentActivity.class);
        intent.putExtra(OrderCommentActivity.Order_Id, orderId);
        // Two goods give two rows on the review screen, each given its own photo below.
        intent.putExtra(OrderCommentActivity.Goods_List, new ArrayList<>(List.of(lipstick, mask)));
        OrderCommentActivity review = show(Robolectric.buildActivity(OrderCommentActivity.class, intent));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // where the upload keeps its copy
        for (int row = 0; row < 2; row++) { // a photo for each goods
            File taken = new File(FileUtil.getTempDir(), "g" + row + ".jpg");
            takePhoto(taken);
            Photo photo = new Photo();
            photo.set_data(taken.getPath());
            OrderCommentActivity.selectPosition = row; // as the row's photo button sets it
            EventBus.getDefault().post(new PhotoEvent("file://" + taken.getPath(), photo));
        }
        review.findViewById(R.id.tv_commit).performClick();
        // The latest dialog right after the click is the wait shown while the photos upload and
        // the review saves.
        Dialog wait = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 2000 && !review.isFinishing(); i++) { // one task at a time, until the save's reply
            assertTrue("the wait went down before the review was saved", wait.isShowing());
            // Runs the main looper one task at a time instead of settling, so the assert above
            // sees the dialog between every task; when nothing is queued it sleeps 5 ms to let
            // background work post its result.
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(5);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // If all 2000 rounds pass without the save's reply the screen is still open and this
        // fails.
        assertTrue(review.isFinishing());
    }

    /** Sends a review of a received order to a server whose save answers reply. */
    private OrderCommentActivity reviewAnswered(String reply) throws Exception {
        Path seed = Files.createTempFile("seed", ".json");
        // The replace matches only that exact text, so if the seed's spacing differs the copy is
        // unchanged and the save still answers true.
        Files.writeString(seed, Files.readString(Paths.get("stubs/server/seed.json"))
                .replace("{\"comment_status\": 0}, \"reply\": true", "{\"comment_status\": 0}, \"reply\": " + reply));
        // receivedOrder restarts the server while this property points at the edited copy;
        // clearing it in finally keeps later server starts on the normal seed even if setup
        // throws.
        System.setProperty("pba.seed", seed.toString());
        try {
            receivedOrder();
        } finally {
            System.clearProperty("pba.seed");
        }
        GoodsList lipstick = new GoodsList();
        lipstick.setGoods_id("1301");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCommentActivity.class);
        intent.putExtra(OrderCommentActivity.Order_Id, orderId);
        intent.putExtra(OrderCommentActivity.Goods_List, new ArrayList<>(List.of(lipstick)));
        OrderCommentActivity review = show(Robolectric.buildActivity(OrderCommentActivity.class, intent));
        review.findViewById(R.id.tv_commit).performClick();
        // Returns after the first save attempt without checking it; callers check what the reply
        // did.
        settle(1500);
        return review;
    }

    /** Adds a photo and text, sends the review again, and checks the server kept it. */
    private void sendAgainWithAPhoto(OrderCommentActivity review, String photoName, String text) throws Exception {
        File taken = new File(FileUtil.getTempDir(), photoName);
        takePhoto(taken);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // where the upload keeps its copy
        Photo photo = new Photo();
        photo.set_data(taken.getPath());
        // Posted like the photos in the two-goods test, after the upload's storage state is set
        // mounted.
        EventBus.getDefault().post(new PhotoEvent("file://" + taken.getPath(), photo));
        ((EditText) review.findViewById(R.id.et_content)).setText(text);
        review.findViewById(R.id.tv_commit).performClick();
        // A longer settle than the first send, leaving time for the photo upload before the save.
        settle(3000);
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        String saved = call(false, "/api/order/content/", params);
        // The stored order is read back from the server, so this checks the resend was kept, not
        // only shown.
        assertTrue(saved, saved.contains(text));
    }
}

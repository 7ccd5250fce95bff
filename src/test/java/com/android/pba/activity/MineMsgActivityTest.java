/*
 * Robolectric tests of MineMsgActivity, the list of replies to the member's comments. messages
 * writes a seed with a chosen number of reply notifications, points the pba.seed property at it,
 * restarts the server and logs in again. seedAgain clears the property and restarts the server,
 * and every test that reseeds calls it in finally so later tests get the usual data. The tests
 * check that the photo receiver is gone after destroy, that paging after a refresh adds the right
 * rows, and that a kept reply picture shows in the preview.
 */
package com.android.pba.activity;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ListView;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.Photo;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The message list with its reply bar. */
@RunWith(RobolectricTestRunner.class)
public class MineMsgActivityTest extends AppTest {

    @Test
    public void aClosedMessageListNoLongerListensForPhotos() throws Exception {
        // setup runs create, start and resume, so any receiver the screen registers while opening
        // is in place.
        ActivityController<MineMsgActivity> screen = Robolectric.buildActivity(MineMsgActivity.class).setup();
        // Loading is allowed to finish before teardown, so a receiver registered after the data
        // arrives would also be caught.
        settle(2000);
        screen.pause().stop().destroy();
        // After destroy, every receiver still registered is checked, and none may be a
        // ResumeReceiver.
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(receiver.broadcastReceiver instanceof MineMsgActivity.ResumeReceiver);
        }
    }

    /** After a refresh brings new messages, loading more lists the next page, not one already shown. */
    @Test
    public void loadMoreAfterRefreshedNewMessagesListsTheNextPage() throws Exception {
        try {
            // Seeds 27 older messages, numbered 1 to 27, and no newer ones.
            messages(0, 27);
            MineMsgActivity screen = show(Robolectric.buildActivity(MineMsgActivity.class));
            settle(2000);
            screen.onLoadMore();
            settle(2000);
            // Reseeds with messages numbered -2 to 27: the first 27 plus three newer ones on top,
            // 30 in all.
            messages(3, 27); // three new messages come in
            screen.onRefresh();
            settle(2000);
            ListView list = screen.findViewById(R.id.mine_msg_list);
            // The refresh shows 23 rows. Loading more then must reach all 30 seeded messages,
            // which would not happen if it skipped or repeated a page.
            assertEquals(23, rows(list));
            screen.onLoadMore();
            settle(2000);
            assertEquals(30, rows(list));
        } finally {
            // Runs even when an assertion fails, so the altered seed never reaches other tests.
            seedAgain();
        }
    }

    /** A reply picture chosen on an earlier visit shows in the preview when its button is touched. */
    @Test
    public void replyPictureFromAnEarlierVisitShowsInThePreview() throws Exception {
        File picture = File.createTempFile("reply", ".jpg");
        takePhoto(picture);
        try {
            messages(0, 1);
            // mCommentPhoto is static, so setting it before opening stands for a picture chosen on
            // an earlier visit; finally clears it for later tests.
            UIApplication.mCommentPhoto = new Photo("1", picture.getPath(), "", "", "30", "40", "", true);
            MineMsgActivity screen = show(Robolectric.buildActivity(MineMsgActivity.class));
            settle(2000);
            // "第1条回复" is the target text of message 1, the newest row when no newer ones are
            // seeded.
            touch(row((ListView) screen.findViewById(R.id.mine_msg_list), "第1条回复").findViewById(R.id.msgAdapter_reply));
            touch(screen.findViewById(R.id.comment_image_imagebtn));
            PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(preview.isShowing());
            // A BitmapDrawable background shows the file was decoded into the preview.
            assertTrue(preview.getContentView().findViewById(R.id.popupImagePreview_img_pic).getBackground() instanceof BitmapDrawable);
        } finally {
            UIApplication.mCommentPhoto = null;
            seedAgain();
        }
    }

    /** Restarts the server with the seed member's messages, newer ones first and newest on top, and logs in again. */
    private static void messages(int newer, int older) throws Exception {
        // Only the notification collection of the usual seed is replaced; the other collections
        // stay as they are.
        JsonObject data = JsonParser.parseString(Files.readString(Paths.get("stubs/server/seed.json"))).getAsJsonObject();
        JsonArray list = new JsonArray();
        // i runs from 1 - newer to older: newer 3 and older 27 give i = -2 to 27, 30 messages.
        for (int i = 1 - newer; i <= older; i++) {
            JsonObject content = new JsonObject();
            content.addProperty("share_id", "101");
            content.addProperty("share_title", "干皮救星！我的秋冬补水流程");
            content.addProperty("comment_content", "学到了，谢谢分享！");
            content.addProperty("comment_id", "621");
            JsonObject target = new JsonObject();
            // Ids are offset by i, so with i = -2 the comment id is 698 and the notification id
            // 498, and every message gets distinct ids.
            target.addProperty("comment_id", String.valueOf(700 + i));
            target.addProperty("comment_content", "第" + i + "条回复");
            JsonObject message = new JsonObject();
            message.addProperty("notification_id", String.valueOf(500 + i));
            message.addProperty("member_id", "2");
            message.addProperty("to_member_id", "1");
            message.addProperty("type", "102");
            message.addProperty("action_type", "104");
            message.addProperty("member_nickname", "美妆达人小雅");
            // Each step in i is a minute older; i = -2 gives 1700400120, the newest, and i = 27
            // gives 1700398380.
            message.addProperty("add_time", String.valueOf(1700400000 - i * 60));
            message.addProperty("notification_content_template", "{member_name}回复了你在{share_title}中的评论");
            message.add("notification_content", content);
            message.add("target", target);
            list.add(message);
        }
        data.getAsJsonObject("collections").add("notification", list);
        // The edited seed goes to a temp file, so stubs/server/seed.json itself is left unchanged.
        Path seed = Files.createTempFile("seed", ".json");
        Files.writeString(seed, data.toString());
        System.setProperty("pba.seed", seed.toString());
        // The server is restarted after the property is set, so it starts on the new seed.
        stopServer();
        startServer();
        login();
    }

    /** Puts the server back on the usual seed. */
    private static void seedAgain() throws Exception {
        System.clearProperty("pba.seed");
        stopServer();
        startServer();
    }

    /** The messages the list holds, its header and footer left out. */
    private static int rows(ListView list) {
        // The adapter count includes header and footer views, so both are subtracted to leave only
        // message rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }
}

/*
 * Robolectric tests of the message center MsgAllActivity and the screens it opens: private chat,
 * mentions, replies to the member's comments (MineMsgExActivity) and system notices. tap scrolls a
 * list until a row shows a text and clicks it. The intent that gets started is then checked or
 * used to build its screen. rows and kind read rows through the adapter's getView, so rows never
 * scrolled into view are included. The reply-picture tests go through CameraActivity, with the
 * Camera provider noting the file it writes. The picture persists in the static
 * UIApplication.mCommentPhoto, so the last such test deletes it.
 */
package com.android.pba.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message center lists the message kinds and conversations; the @mentions and the
 * replies to the member's comments show; a system notice opens its post; each kind counts the
 * member's own messages.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgAllActivityTest extends AppTest {

    /** Scrolls the list until a row shows the text, and taps it; waits ten seconds at most for the row. */
    static void tap(ListView list, String text) throws Exception {
        // A wall-clock deadline of ten seconds, checked after each full sweep of the list.
        long end = System.currentTimeMillis() + 10000;
        do {
            // Each adapter position is selected in turn so its row gets laid out; only laid-out
            // children are searched.
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                list.setSelection(i);
                settle(100);
                for (int c = 0; c < list.getChildCount(); c++) {
                    View row = list.getChildAt(c);
                    if (texts(row).contains(text)) {
                        // performClick returns false when the row has no click listener of its
                        // own; the list's item click then takes the adapter position, first
                        // visible position plus child index.
                        if (!row.performClick()) list.performItemClick(row, list.getFirstVisiblePosition() + c, 0);
                        return;
                    }
                }
            }
            // Pauses between sweeps so rows that are still loading can arrive before the next
            // pass.
            settle(100);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("no row shows " + text);
    }

    /** The texts of the rows of the message list on the screen the intent opens. */
    private static String rows(Intent intent, Class<? extends android.app.Activity> screen, int listId) throws Exception {
        android.app.Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle(3000);
        ListView list = (ListView) activity.findViewById(listId);
        StringBuilder out = new StringBuilder();
        // A null convertView makes getView build a fresh row for every position, drawn on screen
        // or not.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(texts(list.getAdapter().getView(i, null, list)));
        return out.toString();
    }

    @Test
    public void messageKindsAndConversationsOpenTheirScreens() throws Exception {
        login();
        MsgAllActivity center = Robolectric.buildActivity(MsgAllActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MsgAllActivity.class)).setup().get();
        settle(3000);
        ListView list = (ListView) center.findViewById(R.id.loadmore_listview);
        assertTrue(list.getHeight() > 0); // the bar above it takes no room from the list

        tap(list, "美妆达人小雅");
        // getNextStartedActivity removes the intent it returns, so each tap is followed by reading
        // its own intent.
        Intent chat = shadowOf(center).getNextStartedActivity();
        assertEquals(PrivateSendActivity.class.getName(), chat.getComponent().getClassName());
        // The chat receives the contact as a Serializable extra, and its member id is 2.
        assertEquals("2", ((ContactEntity) chat.getSerializableExtra("private_send_contact")).getMember_id());

        tap(list, "@我的");
        String mentions = rows(shadowOf(center).getNextStartedActivity(), MsgAtActivity.class, R.id.loadmore_listview);
        // The mentions screen shows the @ mention and the share reminder, but not the reply to a
        // comment.
        assertTrue(mentions, mentions.contains("@小美 你也试试这个流程") && mentions.contains("发表了分享提醒我查看") && !mentions.contains("不客气，坚持用效果更好"));
        tap(list, "评论我的");
        String comments = rows(shadowOf(center).getNextStartedActivity(), MineMsgExActivity.class, R.id.mine_msg_list);
        // Replies to comments appear on their own screen, without the mention.
        assertTrue(comments, comments.contains("不客气，坚持用效果更好") && !comments.contains("@小美 你也试试这个流程"));

        tap(list, "系统通知");
        Intent notices = shadowOf(center).getNextStartedActivity();
        assertEquals(MsgSysActivity.class.getName(), notices.getComponent().getClassName());
        MsgSysActivity sys = Robolectric.buildActivity(MsgSysActivity.class, notices).setup().get();
        settle(3000);
        tap((ListView) sys.findViewById(R.id.loadmore_listview), "分享被设为精华");
        Intent post = shadowOf(sys).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), post.getComponent().getClassName());
        // The notice opens share 101, passed as the share_id string extra.
        assertEquals("101", post.getStringExtra("share_id"));
    }

    /** On a phone the title bar stands above the list, and its back button closes the screen. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void toolbarsBackClosesTheCenter() throws Exception {
        login();
        MsgAllActivity center = show(Robolectric.buildActivity(MsgAllActivity.class));
        settle(3000);
        Toolbar bar = center.findViewById(R.id.id_toorbar);
        // The bar's bottom lies at or above the list's top, so the bar does not cover the list.
        assertTrue(bar.getBottom() <= center.findViewById(R.id.loadmore_listview).getTop());
        touchNavigation(bar);
        assertTrue(center.isFinishing());
    }

    @Test
    public void replyBarShowsForAPickedReplyAndPostsItsIds() throws Exception {
        login();
        MineMsgExActivity msg = show(Robolectric.buildActivity(MineMsgExActivity.class));
        settle(3000);
        ListView list = (ListView) msg.findViewById(R.id.mine_msg_list);
        assertTrue(texts(list).toString(), texts(list).toString().contains("不客气，坚持用效果更好"));
        EditText box = (EditText) msg.findViewById(R.id.comment_eet_emojiEditText);
        // The reply box and send button stay hidden until a reply is picked.
        assertFalse(box.isShown() || msg.findViewById(R.id.comment_send_btn).isShown());
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only drawn children are scanned; the reply button of each row containing "不客气" is
            // clicked.
            if (texts(list.getChildAt(i)).toString().contains("不客气")) list.getChildAt(i).findViewById(R.id.msgAdapter_reply).performClick();
        }
        assertTrue(box.isShown());
        box.setText("谢谢，我会坚持的");
        msg.findViewById(R.id.comment_send_btn).performClick();
        settle(2000);
        // The comments of share 101 are read back from the server, and the saved reply must carry
        // parent_id 622.
        String saved = call("/api/comment/list/type/1/source_id/101/");
        assertTrue(saved, saved.contains("谢谢，我会坚持的") && saved.contains("\"parent_id\":\"622\""));
    }

    /** The gallery, noting the file the camera is handed to write. */
    public static class Camera extends CameraActivityTest.Gallery {
        /**
         * Static, because Robolectric creates the provider instance and the test reads the path
         * afterwards; each call overwrites it.
         */
        static String file;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // The argument is noted before the call is passed on, so the provider otherwise
            // behaves as its parent does.
            file = arg;
            return super.call(method, arg, extras);
        }
    }

    /** A picture taken for a reply shows in a preview when its button is touched again, and 删除 there removes it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void replyPictureShowsInAPreviewAndDeleteRemovesIt() throws Exception {
        login();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // where the picture's copy is kept
        MineMsgExActivity msg = show(Robolectric.buildActivity(MineMsgExActivity.class));
        settle(3000);
        touch(row((ListView) msg.findViewById(R.id.mine_msg_list), "回复小美: 不客气，坚持用效果更好").findViewById(R.id.msgAdapter_reply));
        ImageView picture = (ImageView) msg.findViewById(R.id.comment_image_imagebtn);
        touch(picture);
        touch(withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "拍照"));
        // Camera is registered as the "media" provider, so the path the camera screen hands over
        // is recorded.
        Robolectric.setupContentProvider(Camera.class, "media");
        // The camera screen is built from the intent the message screen started on "拍照".
        CameraActivity camera = show(Robolectric.buildActivity(CameraActivity.class, shadowOf(msg).getNextStartedActivity()));
        takePhoto(new File(Camera.file)); // the camera takes the picture
        // RESULT_OK is fed back for the camera's request, as if the capture had returned after the
        // photo was written.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        settle(500);
        // A BitmapDrawable on the button means the taken picture was loaded into it.
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);

        touch(picture);
        PopupWindow preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        assertTrue(preview.getContentView().findViewById(R.id.popupImagePreview_img_pic).getBackground() instanceof BitmapDrawable);
        touch(preview.getContentView().findViewById(R.id.popupImagePreview_img_del));
        // 删除 closes the preview, clears the static photo and takes the bitmap off the button.
        assertFalse(preview.isShowing());
        assertNull(UIApplication.mCommentPhoto);
        assertFalse(picture.getDrawable() instanceof BitmapDrawable);
    }

    /** A reply picture taken before the member left the screen shows in the preview when its button is touched on the next visit. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void replyPictureFromAnEarlierVisitShowsInThePreview() throws Exception {
        login();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MineMsgExActivity msg = show(Robolectric.buildActivity(MineMsgExActivity.class));
        settle(3000);
        touch(row((ListView) msg.findViewById(R.id.mine_msg_list), "回复小美: 不客气，坚持用效果更好").findViewById(R.id.msgAdapter_reply));
        touch(msg.findViewById(R.id.comment_image_imagebtn));
        touch(withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "拍照"));
        Robolectric.setupContentProvider(Camera.class, "media");
        CameraActivity camera = show(Robolectric.buildActivity(CameraActivity.class, shadowOf(msg).getNextStartedActivity()));
        takePhoto(new File(Camera.file));
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        settle(500);
        // The first shown screen is destroyed fully, not only paused, so only the static photo can
        // carry the picture to the next visit.
        screens.remove(0).pause().stop().destroy(); // the member leaves without replying
        msg = show(Robolectric.buildActivity(MineMsgExActivity.class));
        settle(3000);
        touch(row((ListView) msg.findViewById(R.id.mine_msg_list), "回复小美: 不客气，坚持用效果更好").findViewById(R.id.msgAdapter_reply));
        touch(msg.findViewById(R.id.comment_image_imagebtn));
        // No picture is taken on this visit, so a bitmap in the preview can only come from the
        // earlier one.
        View preview = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(preview.findViewById(R.id.popupImagePreview_img_pic).getBackground() instanceof BitmapDrawable);
        touch(preview.findViewById(R.id.popupImagePreview_img_del)); // no picture is left for the tests after
    }

    /** The texts of the message list's row that names this kind, the count badge included. */
    private static List<String> kind(String name) throws Exception {
        // A new center is built on each call, so it reflects whichever member is logged in at that
        // moment.
        MsgAllActivity center = Robolectric.buildActivity(MsgAllActivity.class).setup().get();
        settle(3000);
        ListView list = (ListView) center.findViewById(R.id.loadmore_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> row = texts(list.getAdapter().getView(i, null, list));
            // Returns the first row containing the name, or null when no row has it.
            if (row.contains(name)) return row;
        }
        return null;
    }

    @Test
    public void kindsCountTheMembersOwnMessages() throws Exception {
        login();
        // Member 1's row has a count badge of 1.
        assertEquals(List.of("评论我的", "1"), kind("评论我的"));
        // For another member the rows hold only their names, with no count.
        login("13900000000");
        assertEquals(List.of("@我的"), kind("@我的"));
        assertEquals(List.of("系统通知"), kind("系统通知"));
    }
}

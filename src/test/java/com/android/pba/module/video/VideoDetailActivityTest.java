/*
 * Reaches the library video screen the way users do: it opens the home, taps the second hot video
 * and builds the detail screen from the intent that tap started. Tests check the shown details,
 * that a posted comment is kept, that an attached picture goes only with its own comment, and the
 * short-comment and guest checks on sending.
 */
package com.android.pba.module.video;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.VideoView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Photo;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.util.MineLoader;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A library video plays its source and shows its details, comments and hot videos; comments are kept. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest extends AppTest {

    /** Opens the second hot video the way the library's home opens it. */
    private static VideoDetailActivity openFromHome() throws Exception {
        VideoHomeActivity home = Robolectric.buildActivity(VideoHomeActivity.class).setup().get();
        settle(5000);
        ListView list = ((PullToRefreshListView) home.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        ((ViewGroup) VideoHomeActivityTest.find(list, R.id.ll_video_header)).getChildAt(1).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        VideoDetailActivity activity = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        settle(5000);
        return activity;
    }

    /**
     * The detail screen's rows are read through the home test's helper over its pull-to-refresh
     * list.
     */
    private static List<String> shown(VideoDetailActivity activity) {
        return VideoHomeActivityTest.shown(((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView());
    }

    @Test
    public void videoShowsDetailsCommentsAndHotVideosAndKeepsAComment() throws Exception {
        login();
        new MineLoader().loadMine(null);
        VideoDetailActivity activity = openFromHome();
        List<String> shown = shown(activity);
        assertTrue(shown.toString(), shown.contains("日常通勤眼妆"));
        assertTrue(shown.toString(), shown.contains("原创视频"));
        assertTrue(shown.toString(), shown.contains("眼影晕染讲得很清楚"));
        assertTrue(shown.toString(), shown.contains("口红试色合集"));
        VideoView video = (VideoView) activity.findViewById(R.id.video_view);
        // The player's path must end with v402.mp4, the source of the second hot video.
        assertTrue(shadowOf(video).getVideoPath(), shadowOf(video).getVideoPath().endsWith("/video/v402.mp4"));

        ((EditText) activity.findViewById(R.id.comment_eet_emojiEditText)).setText("这个眼妆很适合上班");
        activity.findViewById(R.id.comment_send_btn).performClick();
        settle(4000);
        assertTrue(shown(activity).toString(), shown(activity).contains("这个眼妆很适合上班"));
        // The screen opened again from home must show the comment, so the server must have kept
        // it.
        assertTrue(shown(openFromHome()).toString(), shown(openFromHome()).contains("这个眼妆很适合上班"));
    }

    @Test
    public void aPictureGoesOnlyWithTheCommentItWasAttachedTo() throws Exception {
        login();
        new MineLoader().loadMine(null);
        VideoDetailActivity activity = openFromHome();
        File picture = File.createTempFile("comment", ".jpg");
        takePhoto(picture);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // where the upload keeps its copy
        // The photo is handed over through a static field of the application, not the intent, so
        // it stays set after the first send unless the screen clears it.
        UIApplication.mCommentPhoto = new Photo("1", picture.getPath(), "", "", "30", "40", "", true);
        EditText input = (EditText) activity.findViewById(R.id.comment_eet_emojiEditText);
        input.setText("眼妆画好了来交作业");
        activity.findViewById(R.id.comment_send_btn).performClick();
        settle(4000);
        input.setText("第二条评论没有配图");
        activity.findViewById(R.id.comment_send_btn).performClick();
        settle(4000);
        String withPicture = null, without = null;
        for (JsonElement comment : server.collection("comment")) {
            String content = comment.getAsJsonObject().get("comment_content").getAsString();
            if (content.equals("眼妆画好了来交作业")) withPicture = comment.getAsJsonObject().get("comment_pic").toString();
            if (content.equals("第二条评论没有配图")) without = comment.getAsJsonObject().get("comment_pic").toString();
        }
        // Each comment's comment_pic is read from the server's stored data as raw JSON. The first
        // must hold a path with a slash; the second must not, so the photo must not carry over to
        // the next send.
        assertTrue(withPicture, withPicture.contains("/"));
        assertFalse(without, without.contains("/"));
    }

    @Test
    public void shortCommentIsRefusedAndGuestGoesToLogin() throws Exception {
        login();
        VideoDetailActivity activity = openFromHome();
        ((EditText) activity.findViewById(R.id.comment_eet_emojiEditText)).setText("好看");
        activity.findViewById(R.id.comment_send_btn).performClick();
        assertEquals("评论不少于5个字符！", ShadowToast.getTextOfLatestToast());

        // An empty sso makes the user a guest; a second send with the same short text must then
        // start the login screen.
        com.android.pba.activity.UIApplication.mSharePreference.putString("sso", "");
        activity.findViewById(R.id.comment_send_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), next.getComponent().getClassName());
    }
}

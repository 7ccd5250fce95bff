/*
 * Drives the shopping-video detail screen against the test server. Each test opens the screen with
 * a video id and the push flag, waits, then reads the detail list's texts. Logged-in tests cache
 * the user's profile first, then check goods, comments, the player's source, the cart, posting,
 * praising and comment paging. Two tests change server data and restart the server around
 * themselves. The guest and unknown-video cases run without a login.
 */
package com.android.pba.module.vedio_topic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.VideoView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.util.MineLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A shopping video with its goods and comments; its goods go to the cart. */
@RunWith(RobolectricTestRunner.class)
public class VedioDetailActivityTest extends AppTest {

    /** Opens the video as a push of type 100203 does. */
    private static VedioDetailActivity open(String id) throws Exception {
        // The id goes in the vedio_id extra and from_push marks a push launch; setup runs the
        // lifecycle up to resume before the wait lets the screen's requests come back.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VedioDetailActivity.class);
        intent.putExtra("vedio_id", id);
        intent.putExtra("from_push", true);
        VedioDetailActivity activity = Robolectric.buildActivity(VedioDetailActivity.class, intent).setup().get();
        settle(5000);
        return activity;
    }

    /** The texts of every row of the detail list. */
    private static List<String> shown(VedioDetailActivity activity) {
        // Rows are read through the adapter, not the list's children, so rows scrolled out of view
        // count too. Each position gets a new holder of its own view type, so recycled views never
        // mix texts.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_home);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        return out;
    }

    /** The user's profile as the app caches it after login. */
    private static Mine loadMine() throws Exception {
        login();
        new MineLoader().loadMine(null);
        settle(3000);
        // The profile is read back from the application's object map under the key mine; the cast
        // gives null when nothing sits there yet.
        return (Mine) UIApplication.getInstance().getObjMap().get("mine");
    }

    /** The cart icon of the first goods row (row 2, under the header and the goods title). */
    private static View cartIconOfGoodsRow(RecyclerView list) throws Exception {
        // Scrolling first lets the list attach a holder at position 2; without one,
        // findViewHolderForAdapterPosition returns null and the lookup throws.
        list.scrollToPosition(2);
        settle(200);
        return list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.adapterShopv2_img_cart);
    }

    @Test
    public void videoShowsGoodsAndCommentsAndItsGoodsGoToTheCart() throws Exception {
        loadMine();
        VedioDetailActivity activity = open("401");
        List<String> shown = shown(activity);
        assertTrue(shown.toString(), shown.contains("三分钟学会清透底妆"));
        assertTrue(shown.toString(), shown.contains("玻尿酸补水面膜 10片装"));
        assertTrue(shown.toString(), shown.contains("跟着画了一遍，底妆真的很服帖"));
        VideoView video = (VideoView) activity.findViewById(R.id.video_view);
        // The player is checked by the path handed to it, which must end with the file named after
        // the id, v401 for video 401.
        assertTrue(shadowOf(video).getVideoPath(), shadowOf(video).getVideoPath().endsWith("/video/v401.mp4"));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_home);
        cartIconOfGoodsRow(list).performClick();
        settle(4000);
        assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.tv_goods_num)).getText().toString());

        // Dropping the cached profile makes the second loadMine read what a new load puts in the
        // map. The cart total of 1 then comes from the server, not from the profile cached before
        // the click.
        UIApplication.getInstance().getObjMap().remove("mine");
        assertEquals("1", loadMine().getCart_goods_total_num());
    }

    @Test
    public void commentIsKeptAndShownAgain() throws Exception {
        loadMine();
        VedioDetailActivity activity = open("401");
        EditText input = (EditText) activity.findViewById(R.id.et_input);
        input.setText("底妆教程太实用了");
        // The send goes through the editor action, as the keyboard's send key does. The text must
        // show after posting and again in a freshly opened screen, so the server must have kept
        // it.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        settle(4000);
        assertTrue(shown(activity).toString(), shown(activity).contains("底妆教程太实用了"));

        VedioDetailActivity again = open("401");
        assertTrue(shown(again).toString(), shown(again).contains("底妆教程太实用了"));
    }

    @Test
    public void praiseMarksTheVideoLikedAndAddsTheUserToItsLikers() throws Exception {
        loadMine();
        VedioDetailActivity activity = open("401");
        android.widget.TextView praise = (android.widget.TextView) activity.findViewById(R.id.icon_praise);
        assertEquals(activity.getString(R.string.iconfont_dianzan_n), praise.getText().toString());
        praise.performClick();
        settle(4000);
        assertEquals(activity.getString(R.string.iconfont_dianzan_p), praise.getText().toString());
        assertTrue(shown(activity).toString(), shown(activity).contains("喜欢 10"));
        // the server counts it for the video and keeps it the member's
        VedioDetailActivity again = open("401");
        // A new screen of the same video must load the praised glyph and the same count, so
        // reopening neither loses the praise nor counts it twice.
        assertEquals(activity.getString(R.string.iconfont_dianzan_p), ((android.widget.TextView) again.findViewById(R.id.icon_praise)).getText().toString());
        assertTrue(shown(again).toString(), shown(again).contains("喜欢 10"));
    }

    @Test
    public void firstCommentTakesThePlaceOfTheNoCommentsRow() throws Exception {
        // The server restarts before the test and again in finally, so later tests get a freshly
        // started server even when an assertion fails.
        stopServer();
        startServer();
        loadMine();
        call("/api/comment/admindelete/comment_id/611/"); // the video's only comment
        try {
            VedioDetailActivity activity = open("401");
            RecyclerView.Adapter rows = ((RecyclerView) activity.findViewById(R.id.recycler_view_home)).getAdapter();
            // With no comments the list must hold exactly one row of view type 8, and none once
            // the first comment is posted.
            assertEquals(1, rowsOfType(rows, 8));
            EditText input = (EditText) activity.findViewById(R.id.et_input);
            input.setText("第一个来评论这个教程");
            input.onEditorAction(EditorInfo.IME_ACTION_SEND);
            settle(4000);
            assertTrue(shown(activity).toString(), shown(activity).contains("第一个来评论这个教程"));
            assertEquals(0, rowsOfType(rows, 8));
        } finally {
            stopServer();
            startServer();
        }
    }

    @Test
    public void theNextCommentPageAddsOnlyItsOwnComments() throws Exception {
        stopServer();
        startServer();
        loadMine();
        for (int i = 1; i <= 10; i++) {
            call("/api/comment/add/type/1/source_id/401/comment_content/" + i + "/"); // 11 comments in all
        }
        try {
            VedioDetailActivity activity = open("401");
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_home);
            // View types 5 and 6 are counted together. The first page holds 10 of the 11 comments,
            // and scrolling to the last row must add just the eleventh; a page that re-added
            // earlier comments would give more than 11.
            assertEquals(10, rowsOfType(list.getAdapter(), 5) + rowsOfType(list.getAdapter(), 6));
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            settle(4000);
            assertEquals(11, rowsOfType(list.getAdapter(), 5) + rowsOfType(list.getAdapter(), 6));
        } finally {
            stopServer();
            startServer();
        }
    }

    private static int rowsOfType(RecyclerView.Adapter rows, int type) {
        int n = 0;
        for (int i = 0; i < rows.getItemCount(); i++) {
            if (rows.getItemViewType(i) == type) n++;
        }
        return n;
    }

    @Test
    public void emptyCommentIsRefusedAndGuestGoesToLogin() throws Exception {
        // No login here, so the screen runs as a guest. An empty send must show the toast, and the
        // cart icon must start the login screen instead of adding goods.
        VedioDetailActivity activity = open("401");
        ((EditText) activity.findViewById(R.id.et_input)).onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());

        cartIconOfGoodsRow((RecyclerView) activity.findViewById(R.id.recycler_view_home)).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginAndRegisterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unknownVideoShowsTheServerMessage() throws Exception {
        // An id the server does not know must fill id_blank with the server's message.
        VedioDetailActivity activity = open("999");
        List<String> blank = texts(activity.findViewById(R.id.id_blank));
        assertTrue(blank.toString(), blank.contains("视频不存在"));
    }
}

/*
 * Runs the topic detail screen for topic 451 and its list of likers. open builds the screen from a
 * topic_id extra. rows binds every adapter position into a fresh holder to collect each row's
 * texts, whether or not the row is laid out. likers builds the main screen first and then
 * UserLikeActivity for the topic. The tests cover a sent comment appearing after reopening, a null
 * goods entry whose tap starts nothing, a guest's praise gated to login, a followed liker shown as
 * followed on her home page, the praising member heading the likers, and a topic praise leaving
 * video 401 unpraised.
 */
package com.android.pba.module.vedio_topic;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.adapter.HomeGoodsAdapter;
import com.android.pba.entity.HomeGoodListBean;
import com.android.pba.module.homepage.UserHomePageActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A topic with its comments; a comment on it is kept; a guest's praise goes to login; its likers are followed; a praise heads them and leaves the video alone. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailActivityTest extends AppTest {

    /** Opens the topic as a push or the splash ad does. */
    private static TopicDetailActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class).putExtra("topic_id", "451");
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        settle(3000);
        return topic;
    }

    /** The texts of every row of a list, as the list builds it. */
    private static String rows(RecyclerView list) {
        // Going through the adapter, not the list's children, reaches positions that were never
        // laid out.
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a holder of its own view type, so rows of different kinds are
            // built with their matching layouts; the holders are never attached or recycled.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.addAll(texts(holder.itemView));
        }
        // Returned as one string, so callers' contains checks are substring matches, unlike the
        // List.contains used elsewhere.
        return out.toString();
    }

    private static String shown(TopicDetailActivity topic) {
        return rows((RecyclerView) topic.findViewById(R.id.recycler_view_home));
    }

    @Test
    public void commentIsKept() throws Exception {
        login();
        TopicDetailActivity topic = open();
        // A zero height would mean the layout gave the list no room, so no row could be laid out.
        assertTrue("the list has no room", topic.findViewById(R.id.recycler_view_home).getHeight() > 0);
        assertTrue(shown(topic), shown(topic).contains("你的换季护肤秘籍") && shown(topic).contains("参与方式"));
        EditText input = (EditText) topic.findViewById(R.id.et_input);
        input.setText("我换季会先停用去角质");
        // The comment is sent with the input's send action, as the keyboard's send key would, not
        // through a button.
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        settle(2000);
        // A second open() builds a new screen that loads the topic again, so the comment must have
        // been kept, not merely shown locally.
        assertTrue(shown(open()).contains("我换季会先停用去角质"));
    }

    @Test
    public void aBlankGoodsEntryTapsToNothing() {
        RecyclerView goods = new RecyclerView(RuntimeEnvironment.getApplication());
        goods.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        // The single entry is null, wrapped in an ArrayList for the adapter's constructor.
        goods.setAdapter(new HomeGoodsAdapter(new ArrayList<HomeGoodListBean>(Collections.singletonList((HomeGoodListBean) null))));
        // The list is measured and laid out by hand at 480 by 800, so the null entry's row exists
        // as a child that can be clicked.
        goods.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        goods.layout(0, 0, 480, 800);
        goods.getChildAt(0).performClick();
        // The application's shadow is checked because this list belongs to no activity.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void guestPraiseGoesToLogin() throws Exception {
        TopicDetailActivity topic = open();
        topic.findViewById(R.id.icon_praise).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
    }

    /** The topic's likers as the strip's more entry opens them, the member's info loaded as after a login. */
    private static RecyclerView likers() throws Exception {
        // The main screen is built and settled before the likers screen, so the member's info is
        // loaded the way it is after a login.
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(2000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserLikeActivity.class)
                .putExtra("like_id", "451").putExtra("like_type", "topic");
        UserLikeActivity likers = Robolectric.buildActivity(UserLikeActivity.class, intent).setup().get();
        settle(2000);
        // Returns the likers screen's list, which uses the same view id as the topic's list.
        return (RecyclerView) likers.findViewById(R.id.recycler_view_home);
    }

    @Test
    public void likerIsFollowed() throws Exception {
        login();
        RecyclerView list = likers();
        assertTrue(texts(list).toString(), texts(list).contains("美妆达人小雅"));
        row(list, "美妆达人小雅").findViewById(R.id.member_focus).performClick(); // another test's praise may have put the member first
        settle(2000);

        UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class).putExtra(UserHomePageActivity.Member_ID, "2")).setup().get();
        settle(2000);
        assertEquals("已关注", ((android.widget.TextView) page.findViewById(R.id.tv_follow_btn)).getText().toString());
    }

    @Test
    public void guestSeesEveryLiker() throws Exception {
        RecyclerView list = likers();
        // No login() here: a guest still sees the likers.
        assertTrue(texts(list).toString(), texts(list).contains("美妆达人小雅"));
    }

    @Test
    public void praiseHeadsTheLikers() throws Exception {
        login();
        open().findViewById(R.id.icon_praise).performClick();
        settle(2000);
        RecyclerView list = likers();
        // Only the first child's texts are searched, so the praising member must head the list and
        // not merely appear in it.
        assertTrue(texts(list).toString(), texts(list.getChildAt(0)).contains("小美"));
    }

    @Test
    public void topicPraiseLeavesTheVideoUnpraised() throws Exception {
        login();
        open().findViewById(R.id.icon_praise).performClick();
        settle(2000);
        // Video 401 is opened as from a push, after the topic praise.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VedioDetailActivity.class).putExtra("vedio_id", "401").putExtra("from_push", true);
        VedioDetailActivity video = Robolectric.buildActivity(VedioDetailActivity.class, intent).setup().get();
        settle(3000);
        // The video's praise icon must still show the unpraised glyph.
        assertEquals(video.getString(R.string.iconfont_dianzan_n), ((TextView) video.findViewById(R.id.icon_praise)).getText().toString());
    }
}

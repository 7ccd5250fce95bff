package com.android.pba.module.homepage;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.ContactActivity;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.MemberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member's page and its tabs show that member's records; follow and unfollow are kept
 * and counted on the follower's own page; the follower finds the member among her follows, the
 * followed member the follower among her fans and in the @friends picker.
 */
@RunWith(RobolectricTestRunner.class)
public class UserHomePageActivityTest extends AppTest {

    /** Opens a member's page as an avatar tap does. */
    private static UserHomePageActivity open(String memberId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserHomePageActivity.class)
                .putExtra(UserHomePageActivity.Member_ID, memberId);
        UserHomePageActivity page = Robolectric.buildActivity(UserHomePageActivity.class, intent).setup().get();
        settle(2000);
        return page;
    }

    private static String text(UserHomePageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Signs in as the given member; the main screen then loads the member's info as after a login. */
    private static void signIn(String phone) throws Exception {
        login(phone);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(2000);
    }

    @Test
    public void followIsKeptAndShowsAmongTheFans() throws Exception {
        signIn(PHONE);
        UserHomePageActivity page = open("2");
        assertEquals("美妆达人小雅", text(page, R.id.tv_user_nickname).trim());
        assertEquals("350", text(page, R.id.tv_fans_num));
        assertEquals("加关注", text(page, R.id.tv_follow_btn));

        page.findViewById(R.id.tv_follow_btn).performClick();
        settle(2000);
        assertEquals("已关注", text(page, R.id.tv_follow_btn));
        page = open("2");
        assertEquals("已关注", text(page, R.id.tv_follow_btn));
        assertEquals("351", text(page, R.id.tv_fans_num));
        assertTrue(texts(list(open("1"), R.id.fl_follow)).contains("美妆达人小雅"));
        signIn(PHONE);
        assertEquals("1", text(open("1"), R.id.tv_follow_num));

        signIn("13900000000");
        assertTrue(texts(list(open("2"), R.id.fl_fans)).contains("小美"));
        ContactActivity friends = Robolectric.buildActivity(ContactActivity.class).setup().get();
        settle(2000);
        ListView contacts = (ListView) friends.findViewById(R.id.contact_listview);
        assertTrue(texts(contacts.getAdapter().getView(contacts.getHeaderViewsCount(), null, contacts)).contains("小美"));
    }

    /** In 我的 (the header opens one's own page) → 粉丝, tapping a fan's name opens her page. */
    @Test
    public void tappingAFansNameOpensHerPage() throws Exception {
        signIn(PHONE);
        View fan = list(open("1"), R.id.fl_fans);
        tap(withText(fan, "爱画眉的阿琳"));
        Intent next = shadowOf((Activity) fan.getContext()).getNextStartedActivity();
        assertEquals(UserHomePageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra(UserHomePageActivity.Member_ID));
    }

    /** A fan's row shows her signature and, once followed back, 已关注; her 粉丝 reply holds no follower's password or mobile. */
    @Test
    public void followingAFanBackShowsOnHerRow() throws Exception {
        signIn(PHONE);
        tap(list(open("1"), R.id.fl_fans).findViewById(R.id.member_focus));
        settle(2000);
        View fan = list(open("1"), R.id.fl_fans);
        assertTrue(texts(fan).toString(), texts(fan).contains("眉毛画好妆就成了一半"));
        assertEquals(R.drawable.city_double_focus, shadowOf(fan.findViewById(R.id.member_focus).getBackground()).getCreatedFromResId());
        login("13500000000");
        String reply = call("/api/my/fansmemberlist/");
        assertTrue(reply, reply.contains("小美") && !reply.contains("password") && !reply.contains("13800000000"));
    }

    /** A member who follows her back shows mutual in her 关注 list; the row's sheet offers 特别关注 / 取消关注, and 特别关注 is kept. */
    @Test
    public void followsListShowsMutualAndKeepsSpecialFollow() throws Exception {
        signIn(PHONE);
        open("3").findViewById(R.id.tv_follow_btn).performClick();
        settle(2000);
        View follow = list(open("1"), R.id.fl_follow);
        assertEquals(R.drawable.city_double_focus, shadowOf(follow.findViewById(R.id.member_focus).getBackground()).getCreatedFromResId());
        tap(follow.findViewById(R.id.member_focus));
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(texts(sheet).toString(), texts(sheet).containsAll(List.of("特别关注", "取消关注")));
        tap(withText(sheet, "特别关注"));
        settle(2000);
        follow = list(open("1"), R.id.fl_follow);
        TextView name = (TextView) follow.findViewById(R.id.member_name);
        assertEquals(name.getResources().getColor(R.color.pba_pink), name.getCurrentTextColor());
        tap(follow.findViewById(R.id.member_focus));
        tap(withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "取消关注"));
        settle(2000);
        assertEquals("加关注", text(open("3"), R.id.tv_follow_btn));
    }

    /** A follows list that opened empty shows the member followed since once pulled to refresh. */
    @Test
    public void anEmptyFollowsListRefreshesToANewFollow() throws Exception {
        stopServer();
        startServer(); // the seed's: 小美 follows no one
        signIn(PHONE);
        UserHomePageActivity own = open("1");
        own.findViewById(R.id.fl_follow).performClick();
        MemberActivity follows = Robolectric.buildActivity(MemberActivity.class, shadowOf(own).getNextStartedActivity()).setup().get();
        settle(2000);
        open("2").findViewById(R.id.tv_follow_btn).performClick();
        settle(2000);
        follows.onRefresh();
        settle(2000);
        ListView rows = (ListView) follows.findViewById(R.id.listView);
        assertTrue(texts(rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows)).contains("美妆达人小雅"));
    }

    /** A looks tab that opened empty shows the member's first look, not the empty view, once pulled to refresh. */
    @Test
    public void anEmptyLooksTabRefreshesToANewLook() throws Exception {
        stopServer();
        startServer(); // the seed's: 小美 has no looks
        signIn(PHONE);
        UserHomePageActivity own = open("1");
        ((ViewPager) own.findViewById(R.id.view_pager_user_home)).setCurrentItem(1);
        settle(2000);
        UserMakeupFragment tab = null;
        for (Fragment f : own.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserMakeupFragment) tab = (UserMakeupFragment) f;
        }
        View looks = tab.getView();
        assertEquals(View.VISIBLE, looks.findViewById(R.id.empty_view).getVisibility());
        call("/api/makeup/add/makeup_title/清透裸妆/");
        tab.refresh(); // as the page's pull-to-refresh does
        settle(2000);
        assertEquals(View.GONE, looks.findViewById(R.id.empty_view).getVisibility());
        assertTrue(rows(looks, new ArrayList<>()).toString(), rows(looks, new ArrayList<>()).contains("清透裸妆"));
    }

    /** The first row of the follows or fans list that the page's entry opens. */
    private static View list(UserHomePageActivity own, int entry) throws Exception {
        own.findViewById(entry).performClick();
        Intent next = shadowOf(own).getNextStartedActivity();
        assertEquals(MemberActivity.class.getName(), next.getComponent().getClassName());
        MemberActivity list = Robolectric.buildActivity(MemberActivity.class, next).setup().get();
        settle(2000);
        ListView rows = (ListView) list.findViewById(R.id.listView);
        return rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
    }

    /** The texts of each tab of the page: statuses, looks, bought goods, posts. */
    private static List<String> tabs(UserHomePageActivity page) throws Exception {
        ViewPager pager = (ViewPager) page.findViewById(R.id.view_pager_user_home);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i);
            settle(2000);
            out.add(rows(pager, new ArrayList<>()).toString());
        }
        return out;
    }

    /** The texts of every row of the lists under the view, as their adapters build them; a list with no room shows none. */
    private static List<String> rows(View view, List<String> out) {
        if (view instanceof RecyclerView && view.isShown() && view.getHeight() > 0) {
            RecyclerView.Adapter adapter = ((RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder((RecyclerView) view, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                out.addAll(texts(holder.itemView));
            }
        } else if (view instanceof ListView && view.isShown()) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) rows(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void tabsShowTheMembersOwnRecords() throws Exception {
        signIn(PHONE);
        List<String> hers = tabs(open("2"));
        assertTrue(hers.get(0), hers.get(0).contains("今天试了新面膜，皮肤好水润～"));
        assertTrue(hers.get(1), hers.get(1).contains("元气少女妆"));
        assertTrue(hers.get(3), hers.get(3).contains("干皮救星") && !hers.get(3).contains("平价洁面乳横评"));
        List<String> mine = tabs(open("1"));
        assertFalse(mine.get(0), mine.get(0).contains("今天试了新面膜，皮肤好水润～"));
        assertTrue(mine.get(2), mine.get(2).contains("玻尿酸补水面膜 10片装"));
        assertTrue(mine.get(3), mine.get(3).contains("平价洁面乳横评") && !mine.get(3).contains("干皮救星"));
        String hersHeader = texts(open("3").findViewById(R.id.app_bar_layout)).toString();
        assertFalse(hersHeader, hersHeader.contains("null"));
    }

    @Test
    public void unfollowIsKept() throws Exception {
        signIn(PHONE);
        UserHomePageActivity page = open("2");
        if (text(page, R.id.tv_follow_btn).equals("加关注")) {
            page.findViewById(R.id.tv_follow_btn).performClick();
            settle(2000);
        }
        page.findViewById(R.id.tv_follow_btn).performClick();
        settle(2000);
        assertEquals("加关注", text(page, R.id.tv_follow_btn));
        assertEquals("加关注", text(open("2"), R.id.tv_follow_btn));
        signIn(PHONE);
        assertEquals("0", text(open("1"), R.id.tv_follow_num));
    }
}

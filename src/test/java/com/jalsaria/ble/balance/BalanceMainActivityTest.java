/*
 * Runs the body scale's screens against the test server. A member's first person is registered and
 * more are added, and people are chosen and deleted in the sliding menu. A measurement is saved
 * and read back in the report, a note shows its time, and the home's tabs open their screens. The
 * fitness mission is followed from taking it to its reward. Before each test the cached member
 * "mine" is dropped from the application's object map, so no member from an earlier test is held
 * there, and many checks reopen a screen with open or openRow so that what they read comes from
 * the server rather than from the screen that made the change.
 */
package com.jalsaria.ble.balance;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.util.MineLoader;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.slidingmenu.lib.SlidingMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A member's first person is registered on the scale and kept; a measurement from the
 * scale is saved and shows in the person's analysis report, which asks the server for that
 * person's records. The home's three tabs open the scale's product, its board and its help post.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceMainActivityTest extends AppTest {

    @Before
    public void noMemberLoadedYet() {
        UIApplication.getInstance().getObjMap().remove("mine");
    }

    private static BalanceMainActivity open() throws Exception {
        BalanceMainActivity main = Robolectric.buildActivity(BalanceMainActivity.class).setup().get();
        settle(3000);
        return main;
    }

    /** A screen of the scale's menu, with the extras the menu gives it for the person. */
    private static <T extends Activity> T openRow(Class<T> screen, Intent extras) throws Exception {
        // Only the extras of the given intent are copied onto a new intent for screen; its
        // component and action are left behind.
        T opened = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(extras)).setup().get();
        settle(3000);
        return opened;
    }

    private static void next(BalanceRegisterActivity register, String step) throws Exception {
        // Every register step is a fragment tagged with the step's name and holding its own next
        // button, so the tags must be given in the order the steps show.
        register.getSupportFragmentManager().findFragmentByTag(step).getView().findViewById(R.id.txt_next).performClick();
        settle(500);
    }

    @Test
    public void firstPersonIsRegisteredAndKept() throws Exception {
        login();
        BalanceMainActivity main = open();
        Intent first = shadowOf(main).getNextStartedActivity();
        // For a member without a person, opening the home starts the register screen at once, with
        // mode 1.
        assertEquals(1, first.getIntExtra("mode", 0));

        BalanceRegisterActivity register = Robolectric.buildActivity(BalanceRegisterActivity.class, first).setup().get();
        // Only the sex is chosen; the height and age steps go on with what they show.
        register.getSupportFragmentManager().findFragmentByTag("sex").getView().findViewById(R.id.imageView_girl).performClick();
        next(register, "sex");
        next(register, "height");
        next(register, "age");
        next(register, "tip");
        settle(2000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // Result code 1002 is then delivered to the home with receiveResult, as if the register
        // screen had returned to it.
        assertEquals(1002, shadowOf(register).getResultCode());

        shadowOf(main).receiveResult(first, 1002, null);
        settle(3000);
        assertEquals("小美", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        ListView menu = (ListView) main.findViewById(R.id.loadMoreListView); // the server's menu, below the list's header
        // Position 1, not 0, because the menu list has a header view.
        assertEquals("每日测试", ((BalanceMainEntity) menu.getItemAtPosition(1)).getTitle());
        assertEquals("帮助", ((TextView) main.findViewById(R.id.txt_tab3)).getText().toString());
        View window = main.getWindow().getDecorView(); // the four rows show in the window, and 每日测试 opens the measuring
        for (String title : new String[] {"每日测试", "详情分析", "我的任务包", "数据记录"}) {
            View row = row(menu, title);
            Rect shown = new Rect();
            // getGlobalVisibleRect is false for a view with no visible part, and the intersection
            // with the window's size must keep some height, so each row lies at least partly on
            // screen.
            assertTrue(title + " on screen", row != null && row.getGlobalVisibleRect(shown)
                    && shown.intersect(0, 0, window.getWidth(), window.getHeight()) && shown.height() > 0);
        }
        View daily = row(menu, "每日测试");
        // getPositionForView gives the row's adapter position with the header counted, so the
        // click reaches the matching item.
        menu.performItemClick(daily, menu.getPositionForView(daily), 0);
        assertEquals(BalanceMeasureActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // the server keeps the person: the scale opens on the list the next time
        assertEquals("小美", ((TextView) open().findViewById(R.id.txt_title)).getText().toString());
    }

    @Test
    public void addedPersonIsListedAndChosenForHerMemberOnly() throws Exception {
        login("13900000000"); // member 2, with one person
        BalanceMainActivity main = open();
        // The add icon starts the register screen; the captured intent builds it and later hands
        // its result back to the home.
        main.findViewById(R.id.imageView_add).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        BalanceRegisterActivity register = Robolectric.buildActivity(BalanceRegisterActivity.class, add).setup().get();
        ((EditText) register.getSupportFragmentManager().findFragmentByTag("face").getView().findViewById(R.id.editText)).setText("小新");
        next(register, "face");
        register.getSupportFragmentManager().findFragmentByTag("sex").getView().findViewById(R.id.imageView_girl).performClick();
        for (String step : new String[] {"sex", "height", "age", "tip"}) next(register, step);
        // The send is awaited by its toast rather than by a fixed pause.
        until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(main).receiveResult(add, 1002, null);
        settle(3000);
        List<String> people = texts(main.findViewById(R.id.listView));
        assertTrue(people.toString(), people.contains("美妆达人小雅") && people.contains("小新"));
        ListView menu = (ListView) main.findViewById(R.id.loadMoreListView);
        View daily = row(menu, "每日测试");
        menu.performItemClick(daily, menu.getPositionForView(daily), 0);
        BalancePeopleListEntity chosen = (BalancePeopleListEntity) shadowOf(main).getNextStartedActivity().getSerializableExtra("entity");
        // The person handed to the measuring screen is compared by id with the first entry of the
        // server's scale_people collection, so adding a person did not move the choice.
        assertEquals(server.collection("scale_people").get(0).getAsJsonObject().get("people_id").getAsString(), chosen.getPeople_id());

        login("13500000000"); // member 3 signs in on the same phone, with a person of her own
        // The cached member is dropped again, so the home loads the newly signed-in member rather
        // than the previous one.
        UIApplication.getInstance().getObjMap().remove("mine");
        call("/api/people/add/people_type/1/people_name/阿兰/");
        people = texts(open().findViewById(R.id.listView));
        // Her list must hold her own person and none of the previous member's.
        assertTrue(people.toString(), people.contains("阿兰") && !people.contains("美妆达人小雅"));
    }

    @Test
    public void measurementIsSavedAndShownInReport() throws Exception {
        login("13900000000");
        // connectScale is shared with the measuring screen's test and returns the application that
        // the scale frames are sent to.
        Application app = BalanceMeasureActivityTest.connectScale("2");
        BalancePeopleListEntity person = new BalancePeopleListEntity(); // the member's person on the server
        person.setPeople_id("71");
        person.setPeople_sex("2");
        person.setPeople_height("165");
        person.setPeople_birthday("1992-03-08");
        // These fields match the member's person on the server, so the measurement is saved for id
        // 71 and the report is asked for that same id.
        person.setPeople_type("1");

        Activity measure = openRow(BalanceMeasureActivity.class, new Intent().putExtra("entity", person));
        app.sendBroadcast(BalanceMeasureActivityTest.frame(0x00, 552, 500));
        app.sendBroadcast(BalanceMeasureActivityTest.frame(0x30, 552, 500)); // settled: 55.2 kg
        settle(2000);
        measure.findViewById(R.id.txt_save).performClick();
        settle(2000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        Activity report = openRow(BalanceAnalysisReportActivity.class, new Intent().putExtra("peopleId", "71"));
        List<String> shown = texts(report.findViewById(R.id.unGridView));
        assertTrue(shown.toString(), shown.contains("体重") && shown.contains("55.2"));
        // The analysis text is checked only by its opening words.
        assertTrue(((TextView) report.findViewById(R.id.txt_analysis)).getText().toString().startsWith("每天同一时间"));

        // the day's weighing is done: its task offers the reward
        Activity tasks = openRow(BalanceTaskActivity.class, new Intent());
        assertTrue(texts(tasks.findViewById(R.id.unScrollListViewNormal)).contains("领取奖励"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aTouchOnAPersonsRowChoosesHer() throws Exception {
        login("13900000000"); // member 2, with her own person and an added one
        // The extra person is added through the API before the home opens, so the list has a
        // second row to choose.
        call("/api/people/add/people_type/2/people_name/小新/");
        BalanceMainActivity main = open();
        // A touch on the title area opens the sliding person menu.
        touch(main.findViewById(R.id.linearLayout2));
        settle(1000);
        SlidingMenu menu = (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0); // the screen's content slides over it
        assertTrue(menu.isMenuShowing());
        assertEquals("美妆达人小雅", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());

        touch(row((ListView) main.findViewById(R.id.listView), "小新")); // the added person's row, with its delete icon
        settle(1000);
        assertEquals("小新", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        assertFalse(menu.isMenuShowing());
        // The touch must choose the person without raising a dialog; a dialog left from earlier
        // counts only if it is showing.
        assertTrue("no edit or delete prompt", ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the scale's person menu and touches a person's row. */
    private static void choose(BalanceMainActivity main, String name) throws Exception {
        touch(main.findViewById(R.id.linearLayout2));
        settle(1000);
        // choose settles after each touch, first for the menu to open and then for the choice to
        // apply.
        touch(row((ListView) main.findViewById(R.id.listView), name));
        settle(1000);
    }

    /** The person 每日测试 measures. */
    private static String measured(BalanceMainActivity main) {
        ListView menu = (ListView) main.findViewById(R.id.loadMoreListView);
        View daily = row(menu, "每日测试");
        // The click's started intent is consumed here, so any other started activity must be read
        // before this is called.
        menu.performItemClick(daily, menu.getPositionForView(daily), 0);
        return ((BalancePeopleListEntity) shadowOf(main).getNextStartedActivity().getSerializableExtra("entity")).getPeople_name();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void deletingAPersonAboveTheChosenOneKeepsHerChosen() throws Exception {
        login("13900000000");
        call("/api/people/add/people_type/2/people_name/小新/");
        call("/api/people/add/people_type/2/people_name/小丽/");
        BalanceMainActivity main = open();
        choose(main, "小丽");
        assertEquals("小丽", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());

        ListView people = (ListView) main.findViewById(R.id.listView);
        assertTrue(texts(people).indexOf("小新") < texts(people).indexOf("小丽")); // 小新 is listed above her
        // The delete icon in the person's row asks for confirmation, and the sure button deletes.
        row(people, "小新").findViewById(R.id.imageView_tip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(1000);
        assertEquals("小丽", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        // Both the title and the person sent to the measuring screen stay on the chosen person
        // after a row above hers is removed.
        assertEquals("小丽", measured(main));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theChosenPersonIsKeptForTheNextStart() throws Exception {
        login("13900000000");
        call("/api/people/add/people_type/2/people_name/小新/");
        BalanceMainActivity main = open();
        choose(main, "小新");
        assertEquals("小新", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());

        UIApplication.getInstance().getObjMap().remove("mine"); // the next start loads the member first
        main = open();
        assertEquals("小新", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        // The fresh home must reopen on the chosen person, and the daily test must measure her.
        assertEquals("小新", measured(main));
    }

    @Test
    public void anAfternoonNoteShowsItsAfternoonTime() throws Exception {
        login("13900000000");
        // GregorianCalendar counts months from zero, hence the constant; the time is built in the
        // default zone and divided by 1000 into the seconds that add_time takes.
        long at = new GregorianCalendar(2023, Calendar.NOVEMBER, 15, 15, 30).getTimeInMillis() / 1000;
        call("/api/note/add/note_content/今天少吃了一碗饭/add_time/" + at + "/");
        Activity notes = openRow(BalanceMoodListActivity.class, new Intent());
        List<String> shown = texts(notes.findViewById(R.id.loadmore_listview));
        // The note must show the same wall time it was built from, in the list's date format.
        assertTrue(shown.toString(), shown.contains("今天少吃了一碗饭") && shown.contains("2023年11月15日 15:30"));
    }

    /** The screen a tab of the scale's home opens. */
    private static Activity tab(BalanceMainActivity main, int id) throws Exception {
        main.findViewById(id).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Class.forName on the started component builds whichever screen the tab launched;
        // asSubclass throws ClassCastException if that class is not an Activity.
        Activity opened = show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
        settle(3000);
        return opened;
    }

    @Test
    public void tabsOpenTheScaleProductBoardAndHelp() throws Exception {
        login("13900000000"); // member 2, with a person, so the home opens on her list
        BalanceMainActivity main = open();
        // Starts made while opening the home are cleared, so each tab's getNextStartedActivity
        // returns its own screen.
        shadowOf(main).clearNextStartedActivities();

        Activity product = tab(main, R.id.layout_balance_tab_order);
        List<String> shown = texts(product.findViewById(R.id.merchandise_info_layout));
        assertTrue(shown.toString(), shown.contains("智能体脂秤") && shown.contains("169.00"));

        Activity board = tab(main, R.id.layout_balance_tab_discuss);
        // The board's first tab fragment is found by the pager's switcher tag for position 0.
        View all = ((android.support.v4.app.FragmentActivity) board).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.down + ":0").getView();
        ListView posts = (ListView) all.findViewById(R.id.listView);
        List<String> rows = texts(all);
        // Rows are built from the adapter as well as taken from the fragment's visible texts, so
        // posts off screen are searched too.
        for (int i = 0; i < posts.getAdapter().getCount(); i++) rows.addAll(texts(posts.getAdapter().getView(i, null, posts)));
        // The title is sought in the joined text, so a substring of a longer row counts, while the
        // empty notice is matched only as a whole text.
        assertTrue(rows.toString(), rows.toString().contains("体脂秤使用帮助") && !rows.contains("暂无分享内容"));

        Activity help = tab(main, R.id.layout_balance_tab_help);
        shown = texts(help.getWindow().getDecorView());
        // The help text is likewise matched inside the joined texts, and the missing-post notice
        // must be absent.
        assertTrue(shown.toString(), shown.toString().contains("光脚站上秤") && !shown.contains("帖子不存在"));
    }

    private static ExpandableListView days(Activity log) {
        // The pull-to-refresh widget wraps the ExpandableListView that holds the days.
        return ((PullToRefreshExpandableListView) log.findViewById(R.id.pull_refresh_expandable_list)).getRefreshableView();
    }

    /** The texts of a day of a mission's log and of its tasks, as the day list draws them. */
    private static List<String> day(ExpandableListView days, int i) {
        List<String> shown = texts(days.getExpandableListAdapter().getGroupView(i, true, null, days));
        // Both views are built fresh with expanded and last-child set, and the child is only the
        // day's first task.
        shown.addAll(texts(days.getExpandableListAdapter().getChildView(i, 0, true, null, days)));
        return shown;
    }

    @Test
    public void aPartWhoseFinishFailsCanBeFinishedAgain() throws Exception {
        login();
        call("/api/mission/accept/mission_id/91/");
        // until waits for the server to record the accepted mission before its log id is read.
        until(() -> server.collection("mission_log").size() > 0);
        String logId = server.collection("mission_log").get(0).getAsJsonObject().get("log_id").getAsString();
        ExpandableListView days = days(openRow(BalanceTaskLogActivity.class, new Intent().putExtra("logId", logId)));
        UIApplication.mSharePreference.putString("sso", ""); // signed out meanwhile: the finish fails
        tap(withText(days.getExpandableListAdapter().getChildView(0, 0, true, null, days), "完成任务"));
        settle(2000);
        // Because the finish failed, the day's row must still offer 完成任务 rather than show the part
        // done.
        assertTrue(day(days, 0).toString(), day(days, 0).contains("完成任务"));
    }

    @Test
    public void fitnessTaskIsTakenDoneAndFinished() throws Exception {
        login();
        Activity tasks = openRow(BalanceTaskActivity.class, new Intent());
        tap(withText(tasks.findViewById(R.id.unScrollListViewFitness), "领取任务"));
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        // Taking the task asks for confirmation; the sure button completes it.
        settle(3000);
        tap(withText(tasks.findViewById(R.id.unScrollListViewFitness), "去完成"));
        // 去完成 starts the mission's log screen, and its intent is reused below to open that screen
        // again.
        Intent mission = shadowOf(tasks).getNextStartedActivity();
        ExpandableListView days = days(openRow(BalanceTaskLogActivity.class, mission));
        // The fitness mission spans seven days, one group each.
        assertEquals(7, days.getExpandableListAdapter().getGroupCount());
        assertTrue("the days show", texts(days).contains("第 1 天任务"));
        // Today's part offers 完成任务, while the next day's shows 尚未开始.
        assertTrue(day(days, 0).toString(), day(days, 0).contains("第 1 天任务") && day(days, 0).contains("完成任务") && day(days, 1).contains("尚未开始"));
        tap(withText(days.getExpandableListAdapter().getChildView(0, 0, true, null, days), "完成任务"));
        settle(2000);
        // the server keeps today's part done
        days = days(openRow(BalanceTaskLogActivity.class, mission));
        assertTrue(day(days, 0).contains("已经完成"));

        for (int i = 1; i < 7; i++) { // each later part done as on its day
            ((BalanceTaskFitnessEntity) days.getExpandableListAdapter().getChild(i, 0)).getUser_data().setStatus("3");
            // The child view is asked for again after each status change, so the drawn button
            // reflects the edited entity.
            tap(withText(days.getExpandableListAdapter().getChildView(i, 0, true, null, days), "完成任务"));
        }
        settle(2000);
        tasks = openRow(BalanceTaskActivity.class, new Intent());
        // With every part done, the task list offers 完成任务 for the mission.
        tap(withText(tasks.findViewById(R.id.unScrollListViewFitness), "完成任务"));
        settle(3000);
        assertEquals("任务完成，获得50积分", ShadowToast.getTextOfLatestToast());
        assertTrue("the finished mission can be taken again", texts(tasks.findViewById(R.id.unScrollListViewFitness)).contains("领取任务"));
        // The member is reloaded before her points are read from the object map; the 170 includes
        // the 50 points of the reward.
        new MineLoader().loadMine(null);
        settle(3000);
        assertEquals("170", ((Mine) UIApplication.getInstance().getObjMap().get("mine")).getIntegral());
    }
}

package com.android.pba.module.aunt;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.AuntIndexEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The period tracker shows the forecast from the member's cycle and tips and records a
 * period start, which moves the forecast on; a member who has not set it up sets the cycle first.
 */
@RunWith(RobolectricTestRunner.class)
public class AuntWeekActivityTest extends AppTest {

    /** The tracker as the find list opens it. */
    private static AuntWeekActivity open() throws Exception {
        AuntWeekActivity week = Robolectric.buildActivity(AuntWeekActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuntWeekActivity.class)).setup().get();
        settle(3000);
        return week;
    }

    private static List<String> shown(AuntWeekActivity week) {
        return texts(week.findViewById(R.id.knowledge_listView));
    }

    /** The forecast line for a period that starts this many days from today. */
    private static String forecast(long days) {
        LocalDate next = LocalDate.now().plusDays(days);
        return "预计下次姨妈" + next.getMonthValue() + "月" + next.getDayOfMonth() + "日驾到";
    }

    @Test
    public void forecastAndTipsShownAndPeriodStartRecorded() throws Exception {
        login();
        AuntWeekActivity week = open();
        List<String> shown = shown(week);
        // the last period began on 2024-05-01 (seed), a cycle is 28 days: the next start is the first from today on
        LocalDate last = Instant.ofEpochSecond(1714521600L).atZone(ZoneId.systemDefault()).toLocalDate();
        long days = Math.floorMod(ChronoUnit.DAYS.between(LocalDate.now(), last), 28);
        assertTrue(shown.toString(), shown.contains(forecast(days)) && shown.contains(String.valueOf(days))
                && shown.contains("安全期") && shown.contains("姨妈驾到") && shown.contains("经期饮食小贴士"));

        week.findViewById(R.id.aunt_sure).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定姨妈驾到?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(3000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // the server keeps the start: the next period is a cycle away and the button now ends this one
        shown = shown(week);
        assertTrue(shown.toString(), shown.contains(forecast(28)) && shown.contains("28") && shown.contains("经期")
                && shown.contains("欢送姨妈"));

        week.findViewById(R.id.aunt_sure).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("确定欢送姨妈?"));
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(3000);
        assertTrue(shown(week).contains("姨妈驾到"));
    }

    @Test
    public void newMemberSetsTheCycleFirst() throws Exception {
        login("13900000000");
        AuntWeekActivity week = open();
        Intent setup = shadowOf(week).getNextStartedActivity();
        assertEquals(AuntSetActivity.class.getName(), setup.getComponent().getClassName());
        assertTrue(week.isFinishing());

        AuntSetActivity set = Robolectric.buildActivity(AuntSetActivity.class, setup).setup().get();
        List<String> shown = texts(set.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("欢迎你") && shown.contains("立即体验"));
        set.findViewById(R.id.aunt_sure).performClick();
        settle(3000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(set).getNextStartedActivity();
        assertEquals(AuntWeekActivity.class.getName(), back.getComponent().getClassName());
        AuntIndexEntity cycle = (AuntIndexEntity) back.getSerializableExtra("aunt_set_data");
        assertEquals(5, cycle.getJq_day());
        assertEquals(28, cycle.getZq_day());

        // the server keeps the setup: the tracker now shows the forecast from today's start
        assertTrue(shown(open()).contains(forecast(28)));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aSettingsRowOpensItsPicker() throws Exception {
        AuntSetActivity set = Robolectric.buildActivity(AuntSetActivity.class).setup().get();
        touch(set.findViewById(R.id.aunt_cycle_layout));
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(picker != null && picker.isShowing());
        tap(withText(picker.getContentView(), "确定"));
        assertEquals("21", ((TextView) set.findViewById(R.id.cicle_num)).getText().toString());
    }

    @Test
    public void guestGetsTheServersRefusal() throws Exception {
        UIApplication.mSharePreference.putString("sso", "");
        open();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}

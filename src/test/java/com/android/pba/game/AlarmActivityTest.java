package com.android.pba.game;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.AlarmEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The alarm clock starts a member off with the server's alarm types; a new type with its
 * first time is kept by the server and listed with that time when the clock is opened again, where
 * its row's add row (touched on a phone) opens the editor for another time.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest extends AppTest {

    private static AlarmActivity open() throws Exception {
        AlarmActivity clock = Robolectric.buildActivity(AlarmActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AlarmActivity.class)).setup().get();
        settle(3000);
        return clock;
    }

    /** The texts of each alarm type's row, with its times. */
    private static List<String> rows(AlarmActivity clock) {
        ListView list = (ListView) clock.findViewById(R.id.alarm_list);
        Adapter types = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < types.getCount(); i++) {
            View row = types.getView(i, null, list);
            List<String> shown = texts(row);
            ListView times = (ListView) row.findViewById(R.id.alarm_list);
            for (int j = 0; times.getAdapter() != null && j < times.getAdapter().getCount(); j++) {
                shown.addAll(texts(times.getAdapter().getView(j, null, times)));
            }
            rows.add(shown.toString());
        }
        return rows;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void newTypeAndItsTimeAreKept() throws Exception {
        login();
        AlarmActivity clock = open();
        assertTrue(rows(clock).toString(), rows(clock).toString().contains("起床") && rows(clock).toString().contains("敷面膜"));

        clock.findViewById(R.id.alarm_add).performClick();
        ShadowActivity.IntentForResult add = shadowOf(clock).getNextStartedActivityForResult();
        AlarmNewActivity name = Robolectric.buildActivity(AlarmNewActivity.class, add.intent).setup().get();
        ((EditText) name.findViewById(R.id.type_name)).setText("晚安");
        name.findViewById(R.id.alarm_sure).performClick();
        settle(3000);
        assertEquals(AlarmActivity.ALARM_ADD_TYPE_REQUESTCODE, shadowOf(name).getResultCode());

        shadowOf(clock).receiveResult(add.intent, shadowOf(name).getResultCode(), shadowOf(name).getResultIntent());
        Intent first = shadowOf(clock).getNextStartedActivity();
        AlarmEditActivity edit = Robolectric.buildActivity(AlarmEditActivity.class, first).setup().get();
        edit.findViewById(R.id.one).performClick(); // Mondays
        edit.findViewById(R.id.alarm_sure).performClick();
        settle(3000);
        assertTrue(edit.isFinishing());

        AlarmActivity again = open();
        List<String> rows = rows(again);
        assertTrue(rows.toString(), rows.stream().anyMatch(row -> row.contains("晚安") && row.contains("周 一")));
        // its row's 添加 opens the editor for another time of the type; the list shares the screen
        // with the timeline, so its row is scrolled to the top first
        shadowOf(again).clearNextStartedActivities();
        ListView types = (ListView) again.findViewById(R.id.alarm_list);
        types.setSelection(types.getPositionForView(row(types, "晚安")));
        settle(300);
        touch(row(types, "晚安").findViewById(R.id.add_layout));
        Intent more = shadowOf(again).getNextStartedActivity();
        assertEquals(AlarmEditActivity.class.getName(), more.getComponent().getClassName());
        assertEquals(3, more.getIntExtra("Intent_Type_Data", 0));
    }

    /** A time whose detail the server does not give closes its editor, which has nothing to edit. */
    @Test
    public void aTimeWithoutItsDetailClosesTheEditor() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmEditActivity.class);
        intent.putExtra("Intent_AlarmEntity_Data", new AlarmEntity());
        intent.putExtra("Intent_Alarm_Id", "999");
        intent.putExtra("Intent_Type_Data", 2);
        AlarmEditActivity edit = Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().get();
        settle(3000);
        assertTrue(edit.isFinishing());
    }

    /** Each weekday shows its own shade, a chosen one at full opacity, the others dimmed. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void chosenWeekdaysShowOnTheirOwn() throws Exception {
        login();
        AlarmActivity clock = open();
        touch(row((ListView) clock.findViewById(R.id.alarm_list), "起床").findViewById(R.id.add_layout));
        AlarmEditActivity edit = Robolectric.buildActivity(AlarmEditActivity.class,
                shadowOf(clock).getNextStartedActivity()).setup().get();
        touch(edit.findViewById(R.id.two));
        touch(edit.findViewById(R.id.five));
        touch(edit.findViewById(R.id.two));
        List<Integer> shades = new ArrayList<>();
        for (int day : new int[] {R.id.one, R.id.two, R.id.third, R.id.four, R.id.five, R.id.six, R.id.seven}) {
            shades.add(edit.findViewById(day).getBackground().getAlpha());
        }
        assertEquals(Arrays.asList(102, 102, 102, 102, 255, 102, 102), shades);
    }

    /** The tip's emoji button opens its panel in the keyboard's place, and closing it brings the keyboard back. */
    @Test
    public void tipEmojiButtonSwapsPanelAndKeyboard() throws Exception {
        AlarmTipActivity tips = show(Robolectric.buildActivity(AlarmTipActivity.class));
        ImageView button = (ImageView) tips.findViewById(R.id.tip_image);
        InputMethodManager keyboard = (InputMethodManager) tips.getSystemService(Context.INPUT_METHOD_SERVICE);
        button.performClick();
        assertTrue(tips.findViewById(R.id.emojicons_layout).isShown());
        assertEquals(R.drawable.btn_keyboard, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        button.performClick();
        assertFalse(tips.findViewById(R.id.emojicons_layout).isShown());
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
    }
}

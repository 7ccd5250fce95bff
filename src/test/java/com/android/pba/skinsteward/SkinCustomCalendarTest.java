/*
 * Checks that the calendar's left arrow moves the shown month back by one, deriving the expected
 * header from whatever month the screen opens on instead of from a fixed date.
 */
package com.android.pba.skinsteward;

import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/**
 * The calendar a skin task is started from: its header's arrows page through the months.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinCustomCalendarTest extends AppTest {

    @Test
    public void leftArrowGoesBackAMonth() throws Exception {
        SkinCustomCalendar calendar = show(Robolectric.buildActivity(SkinCustomCalendar.class));
        TextView month = (TextView) calendar.findViewById(R.id.tv_month);
        // Splitting on 年 and 月 leaves the year in shown[0] and the month, counted from one, in
        // shown[1]; the header's trailing tab is left over as a third part.
        String[] shown = month.getText().toString().split("[年月]");
        Calendar before = new GregorianCalendar(Integer.parseInt(shown[0]), Integer.parseInt(shown[1]) - 1, 1);
        // Calendar.add carries into the year, so going back from January lands on December of the
        // year before.
        before.add(Calendar.MONTH, -1);
        calendar.findViewById(R.id.calendar_left).performClick();
        assertEquals(before.get(Calendar.YEAR) + "年" + (before.get(Calendar.MONTH) + 1) + "月\t", month.getText().toString());
    }
}

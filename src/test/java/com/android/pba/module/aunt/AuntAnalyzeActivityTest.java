package com.android.pba.module.aunt;

import android.content.Intent;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tracker's analysis row lists the periods the member recorded, each with its length
 * and cycle (the cycle she set while the next period has not come), and their averages. A class
 * of its own, as it moves the seed member's tracker on.
 */
@RunWith(RobolectricTestRunner.class)
public class AuntAnalyzeActivityTest extends AppTest {

    @Test
    public void recordedPeriodIsAnalysed() throws Exception {
        login();
        AuntWeekActivity week = null;
        for (int i = 0; i < 2; i++) { // the period starts today and ends today, each on a tracker of its own
            week = show(Robolectric.buildActivity(AuntWeekActivity.class, new Intent(RuntimeEnvironment.getApplication(), AuntWeekActivity.class)));
            settle(3000);
            week.findViewById(R.id.aunt_sure).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
            settle(3000);
        }
        tap(withText(week.findViewById(R.id.knowledge_listView), "姨妈分析"));
        AuntAnalyzeActivity analyze = show(Robolectric.buildActivity(AuntAnalyzeActivity.class, shadowOf(week).getNextStartedActivity()));
        settle(3000);
        List<String> shown = texts(analyze.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("平均周期：28天") && shown.contains("平均经期：1天")
                && shown.contains(new SimpleDateFormat("yyyy.MM.dd").format(new Date())) && shown.contains("1") && shown.contains("28"));
    }
}

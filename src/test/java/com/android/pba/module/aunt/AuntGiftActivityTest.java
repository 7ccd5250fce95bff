/*
 * Drives the monthly gift box from the period tracker's gift row through opening it, the prize
 * dialog, the share popup and the list of prizes. openFromTheTracker builds the tracker, clicks
 * the gift row, checks that the started intent targets AuntGiftActivity and builds the box from
 * that same intent. The single test calls it twice, so the second box is a new activity that can
 * only show the opened state if the server kept it. The test logs in first, and its steps depend
 * on order: the box is opened before it is reopened.
 */
package com.android.pba.module.aunt;

import android.content.Intent;
import android.view.View;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tracker's gift row opens the monthly gift box; the box is opened once, its prize shown and offered for sharing. */
@RunWith(RobolectricTestRunner.class)
public class AuntGiftActivityTest extends AppTest {

    private static AuntGiftActivity openFromTheTracker() throws Exception {
        AuntWeekActivity week = Robolectric.buildActivity(AuntWeekActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuntWeekActivity.class)).setup().get();
        settle(3000);
        ((View) withText(week.findViewById(R.id.knowledge_listView), "姨妈礼盒").getParent()).performClick();
        Intent gift = shadowOf(week).getNextStartedActivity();
        // Checking the class name first makes a wrong row fail here with a plain message, before
        // an activity is built from the wrong intent.
        assertEquals(AuntGiftActivity.class.getName(), gift.getComponent().getClassName());
        AuntGiftActivity box = Robolectric.buildActivity(AuntGiftActivity.class, gift).setup().get();
        settle(3000);
        return box;
    }

    @Test
    public void giftBoxIsOpenedOnceAndItsPrizeOfferedForSharing() throws Exception {
        login();
        AuntGiftActivity box = openFromTheTracker();
        List<String> shown = texts(box.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("本月礼盒已送达") && shown.contains("每月经期结束后可领取一次礼盒")
                && shown.contains("领取礼盒"));

        // On an unopened box the button opens it, and the prize appears in a dialog. The dialog's
        // decor view is read because the dialog lies outside the activity's content view.
        box.findViewById(R.id.aunt_gift_but).performClick();
        settle(3000);
        List<String> prize = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(prize.toString(), prize.contains("恭喜你") && prize.contains("获得玻尿酸补水面膜1片"));
        // Confirming the prize dialog shows the share popup, which is checked at once. Only after
        // settle does the box's button carry its viewing label.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        settle(3000);
        assertTrue(texts(box.findViewById(android.R.id.content)).contains("查看奖品"));

        // the server keeps it opened
        box = openFromTheTracker();
        assertTrue(texts(box.findViewById(android.R.id.content)).contains("查看奖品"));
        // On an opened box the same button starts the result screen instead of opening the box
        // again, which shows that a box opens only once.
        box.findViewById(R.id.aunt_gift_but).performClick();
        Intent result = shadowOf(box).getNextStartedActivity();
        assertEquals(AuntGiftResultActivity.class.getName(), result.getComponent().getClassName());
        // the prize is kept with the box and listed among the boxes opened
        AuntGiftResultActivity prizes = show(Robolectric.buildActivity(AuntGiftResultActivity.class, result));
        settle(3000);
        shown = texts(prizes.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("获得玻尿酸补水面膜1片") && shown.contains("小美获得玻尿酸补水面膜1片"));
    }
}

/*
 * Opens question 951 the way the consultation list does, with its id in the intent_question_hot
 * extra, and reads the rows of its red_lv list through HonorListActivityTest.shown. The first test
 * logs in and runs MineLoader before posting a follow-up, then reopens the question to see that
 * the answer was kept. The second test sends an empty box without logging in.
 */
package com.android.pba.module.customer;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.HonorListActivityTest;
import com.android.pba.util.MineLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A question with the advisors' answers; a follow-up answer is kept. */
@RunWith(RobolectricTestRunner.class)
public class HotQuestionActivityTest extends AppTest {

    /** Opens the question as the consultation list does. */
    private static HotQuestionActivity open(String id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HotQuestionActivity.class);
        intent.putExtra("intent_question_hot", id);
        HotQuestionActivity activity = Robolectric.buildActivity(HotQuestionActivity.class, intent).setup().get();
        settle(4000);
        return activity;
    }

    private static List<String> shown(HotQuestionActivity activity) {
        return HonorListActivityTest.shown((ListView) activity.findViewById(R.id.red_lv));
    }

    @Test
    public void questionShowsItsAnswersAndKeepsAFollowUp() throws Exception {
        login();
        // Runs after login and before the question is opened, with a null argument.
        new MineLoader().loadMine(null);
        HotQuestionActivity activity = open("951");
        List<String> shown = shown(activity);
        assertTrue(shown.toString(), shown.contains("换季脸上起皮怎么办？") && shown.contains("#干性肌肤"));
        assertTrue(shown.toString(), shown.contains("先停用去角质产品，换成温和的保湿霜"));

        ((EditText) activity.findViewById(R.id.comment_eet_emojiEditText)).setText("需要搭配面膜吗？");
        activity.findViewById(R.id.comment_send_btn).performClick();
        settle(4000);
        assertTrue(shown(activity).toString(), shown(activity).contains("需要搭配面膜吗？"));
        // Each shown(open("951")) builds a new activity, so the follow-up has to come back from
        // the server rather than from the first screen's list. The question is opened twice, once
        // for the message and once for the check.
        assertTrue(shown(open("951")).toString(), shown(open("951")).contains("需要搭配面膜吗？"));
    }

    @Test
    public void emptyAnswerIsRefused() throws Exception {
        HotQuestionActivity activity = open("951");
        activity.findViewById(R.id.comment_send_btn).performClick();
        // The toast is asserted right after the click, with no settle in between.
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
    }
}

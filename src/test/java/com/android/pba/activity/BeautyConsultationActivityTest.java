/*
 * Opens the consultation page as a logged-in member and checks that its list shows a hot question
 * with its tag, that tapping the first question row opens that question by id, and that the ask
 * and history buttons start their screens. Each started screen is read off the activity's queue
 * right after the tap that starts it.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.customer.ConsultationHistory;
import com.android.pba.module.customer.HotQuestionActivity;
import com.android.pba.module.customer.QuestionAddActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consultation page lists hot questions and leads to a question, asking and the own history. */
@RunWith(RobolectricTestRunner.class)
public class BeautyConsultationActivityTest extends AppTest {

    @Test
    public void hotQuestionsLeadToTheirAnswersAskingAndHistory() throws Exception {
        login();
        BeautyConsultationActivity activity = Robolectric.buildActivity(BeautyConsultationActivity.class).setup().get();
        // The list needs more than one reply, so the wait is longer than elsewhere.
        settle(4000);
        ListView list = (ListView) activity.findViewById(R.id.beauty_listview);
        List<String> shown = HonorListActivityTest.shown(list);
        assertTrue(shown.toString(), shown.contains("换季脸上起皮怎么办？") && shown.contains("#干性肌肤"));

        // Position after the headers is the first question row; the started screen must carry that
        // question's id.
        shadowOf(list).performItemClick(list.getHeaderViewsCount());
        Intent question = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotQuestionActivity.class.getName(), question.getComponent().getClassName());
        assertEquals("951", question.getStringExtra("intent_question_hot"));

        activity.findViewById(R.id.img_quesion_add).performClick();
        // The add-question and history buttons each start their own screen, read off the queue
        // right after each tap.
        assertEquals(QuestionAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.img_question_history).performClick();
        assertEquals(ConsultationHistory.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

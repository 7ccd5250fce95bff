/*
 * Fills in the question form through its three picker popups and the content box, submits it, and
 * follows the result into the question screen and the member's consultation history. pick clicks a
 * picker button, waits, takes the application's latest popup and clicks a position in that popup's
 * category list. Each pick must therefore finish before the next button is pressed. The first test
 * checks the submit path for a logged-in member, the second the order in which missing choices are
 * refused, and the third that a guest's submission stays on the form with the server's message.
 */
package com.android.pba.module.customer;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.HonorListActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Asking a question (age, skin, category, content) opens it and lists it, with the names of
 * its skin and category, in the own history.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionAddActivityTest extends AppTest {

    /** Taps a picker button and the choice at that position in its popup. */
    private static void pick(QuestionAddActivity activity, int button, int position) throws Exception {
        activity.findViewById(button).performClick();
        settle(4000);
        // The popup is taken as the application's latest one, so it must be the popup this button
        // just opened. If the button showed none, an earlier picker's popup would be read.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = (ListView) popup.getContentView().findViewById(R.id.category);
        // Positions count from 0 within the popup's list. Position 1 of the age picker yields the
        // label asserted in the first test.
        shadowOf(choices).performItemClick(position);
    }

    @Test
    public void questionIsAskedAndListedInTheHistory() throws Exception {
        login();
        QuestionAddActivity activity = Robolectric.buildActivity(QuestionAddActivity.class).setup().get();
        pick(activity, R.id.btn_age, 1);
        pick(activity, R.id.btn_skin, 1);
        pick(activity, R.id.btn_catgory, 0);
        // The age button takes the chosen label as its own text.
        assertEquals("25岁", ((android.widget.Button) activity.findViewById(R.id.btn_age)).getText().toString());
        ((EditText) activity.findViewById(R.id.ed_content)).setText("T区出油两颊干，怎么护肤？");
        activity.findViewById(R.id.sure_text).performClick();
        settle(4000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // On success the form starts the question screen and finishes itself, as the two asserts
        // after this one check.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HotQuestionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The question screen is built from the very intent the form started, so it shows the
        // question just asked.
        HotQuestionActivity question = Robolectric.buildActivity(HotQuestionActivity.class, next).setup().get();
        settle(4000);
        List<String> head = HonorListActivityTest.shown((ListView) question.findViewById(R.id.red_lv));
        assertTrue(head.toString(), head.contains("T区出油两颊干，怎么护肤？"));

        // The history is built with no extras. It must hold the new question and must not hold the
        // question used by the answer test, so it lists only the member's own questions.
        ConsultationHistory history = Robolectric.buildActivity(ConsultationHistory.class).setup().get();
        settle(4000);
        List<String> mine = HonorListActivityTest.shown((ListView) history.findViewById(R.id.beauty_listview));
        assertTrue(mine.toString(), mine.contains("T区出油两颊干，怎么护肤？") && mine.contains("待回复"));
        // The skin and category tags shown here match the choices made at positions 1 and 0.
        assertTrue(mine.toString(), mine.contains("#油性肌肤") && mine.contains("#护肤问题"));
        assertTrue(mine.toString(), !mine.contains("换季脸上起皮怎么办？"));
    }

    @Test
    public void missingChoicesAreRefusedInOrder() throws Exception {
        QuestionAddActivity activity = Robolectric.buildActivity(QuestionAddActivity.class).setup().get();
        // With nothing chosen, the age is refused first; once an age is picked, the skin type is
        // refused. The checks run in the form's order and stop at the first missing choice.
        activity.findViewById(R.id.sure_text).performClick();
        assertEquals("请选择年龄！", ShadowToast.getTextOfLatestToast());
        pick(activity, R.id.btn_age, 0);
        activity.findViewById(R.id.sure_text).performClick();
        assertEquals("请选择肤质类型！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestQuestionGetsTheServerMessage() throws Exception {
        // No login here: the form is complete, so the refusal comes from the server's reply after
        // settle.
        QuestionAddActivity activity = Robolectric.buildActivity(QuestionAddActivity.class).setup().get();
        pick(activity, R.id.btn_age, 0);
        pick(activity, R.id.btn_skin, 0);
        pick(activity, R.id.btn_catgory, 1);
        ((EditText) activity.findViewById(R.id.ed_content)).setText("口红总是沾杯怎么办？");
        activity.findViewById(R.id.sure_text).performClick();
        settle(4000);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // Because the submission is refused, the form stays open for another try.
        assertTrue(!activity.isFinishing());
    }
}

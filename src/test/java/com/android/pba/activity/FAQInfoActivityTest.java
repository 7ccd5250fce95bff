/*
 * Opens an answer page for a question id passed as a string extra and waits before reading. A
 * known id shows the question and its answer; an unknown one shows the message toast.
 */
package com.android.pba.activity;

import android.content.Intent;

import com.android.pba.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** An FAQ answer page shows the question and its answer; an unknown question shows the server's message. */
@RunWith(RobolectricTestRunner.class)
public class FAQInfoActivityTest extends AppTest {

    private static FAQInfoActivity open(String faqId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FAQInfoActivity.class);
        intent.putExtra("faq_id", faqId);
        FAQInfoActivity activity = Robolectric.buildActivity(FAQInfoActivity.class, intent).setup().get();
        settle(3000);
        return activity;
    }

    @Test
    public void answerIsShown() throws Exception {
        // Question 702 must show both its title and its answer text under the content root.
        List<String> shown = texts(open("702").findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("如何取消订单？") && shown.contains("未付款的订单可在订单详情中取消"));
    }

    @Test
    public void unknownQuestionShowsTheServersMessage() throws Exception {
        open("999");
        // Id 999 has no question, so the server's message comes back as the latest toast.
        assertEquals("问答不存在", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Opens the service screen for a logged-in member and waits until the answer row appears in the
 * chat list. It then switches to the FAQ tab and checks that tapping a question starts the answer
 * page with that question's id. Both tabs live in one activity, so the views are looked up after
 * each switch.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older service screen: the chat tab shows the past dialog and that no chat server answers; the FAQ tab lists the questions. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceActivityTest extends AppTest {

    @Test
    public void chatShowsTheDialogAndTheFailedConnectionFaqOpensAnAnswer() throws Exception {
        login();
        CustomerServiceActivity activity = Robolectric.buildActivity(CustomerServiceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CustomerServiceActivity.class)).setup().get();
        ListView list = activity.findViewById(R.id.customer_list_view);
        // The dialog is read only once the answer row is shown, since it is not there right after
        // setup.
        until(() -> HonorListActivityTest.shown(list).contains("您好，付款后48小时内发货"));
        List<String> chat = HonorListActivityTest.shown(list);
        assertTrue(chat.toString(), chat.contains("面膜什么时候发货？") && chat.contains("您好，付款后48小时内发货"));
        // The failed-connection notice is a row of the same chat list.
        assertTrue(chat.toString(), chat.contains("网络不给力，客服连线失败..."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.main_layout_window).getVisibility());

        // mine_collect_btn is the control that switches to the FAQ tab here.
        activity.findViewById(R.id.mine_collect_btn).performClick();
        settle(500);
        View faq = activity.findViewById(R.id.faq_expandListview);
        assertTrue(texts(faq).toString(), texts(faq).contains("订单问题"));
        withText(faq, "如何查询物流？").performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FAQInfoActivity.class.getName(), next.getComponent().getClassName());
        // The started intent carries the question's id as a string extra.
        assertEquals("701", next.getStringExtra("faq_id"));
    }
}

/*
 * Opens status 301 and builds each list row through the adapter so the text of every row counts.
 * Comments are sent through the comment helper, which opens the input bar first. A logged-in
 * comment must show on the same page and on a newly opened one. As a guest, the same steps end in
 * a refusal toast.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A status with its comments; a comment is kept by the server; a guest's comment is refused. */
@RunWith(RobolectricTestRunner.class)
public class DynamicInfoActivityTest extends AppTest {

    /** Opens the status as a status row does. */
    private static DynamicInfoActivity open() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DynamicInfoActivity.class).putExtra("dynamic_id", "301");
        DynamicInfoActivity activity = Robolectric.buildActivity(DynamicInfoActivity.class, intent).setup().get();
        settle(3000);
        return activity;
    }

    private static String shown(DynamicInfoActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.loadmore_listview);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(texts(list.getAdapter().getView(i, null, list)));
        return rows.toString();
    }

    private static void comment(DynamicInfoActivity activity, String text) throws Exception {
        View input = activity.findViewById(R.id.comment_eet_emojiEditText);
        // The input is hidden until the comment button is tapped. Both states are checked, so the
        // helper fails if the bar opens on its own or not at all.
        assertFalse(input.isShown());
        activity.findViewById(R.id.dynomic_comments).performClick();
        assertTrue(input.isShown());
        ((EditText) activity.findViewById(R.id.comment_eet_emojiEditText)).setText(text);
        activity.findViewById(R.id.comment_send_btn).performClick();
        settle(2000);
    }

    @Test
    public void commentIsKept() throws Exception {
        login();
        DynamicInfoActivity activity = open();
        // A list of zero height would draw no rows, so its room is checked before its texts.
        assertTrue("the list has no room", activity.findViewById(R.id.loadmore_listview).getHeight() > 0);
        assertTrue(shown(activity), shown(activity).contains("今天试了新面膜，皮肤好水润～"));
        comment(activity, "是哪款面膜呀？");
        assertTrue(shown(activity), shown(activity).contains("是哪款面膜呀？"));
        // Reopening loads the status again, so the comment must have been kept, not only added on
        // screen.
        assertTrue(shown(open()).contains("是哪款面膜呀？"));
    }

    @Test
    public void guestCommentIsRefused() throws Exception {
        DynamicInfoActivity activity = open();
        comment(activity, "路过看看");
        // Without a login, the send ends in the 请先登录 toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}

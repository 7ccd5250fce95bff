package com.android.pba.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.SendDynamicActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 52: the community tab's follow page lists the statuses; a status sent from its editor joins the list. */
@RunWith(RobolectricTestRunner.class)
public class DynamicCommunityFragmentTest extends AppTest {

    private static Fragment page(Fragment parent, int position) {
        return parent.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_circle + ":" + position);
    }

    /** The texts of every row of the "all" statuses list. */
    private static String statuses(MainActivity main) {
        Fragment all = page(page(main.getSupportFragmentManager().findFragmentByTag("3"), 1), 0);
        ListView list = (ListView) all.getView().findViewById(R.id.today_listView);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(texts(list.getAdapter().getView(i, null, list)));
        return rows.toString();
    }

    @Test
    public void statusesShowAndASentOneJoins() throws Exception {
        login();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.raido_group3).performClick();
        settle(3000);
        assertTrue(statuses(main), statuses(main).contains("今天试了新面膜，皮肤好水润～"));

        main.findViewById(R.id.raido_group3).performClick();
        main.findViewById(R.id.send_dt_layout).performClick();
        settle(1000);
        assertFalse("the closed menu still covers the tabs", main.findViewById(R.id.send_bottom_blank_view).isShown()
                || main.findViewById(R.id.send_blank_view).isShown());
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(SendDynamicActivity.class.getName(), editor.getComponent().getClassName());
        SendDynamicActivity send = Robolectric.buildActivity(SendDynamicActivity.class, editor).setup().get();
        EditText text = (EditText) send.findViewById(R.id.upload_content_eidt);
        shadowOf(send).setCurrentFocus(text); // the device focuses the text being typed
        text.setText("周末去做了面部护理");
        send.findViewById(R.id.header_menu).performClick();
        settle(3000);
        assertTrue(statuses(main), statuses(main).contains("周末去做了面部护理"));
    }
}

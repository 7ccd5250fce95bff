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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My shares and my favourites; a favourite taken back stays gone. */
@RunWith(RobolectricTestRunner.class)
public class MineShareAndCollectActivityTest extends AppTest {

    /** Opens the screen as the mine tab's row does. */
    private static MineShareAndCollectActivity open(int select) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineShareAndCollectActivity.class).putExtra("select", select);
        MineShareAndCollectActivity activity = Robolectric.buildActivity(MineShareAndCollectActivity.class, intent).setup().get();
        settle(3000);
        return activity;
    }

    private static ListView tab(MineShareAndCollectActivity activity, int page) {
        return (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.down + ":" + page).getView().findViewById(R.id.listView);
    }

    private static String rows(ListView list) {
        return texts(list).toString();
    }

    @Test
    public void mySharesShow() throws Exception {
        login();
        MineShareAndCollectActivity activity = open(1);
        String shares = rows(tab(activity, 0));
        assertTrue(shares, shares.contains("平价洁面乳横评"));
        assertFalse(shares, shares.contains("干皮救星！我的秋冬补水流程"));
    }

    @Test
    public void favouriteTakenBackStaysGone() throws Exception {
        login();
        ListView favourites = tab(open(1), 1);
        assertTrue(rows(favourites), rows(favourites).contains("新手也能学会的日常淡妆"));
        for (int i = 0; i < favourites.getChildCount(); i++) {
            View row = favourites.getChildAt(i);
            if (texts(row).toString().contains("新手也能学会的日常淡妆")) row.findViewById(R.id.delete_collect).performClick();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        assertFalse(rows(favourites), rows(favourites).contains("新手也能学会的日常淡妆"));
        assertFalse(rows(tab(open(1), 1)).contains("新手也能学会的日常淡妆"));
    }
}

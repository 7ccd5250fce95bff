package com.android.pba.activity;

import android.app.Dialog;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The cart recycle bin's 清空 takes a finger's touch on a phone when the bin's rows fill the window. */
@RunWith(RobolectricTestRunner.class)
public class AccountRecycleActivityTest extends AppTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void clearTouchedUnderAFullListEmptiesTheBin() throws Exception {
        login();
        AccountRecycleActivity bin = show(Robolectric.buildActivity(AccountRecycleActivity.class));
        ListView list = (ListView) bin.findViewById(R.id.recycle_lv);
        until(() -> list.getCount() > 1); // the two rows the seed keeps in her bin, which fill a phone
        touch(bin.findViewById(R.id.header_menu));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue("清空 opened no confirm", confirm != null && confirm.isShowing());
        touch(confirm.findViewById(R.id.update_sure));
        until(() -> server.collection("cart_recycle").size() == 0);
        assertEquals(0, server.collection("cart_recycle").size());
    }
}

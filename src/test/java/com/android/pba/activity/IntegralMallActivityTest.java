/*
 * Walks the points mall from its grid to one item's exchange screen and then to the exchange
 * records. The grid fills from two replies, the items and the member's points, so the test waits
 * for both before tapping the second child. The captured intent carries point_id "901" and builds
 * IntegralExchangeActivity. That screen's button moves from redeem_now to already_convertible once
 * the exchange succeeds. Success is detected through shown, which searches the dialogs Robolectric
 * has recorded.
 */
package com.android.pba.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.integral.IntegralExchangeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The points mall lists its items; one is exchanged for points and then shows among my exchange records. */
@RunWith(RobolectricTestRunner.class)
public class IntegralMallActivityTest extends AppTest {

    /**
     * Returns true only for a dialog that is still showing and whose decor view contains the text.
     * ShadowDialog's list keeps dialogs that were dismissed, so isShowing filters those out.
     */
    private static boolean shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) return true;
        }
        return false;
    }

    @Test
    public void itemIsExchangedForPointsAndListedInMyRecords() throws Exception {
        login();
        IntegralMallActivity mall = Robolectric.buildActivity(IntegralMallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntegralMallActivity.class)).setup().get();
        RecyclerView grid = mall.findViewById(R.id.recycler_view_integral_mall);
        until(() -> texts(grid).contains("10元无门槛红包") && texts(grid).contains("120")); // the items and her points come in two replies
        assertTrue(texts(grid).toString(), texts(grid).contains("补水面膜试用装") && texts(grid).contains("120"));

        // getChildAt(1) is the second laid-out child, so which item is tapped depends on the order
        // of the grid.
        tap(grid.getChildAt(1).findViewById(R.id.tv_integral_name));
        Intent open = shadowOf(mall).getNextStartedActivity();
        assertEquals(IntegralExchangeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("901", open.getStringExtra("point_id"));

        IntegralExchangeActivity item = Robolectric.buildActivity(IntegralExchangeActivity.class, open).setup().get();
        TextView exchange = item.findViewById(R.id.tv_exchange_btn);
        // Waits for the button to read redeem_now, so the click is not sent before the item's
        // details have arrived.
        until(() -> exchange.getText().toString().equals(item.getString(R.string.redeem_now)));
        assertEquals("10元无门槛红包", ((TextView) item.findViewById(R.id.tv_integral_goods_name)).getText().toString());
        exchange.performClick();
        until(() -> shown("恭喜您，兑换成功"));
        assertTrue(shown("恭喜您，兑换成功"));
        assertEquals(item.getString(R.string.already_convertible), exchange.getText().toString());

        // Built without extras, the records list must come to contain "100" after the exchange.
        IntegralExchangeRecordActivity records = Robolectric.buildActivity(IntegralExchangeRecordActivity.class).setup().get();
        RecyclerView list = records.findViewById(R.id.recycler_view_integral_change_record);
        until(() -> texts(list).contains("100"));
        assertTrue(texts(list).toString(), texts(list).contains("100"));
    }
}

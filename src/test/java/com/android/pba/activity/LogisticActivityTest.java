/*
 * Covers the logistics screen three ways: reached from the shipped-orders tab, opened for an order
 * with no tracking, and recreated as when the screen turns. The recreation test settles both
 * before and after recreate, so each instance finishes loading before the next step. The first
 * test finds the fragment whose "order_status" argument equals RECEIPT_OF_GOODS. It then scrolls
 * that fragment's list to the last item and clicks its tv_after_pay view.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.order.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** "View logistics" of a shipped order in my orders opens its tracking entries, fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class LogisticActivityTest extends AppTest {

    /**
     * Shows the activity for the given intent and waits two seconds, so the tracking reply is
     * applied before the caller reads the window.
     */
    private static LogisticActivity open(Intent intent) throws Exception {
        LogisticActivity logistic = show(Robolectric.buildActivity(LogisticActivity.class, intent));
        settle(2000);
        return logistic;
    }

    @Test
    public void shippedOrdersButtonOpensTheTracking() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class);
        intent.putExtra(OrderActivity.SELECT_POSITION, OrderActivity.RECEIPT_OF_GOODS);
        OrderActivity orders = show(Robolectric.buildActivity(OrderActivity.class, intent));
        settle(2000);
        View page = null;
        // Checks each fragment's arguments, and the last one with order_status RECEIPT_OF_GOODS is
        // kept. If none matches, page stays null and the findViewById below throws.
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f.getArguments() != null && f.getArguments().getInt("order_status") == OrderActivity.RECEIPT_OF_GOODS) page = f.getView();
        }
        RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view_order);
        // Scrolls to the final item so its row gets bound. The settle lets layout run before
        // tv_after_pay is looked up, and findViewById on the page returns the first such view.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle(200);
        page.findViewById(R.id.tv_after_pay).performClick();

        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals(LogisticActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void orderWithoutTrackingShowsNoEntries() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogisticActivity.class);
        // Order "999" has no tracking, so no entry text appears and lg_layout is GONE.
        intent.putExtra("order_id", "999");
        LogisticActivity logistic = open(intent);
        assertFalse(texts(logistic.getWindow().getDecorView()).contains("顺丰快递已揽件"));
        assertEquals(View.GONE, logistic.findViewById(R.id.lg_layout).getVisibility());
    }

    @Test
    public void turningTheScreenKeepsOneTracking() throws Exception {
        login();
        ActivityController<LogisticActivity> screen = Robolectric.buildActivity(LogisticActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LogisticActivity.class).putExtra("order_id", "999"));
        show(screen);
        settle(2000);
        // recreate destroys and rebuilds the activity. logistic_layout_ must still hold exactly
        // one child afterwards, so the rebuild may not add a second tracking view.
        screen.recreate();
        settle(2000);
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.logistic_layout_)).getChildCount());
    }
}

/*
 * Robolectric tests of AddressListActivity against the test server, which is restarted before each
 * test. open builds the activity with a plain intent, and row finds an address by consignee among
 * the RecyclerView's laid-out children. The tests cover the listed fields and switching the
 * default, the line drawn between rows, deleting an address and the refusal for the default, and
 * the empty view that starts the add-address screen.
 */
package com.android.pba.module.address;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.AccountAddressActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The delivery addresses of Mine > "我的派送地址": list, default, delete, empty state. */
@RunWith(RobolectricTestRunner.class)
public class AddressListActivityTest extends AppTest {

    /** Each test starts from the seed, as the tests write to the server. */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    private static AddressListActivity open() throws Exception {
        // Mine's row starts the list with a plain intent
        AddressListActivity activity = Robolectric.buildActivity(AddressListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class)).setup().get();
        settle(2000);
        return activity;
    }

    /**
     * Only children that the RecyclerView currently has laid out are searched; null means no such
     * row is shown.
     */
    private static View row(Activity activity, String consignee) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_view_address);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (consignee.equals(text(row, R.id.tv_consignee))) return row;
        }
        return null;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void myAddressesAreListedAndAnotherOneBecomesTheDefault() throws Exception {
        login();
        AddressListActivity activity = open();
        View home = row(activity, "小美");
        assertEquals("13800000000", text(home, R.id.tv_user_phone));
        assertEquals("北京北京市朝阳区建国路1号", text(home, R.id.tv_address));
        assertEquals(activity.getString(R.string.default_address), text(home, R.id.tv_default_address));

        row(activity, "小美妈妈").findViewById(R.id.check_box_is_default).performClick();
        // The request is asynchronous, so the test waits until the success toast has been shown.
        until(() -> ShadowToast.showedToast("设置默认收货地址成功!"));
        assertTrue(ShadowToast.showedToast("设置默认收货地址成功!"));

        // A new activity loads the list again, so the new default must come from the server, not
        // from the old screen.
        AddressListActivity again = open();
        assertEquals(activity.getString(R.string.default_address), text(row(again, "小美妈妈"), R.id.tv_default_address));
        assertEquals(activity.getString(R.string.set_default_address), text(row(again, "小美"), R.id.tv_default_address));
    }

    @Test
    public void aLineIsDrawnInTheGapBelowEachAddress() throws Exception {
        login();
        RecyclerView list = (RecyclerView) open().findViewById(R.id.recycler_view_address);
        final List<RectF> drawn = new ArrayList<>();
        // A Canvas subclass records every rectangle the list and its decorations draw instead of
        // painting it.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                // A copy is stored, so later changes to the passed object do not alter the record.
                drawn.add(new RectF(rect));
            }
        });
        // The expected line spans the full width from the first row's bottom to the second row's
        // top; the seed must list at least two addresses.
        assertTrue(drawn.toString(), drawn.contains(new RectF(0, list.getChildAt(0).getBottom(), list.getWidth(), list.getChildAt(1).getTop())));
    }

    @Test
    public void onlyAnAddressThatIsNotTheDefaultCanBeDeleted() throws Exception {
        login();
        AddressListActivity activity = open();
        row(activity, "小美").findViewById(R.id.tv_delete_address).performClick();
        settle(100);
        // Deleting the default is refused with a toast, before any dialog is shown.
        assertEquals("默认地址不能删除！", ShadowToast.getTextOfLatestToast());

        row(activity, "小美妈妈").findViewById(R.id.tv_delete_address).performClick();
        settle(100);
        // Deleting another address asks for confirmation in a dialog, whose update_sure button
        // confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        assertEquals("地址删除成功!", ShadowToast.getTextOfLatestToast());
        assertTrue(row(activity, "小美妈妈") == null);
        // The deleted address must be gone both from the current list and from a freshly loaded
        // one, while the default stays.
        assertTrue(row(open(), "小美妈妈") == null);
        assertFalse(row(open(), "小美") == null);
    }

    @Test
    public void aMemberWithoutAddressesIsAskedToAddOne() throws Exception {
        // This account has no addresses, so the list shows its empty view.
        login("13900000000");
        AddressListActivity activity = open();
        View blank = activity.findViewById(R.id.empty_view);
        assertTrue(texts(blank).toString(), texts(blank).contains("快去添加收货地址吧！"));

        blank.performClick();
        Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountAddressActivity.class.getName(), add.getComponent().getClassName());
        // The add screen must be started in its ADD mode, passed under AccountAddressActivity.TAG.
        assertEquals(AccountAddressActivity.ADD, add.getIntExtra(AccountAddressActivity.TAG, -1));
    }
}

/*
 * Tests the address editor AccountAddressActivity as AddressListActivity and ShipAddressActivity
 * open it. The server is restarted and the default user logged in before every test, so addresses
 * written by one test do not reach the next; some tests then log in as another user. openFromList
 * follows the intent the list actually starts, so the editor gets the extras the app gives it.
 * save presses the header button and returns the latest toast. Results are checked by reopening
 * the list, by the region text, or by the ship screen's blank and list views.
 */
package com.android.pba.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.AddressList;
import com.android.pba.module.address.AddressListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Adding and editing a delivery address, opened from the address list. */
@RunWith(RobolectricTestRunner.class)
public class AccountAddressActivityTest extends AppTest {

    @Before
    public void freshServer() throws Exception {
        // Stopping before starting brings back the server's seed data for this test.
        stopServer();
        startServer();
        login();
    }

    private static AddressListActivity openList() throws Exception {
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddressListActivity.class)).setup().get();
        settle(2000);
        return list;
    }

    /** The editor as the list opens it: "添加" in the header, or a row's edit button. */
    private static AccountAddressActivity openFromList(boolean add) throws Exception {
        // The edit path clicks the edit button of the first row, so the logged-in user must
        // already have at least one address.
        AddressListActivity list = openList();
        if (add) {
            list.findViewById(R.id.header_menu).performClick();
        } else {
            RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view_address);
            rows.getChildAt(0).findViewById(R.id.tv_edit_address).performClick();
        }
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(AccountAddressActivity.class, intent).setup().get();
    }

    private static void type(AccountAddressActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * In the editor, header_menu is the save button; the toast is read after the wait, so it is
     * the one this save produced.
     */
    private static String save(AccountAddressActivity activity) throws Exception {
        activity.findViewById(R.id.header_menu).performClick();
        settle(2000);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anEditedAddressIsSavedAndListed() throws Exception {
        AccountAddressActivity activity = openFromList(false);
        // The region text comes prefilled from the edited address.
        assertEquals("北京北京市朝阳区", ((TextView) activity.findViewById(R.id.choice_text)).getText().toString());
        type(activity, R.id.address_et, "建国路88号");
        assertEquals("修改地址成功", save(activity));

        AddressListActivity list = openList();
        View row = ((RecyclerView) list.findViewById(R.id.recycler_view_address)).getChildAt(0);
        // The row joins the region text and the street just typed.
        assertEquals("北京北京市朝阳区建国路88号", ((TextView) row.findViewById(R.id.tv_address)).getText().toString());
    }

    @Test
    public void anAddressWithARegionTheAppDoesNotKnowIsSaved() throws Exception {
        login("13500000000"); // her address lies in 余杭区, which the app's region table lacks
        AccountAddressActivity activity = openFromList(false);
        type(activity, R.id.address_et, "文一西路2号");
        assertEquals("修改地址成功", save(activity));
    }

    @Test
    public void aNewAddressWithAPickedRegionIsAddedToTheList() throws Exception {
        AddressListActivity list = openList();
        list.findViewById(R.id.header_menu).performClick();
        AccountAddressActivity activity = Robolectric.buildActivity(AccountAddressActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        type(activity, R.id.name_et, "小美同事");
        type(activity, R.id.tel_et, "13600000000");
        type(activity, R.id.address_et, "陆家嘴环路1号");
        // Tapping the region text opens the picker. The province, city and district are then taken
        // in that order, each from the newest dialog after a short wait.
        activity.findViewById(R.id.choice_text).performClick();
        for (String region : new String[]{"上海", "上海市", "浦东新区"}) {
            settle(100);
            pick(ShadowDialog.getLatestDialog(), region);
        }
        settle(100);
        // The three picked names are joined without separators: 上海 + 上海市 + 浦东新区.
        assertEquals("上海上海市浦东新区", ((TextView) activity.findViewById(R.id.choice_text)).getText().toString());
        activity.findViewById(R.id.header_menu).performClick();
        settle(2000);
        // A saved new address closes the editor.
        assertTrue(activity.isFinishing());
        assertTrue(texts(list.findViewById(R.id.recycler_view_address)).contains("上海上海市浦东新区世纪大道100号"));
        // the server keeps the region names of the picked ids
        List<String> kept = texts(openList().findViewById(R.id.recycler_view_address));
        // The new name and street are read from a freshly opened list.
        assertTrue(kept.toString(), kept.contains("小美同事") && kept.contains("上海上海市浦东新区陆家嘴环路1号"));
    }

    /** Taps the region of that name in the picker dialog. */
    private static void pick(Dialog dialog, String region) {
        // Only rows that are laid out are searched, so a region below the visible rows is not
        // found, and the error lists what was visible.
        ListView regions = (ListView) dialog.findViewById(R.id.dialog_list_locationList);
        for (int i = 0; i < regions.getChildCount(); i++) {
            View row = regions.getChildAt(i);
            if (region.equals(((TextView) row.findViewById(R.id.accountAddressAdapter_tv_name)).getText().toString())) {
                // The tap goes to the row's name view, not to the row itself.
                tap(row.findViewById(R.id.accountAddressAdapter_tv_name));
                return;
            }
        }
        throw new AssertionError(region + " not in " + texts(regions));
    }

    @Test
    public void theFormIsCheckedBeforeSaving() throws Exception {
        AccountAddressActivity activity = openFromList(true);
        // On an empty form the name is checked first.
        assertEquals("请填写收货人姓名", save(activity));
        type(activity, R.id.name_et, "小美");
        type(activity, R.id.tel_et, "13800000000");
        type(activity, R.id.address_et, "建国路1号");
        // With name, phone and street filled, the missing region is what is reported.
        assertEquals("请选择地区", save(activity));

        AccountAddressActivity edit = openFromList(false);
        // On the edit path, a five-digit phone is refused by the phone check.
        type(edit, R.id.tel_et, "12345");
        assertEquals("请输入正确的手机号", save(edit));
    }

    @Test
    public void anAddressAddedToAnEmptyShipListIsShown() throws Exception {
        // This user starts with no address, so the blank view shows.
        login("13900000000");
        ShipAddressActivity ship = Robolectric.buildActivity(ShipAddressActivity.class).setup().get();
        settle(2000);
        assertEquals(View.VISIBLE, ship.findViewById(R.id.ship_bv_blank).getVisibility());
        ship.findViewById(R.id.header_menu).performClick();
        // The editor's reply is delivered by hand: an AddressList marked default under
        // "oldAddress", answered to the intent the ship screen started.
        AddressList added = new AddressList();
        added.setIs_default("1");
        shadowOf(ship).receiveResult(shadowOf(ship).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("oldAddress", added));
        assertEquals(View.GONE, ship.findViewById(R.id.ship_bv_blank).getVisibility());
        assertEquals(View.VISIBLE, ship.findViewById(R.id.address_list_view).getVisibility());
    }

    @Test
    public void aFirstAddressMadeDefaultShowsAsDefault() throws Exception {
        login("13900000000");
        // Gives that user one address through the server API before the ship screen loads.
        call("/api/my/addaddress/consignee/小王/mobile/13900000000/province_id/2/city_id/21/district_id/212/address/建国路2号/");
        ShipAddressActivity ship = Robolectric.buildActivity(ShipAddressActivity.class).setup().get();
        settle(2000);
        ListView rows = (ListView) ship.findViewById(R.id.address_list_view);
        // Taps the row's default box and waits; the row's box must then be checked.
        tap(rows.getChildAt(0).findViewById(R.id.shipadapter_cb_default));
        settle(2000);
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.shipadapter_cb_default)).isChecked());
    }
}

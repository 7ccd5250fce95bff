/*
 * Sets up a fan by having a second account follow member 1 through the API, waiting until the
 * server's follow collection holds two entries, then logging back in as the default member. The
 * picker is opened from the intent the send screen starts on its remind button, so it gets the
 * extras that screen gives it. The test then checks the indexed list, the search bar, an empty
 * search and a matching search. Last, it checks that back restores the full list while the
 * picker's list is still read.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The fan picker (发帖 → 提醒好友): the member's fans by index letter; 搜索 narrows them to a nickname, back restores them. */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest extends AppTest {

    @Test
    public void searchNarrowsTheFansAndBackRestoresThem() throws Exception {
        login("13900000000");
        call("/api/member/follow/follow_member_id/1/");
        until(() -> server.collection("follow").size() == 2);
        login();
        SendDynamicActivity send = show(Robolectric.buildActivity(SendDynamicActivity.class));
        tap(send.findViewById(R.id.remind_penson));
        Intent next = shadowOf(send).getNextStartedActivity();
        ContactActivity picker = show(Robolectric.buildActivity(ContactActivity.class, next));
        settle(2000);
        ListView list = picker.findViewById(R.id.contact_listview);
        List<String> fans = HonorListActivityTest.shown(list);
        // Each index letter is the row directly above the first name filed under it, so the
        // letter's position is one less than the name's.
        assertTrue(fans.toString(), fans.indexOf("A") == fans.indexOf("爱画眉的阿琳") - 1 && fans.indexOf("M") == fans.indexOf("美妆达人小雅") - 1);
        // Before any search there is no result header and the top bar is hidden.
        assertFalse(fans.toString(), fans.contains("搜索结果") || picker.findViewById(R.id.top_layout_).isShown());

        assertTrue(tap(withText(picker.findViewById(R.id.searLayout_), "搜索")));
        assertTrue(picker.findViewById(R.id.top_layout_).isShown());
        tap(picker.findViewById(R.id.search_btn));
        // An empty search field is refused with a toast.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) picker.findViewById(R.id.search_et_real)).setText("小雅");
        tap(picker.findViewById(R.id.search_btn));
        settle(2000);
        List<String> found = HonorListActivityTest.shown(list);
        assertTrue(found.toString(), found.contains("搜索结果") && found.contains("美妆达人小雅") && !found.contains("爱画眉的阿琳"));

        // Back during a search restores the full fan list in the same list view rather than
        // closing the picker.
        picker.onBackPressed();
        List<String> back = HonorListActivityTest.shown(list);
        assertTrue(back.toString(), back.containsAll(fans) && !back.contains("搜索结果"));
    }
}

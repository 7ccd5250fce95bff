/*
 * Exercises the invite screen, the invitee list and the award claims against the test server.
 * freshServer restarts the server before each test, so names and claims written by one test cannot
 * reach the next. open starts the screen through the link dispatcher with code 15, checks where
 * that intent points, builds the activity from it, and waits until the 10-friend award row exists.
 * awardRow finds an award row by its text, and sharePanelShowing requires both a showing popup and
 * a dimmed window. The tests cover naming, sharing and claiming; another member's empty list; and
 * a refused claim plus persistence after a reopen.
 */
package com.android.pba.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.red.RedActivity;
import com.android.pba.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inviting friends: my invite name, the share panel, how many I invited and who, and the awards for it. */
@RunWith(RobolectricTestRunner.class)
public class RecommentActivityTest extends AppTest {

    /** Each test starts from the seed, as the tests here write to the server. */
    @Before
    public void freshServer() throws Exception {
        // Stopping before starting returns the server to its seed. The third test relies on this,
        // because it needs the 3-friend award still unclaimed and no invite name set.
        stopServer();
        startServer();
    }

    /** Opens the screen as link code 15 does and waits for the awards. */
    private static RecommentActivity open() throws Exception {
        // A bare host activity is enough for startLinkActivity to start an intent from, and its
        // shadow records that intent.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.startLinkActivity(host, "15", 1, "", "");
        Intent intent = shadowOf(host).getNextStartedActivity();
        // Asserting the component here means every test that uses open also checks that code 15
        // maps to this screen.
        assertEquals(RecommentActivity.class.getName(), intent.getComponent().getClassName());
        RecommentActivity invite = Robolectric.buildActivity(RecommentActivity.class, intent).setup().get();
        // The 10-friend row marks that the award list has loaded. awardRow yields null until row
        // finds it, so the condition stays false until then.
        until(() -> awardRow(invite, "邀请10位好友送50元红包") != null);
        return invite;
    }

    private static View awardRow(RecommentActivity invite, String award) {
        return row((ViewGroup) invite.findViewById(R.id.include_listview), award);
    }

    /** The share panel shows over the screen, which it dims. */
    private static boolean sharePanelShowing(Activity screen) {
        // The popup alone does not count as the share panel. The window alpha must also be exactly
        // 0.3f, an exact float comparison with the value the screen sets when it dims.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing()
                && screen.getWindow().getAttributes().alpha == 0.3f;
    }

    @Test
    public void inviteNameIsSetThenFriendsAreInvitedAndAwardClaimed() throws Exception {
        login();
        RecommentActivity invite = open();
        TextView invited = invite.findViewById(R.id.set_invite_name_tv);
        assertFalse(invite.findViewById(R.id.blank_view).isShown());
        // The seed gives this member 3 invitees. That is why the 3-friend award already offers a
        // claim while the 10-friend one cannot.
        assertEquals("您当前已邀请 3 人 点击查看 >", invited.getText().toString());
        assertTrue(texts(awardRow(invite, "邀请3位好友送10元红包")).contains("领取"));

        // With no invite name set, the button first opens a name dialog. The share panel shows
        // only after recommen_up_btn sends the name.
        invite.findViewById(R.id.invite_btn).performClick();
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.name_input_edit)).setText("小美");
        name.findViewById(R.id.recommen_up_btn).performClick();
        until(() -> sharePanelShowing(invite));
        assertTrue(sharePanelShowing(invite));

        awardRow(invite, "邀请3位好友送10元红包").findViewById(R.id.award_btn).performClick();
        until(() -> texts(awardRow(invite, "邀请3位好友送10元红包")).contains("已领取"));
        assertTrue(texts(awardRow(invite, "邀请3位好友送10元红包")).contains("已领取"));
        // the award's 10 yuan envelope joins the seed's 10 yuan one in the wallet
        RedActivity wallet = Robolectric.buildActivity(RedActivity.class).setup().get();
        // Two rows reading 10 are expected: the seed's envelope and the one from the claim. A
        // count of 1 would mean the claim never reached the wallet.
        until(() -> Collections.frequency(texts(wallet.findViewById(R.id.red_lv)), "10") == 2);

        // Tapping the invited-count text starts the invitee list. The intent it starts is reused
        // as-is to build RecommentMineActivity.
        invited.performClick();
        Intent mine = shadowOf(invite).getNextStartedActivity();
        RecommentMineActivity list = Robolectric.buildActivity(RecommentMineActivity.class, mine).setup().get();
        until(() -> texts(list.findViewById(R.id.include_listview)).contains("美妆达人小雅"));
        assertTrue(texts(list.findViewById(R.id.include_listview)).contains("美妆达人小雅"));
        assertFalse(list.findViewById(R.id.blank_view).isShown());
    }

    @Test
    public void anotherMemberSeesNoneOfMyInvitees() throws Exception {
        // This second number logs in a member with no invitees, so the list ends on the blank view
        // and shows none of the first member's invitees.
        login("13900000000");
        // The list is built without any extras, so which invitees it shows depends only on who is
        // logged in.
        RecommentMineActivity list = Robolectric.buildActivity(RecommentMineActivity.class).setup().get();
        until(() -> list.findViewById(R.id.blank_view).isShown());
        assertTrue(list.findViewById(R.id.blank_view).isShown());
        assertFalse(texts(list.findViewById(R.id.include_listview)).contains("美妆达人小雅"));
    }

    @Test
    public void awardNotReachedIsRefusedAndClaimsAndNameStay() throws Exception {
        login();
        RecommentActivity invite = open();
        // Reset so the toast check below cannot pick up a toast left by opening the screen.
        ShadowToast.reset();
        awardRow(invite, "邀请10位好友送50元红包").findViewById(R.id.award_btn).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("还没有达到领取条件", ShadowToast.getTextOfLatestToast());

        // These steps claim the 3-friend award and set the name without asserting anything. The
        // reopen below checks that the server kept both.
        awardRow(invite, "邀请3位好友送10元红包").findViewById(R.id.award_btn).performClick();
        invite.findViewById(R.id.invite_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.name_input_edit)).setText("小美");
        ShadowDialog.getLatestDialog().findViewById(R.id.recommen_up_btn).performClick();
        until(() -> sharePanelShowing(invite));

        // A new activity loads everything from the server again, so the claimed state seen here
        // shows persistence, not the old screen's views.
        RecommentActivity again = open();
        assertTrue(texts(awardRow(again, "邀请3位好友送10元红包")).contains("已领取"));
        // With the name already stored, the invite button goes straight to the share panel with no
        // dialog, so the check needs no until.
        settle(500);
        again.findViewById(R.id.invite_btn).performClick();
        assertTrue(sharePanelShowing(again));
    }
}

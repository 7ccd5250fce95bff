/*
 * Opens MainActivity, waits for the home fragment tagged "0" and its RecyclerView, and finds the
 * sign-in row by creating and binding view holders itself. The test taps the row and waits for the
 * signed-in text and the points toast. It then reopens the home screen, the points screen, the
 * points bill and the level screen to check that the server kept the sign-in.
 */
package com.android.pba.adapter;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.IntegralActivity_;
import com.android.pba.activity.IntegralBillActivity;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.VipLevelActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed's sign-in row signs me in once a day and shows the points it gave, which are credited. */
@RunWith(RobolectricTestRunner.class)
public class HomeAdapterTest extends AppTest {

    /** Each test starts from the seed, as the tests here write to the server. */
    @Before
    public void freshServer() throws Exception {
        // Without the restart, a sign-in written by one test would already be on the server when
        // the next test expects the unsigned text.
        stopServer();
        startServer();
    }

    /** The home tab's list once the feed with its sign-in row is there. */
    private static RecyclerView home(MainActivity main) throws InterruptedException {
        // Polls until the fragment exists, its view is created and the adapter has a sign-in row;
        // the lookups are repeated on return because until only takes a condition.
        until(() -> main.getSupportFragmentManager().findFragmentByTag("0") != null
                && main.getSupportFragmentManager().findFragmentByTag("0").getView() != null
                && signRowOrNull(main.getSupportFragmentManager().findFragmentByTag("0").getView()
                .findViewById(R.id.recycler_view_home)) != null);
        return main.getSupportFragmentManager().findFragmentByTag("0").getView().findViewById(R.id.recycler_view_home);
    }

    /** The sign-in row as the list binds it, if the list has one. */
    private static RecyclerView.ViewHolder signRowOrNull(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A holder is created for each position's view type and kept only if its layout has
            // tv_sign_state; only that holder is bound, so no other row's bind code runs here.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            if (row.itemView.findViewById(R.id.tv_sign_state) == null) continue;
            adapter.bindViewHolder(row, i);
            return row;
        }
        return null;
    }

    private static RecyclerView.ViewHolder signRow(RecyclerView list) {
        RecyclerView.ViewHolder row = signRowOrNull(list);
        // An AssertionError makes a missing row fail as an assertion rather than as a
        // NullPointerException.
        if (row == null) throw new AssertionError("no sign-in row");
        return row;
    }

    private static String state(RecyclerView list) {
        return ((TextView) signRow(list).itemView.findViewById(R.id.tv_sign_state)).getText().toString();
    }

    @Test
    public void signInGivesPointsOnceADay() throws Exception {
        login();
        RecyclerView list = home(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("签到领积分", state(list));

        // The toast record is reset, so until waits for the sign-in's own toast and not one left
        // over from start-up.
        ShadowToast.reset();
        signRow(list).itemView.performClick();
        until(() -> state(list).startsWith("已连续签到"));
        assertEquals("已连续签到1天", state(list));
        until(() -> ShadowToast.getLatestToast() != null);
        // The toast's text ends with a newline, so the exact string checked includes "\n".
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("积分+5\n"));

        // the server keeps today's sign-in, and its points and experience are the member's
        assertEquals("已连续签到1天", state(home(Robolectric.buildActivity(MainActivity.class).setup().get())));
        IntegralActivity_ points = Robolectric.buildActivity(IntegralActivity_.class).setup().get();
        TextView usable = points.findViewById(R.id.use_jifen);
        until(() -> usable.getText().toString().startsWith("可用积分"));
        // The 125 usable points include the 5 from this sign-in.
        assertEquals("可用积分: 125", usable.getText().toString());
        // this month's row of the points bill, worked out from the log, has the sign-in's 5 points
        points.findViewById(R.id.header_menu).performClick();
        IntegralBillActivity bill = Robolectric.buildActivity(IntegralBillActivity.class, shadowOf(points).getNextStartedActivity()).setup().get();
        until(() -> texts(bill.findViewById(R.id.integral_list_bill)).contains("5"));
        assertTrue(texts(bill.findViewById(R.id.integral_list_bill)).contains("5"));
        VipLevelActivity level = Robolectric.buildActivity(VipLevelActivity.class).setup().get();
        TextView remain = level.findViewById(R.id.txt_remain);
        until(() -> remain.getText().toString().startsWith("再获得"));
        // 75 remain here against 80 before signing in (see VipLevelActivityTest), so the sign-in
        // also added 5 experience.
        assertEquals("再获得75点经验即可升级为LV2会员", remain.getText().toString());
    }

    @Test
    public void guestIsSentToLogin() throws Exception {
        UIApplication.mSharePreference.putString("sso", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A guest still sees the sign-in row, and tapping it starts the login screen.
        signRow(home(main)).itemView.performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

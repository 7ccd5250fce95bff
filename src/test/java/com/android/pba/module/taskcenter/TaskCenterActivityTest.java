/*
 * Checks the task center against a server restarted before every test, because claiming a reward
 * writes to it. open starts the screen as link code 31 does and waits for the category header.
 * claimButton reads the reward button of the row at adapter position 1, just below that header,
 * and points reads the balance from the points screen. One test completes the comment task with a
 * direct VolleyManager post and then claims its reward. The others see an unfinished task, and a
 * guest sent to login.
 */
package com.android.pba.module.taskcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.IntegralActivity_;
import com.android.pba.activity.UIApplication;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task center lists tasks by category with the member's progress, and a finished task's reward is claimed once and credited. */
@RunWith(RobolectricTestRunner.class)
public class TaskCenterActivityTest extends AppTest {

    /** Each test starts from the seed, as the tests here write to the server. */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    /** Opens the task center as link code 31 does. */
    private static TaskCenterActivity open() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startLinkActivity records the Intent on the host, and the assertion checks that a
        // logged-in member is sent to TaskCenterActivity.
        AppUtils.startLinkActivity(host, "31", 1, "", "");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(TaskCenterActivity.class.getName(), intent.getComponent().getClassName());
        TaskCenterActivity activity = Robolectric.buildActivity(TaskCenterActivity.class, intent).setup().get();
        // Returns only once the category header is bound, so callers can read the list at once.
        until(() -> texts(list(activity)).contains("每日任务"));
        return activity;
    }

    private static RecyclerView list(TaskCenterActivity activity) {
        return activity.findViewById(R.id.recycler_view_task_center);
    }

    /** The button of the first task row, once the list is laid out. */
    private static TextView claimButton(TaskCenterActivity activity) throws InterruptedException {
        // Row 1 is bound only after layout, so the lookup waits for it before returning the
        // button.
        until(() -> list(activity).findViewHolderForAdapterPosition(1) != null);
        return list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_reward);
    }

    /** The member's points as the points screen shows them. */
    private static String points() throws Exception {
        IntegralActivity_ points = Robolectric.buildActivity(IntegralActivity_.class).setup().get();
        TextView usable = points.findViewById(R.id.use_jifen);
        // The balance arrives after a request; until then the text lacks its prefix.
        until(() -> usable.getText().toString().startsWith("可用积分"));
        return usable.getText().toString();
    }

    @Test
    public void finishedTaskRewardIsClaimedOnceAndCredited() throws Exception {
        login();
        // A comment of type 1 on source 101 completes the comment task on the server.
        Map<String, String> comment = new HashMap<>();
        comment.put("type", "1");
        comment.put("source_id", "101");
        comment.put("comment_content", "学到了");
        final String[] out = new String[1];
        // Either callback sets out[0], a reply or "" on error, so the wait ends in both cases; the
        // post's outcome is only checked through the progress shown later.
        VolleyManager.getInstance().post("http://app.example/api/comment/add/", comment, response -> out[0] = response, error -> out[0] = "", "test");
        until(() -> out[0] != null);

        TaskCenterActivity activity = open();
        List<String> shown = texts(list(activity));
        // Progress appears as done over required: the comment task is done, the post task is not.
        assertTrue(shown.toString(), shown.contains("评论帖子 (1/1)") && shown.contains("发布帖子 (0/1)"));
        assertEquals(activity.getString(R.string.receive_a_reward), claimButton(activity).getText().toString());

        claimButton(activity).performClick();
        // Claiming opens a TaskRewardDialog naming the task.
        until(() -> ShadowDialog.getLatestDialog() instanceof com.android.pba.dialog.TaskRewardDialog);
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(texts(reward.getWindow().getDecorView()).contains("评论帖子"));
        // After the claim the row's button turns to the finished-today text, and the balance shows
        // 130.
        settle(200);
        assertEquals(activity.getString(R.string.finish_today), claimButton(activity).getText().toString());
        assertEquals("可用积分: 130", points());
        // A newly opened task center shows the same state, so the claim is held by the server and
        // not only by this screen.
        assertEquals(activity.getString(R.string.finish_today), claimButton(open()).getText().toString());
    }

    @Test
    public void unfinishedTaskHasNoReward() throws Exception {
        login();
        TaskCenterActivity activity = open();
        assertTrue(texts(list(activity)).contains("评论帖子 (0/1)"));
        // An unfinished task's button shows the not-completed text instead of the reward text.
        assertEquals(activity.getString(R.string.not_yet_completed), claimButton(activity).getText().toString());
    }

    @Test
    public void guestIsSentToLoginAndTheListShowsTheFailure() throws Exception {
        // Clearing the stored sso value logs the user out, and the same link then starts the login
        // screen.
        UIApplication.mSharePreference.putString("sso", "");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppUtils.startLinkActivity(host, "31", 1, "", "");
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // Opened directly as a guest, the screen's load fails and its empty view shows the error
        // text.
        TaskCenterActivity activity = Robolectric.buildActivity(TaskCenterActivity.class).setup().get();
        View empty = activity.findViewById(R.id.empty_view);
        until(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(texts(empty).contains("出异常了！"));
    }
}

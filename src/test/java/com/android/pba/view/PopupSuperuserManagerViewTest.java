/*
 * Exercises the moderation popup on a post's comments for an ordinary member and for an admin
 * account. Each outcome is read back through openPost, which opens post 101 afresh, so bans,
 * deletions and pins are checked as the server keeps them rather than as one screen holds them.
 * The pin entry is reached only with AppConfig.retryCount set to 1, and it is put back to 2
 * afterwards.
 */
package com.android.pba.view;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.module.user.LoginAndRegisterActivity;
import com.android.pba.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A community admin's long press on a comment offers the moderation tools; a banned author
 * can no longer log in; a deleted comment is gone; a pinned one stays pinned.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupSuperuserManagerViewTest extends AppTest {
    private static final String COMMENT = "学到了，谢谢分享！";

    /** Signs in as the given member; the main screen then loads the member's info as after a login. */
    private static void signIn(String phone) throws Exception {
        login(phone);
        Robolectric.buildActivity(MainActivity.class).setup();
        settle(2000);
    }

    private static ShareInfoActivity openPost() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareInfoActivity.class).putExtra("share_id", "101");
        ShareInfoActivity activity = Robolectric.buildActivity(ShareInfoActivity.class, intent).setup().get();
        settle(3000);
        return activity;
    }

    /** Scrolls the post's list until a row shows the text, and returns that row. */
    private static View row(ShareInfoActivity activity, String text) throws Exception {
        // Only visible rows exist as children, so each position is selected to scroll it into view
        // and the children are searched after a short settle; the result is null when no position
        // shows the text.
        ListView list = (ListView) activity.findViewById(R.id.share_info_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            settle(100);
            for (int c = 0; c < list.getChildCount(); c++) {
                if (texts(list.getChildAt(c)).contains(text)) return list.getChildAt(c);
            }
        }
        return null;
    }

    @Test
    public void onlyAnAdminDeletesAComment() throws Exception {
        signIn(PHONE);
        // For an ordinary member the long press is not handled, returning false, and no popup
        // window has been created.
        assertFalse(row(openPost(), COMMENT).performLongClick());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        signIn("13900000000");
        ShareInfoActivity post = openPost();
        row(post, COMMENT).performLongClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The pin entry stays hidden here; aPinnedCommentIsKept changes AppConfig.retryCount to
        // reach it.
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.txt_2top).getVisibility());
        popup.getContentView().findViewById(R.id.txt_disable).performClick();
        // The ban takes effect only after the confirmation dialog's sure button.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);

        row(openPost(), COMMENT).performLongClick();
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A fresh copy of the post is opened for the delete, while the first copy is kept so its
        // own list can be checked afterwards.
        popup.getContentView().findViewById(R.id.txt_delte).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        settle(2000);
        // gone from the open post's rows at once, and from the post read again
        ListView list = (ListView) post.findViewById(R.id.share_info_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built from the open post's adapter with fresh views, so the comment must be
            // gone from its data and not only from the screen.
            assertFalse(texts(list.getAdapter().getView(i, null, list)).contains(COMMENT));
        }
        assertNull(row(openPost(), COMMENT));

        LoginAndRegisterActivity login = Robolectric.buildActivity(LoginAndRegisterActivity.class).setup().get();
        login.findViewById(R.id.tab_btn_1).performClick();
        ((EditText) login.findViewById(R.id.login_name_edit)).setText(PHONE);
        ((EditText) login.findViewById(R.id.login_pwd_edit)).setText(PASSWORD);
        int toasts = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_btn).performClick();
        // until waits for a toast newer than the count taken before the click, instead of a fixed
        // pause.
        until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        // Now that the comment's author is banned, the PHONE member's correct password gets the
        // error toast, and the login screen stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void aPinnedCommentIsKept() throws Exception {
        signIn("13900000000");
        ShareInfoActivity post = openPost();
        ((EditText) post.findViewById(R.id.comment_eet_emojiEditText)).setText("置顶这条护肤提醒");
        post.findViewById(R.id.comment_send_btn).performClick();
        settle(2000);
        AppConfig.retryCount = 1; // the build whose popup offers pinning
        // retryCount is restored in finally, so later tests see 2 even if a pin step throws.
        try {
            row(openPost(), "置顶这条护肤提醒").performLongClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_2top).performClick();
            settle(2000);
        } finally {
            AppConfig.retryCount = 2;
        }
        // top_image on the comment's row is the pin mark, checked on a freshly opened post.
        assertEquals(View.VISIBLE, row(openPost(), "置顶这条护肤提醒").findViewById(R.id.top_image).getVisibility());
    }
}

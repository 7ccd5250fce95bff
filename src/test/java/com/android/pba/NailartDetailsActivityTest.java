/*
 * Drives NailartDetailsActivity through Robolectric. open builds the page from an intent whose
 * "lookid" extra names the post, waits, and returns it. Each test then clicks views and reads the
 * latest toast or the comment list. The comment test logs in first and reopens the page to see
 * that a sent comment comes back. The guest test skips login, so the same like click is refused.
 */
package com.android.pba;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.pba.entity.DynamicCommentEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A nail photo's page shows the post, is liked and unliked, asks for a tutorial and takes comments. */
@RunWith(RobolectricTestRunner.class)
public class NailartDetailsActivityTest extends AppTest {

    /**
     * Settles after setup so the post's content is already in the views when the caller reads
     * them.
     */
    private static NailartDetailsActivity open(String showId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NailartDetailsActivity.class);
        intent.putExtra("lookid", showId);
        NailartDetailsActivity details = Robolectric.buildActivity(NailartDetailsActivity.class, intent).setup().get();
        settle(3000);
        return details;
    }

    /**
     * Takes the first text inside the latest toast's own view, and falls back to ShadowToast's
     * text only when that view holds none; the empty-comment warning below is read this way.
     */
    private static String toast() {
        return texts(ShadowToast.getLatestToast().getView()).isEmpty() ? ShadowToast.getTextOfLatestToast()
                : texts(ShadowToast.getLatestToast().getView()).get(0);
    }

    @Test
    public void postIsShownLikedAndCommented() throws Exception {
        login();
        NailartDetailsActivity details = open("301");
        // The list's texts include its header rows, which is where the post's author, title, place
        // and tags are expected.
        List<String> shown = texts(details.findViewById(R.id.boring_comment_listview));
        assertTrue(shown.toString(), shown.contains("美妆达人小雅") && shown.contains("春天就要樱花粉法式")
                && shown.contains("上海") && shown.contains("法式") && shown.contains("樱花粉"));

        // The same view is clicked twice, so the second click undoes the first like; the order of
        // the two asserted toasts follows from that.
        details.findViewById(R.id.boring_cllect).performClick();
        settle(3000);
        assertEquals("已喜欢", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.boring_cllect).performClick();
        settle(3000);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.nailart_tearch).performClick();
        settle(3000);
        assertEquals("好哒", ShadowToast.getTextOfLatestToast());

        // The field is still empty here, and the assert follows the click with no wait.
        details.findViewById(R.id.comment_send_btn).performClick();
        assertEquals("你还没输入评论内容~", toast());
        ((EditText) details.findViewById(R.id.comment_eet_emojiEditText)).setText("颜色好温柔");
        details.findViewById(R.id.comment_send_btn).performClick();
        settle(3000);
        assertEquals("颜色好温柔", firstComment(details));
        // the server keeps it: the page shows it the next time
        assertEquals("颜色好温柔", firstComment(open("301")));
    }

    /**
     * Unwraps the HeaderViewListAdapter so that item 0 is the first comment rather than a header
     * row; the newest comment is expected there.
     */
    private static String firstComment(NailartDetailsActivity details) {
        ListAdapter comments = ((HeaderViewListAdapter) ((ListView) details.findViewById(R.id.boring_comment_listview))
                .getAdapter()).getWrappedAdapter();
        return ((DynamicCommentEntity) comments.getItem(0)).getComment_content();
    }

    @Test
    public void removedPostSaysSoAndItsShareAndAvatarDoNothing() throws Exception {
        // Opened without login, for a post id the page reports as missing.
        NailartDetailsActivity details = open("399");
        assertEquals("美甲不存在", ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.boring_share).performClick();
        details.findViewById(R.id.nailart_user_heard).performClick();
        // getNextStartedActivity returns null, so neither click started any screen.
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void guestCanNotLike() throws Exception {
        NailartDetailsActivity details = open("301");
        details.findViewById(R.id.boring_cllect).performClick();
        settle(3000);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests of one funny picture's page against the stub server: open builds the page for
 * a lookid and waits for its replies, and firstComment reads the top comment. The tests cover a
 * logged-in member collecting and commenting, a guest whose comment is refused, and a picture id
 * the server no longer has.
 */
package com.android.pba;

import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.pba.activity.UIApplication;
import com.android.pba.entity.BoringCommentEntity;
import com.android.pba.entity.Mine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A funny picture's page shows the poster, labels and comments; it is collected and commented, and the server keeps the comment. */
@RunWith(RobolectricTestRunner.class)
public class BoringDetailsActivityTest extends AppTest {

    private static BoringDetailsActivity open(String lookId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoringDetailsActivity.class);
        intent.putExtra("lookid", lookId);
        // setup() runs the page's start-up; three seconds of looper time then let the detail and
        // comment requests answer.
        BoringDetailsActivity details = Robolectric.buildActivity(BoringDetailsActivity.class, intent).setup().get();
        settle(3000);
        return details;
    }

    private static String firstComment(BoringDetailsActivity details) {
        HeaderViewListAdapter rows = (HeaderViewListAdapter) ((ListView) details.findViewById(R.id.boring_comment_listview)).getAdapter();
        // Item 0 of the wrapped adapter, so header rows are skipped and the newest comment shown
        // is read.
        return ((BoringCommentEntity) rows.getWrappedAdapter().getItem(0)).getComment_content();
    }

    @Test
    public void pictureIsShownCollectedAndCommented() throws Exception {
        login();
        // the member's profile, as the main screen keeps it after loading it
        Mine mine = new Mine();
        mine.setAvatar("");
        mine.setMember_nickname("小美");
        // Stored under the key "mine" in the application's object map before the page is opened.
        UIApplication.getInstance().getObjMap().put("mine", mine);
        BoringDetailsActivity details = open("401");
        // texts() walks the header rows too, so poster name, city, label and the collect text are
        // all found in this one list.
        List<String> shown = texts(details.findViewById(R.id.boring_comment_listview));
        assertTrue(shown.toString(), shown.contains("美妆达人小雅") && shown.contains("上海") && shown.contains("萌宠")
                && shown.contains("收藏"));
        assertEquals("哈哈哈太可爱了", firstComment(details));

        // Collecting needs the login done above; after the reply the page shows 已收藏 in place of
        // 收藏.
        details.findViewById(R.id.boring_cllect).performClick();
        settle(3000);
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(details.findViewById(R.id.boring_comment_listview)).contains("已收藏"));

        ((EditText) details.findViewById(R.id.comment_eet_emojiEditText)).setText("笑出声");
        details.findViewById(R.id.comment_send_btn).performClick();
        settle(3000);
        // The sent comment is shown at the top of the list as soon as the reply arrives.
        assertEquals("笑出声", firstComment(details));
        // A freshly opened page loads comments from the server, so this shows the server kept the
        // comment.
        assertEquals("笑出声", firstComment(open("401")));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aPictureNoLongerThereKeepsItsPageOpen() throws Exception {
        BoringDetailsActivity details = open("499"); // taken down after it was listed
        // Touching the poster and share views of a missing picture must leave the page open.
        touch(details.findViewById(R.id.user_heard));
        touch(details.findViewById(R.id.boring_share));
        assertFalse(details.isFinishing());
    }

    @Test
    public void guestCanNotComment() throws Exception {
        // No login() here, so sending is refused with the 请先登录 toast.
        BoringDetailsActivity details = open("401");
        ((EditText) details.findViewById(R.id.comment_eet_emojiEditText)).setText("笑出声");
        details.findViewById(R.id.comment_send_btn).performClick();
        settle(3000);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}

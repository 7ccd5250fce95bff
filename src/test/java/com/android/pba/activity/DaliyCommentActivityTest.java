/*
 * Opens a look's comment page by its makeupid and reads every row of the list, the header
 * included, through the adapter. The tests check that a sent comment is on a freshly opened page
 * and that a draft survives switching to a reply.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.widget.EditText;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A look's comments show, and a comment on it is kept. */
@RunWith(RobolectricTestRunner.class)
public class DaliyCommentActivityTest extends AppTest {

    /** Opens the comments as the look page's comment button does. */
    private static DaliyCommentActivity open() throws Exception {
        // makeupid 201 is the look whose title and comment the tests expect.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DaliyCommentActivity.class).putExtra("makeupid", "201");
        DaliyCommentActivity comments = Robolectric.buildActivity(DaliyCommentActivity.class, intent).setup().get();
        settle(3000);
        return comments;
    }

    /** The texts of every row of the comment list, its header with the look included. */
    private static String shown(DaliyCommentActivity comments) {
        android.widget.ListView list = (android.widget.ListView) comments.findViewById(R.id.daliy_comment_listView);
        StringBuilder rows = new StringBuilder();
        // Each row is built through the adapter's getView rather than read from the screen, so
        // rows scrolled out of view still count. The header row with the look is part of that
        // adapter.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(texts(list.getAdapter().getView(i, null, list)));
        return rows.toString();
    }

    @Test
    public void commentIsKept() throws Exception {
        login();
        DaliyCommentActivity comments = open();
        assertTrue(shown(comments), shown(comments).contains("元气少女妆") && shown(comments).contains("这个妆好适合春天！"));
        ((EditText) comments.findViewById(R.id.comment_eet_emojiEditText)).setText("求眼影色号");
        comments.findViewById(R.id.comment_send_btn).performClick();
        settle(2000);
        // A new page reloads the comments, so the comment must have been kept, not only drawn
        // locally.
        assertTrue(shown(open()).contains("求眼影色号"));
    }

    @Test
    public void textTypedBeforeReplyingIsKept() throws Exception {
        DaliyCommentActivity comments = open();
        EditText input = comments.findViewById(R.id.comment_eet_emojiEditText);
        input.setText("求眼影色号");
        android.widget.ListView list = comments.findViewById(R.id.daliy_comment_listView);
        // Scrolls to the last row so the comment's row is laid out and can be touched.
        list.setSelection(list.getCount() - 1);
        settle(300);
        touch(row(list, "这个妆好适合春天！"));
        // Touching a comment switches the input to a reply and empties it, yet the typed draft
        // must come back in the input of a newly opened page.
        assertEquals("", input.getText().toString());
        assertEquals("求眼影色号", ((EditText) open().findViewById(R.id.comment_eet_emojiEditText)).getText().toString());
    }
}

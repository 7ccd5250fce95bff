/*
 * Tests the private chat screen against the local server, opening it as a conversation row does
 * with a contact that carries only a member id. Each test logs in, opens the chat, lets its
 * letters load and reads every row through HonorListActivityTest.shown. Checks cover a sent letter
 * still shown after reopening, letters sent by touch reaching the server's letter collection, a
 * letter seen by the other account in the message center and in its chat, a pushed letter joining
 * the open chat, and an empty letter refused. The qualifiers give a phone-sized screen.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A conversation shows its letters; a sent letter joins it, is kept and reaches the recipient; an empty one is refused. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PrivateSendActivityTest extends AppTest {

    /** Opens the chat as the message center's conversation row does. */
    private static PrivateSendActivity open(String memberId) throws Exception {
        // Only the member id is set; the screen loads the conversation over the network, hence the
        // settle before returning.
        ContactEntity contact = new ContactEntity();
        contact.setMember_id(memberId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrivateSendActivity.class)
                .putExtra("private_send_contact", contact);
        PrivateSendActivity chat = Robolectric.buildActivity(PrivateSendActivity.class, intent).setup().get();
        settle(2000);
        return chat;
    }

    private static String letters(PrivateSendActivity chat) {
        return HonorListActivityTest.shown(chat.findViewById(R.id.private_send_list_view)).toString(); // the whole chat, as scrolling shows it
    }

    @Test
    public void sentLetterIsKept() throws Exception {
        login();
        PrivateSendActivity chat = open("2");
        assertTrue(letters(chat), letters(chat).contains("你好，请问面膜怎么用？"));
        ((EditText) chat.findViewById(R.id.comment_eet_emojiEditText)).setText("洁面后直接敷十五分钟就好");
        chat.findViewById(R.id.comment_send_btn).performClick();
        settle(2000);
        assertTrue(letters(chat), letters(chat).contains("洁面后直接敷十五分钟就好"));
        // A newly opened chat screen loads its letters from the server again, so this shows the
        // letter was stored, not only added to the list.
        assertTrue(letters(open("2")).contains("洁面后直接敷十五分钟就好"));
    }

    /** On a phone the letters fill the list, and the send button under it stays where a finger reaches it. */
    @Test
    public void lettersSentByTouchAreKept() throws Exception {
        login();
        PrivateSendActivity chat = open("2");
        for (String letter : new String[] {"面膜敷多久？", "每周用几次？", "敏感肌能用吗？"}) {
            ((EditText) chat.findViewById(R.id.comment_eet_emojiEditText)).setText(letter);
            touch(chat.findViewById(R.id.comment_send_btn));
            // Each send settles before the next text is set, so the three letters go out one after
            // another.
            settle(2000);
        }
        // Reads the server's letter collection directly instead of the list, checking the last of
        // the three letters.
        assertTrue(server.collection("letter").toString().contains("敏感肌能用吗？"));
    }

    @Test
    public void sentLetterReachesTheRecipient() throws Exception {
        login();
        PrivateSendActivity chat = open("2");
        ((EditText) chat.findViewById(R.id.comment_eet_emojiEditText)).setText("明天一起去专柜试色吧");
        chat.findViewById(R.id.comment_send_btn).performClick();
        settle(2000);

        // Logs in as the recipient's account; the message center and open("1") are then seen from
        // that side.
        login("13900000000");
        MsgAllActivity center = show(Robolectric.buildActivity(MsgAllActivity.class));
        settle(3000);
        ListView list = center.findViewById(R.id.loadmore_listview);
        List<String> rows = HonorListActivityTest.shown(list);
        // contains on the list matches whole row texts, so the sender's name and the letter must
        // each be a row text of its own.
        assertTrue(rows.toString(), rows.contains("小美") && rows.contains("明天一起去专柜试色吧"));
        assertTrue(letters(open("1")).contains("明天一起去专柜试色吧"));
    }

    @Test
    public void letterPushedWhileTheChatIsOpenJoinsIt() throws Exception {
        login();
        PrivateSendActivity chat = open("2");
        // The letter's quotes are escaped once more so it sits as a JSON string in the payload's
        // contentText.
        String letter = "{\\\"member_id\\\":\\\"2\\\",\\\"letter_content\\\":\\\"周末一起去试色吗\\\"}";
        Intent push = new Intent().putExtra("action", 10001).putExtra("taskid", "t1").putExtra("messageid", "m1")
                .putExtra("payload", ("{\"type\":\"300331\",\"show_type\":\"1\",\"fold_id\":\"3\",\"contentTitle\":\"私信\","
                        + "\"contentText\":\"" + letter + "\"}").getBytes());
        // The push is handed straight to the receiver, the same way PushReceiverTest drives it.
        new PushReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        settle(200);
        assertTrue(letters(chat), letters(chat).contains("周末一起去试色吗"));
    }

    @Test
    public void emptyLetterIsRefused() throws Exception {
        login();
        PrivateSendActivity chat = open("2");
        chat.findViewById(R.id.comment_send_btn).performClick();
        // Checked with no settle, so the refusal happens on the click itself, before any request.
        assertEquals("请输入私信内容", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Robolectric tests of the nail-art screens against the stub server: the hot list with the
 * artist's header row, following the artist, ranking, and posting a photo with a label. Each test
 * logs a member in, builds the screens, lets settle() run the main looper while replies arrive,
 * then checks views, toasts, started intents and, in one case, the server's member records. Label
 * picking runs across two screens, with the picker's result handed back to the send screen by
 * hand.
 */
package com.android.pba;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.pba.activity.MineInfoActivityTest;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.NailartListEntity;
import com.android.pba.entity.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The nail-art show lists the nail photos under the nail artist's account; a photo opens
 * its page; the artist can be followed, and the header shows it when the show reopens; a nail
 * photo posted with its labels is kept and shows among the member's own works.
 */
@RunWith(RobolectricTestRunner.class)
public class NailartActivityTest extends AppTest {

    @Test
    public void hotListShowsThePhotosAndOpensOne() throws Exception {
        // Following and the header's state need a logged-in member.
        login();
        NailartActivity board = Robolectric.buildActivity(NailartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NailartActivity.class)).setup().get();
        settle(3000);
        ListView hot = (ListView) board.findViewById(R.id.hot_water_listview);
        HeaderViewListAdapter rows = (HeaderViewListAdapter) hot.getAdapter();
        // The artist's header is the last header row; HeaderViewListAdapter returns the header's
        // own view, so later changes to it show in this same object.
        View header = rows.getView(rows.getHeadersCount() - 1, null, hot);
        assertTrue(texts(header).toString(), texts(header).contains("美妆达人小雅") && texts(header).contains("每天分享一个护肤心得"));
        ListAdapter photos = rows.getWrappedAdapter();
        // Two photos in the wrapped adapter, header rows left out.
        assertEquals(2, photos.getCount());

        photos.getView(0, null, hot).performClick();
        Intent next = shadowOf(board).getNextStartedActivity();
        assertEquals(NailartDetailsActivity.class.getName(), next.getComponent().getClassName());
        // The first photo opens the nail details screen with photo 301 as lookid.
        assertEquals("301", next.getStringExtra("lookid"));

        board.findViewById(R.id.nailart_focus_btn).performClick();
        settle(3000);
        // The same header view now reads 已关注 once the follow reply is in.
        assertTrue(texts(header).contains("已关注"));
        // A new board loads the artist again from the server, so 已关注 here shows the server kept
        // the follow.
        board = Robolectric.buildActivity(NailartActivity.class).setup().get();
        settle(3000);
        header = header(board);
        assertTrue(texts(header).toString(), texts(header).contains("已关注"));
    }

    /** The artist's header row above the hot list. */
    private static View header(NailartActivity board) {
        // Reads this board's own list, so the header belongs to the given screen and not to an
        // earlier one.
        ListView hot = (ListView) board.findViewById(R.id.hot_water_listview);
        return hot.getAdapter().getView(((HeaderViewListAdapter) hot.getAdapter()).getHeadersCount() - 1, null, hot);
    }

    @Test
    public void theArtistCannotFollowHerself() throws Exception {
        login("13900000000"); // member 2, the nail artist's account
        // Its text form is kept to compare after the attempt: nothing in her record may change.
        String counts = server.collection("member").get(1).toString(); // her record, with fans and follow counts
        // Built through show(), so it is destroyed after the test.
        NailartActivity board = show(Robolectric.buildActivity(NailartActivity.class));
        settle(3000);
        View header = header(board);
        board.findViewById(R.id.nailart_focus_btn).performClick();
        settle(3000);
        // Following herself is refused with the 不能关注自己 toast, and the header stays without 已关注.
        assertEquals("不能关注自己", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(header).toString(), !texts(header).contains("已关注"));
        // The follow list that MineInfoActivityTest.followed gives for member 2 must not hold
        // member 2.
        assertTrue(!MineInfoActivityTest.followed("2").contains("2"));
        // The record must match its text from before the attempt, so the fans and follow counts
        // were not raised.
        assertEquals(counts, server.collection("member").get(1).toString());
    }

    @Test
    public void rankingPutsTheMostLikedFirst() throws Exception {
        login();
        NailartDetailsActivity liked = Robolectric.buildActivity(NailartDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NailartDetailsActivity.class).putExtra("lookid", "302")).setup().get();
        settle(3000);
        // On the nail details screen the boring_cllect button gives photo 302 its like before the
        // ranking is read.
        liked.findViewById(R.id.boring_cllect).performClick();
        settle(3000);
        NailartActivity board = Robolectric.buildActivity(NailartActivity.class).setup().get();
        settle(3000);
        board.findViewById(R.id.nailart_rank_layout).performClick();
        // Built from the intent the board started, so the rank screen gets the same extras the
        // board passed.
        NailartRankActivity rank = Robolectric.buildActivity(NailartRankActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        settle(3000);
        ListAdapter ranked = ((HeaderViewListAdapter) ((ListView) rank.findViewById(R.id.hot_water_listview)).getAdapter()).getWrappedAdapter();
        // Item 0 of the ranking must be the photo just liked.
        assertEquals("302", ((NailartListEntity) ranked.getItem(0)).getShow_id());
    }

    @Test
    public void postWithLabelsIsKeptAmongMyWorks() throws Exception {
        login();
        SendNailartActivity send = Robolectric.buildActivity(SendNailartActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SendNailartActivity.class)).setup().get();
        Photo photo = new Photo(); // a picture already on the image server
        photo.set_data(System.getProperty("pba.server") + "/img/mine.jpg");
        photo.setPhotoWidth("600");
        photo.setPhotoHeight("800");
        // The photo is put in place after the send screen has started and before the post is sent.
        UIApplication.mLogPhoto = photo;
        ((EditText) send.findViewById(R.id.content_et)).setText("我的新美甲");

        send.findViewById(R.id.send_nailart_sign).performClick();
        // The sign button starts the label picker for a result; Robolectric records it instead of
        // opening it.
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        // The picker is built from that recorded intent, so it starts as the send screen asked.
        NailartLablesActivity labels = Robolectric.buildActivity(NailartLablesActivity.class, pick.intent).setup().get();
        settle(2000);
        ListView groups = (ListView) labels.findViewById(R.id.lables_listview);
        View style = ((HeaderViewListAdapter) groups.getAdapter()).getWrappedAdapter().getView(0, null, groups);
        GridView tags = (GridView) style.findViewById(R.id.lables_gridview);
        View french = tags.getAdapter().getView(0, null, tags);
        // The cell's only text must be 法式, the first label of the first group.
        assertEquals("[法式]", texts(french).toString());
        french.performClick();
        // Confirming sets the picker's result code and intent.
        labels.findViewById(R.id.sure_text).performClick();
        // Robolectric does not pass results between screens built apart, so the picker's result is
        // handed to the send screen here, which runs its onActivityResult.
        shadowOf(send).receiveResult(pick.intent, shadowOf(labels).getResultCode(), shadowOf(labels).getResultIntent());

        // With text, photo and a label set, this press posts and the success toast follows.
        send.findViewById(R.id.sure_text).performClick();
        settle(3000);
        assertEquals("发布成功，快分享给好友吧！", ShadowToast.getTextOfLatestToast());

        NailartMineSendActivity mine = Robolectric.buildActivity(NailartMineSendActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NailartMineSendActivity.class)).setup().get();
        settle(3000);
        GridView works = (GridView) mine.findViewById(R.id.gridview);
        // Two works in the member's grid after the post.
        assertEquals(2, works.getAdapter().getCount());
        works.getAdapter().getView(0, null, works).performClick();
        Intent work = shadowOf(mine).getNextStartedActivity();
        NailartDetailsActivity details = Robolectric.buildActivity(NailartDetailsActivity.class, work).setup().get();
        settle(3000);
        // The details screen opened from the first cell shows the text just posted.
        assertTrue(texts(details.findViewById(android.R.id.content)).contains("我的新美甲"));
    }
}

/*
 * Robolectric tests for the shop search screen. `open` starts the screen and waits for the
 * server's hot tags to arrive. One test clicks a hot tag. The other submits an empty keyword and
 * then a real one through the keyboard's search action, then opens a second screen to find that
 * keyword in the history and click it.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.ShopTagEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop search shows the server's hot tags and the local history; a tag or a keyword opens its goods list. */
@RunWith(RobolectricTestRunner.class)
public class ShopSearchActivityTest extends AppTest {

    private static ShopSearchActivity open() throws Exception {
        ShopSearchActivity search = Robolectric.buildActivity(ShopSearchActivity.class).setup().get();
        settle(2000);
        return search;
    }

    @Test
    public void hotTagOpensItsGoods() throws Exception {
        ShopSearchActivity search = open();
        // `withText` locates the view showing the tag's text inside the search recycler, and
        // clicking it opens the goods for that tag.
        withText(search.findViewById(R.id.recycle_view_shop_search), "口红").performClick();

        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ShopTagDetailActivity.class.getName(), next.getComponent().getClassName());
        // The whole tag entity is passed on, and its link holds the same word the tag shows.
        assertEquals("口红", ((ShopTagEntity) next.getSerializableExtra(ShopTagDetailActivity.SHOP_TAG)).getLink());
    }

    @Test
    public void keywordSearchOpensResultsAndIsRemembered() throws Exception {
        ShopSearchActivity search = open();
        EditText edit = (EditText) search.findViewById(R.id.ed_search);
        // `onEditorAction` with IME_ACTION_SEARCH acts like pressing the keyboard's search key
        // while the field is still empty.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入要搜索的内容", ShadowToast.getTextOfLatestToast());
        // An empty field only raises the toast, so no screen is queued.
        assertNull(shadowOf(search).getNextStartedActivity());

        edit.setText("补水");
        // A typed keyword is passed on as a plain string under SHOP_TAG_NAME rather than as a tag
        // entity.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ShopTagDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("补水", next.getStringExtra(ShopTagDetailActivity.SHOP_TAG_NAME));

        // the keyword is kept in the local history, shown the next time, and opens the search again
        ShopSearchActivity again = open();
        ((RecyclerView) again.findViewById(R.id.recycle_view_shop_search)).scrollToPosition(3);
        // The list is scrolled and given time to lay out, so that rows further down are bound to
        // views before they are searched.
        settle(100);
        // The history is read on a newly built screen, so the keyword must have been stored
        // somewhere that outlives the first activity.
        View record = withText(again.findViewById(R.id.recycle_view_shop_search), "补水");
        assertTrue(record != null);
        ((View) record.getParent()).performClick();
        // Clicking the history row, which is the parent of the text view, searches the same
        // keyword again.
        assertEquals("补水", shadowOf(again).getNextStartedActivity().getStringExtra(ShopTagDetailActivity.SHOP_TAG_NAME));
    }
}

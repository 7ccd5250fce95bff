/*
 * Checks global search and its per-kind result lists against the test server. rows builds every
 * adapter row with getView, and shown flattens their texts. Assertions therefore see every row,
 * not only those the list has laid out. One test runs two keywords through the blank view's action
 * and opens the users list from a row's more link. Another shows that the search button closes the
 * screen when no keyword is set. The last test opens SearchInfoActivity directly for users and for
 * goods through more.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The global search from the home tab finds goods, users and posts; "more" lists the users or goods. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends AppTest {

    private static List<View> rows(ListView list) {
        List<View> out = new ArrayList<>();
        // Each row comes from the adapter with a null convertView, so rows past the visible area
        // are included.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(list.getAdapter().getView(i, null, list));
        return out;
    }

    private static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (View row : rows(list)) out.addAll(texts(row));
        return out;
    }

    @Test
    public void keywordFindsGoodsUsersAndPostsAndMoreOpensTheUsers() throws Exception {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // No blank page shows before a search, but its action button still exists and is clicked
        // below.
        assertFalse(activity.findViewById(R.id.blank_view).isShown());
        ((EditText) activity.findViewById(R.id.search_et)).setText("补水");
        // no blank page before a search; the search button's labels stay hidden (empty), so the blank page's action searches
        activity.findViewById(R.id.blank_view).findViewById(R.id.blank_action_).performClick();
        settle(4000);
        ListView list = (ListView) activity.findViewById(R.id.search_list_view);
        List<String> shown = shown(list);
        assertTrue(shown.toString(), shown.contains("玻尿酸补水面膜 10片装"));
        assertTrue(shown.toString(), shown.contains("【护肤心得】干皮救星！我的秋冬补水流程"));
        // Texts that do not carry the keyword stay out, so results are filtered by keyword and not
        // a fixed list.
        assertFalse(shown.toString(), shown.contains("每天分享一个护肤心得") || shown.contains("丝绒雾面口红 #正红"));

        ((EditText) activity.findViewById(R.id.search_et)).setText("小雅");
        activity.findViewById(R.id.blank_view).findViewById(R.id.blank_action_).performClick();
        settle(4000);
        shown = shown(list);
        assertTrue(shown.toString(), shown.contains("美妆达人小雅"));
        // The second search replaces the first one's results rather than adding to them.
        assertFalse(shown.toString(), shown.contains("玻尿酸补水面膜 10片装"));

        // Every row is scanned because the users section's place in the list is not fixed. Only a
        // row that has user_more_text and also shows the users label is clicked, so at most the
        // users link opens here.
        for (View row : rows(list)) {
            View more = row.findViewById(R.id.user_more_text);
            if (more != null && texts(row).contains("查看更多用户")) more.performClick();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchInfoActivity.class.getName(), next.getComponent().getClassName());
        // type and keyWord are the same extras the more helper below puts on its own intent, so
        // the two entry paths match.
        assertEquals(SearchInfoActivity.USER, next.getIntExtra("type", 0));
        assertEquals("小雅", next.getStringExtra("keyWord"));
    }

    @Test
    public void buttonWithoutKeywordCloses() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        // With the keyword field left empty, the search button closes the screen instead of
        // searching.
        activity.findViewById(R.id.search_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Opens the list of one kind as the search's "more" link does. */
    private static List<String> more(int type, String keyword) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchInfoActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("keyWord", keyword);
        SearchInfoActivity activity = Robolectric.buildActivity(SearchInfoActivity.class, intent).setup().get();
        settle(4000);
        List<String> shown = shown((ListView) activity.findViewById(R.id.info_list));
        // The title's texts are added to the row texts, so the section label can be asserted
        // together with the results.
        shown.addAll(texts(activity.findViewById(R.id.title)));
        return shown;
    }

    @Test
    public void moreListsOnlyMatchingUsersOrGoods() throws Exception {
        List<String> users = more(SearchInfoActivity.USER, "小雅");
        assertTrue(users.toString(), users.contains("相关用户") && users.contains("美妆达人小雅"));
        // A user whose name lacks the keyword is left out of the users list.
        assertFalse(users.toString(), users.contains("小美"));

        List<String> goods = more(SearchInfoActivity.GOOD, "口红");
        assertTrue(goods.toString(), goods.contains("相关商品") && goods.contains("丝绒雾面口红 #正红"));
        // Likewise, goods without the keyword stay out of the goods list.
        assertFalse(goods.toString(), goods.contains("玻尿酸补水面膜 10片装"));
    }
}

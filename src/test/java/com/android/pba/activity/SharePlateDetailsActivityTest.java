/*
 * Robolectric tests for one board's post page. `open` builds the launch intent the way the board
 * grid would and starts the activity. `tab` reads every row of one pager page's list into a single
 * string, and the assertions search that string for post titles. The login test clicks the write
 * button twice on the same activity, logging in between the clicks, and checks which screen each
 * click starts.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.ShareCategory;
import com.android.pba.module.user.LoginAndRegisterActivity;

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

/** A board's page lists its posts under all / essence / newest; writing needs a login. */
@RunWith(RobolectricTestRunner.class)
public class SharePlateDetailsActivityTest extends AppTest {

    /** Opens the board as the circle's board grid does. */
    private static SharePlateDetailsActivity open(String categoryId) throws Exception {
        ShareCategory category = new ShareCategory();
        category.setCategory_id(categoryId);
        category.setList_template("1");
        Bundle bundle = new Bundle();
        // The same board id travels twice: inside the serialized category under "category" and on
        // its own under "plateid".
        bundle.putSerializable("category", category);
        bundle.putString("plateid", categoryId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SharePlateDetailsActivity.class).putExtras(bundle);
        // `setup()` runs the activity through create, start and resume, so its views and pager
        // fragments exist before `settle` gives the board's requests time to answer.
        SharePlateDetailsActivity activity = Robolectric.buildActivity(SharePlateDetailsActivity.class, intent).setup().get();
        settle(3000);
        return activity;
    }

    /** The texts of every row (header included) of one tab's list. */
    private static String tab(SharePlateDetailsActivity activity, int page) {
        // FragmentPagerAdapter tags each page fragment "android:switcher:<pager id>:<position>",
        // so page 0 is the first tab and page 1 the second.
        ListView list = (ListView) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.down + ":" + page).getView().findViewById(R.id.listView);
        List<String> out = new ArrayList<>();
        // Rows come from the adapter with a null convertView rather than from the list's children,
        // so rows off screen are read too, and a header added to the list counts among the
        // adapter's positions.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
        // The result is the list's `toString`, such as "[a, b]", so `contains` checks below can
        // match any row's text.
        return out.toString();
    }

    @Test
    public void boardListsItsPostsByTab() throws Exception {
        SharePlateDetailsActivity activity = open("1");
        String all = tab(activity, 0);
        // Board 1's all tab must show its heading text and both of its posts, while a post from
        // elsewhere must be absent.
        assertTrue(all, all.contains("护肤心得"));
        assertTrue(all, all.contains("干皮救星！我的秋冬补水流程") && all.contains("平价洁面乳横评"));
        assertFalse(all, all.contains("新手也能学会的日常淡妆"));
        // The essence tab keeps only one of the two posts the all tab showed.
        String essence = tab(activity, 1);
        assertTrue(essence, essence.contains("干皮救星！我的秋冬补水流程"));
        assertFalse(essence, essence.contains("平价洁面乳横评"));
    }

    @Test
    public void guestWritingGoesToLogin() throws Exception {
        SharePlateDetailsActivity activity = open("1");
        // No one is logged in yet, so the write button must route to the login screen instead of
        // the editor.
        activity.findViewById(R.id.share_head_wirte).performClick();
        assertEquals(LoginAndRegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // `getNextStartedActivity` removes the intent it returns, so after logging in, the intent
        // read below comes from the second click only.
        login();
        activity.findViewById(R.id.share_head_wirte).performClick();
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpLoadActivity.class.getName(), write.getComponent().getClassName());
        // The editor receives the board's category, and the id read back is the one `open` was
        // given.
        assertEquals("1", ((ShareCategory) write.getSerializableExtra("category")).getCategory_id());
    }
}

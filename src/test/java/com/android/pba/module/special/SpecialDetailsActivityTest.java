/*
 * Opens special-topic detail screens the way a type-13 link does and checks their picture list on
 * a tall screen. openByLink calls AppUtils.startLinkActivity from a bare Activity, takes the
 * recorded Intent and builds SpecialDetailsActivity from it. nextStarted reads started Intents
 * from the application's shadow rather than one activity's. Pictures are checked by the goods_id
 * of the Intent they start, or by the absence of one.
 */
package com.android.pba.module.special;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** A special topic's pictures open their goods; the footer lists earlier specials. */
@RunWith(RobolectricTestRunner.class)
/* a tall screen, so that the pictures and the footer below them are laid out */
@Config(qualifiers = "h1200dp")
public class SpecialDetailsActivityTest extends AppTest {

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The special as a link of type 13 opens it. */
    private static SpecialDetailsActivity openByLink(String id) throws Exception {
        // A created plain Activity is enough to act as the caller of the link.
        Activity caller = Robolectric.buildActivity(Activity.class).create().get();
        AppUtils.startLinkActivity(caller, id, 13, "", "");
        SpecialDetailsActivity activity = Robolectric.buildActivity(SpecialDetailsActivity.class, nextStarted()).setup().get();
        settle(2000);
        return activity;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recycler_view_special_details);
    }

    @Test
    public void picturesOpenTheirGoodsAndAnEarlierSpecialReplacesThem() throws Exception {
        SpecialDetailsActivity activity = openByLink("5");
        RecyclerView pictures = list(activity);
        assertEquals(3, pictures.getAdapter().getItemCount()); // two rows and the footer
        // In the first row the picture opens goods 11; in the second row, iv_special_pic_one opens
        // goods 12.
        pictures.getChildAt(0).findViewById(R.id.iv_special_pic).performClick();
        assertEquals("11", nextStarted().getStringExtra("goods_id"));
        pictures.getChildAt(1).findViewById(R.id.iv_special_pic_one).performClick();
        assertEquals("12", nextStarted().getStringExtra("goods_id"));

        // The third child is the footer, whose nested list holds the earlier specials.
        RecyclerView earlier = (RecyclerView) pictures.getChildAt(2).findViewById(R.id.id_recycle);
        earlier.getChildAt(0).findViewById(R.id.iv_special_pic).performClick();
        settle(2000);
        // Choosing an earlier special replaces the list with that special: one row plus the footer
        // gives 2 items.
        assertEquals(2, pictures.getAdapter().getItemCount());
        pictures.getChildAt(0).findViewById(R.id.iv_special_pic).performClick();
        Intent product = nextStarted();
        assertEquals(ProductInfoActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("13", product.getStringExtra("goods_id"));
    }

    @Test
    public void aPictureWithoutGoodsOpensNothing() throws Exception {
        SpecialDetailsActivity activity = openByLink("5");
        // The second row's iv_special_pic_two has no goods, so no Intent is recorded and
        // nextStarted returns null.
        list(activity).getChildAt(1).findViewById(R.id.iv_special_pic_two).performClick();
        assertNull(nextStarted());
    }

    @Test
    public void anUnknownSpecialShowsTheBlankPage() throws Exception {
        // Special 99 is not in the seed: the blank view shows and the loading layout is gone.
        SpecialDetailsActivity activity = openByLink("99");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.blank_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }
}

/*
 * Opens the city meet-up posting screen with an empty photo list, then checks its title and that
 * its only grid tile opens the photo dialog.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.widget.GridView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.dialog.PhotoSelectDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The unfinished city meet-up posting page only titles itself and offers a photo tile that opens the photo picker. */
@RunWith(RobolectricTestRunner.class)
public class UpLoadCityActivityTest extends AppTest {

    @Test
    public void onlyThePhotoTileWorks() {
        // The shared photo list is cleared first, so the grid starts with exactly one tile.
        UIApplication.CityPhotoes.clear();
        UpLoadCityActivity page = Robolectric.buildActivity(UpLoadCityActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpLoadCityActivity.class)).setup().get();
        assertTrue(texts(page.findViewById(android.R.id.content)).contains("同城会"));
        GridView grid = (GridView) page.findViewById(R.id.upload_gridview);
        assertEquals(1, grid.getAdapter().getCount());
        // performItemClick with a null view at position 0 fires the grid's item listener just as a
        // tap on that tile would.
        grid.performItemClick(null, 0, 0);
        // Both the dialog's type and isShowing are checked, because the latest dialog can exist
        // without being shown.
        assertTrue(ShadowDialog.getLatestDialog() instanceof PhotoSelectDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

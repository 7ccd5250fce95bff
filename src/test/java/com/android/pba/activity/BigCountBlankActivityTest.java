/*
 * Builds the static page with a plain intent and checks, with no waiting, that its title is among
 * the content texts and that its share button is gone.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.view.View;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The blank static page shows its title and no share button, and loads nothing. */
@RunWith(RobolectricTestRunner.class)
public class BigCountBlankActivityTest extends AppTest {

    @Test
    public void staticPageShowsItsTitle() {
        BigCountBlankActivity page = Robolectric.buildActivity(BigCountBlankActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BigCountBlankActivity.class)).setup().get();
        // Reads the texts under the content root, so the title is found wherever the layout places
        // it.
        assertTrue(texts(page.findViewById(android.R.id.content)).contains("姨妈驾到"));
        assertEquals(View.GONE, page.findViewById(R.id.write_share_btn).getVisibility());
    }
}

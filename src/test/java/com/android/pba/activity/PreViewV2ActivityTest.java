/*
 * Tests the full-screen picture viewer in two modes chosen by the type extra: type 2 reads the
 * pictures from a serializable list in the intent and starts at the index extra, while type 1
 * shows the pictures held in the static generalPhotoBuff map. The header counts the shown picture
 * from one against the total. Deleting in the second mode changes both the header count and the
 * shared map.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.ListPhotoSerialEntity;
import com.android.pba.entity.Photo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The full-screen viewer pages through a post's pictures from the tapped one; in an upload it deletes the shown picture from the chosen ones. */
@RunWith(RobolectricTestRunner.class)
public class PreViewV2ActivityTest extends AppTest {

    /**
     * Builds a picture with a fixed 600 by 400 size from the given path.
     */
    private static Photo photo(String path) {
        Photo photo = new Photo();
        photo.set_data(path);
        photo.setPhotoWidth("600");
        photo.setPhotoHeight("400");
        return photo;
    }

    private static String header(PreViewV2Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.header_name)).getText().toString();
    }

    @Test
    public void postPicturesArePagedFromTheTappedOne() {
        ArrayList<Photo> pictures = new ArrayList<>();
        for (String name : new String[] {"a", "b", "c"}) pictures.add(photo("http://images.example/" + name + ".jpg"));
        // as a status's picture grid opens it for its second picture
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreViewV2Activity.class);
        intent.putExtra("type", 2);
        intent.putExtra("index", 1);
        intent.putExtra("serial", new ListPhotoSerialEntity(pictures));
        PreViewV2Activity viewer = Robolectric.buildActivity(PreViewV2Activity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.preview_pager);
        // Three pictures give three pages; index 1 opens the second, shown as 2/3 because the
        // header counts from one.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("预览照片<2/3>", header(viewer));
        // Paging by hand updates the header at once, with no looper steps.
        pager.setCurrentItem(2);
        assertEquals("预览照片<3/3>", header(viewer));
    }

    @Test
    public void uploadPictureIsDeleted() {
        // The map is static and outlives tests, so it is cleared to hold exactly the two pictures
        // put here.
        UIApplication.generalPhotoBuff.clear();
        UIApplication.generalPhotoBuff.put("file:///sdcard/DCIM/Camera/c1.jpg", photo("/sdcard/DCIM/Camera/c1.jpg"));
        UIApplication.generalPhotoBuff.put("file:///sdcard/DCIM/Camera/c2.jpg", photo("/sdcard/DCIM/Camera/c2.jpg"));
        // as the promoter application opens the pictures it has chosen
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreViewV2Activity.class);
        intent.putExtra("type", 1);
        intent.putExtra("index", 0);
        PreViewV2Activity viewer = Robolectric.buildActivity(PreViewV2Activity.class, intent).setup().get();
        assertEquals("预览照片<1/2>", header(viewer));
        // The button deletes the shown first picture; the viewer then counts the one left as 1/1.
        viewer.findViewById(R.id.collect_btn).performClick();
        assertEquals("预览照片<1/1>", header(viewer));
        // The second picture's key remains and it is the only entry, so only the shown one was
        // removed.
        assertTrue(UIApplication.generalPhotoBuff.containsKey("file:///sdcard/DCIM/Camera/c2.jpg"));
        assertEquals(1, UIApplication.generalPhotoBuff.size());
    }
}

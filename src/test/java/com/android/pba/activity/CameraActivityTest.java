/*
 * Backs MediaStore with the Gallery provider registered under the media authority. The tests then
 * drive the album list, the photo grid and the camera capture as the upload and apply screens open
 * them. Picks land in static UIApplication maps and are reported to the uploader by a broadcast
 * that uploaderTold looks for. Each test therefore begins with temp and mSelectedPhotoes cleared,
 * and the apply test clears its own maps in finally. The camera is answered through the shadow's
 * receiveResult, using the capture intent the screen started.
 */
package com.android.pba.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.Photo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Photos for an upload are picked from the gallery's albums or taken with the camera, and handed back to the uploader. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest extends AppTest {

    /** The device's gallery: three pictures in two albums, as MediaStore answers queries. */
    public static class Gallery extends ContentProvider {
        /**
         * Each row is id, file path, album name and file name. Ids fall from 3 to 1, so within
         * Camera c2.jpg comes before c1.jpg.
         */
        private static final String[][] ROWS = {
                {"3", "/sdcard/Pictures/Screenshots/s1.png", "Screenshots", "s1.png"},
                {"2", "/sdcard/DCIM/Camera/c2.jpg", "Camera", "c2.jpg"},
                {"1", "/sdcard/DCIM/Camera/c1.jpg", "Camera", "c1.jpg"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : ROWS) {
                // An album query narrows the rows to the album in args[0]. A selection starting
                // with BUCKET_DISPLAY_NAME and args {"Camera"} keeps only rows 2 and 1; a
                // selection that does not start with it keeps all three.
                if (selection.startsWith(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) && !row[2].equals(args[0])) continue;
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    // Fills the columns in the order asked: the path for DATA, the album for
                    // BUCKET_DISPLAY_NAME, the file name for DISPLAY_NAME, "0" for ORIENTATION,
                    // and the id for any other column.
                    values[i] = column.equals(MediaStore.Images.Media.DATA) ? row[1]
                            : column.equals(MediaStore.Images.Media.BUCKET_DISPLAY_NAME) ? row[2]
                            : column.equals(MediaStore.Images.Media.DISPLAY_NAME) ? row[3]
                            : column.equals(MediaStore.Images.Media.ORIENTATION) ? "0" : row[0];
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /** A file the camera is to write is registered and handed out under a content address. */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Whatever method is called, the answer carries the same content address under
            // EXTRA_STREAM.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/9"));
            return out;
        }

        /**
         * The remaining operations are not exercised here; onCreate returns true so the provider
         * counts as loaded.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void noPhotoPickedYet() {
        // temp and mSelectedPhotoes are static, so they keep their values between tests; the size
        // and key checks below need them empty at the start.
        UIApplication.temp.clear();
        UIApplication.mSelectedPhotoes.clear();
    }

    /** The album or camera screen as the upload screen's photo dialog opens it. */
    private static Intent fromUpload(Class<? extends Activity> screen, int choice) {
        // Tests pass choice 1 with the album screen and 2 with the camera screen.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("fromUpload", "yes").putExtra("choice", choice);
    }

    private static boolean uploaderTold() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // An upload_photo extra missing from a broadcast reads as 0, so only a broadcast that sets
        // it to 1 counts.
        return sent.stream().anyMatch(i -> "com.upload_photo.action".equals(i.getAction()) && i.getIntExtra("upload_photo", 0) == 1);
    }

    @Test
    public void albumPhotoIsPickedForTheUpload() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        SdImageActivity albums = Robolectric.buildActivity(SdImageActivity.class, fromUpload(SdImageActivity.class, 1)).setup().get();
        settle(2000);
        ListView list = (ListView) albums.findViewById(R.id.sd_grid_view);
        assertEquals(2, list.getAdapter().getCount());
        // The provider does not fix the adapter's album order, so the Camera row's position is
        // looked up before clicking it.
        int camera = "Camera".equals(list.getAdapter().getItem(0)) ? 0 : 1;
        // Each album row shows its name over its picture count: Camera holds ids 2 and 1,
        // Screenshots holds id 3.
        assertTrue(texts(list).toString(), texts(list).contains("Camera\n2") && texts(list).contains("Screenshots\n1"));
        list.performItemClick(null, camera, camera);
        Intent next = shadowOf(albums).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Camera", next.getStringExtra("from"));

        CameraActivity photos = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
        settle(2000);
        GridView grid = (GridView) photos.findViewById(R.id.camera_gridview);
        assertEquals(2, grid.getAdapter().getCount());
        photos.findViewById(R.id.header_menu).performClick();
        // Sending with nothing selected shows a toast built from a custom view, so its text is
        // read from that view, and the screen stays open.
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("未选中图片"));
        assertFalse(photos.isFinishing());

        grid.getChildAt(0).findViewById(R.id.photo_image).performClick();
        assertTrue(UIApplication.temp.toString(), UIApplication.temp.containsKey("file:///sdcard/DCIM/Camera/c2.jpg"));
        photos.findViewById(R.id.header_menu).performClick();
        assertTrue(uploaderTold());
        assertTrue(photos.isFinishing());
    }

    @Test
    public void aChangedGalleryListsEachAlbumOnce() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        SdImageActivity albums = Robolectric.buildActivity(SdImageActivity.class, fromUpload(SdImageActivity.class, 1)).setup().get();
        settle(2000);
        // Forcing the album loader to reload must not add its rows again: the list still has two
        // albums, and Camera still counts 2.
        albums.getSupportLoaderManager().getLoader(0).onContentChanged();
        settle(2000);
        ListView list = (ListView) albums.findViewById(R.id.sd_grid_view);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(texts(list).toString(), texts(list).contains("Camera\n2"));
    }

    @Test
    public void takenPictureIsHandedToTheUpload() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, fromUpload(CameraActivity.class, 2)).setup().get();
        ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());

        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals(1, UIApplication.temp.size());
        String taken = UIApplication.temp.keySet().iterator().next();
        assertTrue(taken, taken.startsWith("file://") && taken.endsWith(".jpg"));
        assertTrue(uploaderTold());
        assertTrue(camera.isFinishing());
    }

    @Test
    public void aFourthPhotoIsNotAddedToTheApplication() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Three photos are already in mApplyPhotoes, so a capture from the apply screen is the
        // fourth.
        for (int i = 1; i <= 3; i++) UIApplication.mApplyPhotoes.put("file:///sdcard/DCIM/Camera/a" + i + ".jpg", new Photo()); // three already attached
        try {
            CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class)
                    .putExtra("fromApply", "yes").putExtra("choice", 2)).setup().get();
            shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
            // The fourth is refused with a toast, and mApplyPhotoes_ gets nothing.
            assertEquals("最多支持3张图片", ShadowToast.getTextOfLatestToast());
            assertTrue(UIApplication.mApplyPhotoes_.isEmpty());
        } finally {
            // Both maps are static, so they are emptied even when an assertion fails, keeping
            // later tests free of these photos.
            UIApplication.mApplyPhotoes.clear();
            UIApplication.mApplyPhotoes_.clear();
        }
    }

    @Test
    public void cancelledCameraClosesTheScreen() throws Exception {
        Robolectric.setupContentProvider(Gallery.class, "media");
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, fromUpload(CameraActivity.class, 2)).setup().get();
        // A cancelled capture adds nothing to temp and still finishes the camera screen.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(UIApplication.temp.isEmpty());
        assertTrue(camera.isFinishing());
    }
}

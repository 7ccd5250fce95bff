/*
 * Checks the application's start-up under Robolectric and the background service it starts. The
 * first test checks that the running application is the same object held by its static accessor
 * and by the Tinker holder, and that its version name, preferences and screen width are set. It
 * then takes the service start the application queued and runs that intent through
 * PBAIntentService by hand. The second test sends the patch action with no URL and checks that no
 * patch zip is written.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Environment;

import com.android.pba.tinker.AppHolder;
import com.android.pba.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application starts through its Tinker delegate, keeps its version, prefs and screen
 * size, and starts PBAIntentService, which sets the device id and makes the SD folders.
 */
@RunWith(RobolectricTestRunner.class)
public class UIApplicationTest {

    @Test
    public void startUpRunsDelegateAndBackgroundService() {
        UIApplication app = (UIApplication) RuntimeEnvironment.getApplication();
        assertSame(app, UIApplication.getInstance());
        assertSame(app, AppHolder.application);
        assertEquals("android10", app.getVersionName());
        assertNotNull(UIApplication.mSharePreference);
        assertTrue(UIApplication.ScreenWidth > 0);

        // getNextStartedService removes and returns the next queued service start, so the service
        // must be the first one the application started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PBAIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals(PBAIntentService.SERVICE_ACTION, started.getAction());

        // Storage is marked as mounted before the service runs, because the checks below look for
        // folders on the SD paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PBAIntentService service = Robolectric.buildIntentService(PBAIntentService.class, started).create().get();
        service.onHandleIntent(started);
        assertFalse(app.getDeviceId_2().isEmpty());
        assertTrue(new File(FileUtil.imageDir).isDirectory());
        assertTrue(new File(FileUtil.getTempDir()).isDirectory());
    }

    @Test
    public void patchActionWithoutUrlWritesNoPatch() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(PBAIntentService.TINKER_ACTION);
        Robolectric.buildIntentService(PBAIntentService.class, intent).create().get().onHandleIntent(intent);
        assertFalse(new File(FileUtil.getPatchZipPath()).exists());
    }
}

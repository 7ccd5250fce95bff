package com.android.pba;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import com.android.pba.activity.MainActivity;
import com.android.pba.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start, as a device would do it: the server stand-in starts with its seed
 * (AppTest), the app runs from the manifest's launcher (UIApplication,
 * SplashActivity) until MainActivity shows, and the screen reached is printed.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp extends AppTest {
    /** Runs the launcher and follows the screens it starts until MainActivity has settled. */
    public static Activity launch() throws Exception {
        Activity current = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int step = 0; step < 200 && !(current instanceof MainActivity && step > 40); step++) {
            settle(100);
            runServices();
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName(), true,
                        StartApp.class.getClassLoader()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(cls, next).setup().get();
                step = 0;
            }
        }
        return current;
    }

    /** Runs the services the app has started, as the device would. */
    static void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName(), true, StartApp.class.getClassLoader());
            if (IntentService.class.isAssignableFrom(cls)) {
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), intent).create().handleIntent();
            } else {
                Robolectric.buildService(cls.asSubclass(Service.class), intent).create().startCommand(0, 0);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Activity screen = launch();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(screen.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }
}

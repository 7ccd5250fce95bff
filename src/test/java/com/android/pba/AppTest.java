package com.android.pba;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.android.pba.activity.UIApplication;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.FileDigestUtil;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for the tests: each test class gets the server stand-in with a fresh copy of its
 * seed (stubs/server/seed.json, or the file named by -Dpba.seed), and the app's requests go there (pba.server). Subclasses run with RobolectricTestRunner.
 */
public abstract class AppTest {
    /** The seed member. */
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";

    protected static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(0, Paths.get(System.getProperty("pba.seed", "stubs/server/seed.json")));
        System.setProperty("pba.server", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("pba.server");
    }

    /** Logs the seed member in on the server and keeps its sso where the app's login keeps it. */
    public static void login() throws Exception {
        login(PHONE);
    }

    /** Logs the member with this phone (seed password) in, as login() does. */
    public static void login(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pba.server")
                + "/api/member/login/v/3/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("mobile=" + phone + "&password=" + FileDigestUtil.stringMd5(PASSWORD))
                    .getBytes(StandardCharsets.UTF_8));
        }
        String sso = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("data").get("sso").getAsString();
        UIApplication.mSharePreference.putString("sso", sso);
    }

    protected static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Starts a screen; a test's screens are destroyed after it, so none answers the next test's events. */
    protected static <T extends Activity> T show(ActivityController<T> screen) {
        screens.add(screen.setup());
        return screen.get();
    }

    /**
     * Robolectric starts each test's clock afresh but keeps AnimationUtils' last reported time from the
     * test before, which frames then read as their time; read outside a frame, it takes this test's clock.
     */
    @Before
    public void animationClock() {
        AnimationUtils.currentAnimationTimeMillis();
    }

    /** Destroys the test's screens, then lets the replies still on their way arrive now, not in the next test's start-up. */
    @After
    public void drainReplies() throws InterruptedException {
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        screens.clear();
        settle(3000);
    }

    /** Writes a small JPEG photo to the file, as a camera writes the picture it takes. */
    public static void takePhoto(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Lets the main looper run until the condition holds, for ten seconds at most. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            settle(100);
        }
    }

    /** Lets the main looper run for the given time while replies come in on other threads. */
    public static void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** The first TextView among a view and its children that shows exactly this text, or null. */
    public static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts a view and its children show. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The data of a GET through the app's own requests (params in the path), or "errno N" for an error. */
    public static String call(String path) throws Exception {
        final String[] out = new String[1];
        VolleyManager.getInstance().getWithParams("http://app.example" + path, null,
                response -> out[0] = response, error -> out[0] = "errno " + error.getErrNo(), "test");
        settle(1000);
        return out[0];
    }

    /** The list's shown row one of whose texts is this text; null when none shows it. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        return null;
    }

    /** Taps a view as a finger does: the touch goes to the nearest clickable view, itself or a container. */
    public static boolean tap(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) return v.performClick();
        }
        return false;
    }

    /** Touches a view where it is drawn, as a finger does: down and up at its centre, sent to its window. */
    public static void touch(View view) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0));
        }
        settle(300);
    }

    /** Touches a toolbar's navigation (back) button where it is drawn. */
    public static void touchNavigation(View toolbar) throws InterruptedException {
        for (int i = 0; i < ((ViewGroup) toolbar).getChildCount(); i++) {
            if (((ViewGroup) toolbar).getChildAt(i) instanceof android.widget.ImageButton) touch(((ViewGroup) toolbar).getChildAt(i));
        }
    }
}

package com.android.pba;

import android.app.Activity;

import com.android.pba.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The start: from the launcher to MainActivity's home tab, showing what the server stand-in served. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
    @Test
    public void launcherReachesHomeTabWithServedContent() throws Exception {
        Activity screen = StartApp.launch();
        assertTrue(screen instanceof MainActivity);
        List<String> texts = texts(screen.getWindow().getDecorView());
        // "每日一妆" is a discover entry of the seed's main/home document.
        assertTrue(texts.toString(), texts.contains("每日一妆"));
    }
}

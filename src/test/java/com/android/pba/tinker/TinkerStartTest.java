package com.android.pba.tinker;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application starts through the Tinker delegate, which sets the app holders, and the
 * patch listener reports a patch result.
 */
@RunWith(RobolectricTestRunner.class)
public class TinkerStartTest {

    @Test
    public void startRunsThroughTheDelegate() {
        assertSame(RuntimeEnvironment.getApplication(), AppHolder.application);

        new PatchListener(AppHolder.context).onPatchResult(new File("patch.zip"), true, 12);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(MessageSender.ACTION_PATCH_RESULT, sent.get(sent.size() - 1).getAction());
    }
}

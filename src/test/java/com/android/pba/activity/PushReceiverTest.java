/*
 * Tests the push receiver by handing it intents shaped like push messages: an action code, a task
 * and message id, and the JSON payload as bytes. Notifications are looked up in Robolectric's
 * NotificationManager shadow by the payload's fold_id, which each check uses as the notification
 * id, and their content intent is read back to find the screen and goods id a tap would open.
 */
package com.android.pba.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.android.pba.module.productinfo.ProductInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A push payload handed to the receiver shows a notification whose tap opens the
 * payload's target screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    /**
     * Every push here carries the same action code and ids; only the JSON payload differs.
     */
    private static Intent payload(String json) {
        Intent intent = new Intent();
        intent.putExtra("action", 10001);
        intent.putExtra("payload", json.getBytes());
        intent.putExtra("taskid", "t1");
        intent.putExtra("messageid", "m1");
        return intent;
    }

    @Test
    public void payloadOpensItsTarget() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new PushReceiver().onReceive(app, payload("{\"type\":\"100031\",\"source_id\":\"88\",\"show_type\":\"1\","
                + "\"fold_id\":\"5\",\"contentTitle\":\"新品\",\"contentText\":\"到货了\"}"));

        // The notification is found under fold_id 5 from the payload.
        Notification shown = shadowOf(manager).getNotification(5);
        assertEquals("到货了", shadowOf(shown).getContentText().toString());
        // getSavedIntent gives the intent inside the pending intent without firing it.
        Intent target = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ProductInfoActivity.class.getName(), target.getComponent().getClassName());
        // The payload's source_id is passed to the product screen as goods_id.
        assertEquals("88", target.getStringExtra("goods_id"));

        // a silent show type and an unknown type notify nothing
        new PushReceiver().onReceive(app, payload("{\"type\":\"100031\",\"source_id\":\"9\",\"show_type\":\"0\",\"fold_id\":\"6\"}"));
        new PushReceiver().onReceive(app, payload("{\"type\":\"999999\",\"show_type\":\"1\",\"fold_id\":\"7\"}"));
        // Only the first notification remains, so neither the silent push nor the unknown type
        // posted one.
        assertEquals(1, shadowOf(manager).size());
        assertTrue(shadowOf(manager).getNotification(7) == null);
    }

    @Test
    public void twoPushesEachOpenTheirOwnTarget() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        new PushReceiver().onReceive(app, payload("{\"type\":\"100031\",\"source_id\":\"88\",\"show_type\":\"1\","
                + "\"fold_id\":\"5\",\"contentTitle\":\"新品\",\"contentText\":\"到货了\"}"));
        new PushReceiver().onReceive(app, payload("{\"type\":\"100031\",\"source_id\":\"99\",\"show_type\":\"1\","
                + "\"fold_id\":\"6\",\"contentTitle\":\"新品\",\"contentText\":\"又到货了\"}"));

        // With separate fold_ids both notifications remain, and each content intent keeps its own
        // source_id, so the second push did not replace the first's target.
        assertEquals("88", shadowOf(shadowOf(manager).getNotification(5).contentIntent).getSavedIntent().getStringExtra("goods_id"));
        assertEquals("99", shadowOf(shadowOf(manager).getNotification(6).contentIntent).getSavedIntent().getStringExtra("goods_id"));
    }
}

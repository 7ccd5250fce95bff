/*
 * Sends a level push through PushIntentBuilder, takes the intent from the notification it posts,
 * and opens the level screen from that intent. It then checks the experience texts and the rule
 * list. A guest with an empty sso sees the server's refusal instead.
 */
package com.android.pba.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.logic.PushIntentBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A level push opens my member level, the experience I have and need, how it is counted, and the level table. */
@RunWith(RobolectricTestRunner.class)
public class VipLevelActivityTest extends AppTest {

    @Test
    public void myLevelExperienceAndLevelTableShow() throws Exception {
        login();
        Context app = RuntimeEnvironment.getApplication();
        // The push's fold_id 9 is the id the notification is looked up by below.
        PushIntentBuilder.getInstance(app).handlePush(app, "{\"type\":\"300011\",\"show_type\":\"1\",\"fold_id\":\"9\","
                + "\"contentTitle\":\"等级提升\",\"contentText\":\"离LV2只差一点了\"}");
        Notification pushed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(9);
        // getSavedIntent returns the intent inside the notification's PendingIntent, which is what
        // a tap on it would start.
        Intent open = shadowOf(pushed.contentIntent).getSavedIntent();
        assertEquals(VipLevelActivity.class.getName(), open.getComponent().getClassName());

        VipLevelActivity level = Robolectric.buildActivity(VipLevelActivity.class, open).setup().get();
        TextView remain = level.findViewById(R.id.txt_remain);
        until(() -> remain.getText().toString().startsWith("再获得"));
        // 80 is the 200 needed for LV2 minus the 120 shown below, and 120 comes from sign-in days
        // times 5 plus posts times 10.
        assertEquals("再获得80点经验即可升级为LV2会员", remain.getText().toString());
        assertEquals("我的经验值 = 签到天数*5 + 发帖数*10 = 120",
                ((TextView) level.findViewById(R.id.txt_status)).getText().toString());
        until(() -> texts(level.findViewById(R.id.unListView_info)).contains("经验规则"));
        List<String> shown = texts(level.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("小美 ") && shown.contains("LV2可领取生日礼包")
                && shown.contains("LV1：0经验，LV2：200经验，LV3：500经验"));
        assertFalse(level.findViewById(R.id.blank_view).isShown());
        // The QQ binding row must not be in this screen's view tree at all.
        assertNull("the account-binding rows belong to that screen's list header", level.findViewById(R.id.layout_qq));
    }

    @Test
    public void guestSeesTheServersRefusalInPlaceOfTheLevel() throws Exception {
        // An empty sso leaves no member logged in for this test.
        UIApplication.mSharePreference.putString("sso", "");
        VipLevelActivity level = Robolectric.buildActivity(VipLevelActivity.class).setup().get();
        until(() -> texts(level.getWindow().getDecorView()).contains("请先登录"));
        assertTrue(texts(level.getWindow().getDecorView()).contains("请先登录"));
    }
}

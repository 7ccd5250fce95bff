package com.android.pba.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 66: the service center shows the service tip; "feedback" fetches the chat account and hands it to the IM stand-in, which can't reach the chat service. */
@RunWith(RobolectricTestRunner.class)
public class ServerCenterActivityTest extends AppTest {

    private static ServerCenterActivity open() throws Exception {
        ServerCenterActivity activity = Robolectric.buildActivity(ServerCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServerCenterActivity.class)).setup().get();
        settle(3000);
        return activity;
    }

    @Test
    public void feedbackFetchesTheChatAccountAndReportsTheChatServiceUnreachable() throws Exception {
        login();
        ServerCenterActivity activity = open();
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("客服在线时间：每天9:00-22:00"));

        activity.findViewById(R.id.feed).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("客服连线中..."));
        settle(3000);
        assertEquals("客服服务连接不上，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anotherMemberReachesTheChatToo() throws Exception {
        login("13900000000");
        open().findViewById(R.id.feed).performClick();
        settle(3000);
        assertEquals("客服服务连接不上，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestGetsTheServersRefusal() throws Exception {
        UIApplication.mSharePreference.putString("sso", "");
        ServerCenterActivity activity = open();
        activity.findViewById(R.id.feed).performClick();
        settle(3000);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void helpOpensTheHelpCenterAndWechatIdIsCopied() throws Exception {
        login();
        ServerCenterActivity activity = open();
        activity.findViewById(R.id.help).performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.weixin_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_sure).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("shop_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}

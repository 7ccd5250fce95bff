/*
 * Robolectric tests for the account binding screen. One test caches the user's phone before
 * opening the screen, reads each platform's status, and unbinds WeChat through the confirm dialog.
 * It then binds WeChat again by handing a sign-in reply straight to the screen's private WeChat
 * handler. The other test shows that a platform without its client raises an error toast and stays
 * unbound.
 */
package com.android.pba.activity;

import android.app.Dialog;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.Mine;
import com.android.pba.share.WechatLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertEquals;

/**
 * The binding screen shows which of phone, QQ, Weibo and WeChat are bound; a bound
 * account is unbound after confirming, an unbound one starts that platform's sign-in and is bound
 * with the account it signs in with.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdAccountStatusActivityTest extends AppTest {

    @Test
    public void showsBindingsAndUnbindsWeChat() throws Exception {
        login();
        Mine mine = new Mine();
        mine.setMobile(PHONE);
        // The phone row's bound state is checked against this "mine" entry, which is placed in the
        // application's object map before the screen opens.
        UIApplication.getInstance().getObjMap().put("mine", mine);
        ThirdAccountStatusActivity screen = open();
        assertEquals("已绑定", text(screen, R.id.tv_phone_status));
        assertEquals("已绑定", text(screen, R.id.txt_weixin_status));
        assertEquals("未绑定", text(screen, R.id.txt_qq_status));
        assertEquals("未绑定", text(screen, R.id.txt_weibo_status));

        screen.findViewById(R.id.ll_phone_layout).performClick();
        // Clicking a phone that is already bound only raises a toast.
        assertEquals("已经绑定手机了！", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.layout_weixin).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定解除微信账号绑定吗？", ((TextView) confirm.findViewById(R.id.update_content)).getText().toString());
        confirm.findViewById(R.id.update_sure).performClick();
        // The unbind is answered by the server, so the test waits for the status text to change
        // before checking the toast.
        until(() -> "未绑定".equals(text(screen, R.id.txt_weixin_status)));
        assertEquals("解绑完成", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", text(screen, R.id.txt_weixin_status));

        // WeChat's client isn't here: its sign-in reply is handed to the screen's sign-in as WeChat would
        screen.findViewById(R.id.layout_weixin).performClick();
        // The handler sits in a private field, so reflection is used to reach it and call
        // `onComplete` as the platform would.
        Field field = ThirdAccountStatusActivity.class.getDeclaredField("wechatLogic");
        field.setAccessible(true);
        HashMap<String, Object> user = new HashMap<>();
        // Every profile field is empty; only the unionid carries a value.
        for (String key : new String[] {"sex", "nickname", "province", "openid", "language", "headimgurl", "city", "country"}) user.put(key, "");
        user.put("unionid", "wx-union-9");
        ((WechatLogin) field.get(screen)).onComplete(new Wechat(screen), Platform.ACTION_USER_INFOR, user);
        until(() -> "已绑定".equals(text(screen, R.id.txt_weixin_status)));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        // A newly opened screen reads the binding back from the server, which shows the bind was
        // stored.
        assertEquals("已绑定", text(open(), R.id.txt_weixin_status));
    }

    @Test
    public void unboundAccountsStartSignInThatIsNotInstalledHere() throws Exception {
        login();
        ThirdAccountStatusActivity screen = open();
        screen.findViewById(R.id.layout_weibo).performClick();
        settle(500);
        // With no Weibo client available, sign-in fails with an error toast, and the status stays
        // unbound.
        assertEquals("微博授权遇到错误，稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", text(screen, R.id.txt_weibo_status));
    }

    /** The screen once the server's bindings are shown. */
    private static ThirdAccountStatusActivity open() throws Exception {
        ThirdAccountStatusActivity screen = Robolectric.buildActivity(ThirdAccountStatusActivity.class).setup().get();
        // Both "已绑定" and "未绑定" end in "绑定", so the wait ends on either state as soon as the
        // server's bindings are shown.
        until(() -> text(screen, R.id.txt_weixin_status).endsWith("绑定"));
        return screen;
    }

    private static String text(ThirdAccountStatusActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

/*
 * Exercises WechatCheckActivity in two modes. Built with a WeChat ThirdLoginEntity, it shows the
 * inviter row, demands a code, and refuses a wrong one. With the right code it logs in, starts the
 * main screen, and returns result 110 with wechat_result_code 1, after which the account screen
 * shows WeChat as bound. Built with no extras, it refuses a phone that has no member. Built for
 * binding, from the account screen or with "bind_phone", it hides the inviter row and writes the
 * bound mobile and member id into the cached "mine" object. sendCode resets the toast shadow
 * before tapping, so each wait ends on the reply to that tap.
 */
package com.android.pba.module.user;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.activity.ThirdAccountStatusActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Mine;
import com.android.pba.entity.ThirdLoginEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After a WeChat sign-in the phone is checked by SMS code and the account logged in with
 * that WeChat account bound; from the binding screen the same page binds a phone to the current account.
 */
@RunWith(RobolectricTestRunner.class)
public class WechatCheckActivityTest extends AppTest {

    @Test
    public void weChatAccountChecksPhoneAndLogsIn() throws Exception {
        ThirdLoginEntity weChat = new ThirdLoginEntity();
        weChat.setType("weixin");
        weChat.setUnionid("wx-union-2");
        weChat.setTokenId("token-1");
        weChat.setNickname("小美");
        // as LoginFragment.checkThirdAccount builds it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WechatCheckActivity.class)
                .putExtra("entity", weChat).putExtra("wechat_info_class", weChat);
        WechatCheckActivity check = Robolectric.buildActivity(WechatCheckActivity.class, intent).setup().get();
        // The inviter row is visible in WeChat mode and gone in bind mode, so its visibility shows
        // which mode the intent selected.
        assertEquals(View.VISIBLE, check.findViewById(R.id.ll_recommend_people).getVisibility());

        type(check, R.id.register_name_edit, "13900000000");
        // A phone with no code typed is refused with a toast before any code has been requested.
        check.findViewById(R.id.register_btn).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        sendCode(check);
        assertEquals("验证码已发送，请注意查收！", ShadowToast.getTextOfLatestToast());
        type(check, R.id.code_input, "1234");
        check.findViewById(R.id.register_btn).performClick();
        // The wrong-code reply arrives asynchronously, so the test waits for that exact toast text
        // rather than any toast.
        until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        type(check, R.id.code_input, "8888");
        check.findViewById(R.id.register_btn).performClick();
        // Success is shown only by the screen finishing, so the wait is on isFinishing.
        until(check::isFinishing);

        assertFalse(TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso")));
        assertEquals(MainActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
        assertEquals(110, shadowOf(check).getResultCode());
        // -1 is the default, so a missing wechat_result_code extra fails the assertion instead of
        // passing.
        assertEquals(1, shadowOf(check).getResultIntent().getIntExtra("wechat_result_code", -1));
        assertTrue(check.isFinishing());
        // the member's WeChat account is bound to her
        ThirdAccountStatusActivity account = Robolectric.buildActivity(ThirdAccountStatusActivity.class).setup().get();
        TextView weixin = account.findViewById(R.id.txt_weixin_status);
        until(() -> "已绑定".equals(weixin.getText().toString()));
        assertEquals("已绑定", weixin.getText().toString());
    }

    @Test
    public void unknownPhoneIsRefused() throws Exception {
        // The activity is built with no extras, and 13911112222 has no member, so even the
        // accepted code "8888" is refused. No session is stored and the screen stays open.
        WechatCheckActivity check = Robolectric.buildActivity(WechatCheckActivity.class).setup().get();
        type(check, R.id.register_name_edit, "13911112222");
        sendCode(check);
        type(check, R.id.code_input, "8888");
        check.findViewById(R.id.register_btn).performClick();
        until(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("该手机号未注册", ShadowToast.getTextOfLatestToast());
        assertTrue(TextUtils.isEmpty(UIApplication.mSharePreference.getString("sso")));
        assertFalse(check.isFinishing());
    }

    @Test
    public void bindModeBindsPhoneAndTheBindingScreenShowsIt() throws Exception {
        login();
        Mine mine = new Mine();
        // The same Mine instance is placed under "mine" before the screens are built and is
        // checked afterwards, so the bind must write into that cached object.
        UIApplication.getInstance().getObjMap().put("mine", mine);
        ThirdAccountStatusActivity account = Robolectric.buildActivity(ThirdAccountStatusActivity.class).setup().get();
        // The settle lets the account screen finish loading before its phone row is tapped.
        settle(1000);
        account.findViewById(R.id.ll_phone_layout).performClick();
        // The phone row starts the check for a result, so the intent is taken from the for-result
        // record. That same intent is later passed to receiveResult so the account screen matches
        // it to its request.
        Intent intent = shadowOf(account).getNextStartedActivityForResult().intent;
        WechatCheckActivity check = Robolectric.buildActivity(WechatCheckActivity.class, intent).setup().get();
        assertEquals(View.GONE, check.findViewById(R.id.ll_recommend_people).getVisibility());
        // isShown also considers the field's ancestors, so it is false when the field is hidden
        // through its gone row.
        assertFalse("binding asks for no inviter", check.findViewById(R.id.register_recommend_edit).isShown());
        type(check, R.id.register_name_edit, "13600000000");
        sendCode(check);
        type(check, R.id.code_input, "8888");
        check.findViewById(R.id.register_btn).performClick();
        until(check::isFinishing);
        assertTrue(check.isFinishing());
        assertEquals("13600000000", mine.getMobile());
        // Member id "1" is the logged-in member, so here the phone is bound to the current
        // account.
        assertEquals("1", mine.getMember_id());
        // Robolectric does not deliver results between activities, so the check's result code and
        // intent are replayed into the account screen by hand before its phone status is read.
        shadowOf(account).receiveResult(intent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        assertEquals("已绑定", ((TextView) account.findViewById(R.id.tv_phone_status)).getText().toString());
    }

    @Test
    public void bindModeOntoAnotherMembersPhoneMergesIntoThatMember() throws Exception {
        stopServer();
        // The server is restarted before login(), so the login and the bind below both run against
        // the restarted server.
        startServer();
        login();
        // The session is saved before the bind to show afterwards that it was replaced.
        String sso = UIApplication.mSharePreference.getString("sso");
        Mine mine = new Mine();
        UIApplication.getInstance().getObjMap().put("mine", mine);
        WechatCheckActivity check = Robolectric.buildActivity(WechatCheckActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WechatCheckActivity.class).putExtra("bind_phone", true)).setup().get();
        type(check, R.id.register_name_edit, "13900000000");
        sendCode(check);
        type(check, R.id.code_input, "8888");
        check.findViewById(R.id.register_btn).performClick();
        until(check::isFinishing);
        // 13900000000 is the phone the WeChat test logs in with as member 2. Binding it here moves
        // the cache to member "2" and stores a different session.
        assertEquals("2", mine.getMember_id());
        assertFalse(sso.equals(UIApplication.mSharePreference.getString("sso")));
        // the phone's member now holds the WeChat account
        ThirdAccountStatusActivity account = Robolectric.buildActivity(ThirdAccountStatusActivity.class).setup().get();
        TextView weixin = account.findViewById(R.id.txt_weixin_status);
        until(() -> "已绑定".equals(weixin.getText().toString()));
        assertEquals("已绑定", weixin.getText().toString());
    }

    /** Asks for the SMS code as the get-code button does, and waits for the answer. */
    private static void sendCode(WechatCheckActivity screen) throws Exception {
        // Clearing the toasts first means the wait below ends on the reply to this tap and not on
        // an earlier toast.
        ShadowToast.reset();
        screen.findViewById(R.id.get_again).performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    private static void type(WechatCheckActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }
}

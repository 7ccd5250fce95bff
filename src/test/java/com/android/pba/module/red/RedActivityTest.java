/*
 * Tests the wallet screens against a test server that is reset before each test: the balance and
 * envelope list, the bill, the entry to password settings, and wallet activation by SMS code. Two
 * members are used. The default login has an active wallet, and a second number starts with an
 * inactive one that the activation test then changes on the server. open waits for the activation
 * answer before returning, so every check on the wallet list or its buttons runs after the screen
 * knows the wallet state.
 */
package com.android.pba.module.red;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.BalanceEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet shows the member's own balance and red envelopes and leads to the bill and the password settings. */
@RunWith(RobolectricTestRunner.class)
public class RedActivityTest extends AppTest {

    /** Each test starts from the seed, as activating a wallet is kept on the server. */
    @Before
    public void freshServer() throws Exception {
        stopServer();
        startServer();
    }

    /** Opens the wallet and waits for the activation answer, after which the first-charge text shows. */
    private static RedActivity open() throws Exception {
        RedActivity activity = Robolectric.buildActivity(RedActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedActivity.class)).setup().get();
        TextView firstCharge = activity.findViewById(R.id.first_text_view);
        until(() -> firstCharge.getText().toString().contains("充值"));
        // The extra settle after the first-charge text appears gives the balance and envelope rows
        // time to arrive as well.
        settle(1000);
        return activity;
    }

    @Test
    public void walletShowsBalanceEnvelopesAndLeadsOn() throws Exception {
        login();
        RedActivity activity = open();
        List<String> shown = texts(activity.findViewById(R.id.red_lv));
        assertTrue(shown.toString(), shown.contains("200.00"));
        assertTrue(shown.toString(), shown.contains("满99元可用"));
        assertTrue(shown.toString(), shown.contains("充值享优惠"));

        activity.findViewById(R.id.header_menu).performClick();
        assertEquals(RedBillActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.pwd_set).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RedPwdSelectActivity.class.getName(), next.getComponent().getClassName());
        // The balance the wallet read is handed to the password screen inside the BalanceEntity
        // extra.
        assertEquals("200.00", ((BalanceEntity) next.getSerializableExtra("Intent_BalanceEntity")).getBalance());
    }

    @Test
    public void walletNotActivatedRefusesPasswordSettings() throws Exception {
        // This member's wallet starts inactive in the seed, so the balance shows 0.00 and the
        // password button only shows a toast.
        login("13900000000");
        RedActivity activity = open();
        assertTrue(texts(activity.findViewById(R.id.red_lv)).contains("0.00"));
        activity.findViewById(R.id.pwd_set).performClick();
        assertEquals("请先激活钱包", ShadowToast.getTextOfLatestToast());
        // Null means that no activity was started at all.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void newMemberActivatesTheWalletWithTheSmsCode() throws Exception {
        login("13900000000");
        RedChargeActivity activate = show(Robolectric.buildActivity(RedChargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedChargeActivity.class)
                        .putExtra(RedChargeActivity.ACTIVITY_HEADER_NAME, RedChargeActivity.ACCOUNT_ENABLE)));
        // The code is requested first, and the send text becoming non-empty marks that request as
        // answered.
        activate.findViewById(R.id.code_btn).performClick();
        TextView sent = activate.findViewById(R.id.code_send_tv);
        until(() -> sent.getText().length() > 0);
        ((EditText) activate.findViewById(R.id.code_et)).setText("8888");
        activate.findViewById(R.id.act_btn).performClick();
        until(activate::isFinishing);
        assertEquals("激活Lumo钱包成功", ShadowToast.getTextOfLatestToast());
        // The next started intent must carry the charge-money header, and 0 is what getIntExtra
        // returns if that extra is absent.
        assertEquals(RedChargeActivity.CHARGE_MONEY, shadowOf(activate).getNextStartedActivity()
                .getIntExtra(RedChargeActivity.ACTIVITY_HEADER_NAME, 0));
        // the wallet now leads to setting a first payment password
        RedActivity wallet = open();
        wallet.findViewById(R.id.pwd_set).performClick();
        Intent next = shadowOf(wallet).getNextStartedActivity();
        assertEquals(RedPwdSelectActivity.class.getName(), next.getComponent().getClassName());
        // has_set_pwd of 0 marks a wallet that has no payment password yet.
        assertEquals(0, ((BalanceEntity) next.getSerializableExtra("Intent_BalanceEntity")).getHas_set_pwd());
    }

    @Test
    public void chargeWithALoneDecimalPointAsksForTheAmount() throws Exception {
        login();
        RedChargeActivity charge = show(Robolectric.buildActivity(RedChargeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RedChargeActivity.class)
                        .putExtra(RedChargeActivity.ACTIVITY_HEADER_NAME, RedChargeActivity.CHARGE_MONEY)));
        ((EditText) charge.findViewById(R.id.code_et)).setText(".");
        charge.findViewById(R.id.alipay_btn).performClick();
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        assertFalse(charge.isFinishing());
    }

    @Test
    public void billListsBalanceMovesAndGuestsGetTheServersRefusal() throws Exception {
        login();
        RedBillActivity bill = Robolectric.buildActivity(RedBillActivity.class).setup().get();
        until(() -> texts(bill.findViewById(R.id.red_lv)).contains("余额充值"));
        List<String> shown = texts(bill.findViewById(R.id.red_lv));
        // Both a charge line and a payment line must be listed.
        assertTrue(shown.toString(), shown.contains("余额充值") && shown.contains("余额支付"));

        // Emptying sso logs the member out locally. Resetting the toasts first keeps an earlier
        // toast from satisfying the wait below.
        UIApplication.mSharePreference.putString("sso", "");
        ShadowToast.reset();
        Robolectric.buildActivity(RedBillActivity.class).setup();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        // The login prompt comes from the server's refusal of the bill request and is shown as a
        // toast.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }
}

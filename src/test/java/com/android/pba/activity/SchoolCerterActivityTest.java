package com.android.pba.activity;

import android.content.Intent;
import android.widget.EditText;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.util.FileDigestUtil;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 72: the promoter center shows the promoter's figures; withdrawing first sets the Alipay account, then applies for the cash. */
@RunWith(RobolectricTestRunner.class)
public class SchoolCerterActivityTest extends AppTest {

    private static <T extends android.app.Activity> T open(Class<T> screen) throws Exception {
        T activity = Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
        settle(3000);
        return activity;
    }

    private static String next(android.app.Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void centerShowsFiguresAndWithdrawalSetsTheAccountFirst() throws Exception {
        login();
        SchoolCerterActivity center = open(SchoolCerterActivity.class);
        List<String> shown = texts(center.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("小美") && shown.contains("(1)") && shown.contains("120.00")
                && shown.contains("五月校园推广活动开始啦") && shown.contains("只要再推广2人即可升级为v2推广大使"));
        center.findViewById(R.id.pro_getmoney).performClick();
        assertEquals(SchoolGetMoneySettingActivity.class.getName(), next(center));

        SchoolGetMoneySettingActivity setting = open(SchoolGetMoneySettingActivity.class);
        setting.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) setting.findViewById(R.id.school_account)).setText("xiaomei@example.com");
        ((EditText) setting.findViewById(R.id.school_account_name)).setText("李小美");
        setting.findViewById(R.id.btn_sure).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_sure).performClick();
        settle(3000);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(SchoolApplyGetmoneyActivity.class.getName(), next(setting));

        SchoolApplyGetmoneyActivity withdraw = open(SchoolApplyGetmoneyActivity.class);
        shown = texts(withdraw.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("xiaomei@example.com") && shown.contains("李小美"));
        assertEquals("120.00", ((EditText) withdraw.findViewById(R.id.input_money)).getText().toString());
        withdraw.findViewById(R.id.btn_sure).performClick();
        settle(3000);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        assertTrue(withdraw.isFinishing());

        // with the account set, the center goes straight to the withdrawal
        center = open(SchoolCerterActivity.class);
        center.findViewById(R.id.pro_getmoney).performClick();
        assertEquals(SchoolApplyGetmoneyActivity.class.getName(), next(center));
    }

    @Test
    public void memberWhoIsNoPromoterGetsTheServersMessage() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("pba.server") + "/api/member/login/v/3/").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("mobile=13900000000&password=" + FileDigestUtil.stringMd5(PASSWORD)).getBytes(StandardCharsets.UTF_8));
        }
        UIApplication.mSharePreference.putString("sso", JsonParser.parseReader(new InputStreamReader(c.getInputStream(),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data").get("sso").getAsString());
        open(SchoolCerterActivity.class);
        assertEquals("您还不是推广大使", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Drives the promoter center and its withdrawal screens against the test server. open builds any
 * activity class from a plain intent and settles for 3000 so its requests finish. next reads and
 * consumes the intent the screen started last. The main test first sets the payout account, then
 * applies for the whole balance and finds it in the records; after that, the center skips the
 * account step. The other tests check that the withdraw button takes a real touch on a 360x640 dp
 * screen, and that a member who is not a promoter gets the server's message.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The promoter center shows the promoter's figures; withdrawing first sets the Alipay
 * account, then applies for the cash, which the withdrawal records list.
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolCerterActivityTest extends AppTest {

    /**
     * Generic over the activity type, so one helper opens all five screens here. The intent
     * carries no extras, so each screen loads its data from the server alone.
     */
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
        // Passing shown.toString() as the message lists every text on screen when any expected
        // figure is missing.
        assertTrue(shown.toString(), shown.contains("小美") && shown.contains("(1)") && shown.contains("120.00")
                && shown.contains("五月校园推广活动开始啦") && shown.contains("只要再推广2人即可升级为v2推广大使"));
        // Before any account is set, the withdraw entry starts the account-setting screen rather
        // than the application.
        center.findViewById(R.id.pro_getmoney).performClick();
        assertEquals(SchoolGetMoneySettingActivity.class.getName(), next(center));

        SchoolGetMoneySettingActivity setting = open(SchoolGetMoneySettingActivity.class);
        // With the fields empty, the tap only toasts for the account and opens no dialog. The
        // filled tap below reaches the confirmation dialog.
        setting.findViewById(R.id.btn_sure).performClick();
        assertEquals("请输入支付宝账号", ShadowToast.getTextOfLatestToast());
        ((EditText) setting.findViewById(R.id.school_account)).setText("xiaomei@example.com");
        ((EditText) setting.findViewById(R.id.school_account_name)).setText("李小美");
        setting.findViewById(R.id.btn_sure).performClick();
        // The account is sent only after the dialog's confirm. The success toast and the jump to
        // the application appear only after settle.
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_sure).performClick();
        settle(3000);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals(SchoolApplyGetmoneyActivity.class.getName(), next(setting));

        SchoolApplyGetmoneyActivity withdraw = open(SchoolApplyGetmoneyActivity.class);
        shown = texts(withdraw.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("xiaomei@example.com") && shown.contains("李小美"));
        // The amount field is prefilled with the whole balance, the 120.00 the center showed, and
        // the application is sent unchanged.
        assertEquals("120.00", ((EditText) withdraw.findViewById(R.id.input_money)).getText().toString());
        withdraw.findViewById(R.id.btn_sure).performClick();
        settle(3000);
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        // A successful application finishes the screen. The head_right tap below still records its
        // started intent.
        assertTrue(withdraw.isFinishing());
        // the server keeps the withdrawal: the records the withdrawal screen opens list it under review
        withdraw.findViewById(R.id.head_right).performClick();
        assertEquals(SchoolGetMoneyRecordActivity.class.getName(), next(withdraw));
        SchoolGetMoneyRecordActivity records = open(SchoolGetMoneyRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.listview);
        // Index 2 skips the header and the title row. With only this one withdrawal, that row is
        // it, still under review.
        List<String> row = texts(list.getAdapter().getView(2, null, list)); // below the list's header and the title row
        assertTrue(row.toString(), row.contains("120.00") && row.contains("审核中"));
        // The total equals 120.00 because this withdrawal is the only record.
        assertEquals("120.00", ((TextView) records.findViewById(R.id.total_money)).getText().toString());

        // with the account set, the center goes straight to the withdrawal
        center = open(SchoolCerterActivity.class);
        // Reopened after the account is set, the center's withdraw tap now starts the application
        // directly.
        center.findViewById(R.id.pro_getmoney).performClick();
        assertEquals(SchoolApplyGetmoneyActivity.class.getName(), next(center));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void withdrawalScrolledToTakesATouchOnAPhone() throws Exception {
        login();
        // show builds the activity without open's intent. The height check confirms layout ran at
        // the configured screen size.
        SchoolCerterActivity center = show(Robolectric.buildActivity(SchoolCerterActivity.class));
        settle(3000);
        assertTrue(center.findViewById(R.id.layout_fragment).getHeight() > 0); // the progress keeps its room
        View withdraw = center.findViewById(R.id.pro_getmoney);
        // The button may sit below the 640 dp screen's fold, so it is scrolled into view first,
        // immediately and without animation, before touch.
        withdraw.requestRectangleOnScreen(new Rect(0, 0, withdraw.getWidth(), withdraw.getHeight()), true);
        touch(withdraw);
        // Either screen is accepted, because whether the account is already set depends on which
        // test in the class ran first.
        Intent started = shadowOf(center).getNextStartedActivity();
        // the account setting first, or the withdrawal once the other test has set the account
        assertTrue(String.valueOf(started), started != null && Arrays.asList(SchoolGetMoneySettingActivity.class.getName(),
                SchoolApplyGetmoneyActivity.class.getName()).contains(started.getComponent().getClassName()));
    }

    @Test
    public void memberWhoIsNoPromoterGetsTheServersMessage() throws Exception {
        // This number logs in a member the server reports as not a promoter, so opening the center
        // ends in a toast.
        login("13900000000");
        open(SchoolCerterActivity.class);
        assertEquals("您还不是推广大使", ShadowToast.getTextOfLatestToast());
    }
}

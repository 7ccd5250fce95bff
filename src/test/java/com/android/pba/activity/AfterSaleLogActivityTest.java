/*
 * Opens AfterSaleLogActivity with "feedback_id", and also "order_id" in the first test, then reads
 * the log and header and sends replies through share_btn. The second test puts a photo in the
 * static UIApplication.mLogPhoto before two replies. It then checks the server's feedback_remark
 * collection to see which reply carried the photo.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.Photo;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The negotiation log of an after-sale case, and a reply to it. */
@RunWith(RobolectricTestRunner.class)
/* a tall screen, so that every entry of the log is laid out */
@Config(qualifiers = "h1200dp")
public class AfterSaleLogActivityTest extends AppTest {

    @Test
    public void theServicesAnswerIsShownAndMyReplyJoinsTheLog() throws Exception {
        login();
        // as the order detail's "查看售后进度" opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterSaleLogActivity.class);
        // The two extras name the order and the after-sale case.
        intent.putExtra("order_id", "801");
        intent.putExtra("feedback_id", "901");
        AfterSaleLogActivity activity = Robolectric.buildActivity(AfterSaleLogActivity.class, intent).setup().get();
        settle(2000);
        assertTrue(texts(activity.findViewById(R.id.aftersalelog_list_list)).contains("您好，已收到您的申请，运费将在3个工作日内退回"));
        assertEquals("订单编号：2024050100801", ((TextView) activity.findViewById(R.id.aftersalelog_tv_order)).getText().toString());
        assertEquals("待审核", ((TextView) activity.findViewById(R.id.aftersalelog_tv_status)).getText().toString());

        ((EditText) activity.findViewById(R.id.share_sumbit_eidt)).setText("好的，谢谢");
        activity.findViewById(R.id.share_btn).performClick();
        settle(3000);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        // After sending, the log must hold the new reply and the earlier answer together.
        List<String> log = texts(activity.findViewById(R.id.aftersalelog_list_list));
        assertTrue(log.toString(), log.contains("好的，谢谢") && log.contains("您好，已收到您的申请，运费将在3个工作日内退回"));
    }

    @Test
    public void aPhotoGoesOnlyWithTheReplyItWasTakenFor() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterSaleLogActivity.class);
        intent.putExtra("feedback_id", "901");
        AfterSaleLogActivity activity = show(Robolectric.buildActivity(AfterSaleLogActivity.class, intent));
        settle(2000);
        // Set once, before both replies, as the camera would leave it.
        UIApplication.mLogPhoto = new Photo("1", "http://127.0.0.1/img/box.jpg", "", "0", "800", "600", "", true); // as the camera hands it over
        for (String reply : new String[] {"盒子压坏了", "请尽快处理"}) {
            ((EditText) activity.findViewById(R.id.share_sumbit_eidt)).setText(reply);
            activity.findViewById(R.id.share_btn).performClick();
            settle(3000);
        }
        // Newest first means index 0 is "请尽快处理" and index 1 is "盒子压坏了", so only the first reply
        // sent may name box.jpg.
        JsonArray log = server.collection("feedback_remark"); // newest first
        assertTrue(log.toString(), log.get(1).toString().contains("box.jpg"));
        assertFalse(log.toString(), log.get(0).toString().contains("box.jpg"));
    }
}

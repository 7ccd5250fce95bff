/*
 * Drives the payment-result screen for order 801 as a logged-in member and checks that it shows
 * the success text and a hot-goods title. It then follows the share button to the envelope-sharing
 * screen. The intent started by that click is first checked for its DivideEntity extra and then
 * reused to build the sharing activity, so the order id travels from the result screen into the
 * second screen unchanged.
 */
package com.android.pba.module.pay;

import android.content.Intent;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.DivideActivity;
import com.android.pba.entity.DivideEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After a paid order the result page shows hot goods and offers the order's red envelopes to share. */
@RunWith(RobolectricTestRunner.class)
public class PayResultActivityTest extends AppTest {

    @Test
    public void paidOrderShowsHotGoodsAndSharesItsEnvelopes() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayResultActivity.class);
        // A result_code of 0 is the paid case here, and the order id is passed as a String that
        // comes back inside the shared DivideEntity.
        intent.putExtra("result_code", 0);
        intent.putExtra("order_id", "801");
        PayResultActivity result = Robolectric.buildActivity(PayResultActivity.class, intent).setup().get();
        settle(2000);
        List<String> shown = texts(result.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(List.of("支付成功！", "玻尿酸补水面膜 10片装")));

        result.findViewById(R.id.tv_share_red_wallet).performClick();
        settle(1500);
        Intent next = shadowOf(result).getNextStartedActivity();
        assertEquals(DivideActivity.class.getName(), next.getComponent().getClassName());
        DivideEntity divide = (DivideEntity) next.getSerializableExtra("DivideEntity_Data");
        assertEquals("801", divide.getOrder_id());

        // The started intent is replayed as it is, so the sharing screen reads the same
        // DivideEntity extra that was just checked.
        DivideActivity share = Robolectric.buildActivity(DivideActivity.class, next).setup().get();
        assertTrue(texts(share.getWindow().getDecorView()).contains("分享给好友，双方各得5元红包"));
    }
}

package com.android.pba.activity;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.minimal.custom.VerticalViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 72: the promoter guide leads a member who has not applied to the application form; an application under review can't be sent again. */
@RunWith(RobolectricTestRunner.class)
public class SchoolHomeActivityTest extends AppTest {

    /** The guide as the find list opens it after asking the server about the member's application. */
    private static SchoolHomeActivity open(String status) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchoolHomeActivity.class);
        intent.putExtra("status", status);
        intent.putExtra("name", "小美的推广站");
        return Robolectric.buildActivity(SchoolHomeActivity.class, intent).setup().get();
    }

    /** The button on the last guide page, which the member scrolls down to. */
    private static TextView applyButton(SchoolHomeActivity home) {
        VerticalViewPager pager = (VerticalViewPager) home.findViewById(R.id.verticalViewPager);
        pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (TextView) pager.findViewById(R.id.applt_btn);
    }

    @Test
    public void applyOpensTheFormWhichRefusesAnEmptyApplication() throws Exception {
        login();
        SchoolHomeActivity home = open("0");
        applyButton(home).performClick();
        ShadowActivity.IntentForResult form = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SchoolApplyActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals("小美的推广站", form.intent.getStringExtra("name"));

        SchoolApplyActivity apply = Robolectric.buildActivity(SchoolApplyActivity.class, form.intent).setup().get();
        apply.findViewById(R.id.apply_sure).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        // a sent application puts the guide under review
        shadowOf(home).receiveResult(form.intent, 1, new Intent().putExtra("tag", "sucess"));
        assertEquals("审核中", applyButton(home).getText().toString());
    }

    @Test
    public void applicationUnderReviewIsNotSentAgain() {
        SchoolHomeActivity home = open("1");
        assertEquals("审核中", applyButton(home).getText().toString());
        applyButton(home).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}

package com.android.pba.activity;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.Photo;
import com.minimal.custom.VerticalViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The promoter guide leads a member who has not applied to the application form, which is
 * sent with its photos and kept; an application under review can't be sent again.
 */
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

    /** Types into a field, which takes the focus as the member taps it. */
    private static void type(SchoolApplyActivity apply, int field, String text) {
        EditText edit = (EditText) apply.findViewById(field);
        shadowOf(apply).setCurrentFocus(edit);
        edit.setText(text);
    }

    /** Picks a date on the wheel that the date field opens as the member taps it. */
    private static void date(SchoolApplyActivity apply, int field) {
        shadowOf(apply).setCurrentFocus(apply.findViewById(field));
        apply.findViewById(field).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
    }

    /** Adds a picture to a photo group, as the picker leaves it in the shared buffer. */
    private static void photo(ActivityController<SchoolApplyActivity> form, int add, String url) {
        form.get().findViewById(add).performClick();
        Photo photo = new Photo();
        photo.set_data(url);
        photo.setPhotoWidth("600");
        photo.setPhotoHeight("400");
        UIApplication.generalPhotoBuff.put(url, photo);
        form.pause().resume();
    }

    /** Fills in the whole form and sends it. */
    private static SchoolApplyActivity send(Intent intent) throws Exception {
        ActivityController<SchoolApplyActivity> form = Robolectric.buildActivity(SchoolApplyActivity.class, intent).setup();
        SchoolApplyActivity apply = form.get();
        type(apply, R.id.apply_name, "李小美");
        type(apply, R.id.apply_city, "北京 北京市");
        type(apply, R.id.apply_qq, "12345678");
        type(apply, R.id.apply_weixin, "xiaomei");
        type(apply, R.id.apply_shenfen, "110101199505200000");
        type(apply, R.id.apply_phone_num, "13800000000");
        date(apply, R.id.apply_born_year);
        date(apply, R.id.apply_entrance_year);
        type(apply, R.id.apply_school_name, "北京大学");
        type(apply, R.id.apply_profess, "化学");
        type(apply, R.id.apply_advice, "多在宿舍楼推广");
        String base = System.getProperty("pba.server");
        photo(form, R.id.add_person_photo, base + "/img/me.jpg");
        photo(form, R.id.add_shenfen_photo, base + "/img/card.jpg");
        photo(form, R.id.add_students_photo, base + "/img/student.jpg");
        apply.findViewById(R.id.apply_sure).performClick();
        settle(3000);
        return apply;
    }

    @Test
    public void applicationIsSentAndKept() throws Exception {
        login();
        SchoolHomeActivity home = open("0");
        applyButton(home).performClick();
        ShadowActivity.IntentForResult form = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(SchoolApplyActivity.class.getName(), form.intent.getComponent().getClassName());
        assertEquals("小美的推广站", form.intent.getStringExtra("name"));

        SchoolApplyActivity apply = Robolectric.buildActivity(SchoolApplyActivity.class, form.intent).setup().get();
        apply.findViewById(R.id.apply_sure).performClick();
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());

        apply = send(form.intent);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(apply).getResultCode());
        // a sent application puts the guide under review
        shadowOf(home).receiveResult(form.intent, 1, shadowOf(apply).getResultIntent());
        assertEquals("审核中", applyButton(home).getText().toString());
        // the server keeps it: the same member can't apply twice
        send(form.intent);
        assertEquals("您已提交过申请，请耐心等待审核", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void theFormsLastFieldsScrollIntoReach() throws Exception {
        SchoolApplyActivity apply = Robolectric.buildActivity(SchoolApplyActivity.class).setup().get();
        EditText school = (EditText) apply.findViewById(R.id.apply_school_name);
        apply.findViewById(R.id.scroll_view).scrollTo(0, school.getTop());
        settle(100);
        touch(school);
        apply.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_B));
        assertEquals("b", school.getText().toString());
    }

    @Test
    public void theNamePassedInStaysOverTheDraftsName() throws Exception {
        UIApplication.mSharePreference.putString("schoolinfo", "{\"schoolNecheng\":\"阿美\"}"); // a draft left earlier
        SchoolApplyActivity apply = Robolectric.buildActivity(SchoolApplyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SchoolApplyActivity.class).putExtra("name", "小美的推广站")).setup().get();
        assertEquals("小美的推广站", ((EditText) apply.findViewById(R.id.apply_promote_name)).getText().toString());
    }

    @Test
    public void applicationUnderReviewIsNotSentAgain() {
        SchoolHomeActivity home = open("1");
        assertEquals("审核中", applyButton(home).getText().toString());
        applyButton(home).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}

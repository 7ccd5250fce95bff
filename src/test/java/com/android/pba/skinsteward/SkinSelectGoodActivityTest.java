package com.android.pba.skinsteward;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.activity.UIApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 75: a product to evaluate is picked from the evaluation goods by category and tested with the skin analyser, which this phone lacks. */
@RunWith(RobolectricTestRunner.class)
public class SkinSelectGoodActivityTest extends AppTest {

    @Before
    public void loggedIn() throws Exception {
        login();
    }

    /** The goods list as the skin steward's "evaluate" entry opens it. */
    private static SkinSelectGoodActivity open() throws Exception {
        SkinSelectGoodActivity select = Robolectric.buildActivity(SkinSelectGoodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinSelectGoodActivity.class)).setup().get();
        settle(3000);
        return select;
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row of the product with that name. */
    private static void pick(SkinSelectGoodActivity select, String name) {
        ((View) withText(select.findViewById(R.id.shop_content_listView), name).getParent()).performClick();
    }

    @Test
    public void pickedProductIsEvaluated() throws Exception {
        SkinSelectGoodActivity select = open();
        List<String> shown = texts(select.findViewById(R.id.shop_content_listView));
        assertTrue(shown.toString(), shown.contains("面膜") && shown.contains("精华")
                && shown.contains("玻尿酸补水面膜 10片装") && shown.contains("烟酰胺美白精华液 30ml"));

        // a category shows its goods only
        withText(select.findViewById(R.id.shop_content_listView), "精华").performClick();
        settle(3000);
        shown = texts(select.findViewById(R.id.shop_content_listView));
        assertTrue(shown.toString(), shown.contains("烟酰胺美白精华液 30ml") && !shown.contains("玻尿酸补水面膜 10片装"));

        pick(select, "烟酰胺美白精华液 30ml");
        select.findViewById(R.id.btn_selected_good).performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        assertEquals(SkinEvaluateTestActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("eva", next.getStringExtra("tag"));

        SkinEvaluateTestActivity test = Robolectric.buildActivity(SkinEvaluateTestActivity.class, next).setup().get();
        shown = texts(test.findViewById(android.R.id.content));
        assertTrue(shown.toString(), shown.contains("产品评测") && shown.contains("当前测试:烟酰胺美白精华液 30ml")
                && shown.contains("您的手机不支持，无法使用"));
    }

    @Test
    public void exactlyOneProductIsEvaluated() throws Exception {
        SkinSelectGoodActivity select = open();
        select.findViewById(R.id.btn_selected_good).performClick();
        assertEquals("请选择或输入一款产品", ShadowToast.getTextOfLatestToast());

        pick(select, "玻尿酸补水面膜 10片装");
        pick(select, "烟酰胺美白精华液 30ml");
        assertEquals("只能选择1款商品", ShadowToast.getTextOfLatestToast());
        ((EditText) select.findViewById(R.id.et_input_good)).setText("自带的爽肤水");
        select.findViewById(R.id.btn_selected_good).performClick();
        assertEquals("只能输入1款商品，请重新操作", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(select).getNextStartedActivity());
        assertEquals(1, UIApplication.goodsCache.size());
    }
}

package com.android.pba.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.KeFuType;
import com.android.pba.module.customer.QuestionAddActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issues 44, 49: the consultation home shows the categories with their questions, the two service cards and the advisors; no error while loading, one tab row, 返回 on screen. */
@RunWith(RobolectricTestRunner.class)
public class BeautyConsultationV2ActivityTest extends AppTest {

    private static BeautyConsultationV2Activity open() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeautyConsultationV2Activity.class);
        BeautyConsultationV2Activity activity = show(Robolectric.buildActivity(BeautyConsultationV2Activity.class, intent));
        settle(4000);
        return activity;
    }

    /** The view showing this text among the list's rows, header and footer. */
    private static View inList(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View found = withText(list.getAdapter().getView(i, null, list), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void categoryTabsListTheirQuestionsAndMoreQuestionsShowsThemAll() throws Exception {
        BeautyConsultationV2Activity activity = open();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        List<String> shown = HonorListActivityTest.shown(list);
        assertTrue(shown.toString(), shown.contains("护肤问题") && shown.contains("换季脸上起皮怎么办？"));
        assertFalse(shown.toString(), shown.contains("底妆总是卡粉怎么办？"));

        tap(inList(list, "彩妆问题"));
        settle(3000);
        shown = HonorListActivityTest.shown(list);
        assertTrue(shown.toString(), shown.contains("底妆总是卡粉怎么办？"));
        assertFalse(shown.toString(), shown.contains("换季脸上起皮怎么办？"));

        tap(inList(list, "更多问题"));
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoreQuestionActivity.class.getName(), more.getComponent().getClassName());
        MoreQuestionActivity moreScreen = show(Robolectric.buildActivity(MoreQuestionActivity.class, more));
        settle(4000);
        List<String> texts = texts(moreScreen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("护肤问题") && texts.contains("彩妆问题"));
        for (Fragment page : moreScreen.getSupportFragmentManager().getFragments()) {
            texts.addAll(HonorListActivityTest.shown((ListView) page.getView().findViewById(R.id.shop_content_listView)));
        }
        assertTrue(texts.toString(), texts.contains("换季脸上起皮怎么办？") && texts.contains("底妆总是卡粉怎么办？"));
    }

    /** Issue 52: the banner asks position 9 and shows its two open items; tapping one opens its link. */
    @Test
    public void consultationBannerShowsItsTwoItemsAndTheirLinksOpen() throws Exception {
        BeautyConsultationV2Activity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.top);
        assertTrue("no banner", pager.isShown() && pager.getHeight() > 0 && activity.findViewById(R.id.line_indicator).isShown());
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            tap(pager.getChildAt(i).findViewById(R.id.pager_imgview));
            Intent next = shadowOf(activity).getNextStartedActivity();
            opened.add(next.getComponent().getClassName() + " " + next.getExtras().get(next.hasExtra("goods_id") ? "goods_id" : "share_id"));
        }
        assertEquals(new HashSet<>(Arrays.asList(ShareInfoActivity.class.getName() + " 101", ProductInfoActivity.class.getName() + " 11")), opened);
    }

    @Test
    public void noErrorWhileLoadingThenOneTabRowUntilScrolledPastItWithBackOnScreen() throws Exception {
        login();
        ActivityController<BeautyConsultationV2Activity> screen = Robolectric.buildActivity(BeautyConsultationV2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), BeautyConsultationV2Activity.class));
        screens.add(screen);
        View content = screen.create().get().findViewById(android.R.id.content);
        assertFalse(texts(content).toString(), texts(content).contains("抱歉，出现错误了哦！"));
        BeautyConsultationV2Activity activity = screen.start().postCreate(null).resume().visible().get();
        settle(4000);
        List<String> shown = texts(content);
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "更多问题"));
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "护肤问题"));
        assertTrue(activity.findViewById(R.id.back_layout).getBottom() <= content.getHeight());

        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        list.setSelection(list.getHeaderViewsCount());
        settle(100);
        shown = texts(content);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_tab_more).getVisibility());
        assertEquals(shown.toString(), 1, Collections.frequency(shown, "更多问题"));
    }

    @Test
    public void cardsAndAdvisorsShowAndLeadOn() throws Exception {
        BeautyConsultationV2Activity activity = open();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        List<String> shown = HonorListActivityTest.shown(list);
        assertTrue(shown.toString(), shown.contains("免费提问") && shown.contains("在线咨询"));
        assertTrue(shown.toString(), shown.contains("小雅") && shown.contains("小林"));

        tap(inList(list, "小林"));
        Intent advisor = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeauticianInfoActivity.class.getName(), advisor.getComponent().getClassName());
        int index = advisor.getIntExtra("index", -1);
        assertEquals("52", ((List<KeFuType>) advisor.getSerializableExtra("advisor_id")).get(index).getAdvisor_id());

        tap(inList(list, "免费咨询"));
        assertEquals(QuestionAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

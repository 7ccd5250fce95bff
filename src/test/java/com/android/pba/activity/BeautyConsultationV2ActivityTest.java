/*
 * Checks the second consultation home: category tabs that switch the questions listed, the "更多问题"
 * screen, the banner, the service cards and advisors, and the layout while the list scrolls. open
 * logs in, shows the screen and waits for its replies. inList searches every adapter position,
 * headers and footers included, for a view with a given text, so a test can tap or place a row
 * that is not laid out. onScreen counts matching text views that are actually visible, which the
 * scrolling test uses to find a tab row shown twice.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.KeFuType;
import com.android.pba.module.customer.QuestionAddActivity;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.module.video.VideoHomeActivityTest;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consultation home shows the categories with their questions, the two service cards and the advisors in one row; no error while loading; the list takes the room left, one tab row at a time, 返回 on screen and closing the screen. */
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
        // Each position's view is asked from the adapter with no view to reuse, so positions off
        // screen are searched as well; null when no position shows the text.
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
        // Only the skin-care tab's questions are listed at first; the make-up question appears
        // after its tab is tapped, and the skin question then goes.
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
        // The more-questions pages each hold their own list; their rows are added to the screen's
        // texts so questions of both categories are checked, not only those of the page in view.
        for (Fragment page : moreScreen.getSupportFragmentManager().getFragments()) {
            texts.addAll(HonorListActivityTest.shown((ListView) page.getView().findViewById(R.id.shop_content_listView)));
        }
        assertTrue(texts.toString(), texts.contains("换季脸上起皮怎么办？") && texts.contains("底妆总是卡粉怎么办？"));
    }

    /** The banner asks position 9 and shows its two open items; tapping one opens its link. */
    @Test
    public void consultationBannerShowsItsTwoItemsAndTheirLinksOpen() throws Exception {
        assertEquals(new HashSet<>(Arrays.asList(ShareInfoActivity.class.getName() + " 101", ProductInfoActivity.class.getName() + " 11")),
                VideoHomeActivityTest.bannerLinks(open()));
    }

    /** How many views showing this text are on screen, at least in part. */
    private static int onScreen(View view, String text) {
        // A text view counts only when its text matches exactly, it and its parents are shown, and
        // some part of it lies within the window; all its descendants are then added.
        int n = view instanceof TextView && text.equals(((TextView) view).getText().toString())
                && view.isShown() && view.getGlobalVisibleRect(new Rect()) ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += onScreen(((ViewGroup) view).getChildAt(i), text);
        }
        return n;
    }

    @Test
    public void noErrorWhileLoadingThenTheListTakesTheRoomLeftAndShowsOneTabRowWhileScrolledSlowly() throws Exception {
        login();
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger scrolls the list
        ActivityController<BeautyConsultationV2Activity> screen = Robolectric.buildActivity(BeautyConsultationV2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), BeautyConsultationV2Activity.class));
        screens.add(screen);
        // Only create has run, so nothing has come back yet; the error text must not show while
        // loading.
        View content = screen.create().get().findViewById(android.R.id.content);
        assertFalse(texts(content).toString(), texts(content).contains("抱歉，出现错误了哦！"));
        // A first layout before the replies come, as on a slow network.
        DisplayMetrics window = content.getResources().getDisplayMetrics();
        content.measure(MeasureSpec.makeMeasureSpec(window.widthPixels, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(window.heightPixels, MeasureSpec.EXACTLY));
        content.layout(0, 0, window.widthPixels, window.heightPixels);
        // The rest of the lifecycle runs only after that first layout, then the replies are given
        // time to arrive.
        BeautyConsultationV2Activity activity = screen.start().postCreate(null).resume().visible().get();
        settle(4000);
        View frame = activity.findViewById(R.id.pull_refresh_list);
        ViewGroup column = (ViewGroup) frame.getParent();
        int room = column.getHeight();
        // The list frame must get exactly the height its siblings leave: each visible sibling is
        // measured at its width with the column's height as a bound, and its height subtracted.
        // With a column of 640 and siblings of 48 and 50 the frame must be 542.
        for (int i = 0; i < column.getChildCount(); i++) {
            View v = column.getChildAt(i);
            if (v == frame || v.getVisibility() == View.GONE) continue;
            v.measure(MeasureSpec.makeMeasureSpec(v.getWidth(), MeasureSpec.EXACTLY), ViewGroup.getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(column.getHeight(), MeasureSpec.AT_MOST), 0, v.getLayoutParams().height));
            room -= v.getMeasuredHeight();
        }
        assertEquals(room, frame.getHeight());
        // The back bar must end at the column's bottom, so "返回" stays on screen.
        assertEquals(column.getHeight(), activity.findViewById(R.id.back_layout).getBottom());

        ListView list = ((PullToRefreshListView) frame).getRefreshableView();
        boolean rowCame = false;
        // The list is scrolled 20 pixels at a time until it cannot go further down; at each step
        // at most one tab row and one "更多问题" may be visible.
        for (;;) {
            int rows = onScreen(content, "护肤问题");
            assertTrue(onScreen(content, "更多问题") <= 1 && rows <= 1);
            rowCame |= rows == 1;
            // Before the tab row first appears none is shown; from then on exactly one must stay
            // on screen, so it never doubles and never vanishes while scrolling.
            assertEquals(rowCame ? 1 : 0, rows);
            if (!list.canScrollList(1)) break;
            list.scrollListBy(20);
            settle(50);
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_tab_more).getVisibility());
    }

    @Test
    public void cardsAndAdvisorsShowAndLeadOn() throws Exception {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a finger scrolls the list
        BeautyConsultationV2Activity activity = open();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        List<String> shown = HonorListActivityTest.shown(list);
        assertTrue(shown.toString(), shown.contains("免费提问") && shown.contains("在线咨询"));
        assertTrue(shown.toString(), shown.contains("小雅") && shown.contains("小林"));

        // The advisors are the list's last row; it is selected so both are laid out and their
        // screen positions mean something.
        list.setSelection(list.getCount() - 1); // the advisors, the list's last row, stand side by side
        settle(500);
        int[] ya = new int[2], lin = new int[2];
        inList(list, "小雅").getLocationOnScreen(ya);
        inList(list, "小林").getLocationOnScreen(lin);
        // Same top and "小雅" to the left of "小林": the two stand side by side in one row.
        assertTrue(Arrays.toString(ya) + Arrays.toString(lin), ya[1] == lin[1] && ya[0] < lin[0]);
        tap(inList(list, "小林"));
        Intent advisor = shadowOf(activity).getNextStartedActivity();
        assertEquals(BeauticianInfoActivity.class.getName(), advisor.getComponent().getClassName());
        int index = advisor.getIntExtra("index", -1);
        // The advisor screen gets the advisor list and an index into it; the entry at that index
        // must be advisor 52.
        assertEquals("52", ((List<KeFuType>) advisor.getSerializableExtra("advisor_id")).get(index).getAdvisor_id());

        tap(inList(list, "免费咨询"));
        assertEquals(QuestionAddActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Tapping "返回" must finish the home screen.
        tap(activity.findViewById(R.id.back_layout));
        assertTrue(activity.isFinishing());
    }
}

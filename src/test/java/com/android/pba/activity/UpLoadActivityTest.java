/*
 * Drives the publish screen against the test server from AppTest. open passes a board to the
 * screen as a serialized ShareCategory, and write fills the title and content and presses send.
 * sendIntent pulls the queued TipService start, so each test runs the upload itself with
 * buildIntentService and handleIntent. The results are then read back through other screens: the
 * board list, the board picker, the mention list and the draft box. The cases where nothing is
 * sent are checked through their toasts.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.ShareInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post written on a board is sent in the background and then listed on that board, and
 * the board list tells that the member posted today; the board picker lists the boards, the goods
 * picker the categories and the goods the member bought; a fan reminded in a post finds it under
 * 消息 → @我的 and opens it and its poster's page from there.
 */
@RunWith(RobolectricTestRunner.class)
public class UpLoadActivityTest extends AppTest {

    /** Opens the publish screen as a board's "write" button does. */
    private static UpLoadActivity open(String id, String name, String type) throws Exception {
        // Tests pass type "2" for a board that takes text alone and type "1" for a board that then
        // asks for pictures, as incompletePostIsNotSent shows.
        ShareCategory category = new ShareCategory();
        category.setCategory_id(id);
        category.setCategory_name(name);
        category.setCategory_type(type);
        Bundle bundle = new Bundle();
        bundle.putSerializable("category", category);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpLoadActivity.class).putExtras(bundle);
        // setup() runs create, start, resume and visible, so the layout is inflated and
        // findViewById works once it returns.
        UpLoadActivity activity = Robolectric.buildActivity(UpLoadActivity.class, intent).setup().get();
        settle(1000);
        return activity;
    }

    private static void write(UpLoadActivity activity, String title, String content) {
        ((EditText) activity.findViewById(R.id.upload_title_eidt)).setText(title);
        ((EditText) activity.findViewById(R.id.upload_content_eidt)).setText(content);
        // header_menu is the send button; the title and content are set first, because an empty
        // title is refused on this click.
        activity.findViewById(R.id.header_menu).performClick();
    }

    /** The next TipService start, skipping the services the app start begins. */
    private static Intent sendIntent() {
        Intent intent;
        // Every queued service start that is not TipService is thrown away, so the services from
        // the application's start-up are skipped. A null result means no upload was queued, which
        // is what incompletePostIsNotSent expects.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(TipService.class.getName())) return intent;
        }
        return null;
    }

    /** The text of the latest toast, which the app shows in its own toast layout. */
    private static String toast() {
        // The text is taken from the toast's view rather than from getTextOfLatestToast, because
        // this toast uses its own layout.
        return texts(ShadowToast.getLatestToast().getView()).toString();
    }

    @Test
    public void sentPostIsListedOnItsBoard() throws Exception {
        login();
        UpLoadActivity activity = open("1", "护肤心得", "2");
        write(activity, "油皮夏天的控油心得", "清爽的乳液比面霜更适合夏天");

        // Sending first opens a ShareInfoActivity preview that carries the post as a ShareInfo
        // under "shareInfo"; the upload itself is only queued.
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("油皮夏天的控油心得", ((ShareInfo) preview.getSerializableExtra("shareInfo")).getShare_title());
        ShareInfoActivity shown = Robolectric.buildActivity(ShareInfoActivity.class, preview).setup().get();
        assertFalse("the blank view shows over the post", shown.findViewById(R.id.blank_view).isShown());
        // handleIntent runs the queued upload on the test thread, and settle then waits before the
        // board is read.
        Robolectric.buildIntentService(TipService.class, sendIntent()).create().handleIntent();
        settle(2000);

        Bundle board = new Bundle();
        ShareCategory category = new ShareCategory();
        category.setCategory_id("1");
        board.putSerializable("category", category);
        board.putString("plateid", "1");
        SharePlateDetailsActivity plate = Robolectric.buildActivity(SharePlateDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SharePlateDetailsActivity.class).putExtras(board)).setup().get();
        settle(3000);
        // The first tab's fragment is found by the tag that FragmentPagerAdapter gives its pages:
        // "android:switcher:", then the pager id, then position 0.
        android.widget.ListView list = (android.widget.ListView) plate.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.down + ":0").getView().findViewById(R.id.listView);
        StringBuilder rows = new StringBuilder();
        // Rows are built with getView rather than read from the list's children, so rows that are
        // not laid out on screen are checked too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows.append(texts(list.getAdapter().getView(i, null, list)));
        assertTrue(rows.toString(), rows.toString().contains("油皮夏天的控油心得"));

        ListView boards = Robolectric.buildActivity(EssenceSelectActivity.class).setup().get().findViewById(R.id.essence_listView);
        // The board list fills in after setup, so until polls row 1 for the posted-today text, and
        // the assert repeats the lookup to report a failure.
        until(() -> withText(boards.getAdapter().getView(1, null, boards), "今天已发布主题") != null);
        assertNotNull(withText(boards.getAdapter().getView(1, null, boards), "今天已发布主题"));
    }

    @Test
    public void remindedFanFindsThePostUnderAtMe() throws Exception {
        login();
        // The default account follows member 2, then the account with this phone number logs in to
        // post. The avatar check at the end shows that this account is member 2, so its fans
        // include the default account.
        call("/api/member/follow/follow_member_id/2/");
        login("13900000000");
        UpLoadActivity activity = open("1", "护肤心得", "2");
        activity.findViewById(R.id.fans_choice).performClick();
        // The fans button starts the contact picker for a result; the pending intent is kept so
        // that the result can be fed back through receiveResult.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        ContactActivity fans = show(Robolectric.buildActivity(ContactActivity.class, picker.intent));
        ListView rows = fans.findViewById(R.id.contact_listview);
        until(() -> row(rows, "小美") != null);
        tap(withText(row(rows, "小美"), "小美"));
        fans.findViewById(R.id.btn_selected_good).performClick();
        // Activities built separately do not pass results to each other, so the picker's result
        // code and intent are given to the publish screen by hand.
        shadowOf(activity).receiveResult(picker.intent, shadowOf(fans).getResultCode(), shadowOf(fans).getResultIntent());
        write(activity, "小美快来看这个补水方法", "睡前敷十分钟就够了");
        shadowOf(activity).getNextStartedActivity(); // the post's preview
        Robolectric.buildIntentService(TipService.class, sendIntent()).create().handleIntent();
        settle(2000);

        login();
        MsgAllActivity center = show(Robolectric.buildActivity(MsgAllActivity.class));
        settle(3000);
        MsgAllActivityTest.tap((ListView) center.findViewById(R.id.loadmore_listview), "@我的");
        MsgAtActivity mentions = show(Robolectric.buildActivity(MsgAtActivity.class, shadowOf(center).getNextStartedActivity()));
        ListView list = mentions.findViewById(R.id.loadmore_listview);
        until(() -> withText(list, "小美快来看这个补水方法") != null);
        assertTrue(texts(list).toString(), tap(withText(list, "小美快来看这个补水方法")));
        Intent post = shadowOf(mentions).getNextStartedActivity();
        assertEquals(ShareInfoActivity.class.getName(), post.getComponent().getClassName());
        // The opened post must be the one the server stored, found as the share_id of the first
        // entry in its share collection.
        assertEquals(server.collection("share").get(0).getAsJsonObject().get("share_id").getAsString(), post.getStringExtra("share_id"));
        View mention = row(list, "小美快来看这个补水方法");
        assertTrue(texts(mention).toString(), texts(mention).contains("美妆达人小雅 "));
        mention.findViewById(R.id.msgAdapter_img_img).performClick(); // the poster's avatar opens her page
        assertEquals("2", shadowOf(mentions).getNextStartedActivity().getStringExtra("memberId"));
    }

    @Test
    public void savedDraftIsListedInTheDraftBox() throws Exception {
        login();
        UpLoadActivity activity = open("1", "护肤心得", "2");
        ((EditText) activity.findViewById(R.id.upload_title_eidt)).setText("换季护肤草稿");
        ((EditText) activity.findViewById(R.id.upload_content_eidt)).setText("先记下来，晚上再写完");
        // keep_draft saves the title and content as a draft; its confirmation is a plain text
        // toast, so getTextOfLatestToast can read it directly.
        activity.findViewById(R.id.keep_draft).performClick();
        assertEquals("保存草稿成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.draft_intent).performClick();
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        settle(500);
        android.widget.ListView list = drafts.findViewById(R.id.draft_list);
        // Only row 0 is checked, so this expects the new draft to be listed first.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("换季护肤草稿"));
        assertFalse("the blank view shows over the drafts", drafts.findViewById(R.id.blank_view).isShown());
    }

    @Test
    public void aClearedDraftBoxIsEmpty() throws Exception {
        login();
        UpLoadActivity activity = open("1", "护肤心得", "2");
        ((EditText) activity.findViewById(R.id.upload_title_eidt)).setText("换季护肤草稿");
        ((EditText) activity.findViewById(R.id.upload_content_eidt)).setText("先记下来，晚上再写完");
        activity.findViewById(R.id.keep_draft).performClick();
        activity.findViewById(R.id.draft_intent).performClick();
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The header menu opens a confirm dialog that empties the box; a second press on the empty
        // box gives the empty-box toast instead.
        drafts.findViewById(R.id.header_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        drafts.findViewById(R.id.header_menu).performClick();
        assertEquals("您的草稿箱已经是空的", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backOffersToKeepTheUnsavedPostAsADraft() throws Exception {
        login();
        UpLoadActivity activity = open("1", "护肤心得", "2");
        ((EditText) activity.findViewById(R.id.upload_title_eidt)).setText("返回前写的心得");
        ((EditText) activity.findViewById(R.id.upload_content_eidt)).setText("差点就丢了");
        // Back with unsaved text must leave the screen open and show a dialog; its confirm button
        // keeps the text as a draft.
        activity.onBackPressed();
        assertFalse("back closed the screen and lost the post", activity.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.update_sure).performClick();
        // The draft box is opened with no intent, so the draft can only be there if the dialog
        // saved it.
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        settle(500);
        android.widget.ListView list = drafts.findViewById(R.id.draft_list);
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("返回前写的心得"));
    }

    @Test
    public void goodsSearchWithTheKeywordClearedLeavesNoLoadingOverlay() throws Exception {
        login();
        UpLoadSearchActivity search = Robolectric.buildActivity(UpLoadSearchActivity.class).setup().get();
        EditText keyword = search.findViewById(R.id.search_et);
        keyword.setText("面膜");
        // The keyword is typed and then erased, so the search runs with a field that was edited
        // and then left empty.
        keyword.setText("");
        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals("the loading overlay covers the search", View.GONE, search.findViewById(R.id.loading_layout).getVisibility());
    }

    /**
     * The fixed 360×640 dp screen gives the form a known height, and the scroll below depends on
     * it.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void pickersShowTheBoardsAndTheBoughtGoods() throws Exception {
        login();
        // The cached board list is emptied, so the picker has to show the boards loaded for this
        // screen.
        UIApplication.shareCategorys.clear();
        UpLoadActivity activity = Robolectric.buildActivity(UpLoadActivity.class).setup().get();
        settle(2000);
        ListView form = activity.findViewById(R.id.upload_listview);
        // Scrolling by the row's bottom minus the list height brings the board row to the list's
        // lower edge. For example, a row ending at 900 px in a 640 px list scrolls by 260 px.
        form.scrollListBy(activity.findViewById(R.id.ll_category).getBottom() - form.getHeight()); // the board row closes the form
        touch(activity.findViewById(R.id.ll_category));
        GridView boards = (GridView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.category);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < boards.getAdapter().getCount(); i++) shown.addAll(texts(boards.getAdapter().getView(i, null, boards)));
        assertTrue(shown.toString(), shown.contains("护肤心得") && shown.contains("彩妆晒图"));

        activity.findViewById(R.id.goods_choice).performClick();
        UploadGoodActivity goods = Robolectric.buildActivity(UploadGoodActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        settle(3000);
        ListView bought = (ListView) goods.findViewById(R.id.buy_list);
        // The category names are read from the whole window and the first bought item from its
        // list row, and then they are checked together.
        shown = texts(goods.getWindow().getDecorView());
        shown.addAll(texts(bought.getAdapter().getView(0, null, bought)));
        assertTrue(shown.toString(), shown.contains("面膜") && shown.contains("口红") && shown.contains("玻尿酸补水面膜 10片装"));
    }

    @Test
    public void incompletePostIsNotSent() throws Exception {
        login();
        UpLoadActivity activity = open("1", "护肤心得", "2");
        write(activity, "", "只有内容");
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

        activity = open("2", "彩妆晒图", "1");
        write(activity, "今日妆容", "没有配图");
        // The second board needs pictures, so a post without any gets the custom toast, and no
        // TipService start is left in the queue.
        assertTrue(toast(), toast().contains("为分享加几张图片吧"));
        assertNull(sendIntent());
    }
}

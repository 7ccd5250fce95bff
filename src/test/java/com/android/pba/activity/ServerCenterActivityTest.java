/*
 * Tests the service center's feedback chat, an advisor's chat and review, the advisor's page, and
 * the help and copy actions against the test server. open builds the center and settles for 3000
 * so its tip loads. chat resolves the intent started last through the package manager and shows
 * whatever activity it maps to. The test therefore never names the chat screen's class. The review
 * tests read the server's advisor_review collection to prove what was stored. Another advisorPage
 * instance reads that review back. The guest test empties sso, so the feedback request goes out
 * with no login.
 */
package com.android.pba.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.alibaba.mobileim.YWIMKit;
import com.android.pba.AppTest;
import com.android.pba.R;
import com.android.pba.entity.KeFuType;
import com.android.pba.util.AppUtils;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taobao.openimui.IMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The service center shows the service tip; "feedback" fetches the chat account and opens the IM stand-in's chat screen with the app's title; an advisor's page opens its chat, shows its reviews and closes with 返回. */
@RunWith(RobolectricTestRunner.class)
public class ServerCenterActivityTest extends AppTest {

    private static ServerCenterActivity open() throws Exception {
        ServerCenterActivity activity = Robolectric.buildActivity(ServerCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServerCenterActivity.class)).setup().get();
        settle(3000);
        return activity;
    }

    /** The chat screen that the activity's last start opened, found as the intent resolves. */
    private static Activity chat(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The intent is resolved the way the system would resolve it. The class is then loaded by
        // that name and cast to Activity, so Robolectric can build it with the same intent.
        String name = from.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        return show(Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent));
    }

    @Test
    public void feedbackOpensTheChatAndAgainWithoutASecondLogin() throws Exception {
        login();
        ServerCenterActivity activity = open();
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("客服在线时间：每天9:00-22:00"));

        activity.findViewById(R.id.feed).performClick();
        // The connecting dialog shows as soon as feed is tapped, before the chat account request
        // answers. After settle, it is gone.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("客服连线中..."));
        settle(3000);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        Activity chat = chat(activity);
        List<String> shown = texts(chat.findViewById(android.R.id.content));
        // The chat shows the consulting title and the account name the server returned.
        assertTrue(shown.toString(), shown.contains("在线咨询") && shown.contains("glow美妆生活@158664637"));
        // tv_open stays GONE in the feedback chat.
        assertEquals(View.GONE, chat.findViewById(R.id.tv_open).getVisibility());
        // Tapping the view that shows 返回 must finish the chat.
        tap(withText(chat.findViewById(android.R.id.content), "返回"));
        assertTrue(chat.isFinishing());

        // The kit is captured before the second feedback tap. assertSame afterward shows the
        // second chat reused that kit and did not log in again.
        YWIMKit kit = IMManager.getInstance().getIMKit();
        activity.findViewById(R.id.feed).performClick();
        settle(3000);
        assertTrue(texts(chat(activity).findViewById(android.R.id.content)).contains("在线咨询"));
        assertSame(kit, IMManager.getInstance().getIMKit());
    }

    @Test
    public void anotherMemberReachesTheChatToo() throws Exception {
        // A second seeded member gets the same service account, so feedback does not depend on the
        // first member's data.
        login("13900000000");
        ServerCenterActivity activity = open();
        activity.findViewById(R.id.feed).performClick();
        settle(3000);
        assertTrue(texts(chat(activity).findViewById(android.R.id.content)).contains("glow美妆生活@158664637"));
    }

    @Test
    public void anAdvisorsChatShowsTheCardAndTakesTheReview() throws Exception {
        login();
        Activity host = show(Robolectric.buildActivity(Activity.class));
        // Link code 994 with the advisor's name and 0 starts that advisor's chat straight from a
        // bare host activity.
        AppUtils.startLinkActivity(host, "994", 1, "护肤顾问小雅", "0");
        settle(3000);
        Activity chat = chat(host);
        // The extra settle gives the advisor card popup time to show over the chat.
        settle(500);
        assertTrue(texts(chat.findViewById(android.R.id.content)).containsAll(List.of("专业咨询", "收起", "护肤顾问小雅@158664701")));
        PopupWindow card = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(card.isShowing());
        assertTrue(texts(card.getContentView()).containsAll(List.of("小雅", "8年护肤经验，擅长敏感肌护理")));
        // The satisfaction row has 4 children here, the same count the advisor's page shows below.
        assertEquals(4, ((ViewGroup) card.getContentView().findViewById(R.id.ll_satisfaction)).getChildCount());

        tap(card.getContentView().findViewById(R.id.tv_satisfaction));
        Dialog review = ShadowDialog.getLatestDialog();
        // Confirming with no star and no text is refused with a toast, and the collection size of
        // 0 proves nothing was stored.
        tap(review.findViewById(R.id.tv_sure));
        settle(1000);
        assertEquals("请先填写评价！", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.collection("advisor_review").size());

        ((RadioButton) review.findViewById(R.id.radio1)).setChecked(true);
        ((EditText) review.findViewById(R.id.et_kefu)).setText("讲解很细致");
        tap(review.findViewById(R.id.tv_sure));
        settle(1000);
        assertEquals("感谢您的评价！", ShadowToast.getTextOfLatestToast());
        assertTrue(!review.isShowing());
        JsonObject kept = server.collection("advisor_review").get(0).getAsJsonObject();
        // The stored record joins advisor id, star and text: 51 is the first advisor, radio1 is
        // kept as star 3, and the text stays as typed.
        assertEquals("51/3/讲解很细致", kept.get("advisor_id").getAsString() + "/" + kept.get("star").getAsString()
                + "/" + kept.get("content").getAsString());
    }

    /** The advisor's page as an advisor cell opens it: the advisors listed and the tapped one's place. */
    private static BeauticianInfoActivity advisorPage() throws Exception {
        // Two advisors, 51 and 52, with index 0, so the page shows 51, the same advisor the chat
        // review above went to.
        ArrayList<KeFuType> advisors = new ArrayList<>(List.of(new KeFuType("51", "", "小雅", ""), new KeFuType("52", "", "小林", "")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BeauticianInfoActivity.class)
                .putExtra("index", 0).putExtra("advisor_id", advisors);
        BeauticianInfoActivity page = show(Robolectric.buildActivity(BeauticianInfoActivity.class, intent));
        settle(3000);
        return page;
    }

    @Test
    public void anAdvisorsPageOpensItsChatAndShowsTheReviewGivenThere() throws Exception {
        login();
        BeauticianInfoActivity page = advisorPage();
        ViewGroup shown = page.findViewById(android.R.id.content);
        assertTrue(texts(shown).toString(), texts(shown).containsAll(List.of("小雅", "在线", "在线咨询", "电话咨询")));
        // The page's error text must be absent, so loading advisor 51 from the server succeeded.
        assertFalse(texts(shown).toString(), texts(shown).contains("抱歉，出现错误了哦！"));
        assertEquals(4, ((ViewGroup) shown.findViewById(R.id.ll_satisfaction_beautician)).getChildCount());

        // Tapping the online entry starts the advisor's chat through the same resolution helper as
        // the feedback path.
        tap(shown.findViewById(R.id.rl_online));
        settle(3000);
        Activity chat = chat(page);
        settle(500);
        assertTrue(texts(chat.findViewById(android.R.id.content)).containsAll(List.of("专业咨询", "护肤顾问小雅@158664701")));
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_satisfaction));
        Dialog review = ShadowDialog.getLatestDialog();
        ((RadioButton) review.findViewById(R.id.radio1)).setChecked(true);
        ((EditText) review.findViewById(R.id.et_kefu)).setText("讲解很细致");
        tap(review.findViewById(R.id.tv_sure));
        settle(1000);

        // A fresh page instance reloads from the server, so the review shows up only if the server
        // stored it.
        BeauticianInfoActivity again = advisorPage();
        ListView reviews = ((PullToRefreshListView) again.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Selecting the first row after the headers brings the first review into the list's
        // children before its texts are read.
        reviews.setSelection(reviews.getHeaderViewsCount());
        settle(100);
        // The review shows the reviewer, star 3, the text, and a time label for a just-posted
        // review.
        assertTrue(texts(reviews).toString(), texts(reviews).containsAll(List.of("小美", "3", "讲解很细致", "刚刚")));
        tap(again.findViewById(R.id.back_layout));
        assertTrue(again.isFinishing());
    }

    @Test
    public void guestGetsTheServersRefusal() throws Exception {
        // An empty sso is the guest state. The feed request still goes out, and the toast carries
        // the server's refusal.
        UIApplication.mSharePreference.putString("sso", "");
        ServerCenterActivity activity = open();
        activity.findViewById(R.id.feed).performClick();
        settle(3000);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void helpOpensTheHelpCenterAndWechatIdIsCopied() throws Exception {
        login();
        ServerCenterActivity activity = open();
        activity.findViewById(R.id.help).performClick();
        // Help starts HelpActivity directly, with no server call first.
        assertEquals(HelpActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        touch(activity.findViewById(R.id.weixin_layout));
        // The copy waits for a confirmation dialog, and only its confirm writes the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.choice_sure).performClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard's first item holds shop_service as plain text, the id the confirm copied.
        assertEquals("shop_service", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}

/*
 * Shows a feedback screen for test builds: a header describing the installed and newest builds,
 * above five feedback-list tabs inside a StickyLayout. onCreate builds the title bar, the pager
 * with five HonorBetaFragment pages, and a hidden comment bar with an emoji panel, then requests
 * the header config. The response is parsed into a HonorBetaTopEntity and drawn by reDrawTopView,
 * which also measures the header and passes its height to the StickyLayout. StickyLayout calls
 * giveUpTouchEvent, which asks the fragment at currentPage whether its list is at the top, so
 * currentPage must follow the visible tab. Publishing opens HonorBetaIssueActivity for a result,
 * and on return the first tab is refreshed.
 */
package com.android.pba.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ResponseListener;
import com.android.pba.adapter.TabAdapter;
import com.android.pba.util.Logger;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.HonorBetaTopEntity;
import com.android.pba.fragment.HonorBetaFragment;
import com.android.pba.logic.ApkDownloader;
import com.android.pba.view.TabPageIndicator;
import com.google.gson.Gson;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.third.widget.StickyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HonorBetaActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
        EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener,
        StickyLayout.OnGiveUpTouchEventListener {
    /**
     * Collapsible container around the header; it gets the header's measured height from
     * reDrawTopView.
     */
    private StickyLayout stickyLayout;
    private FrameLayout headerFrameLayout;
    private ViewPager viewpager;
    private TabPageIndicator tabPageIndicator;
    private TabAdapter tabAdapter;
    /**
     * tabTitles and frags are parallel lists: the title at index i labels the fragment at index i.
     */
    private List<String> tabTitles;
    private List<Fragment> frags;
    private View mDistanceTop;
    private Context mContext;
    private View sendViewBar;
    /**
     * Views of the bottom comment bar and its emoji panel; the bar starts hidden and is hidden
     * again on every page change.
     */
    private LinearLayout mEmojiLayout;
    private ImageView mEmojiPicView;
    private ImageView mEmojiView;
    private TextView mSendTextView;
    private EmojiconEditText mEmojiEditText;

    /**
     * 头部高度
     */
    private int topHeigth;
    private int topwidth;
    /**
     * Index into frags of the visible tab. It starts at 0 and is updated only in onPageSelected;
     * giveUpTouchEvent relies on it.
     */
    private int currentPage;
    /**
     * Also used as the request tag for the Volley call in getTopData.
     */
    private String TAG = "HonorBetaActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so that the anonymous listeners below can use this activity as a Context.
        mContext = this;
        setContentView(R.layout.activity_honor_beta);
        initTitle("荣誉内测", "发布");
        initView();
        initEmotionView();
        // The request is asynchronous, so the header stays empty until reDrawTopView runs on the
        // response.
        getTopData();
        String from = getIntent().getStringExtra("type");
        // A "type" of "mine" opens at index 4, the last tab. This works here because initView has
        // already set the adapter.
        if(!TextUtils.isEmpty(from)&&from.equals("mine")){
            viewpager.setCurrentItem(4);
        }
    }

    /**
     * The back view finishes the activity, and the tip view opens HonorBetaIssueActivity with
     * request code 0.
     */
    private void initTitle(String titleStr, String tipStr) {
        View backBtn = findViewById(R.id.txt_back);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                HonorBetaActivity.this.finish();
            }
        });
        TextView titleTxtView = (TextView)findViewById(R.id.txt_title);
        titleTxtView.setText(titleStr);

        TextView tipTxtView = (TextView)findViewById(R.id.txt_tip);
        tipTxtView.setVisibility(View.VISIBLE);
        tipTxtView.setText(tipStr);
        tipTxtView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(mContext, HonorBetaIssueActivity.class);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((HonorBetaFragment)frags.get(0)).refreshList();
        tabPageIndicator.setCurrentItem(0);
    }

    private void initView() {

        stickyLayout = (StickyLayout)findViewById(R.id.stickyLayout);
        mDistanceTop = findViewById(R.id.content);
        // With this listener registered, StickyLayout consults giveUpTouchEvent before it takes
        // over a touch.
        stickyLayout.setOnGiveUpTouchEventListener(this);

        tabPageIndicator = (TabPageIndicator)findViewById(R.id.tabPageIndicator);
        viewpager = (ViewPager)findViewById(R.id.viewPager);

        frags = new ArrayList<Fragment>();

        // The newInstance arguments do not follow tab order. Positions 0 to 4 get 1, 3, 4, 5 and
        // 2, so the last tab at index 4 uses argument 2.
        HonorBetaFragment frag1 = HonorBetaFragment.newInstance(1);
        HonorBetaFragment frag2 = HonorBetaFragment.newInstance(3);
        HonorBetaFragment frag3 = HonorBetaFragment.newInstance(4);
        HonorBetaFragment frag4 = HonorBetaFragment.newInstance(5);
        HonorBetaFragment frag5 = HonorBetaFragment.newInstance(2);
        frags.add(frag1);
        frags.add(frag2);
        frags.add(frag3);
        frags.add(frag4);
        frags.add(frag5);

        tabTitles = new ArrayList<String>();
        tabTitles.add("新反馈");
        tabTitles.add("处理中");
        tabTitles.add("已处理");
        tabTitles.add("排行榜");
        tabTitles.add("我的");

        tabAdapter = new TabAdapter(this);
        tabAdapter.setFragments(frags);
        tabAdapter.setTitles(tabTitles);
        viewpager.setAdapter(tabAdapter);
        tabPageIndicator.setViewPager(viewpager);
        // Pager events reach this activity through the indicator, which is bound to the pager on
        // the line before.
        tabPageIndicator.setOnPageChangeListener(this);
    }

    private void initEmotionView() {
        mEmojiEditText = (EmojiconEditText)findViewById(R.id.comment_eet_emojiEditText);
        mEmojiPicView = (ImageView)findViewById(R.id.comment_image_imagebtn);
        mEmojiView = (ImageView)findViewById(R.id.comment_emotion_imagebtn);
        ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams)mEmojiView.getLayoutParams();
        // Sets an 18-pixel left margin on the emoji button; requestLayout is needed because
        // editing the existing params in place does not trigger a new layout.
        margin.setMargins(18, 0, 0, 0);
        mEmojiView.requestLayout();
        mSendTextView = (TextView)findViewById(R.id.comment_send_btn);
        mEmojiLayout = (LinearLayout)findViewById(R.id.emojicons_layout);

        sendViewBar = findViewById(R.id.bottom_comment_layout);
        sendViewBar.setVisibility(View.GONE);
        mEmojiView.setOnClickListener(this);
        mEmojiEditText.setOnClickListener(this);

        // The image button is hidden, so only the emoji button and the text field are reachable in
        // the bar.
        mEmojiPicView.setVisibility(View.GONE);
    }

    private void initTopView() {
    }

    /**
     * Fills the header from the entity, then compares the server's newest_version_code with the
     * installed versionCode. For example, server "120" against installed 118 shows the download
     * button with the newest version name; equal or lower codes hide it and show the up-to-date
     * text.
     */
    private void reDrawTopView(final HonorBetaTopEntity entity) {
        headerFrameLayout = (FrameLayout)findViewById(R.id.header);
        final TextView currentVTxtView = (TextView)findViewById(R.id.txt_current_v);
        final TextView lastVTxtView = (TextView)findViewById(R.id.txt_last_v);
        final TextView downloadTxtView = (TextView)findViewById(R.id.txt_download);
        TextView currentContentTxtView = (TextView)findViewById(R.id.txt_current_content);
        TextView nextContentTxtView = (TextView)findViewById(R.id.txt_next_content);

        // Both package lookups fall back to defaults: an empty version name, and versionCode 0,
        // with which any positive server code counts as newer.
        String currentVersionName = "";
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        currentVTxtView.setText("当前版本: " + Build.MODEL + "  " + currentVersionName);
        currentContentTxtView.setText(entity.getUpdate_content());
        nextContentTxtView.setText(entity.getPlan_content());

        int nowVersionCode = 0;
        try {
            nowVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int redVersionCode = Integer.valueOf(entity.getNewest_version_code()).intValue();
        if (redVersionCode > nowVersionCode) {
            downloadTxtView.setVisibility(View.VISIBLE);
            lastVTxtView.setText(entity.getNewest_version());
            downloadTxtView.setBackgroundResource(R.drawable.corner_deeppink_shape_5);
        } else {
            // INVISIBLE rather than GONE keeps the button's space, so the header layout does not
            // shift.
            downloadTxtView.setVisibility(View.INVISIBLE);
            lastVTxtView.setText("已经是最新体验版");
        }

        // The first tap greys the button and disables clicks before anything else. The download
        // starts only when update_url is non-empty.
        downloadTxtView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                downloadTxtView.setBackgroundResource(R.drawable.gray_shape_corner_5);
                downloadTxtView.setTextColor(Color.parseColor("#e2e2e2"));
                downloadTxtView.setClickable(false);
                if(!TextUtils.isEmpty(entity.getUpdate_url())){
                    ApkDownloader apkDownloader = new ApkDownloader(mContext, entity.getUpdate_url());
                    apkDownloader.start();
                }
                
            }
        });
        // The header's height is known only after layout, so it is read in a pre-draw callback.
        // The callback removes itself through a fresh getViewTreeObserver() call, because the
        // captured observer may no longer be alive by then; this makes it run once. Returning true
        // lets the frame draw.
        final ViewTreeObserver viewTreeObserver = headerFrameLayout.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                topHeigth = headerFrameLayout.getHeight();
                Logger.logDebug("dev", "topHeigth:   " + topHeigth);
                headerFrameLayout.getViewTreeObserver().removeOnPreDrawListener(this);
               
                stickyLayout.setOriginalHeaderHeight(topHeigth);
                return true;
            }
        });

    }

    /**
     * Fetches the header config. config_content is itself a JSON array encoded as a string, so it
     * is parsed a second time, and only element 0 is mapped to HonorBetaTopEntity by Gson.
     * Responses that arrive after finishing are dropped, and so are empty ones. A JSONException is
     * only printed, which leaves the header unfilled. No error listener is passed.
     */
    private void getTopData() {
        String url = "http://app.service.example/api/config/read/config_id/170020/";
        VolleyManager.getInstance().getSimple(url, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (isFinishing()) {
                    return;
                }
                if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String jsonString = jsonObject.getString("config_content");
                        JSONArray jsonArray = new JSONArray(jsonString);
                        JSONObject object = jsonArray.getJSONObject(0);
                        String topcontent = object.toString();
                        HonorBetaTopEntity entity = new Gson().fromJson(topcontent, HonorBetaTopEntity.class);
                        reDrawTopView(entity);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        }, null, TAG);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Records the new index for giveUpTouchEvent and hides the comment bar whenever the tab
     * changes.
     */
    @Override
    public void onPageSelected(int arg0) {
        currentPage = arg0;
        sendViewBar.setVisibility(View.GONE);
    }

    /**
     * Both emoji callbacks edit mEmojiEditText, the only field the emoji panel writes to.
     */
    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(mEmojiEditText);

    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(mEmojiEditText, emojicon);

    }

    private void keybordDismiss(EditText editText) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * For the emoji button, the keyboard is hidden first. If the panel is open, it closes, the
     * icon is restored and the soft input is toggled with focus back on the text field; otherwise
     * the panel just opens. Clicks on the text field also arrive here but fall to default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comment_emotion_imagebtn:
                keybordDismiss(mEmojiEditText);
                if (mEmojiLayout.getVisibility() == View.VISIBLE) {
                    mEmojiLayout.setVisibility(View.GONE);
                    mEmojiView.setImageResource(R.drawable.btn_expression);
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        mEmojiEditText.requestFocus();
                    }
                } else {
                    mEmojiLayout.setVisibility(View.VISIBLE);

                }

                break;
            case R.id.comment_send_btn:
                 ToastUtils.showToast(this, "你还没输入评论内容~");
                break;
            case R.id.comment_image_imagebtn:
                keybordDismiss(mEmojiEditText);
                if (mEmojiLayout.isShown()) {
                    mEmojiLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public boolean giveUpTouchEvent(MotionEvent event) {
        HonorBetaFragment honorBetaFragment = (HonorBetaFragment)frags.get(currentPage);
        return honorBetaFragment.isListAtTop();
    }

    /**
     * Hides the keyboard for whichever view currently has focus, using HIDE_NOT_ALWAYS.
     */
    public void hintInput() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void showInput(View v) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(v, 0);

    }

    /**
     * Only hides the emoji panel; the comment bar and the keyboard are left as they are.
     */
    public void hintEmoj() {
        mEmojiLayout.setVisibility(View.GONE);
    }
}

/*
 * Builds a consultation home screen: a pull-to-refresh list whose header holds two service cards
 * and a row of question-category tabs, a footer row of advisor cards, and a banner fragment.
 * onCreate sets up the views, then getData fires independent requests for the service cards, the
 * categories and the advisors, and adds the banner. The category reply in turn triggers the
 * question request for the selected tab. Question lists are cached per tab index, so going back to
 * a tab reuses its earlier reply. Two tab indicators exist: one scrolls with the header, and one
 * is pinned over the list. A scroll listener shows the pinned one once the header's tab row
 * reaches the top, and tab selection keeps both at the same position.
 */
package com.android.pba.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.BeautyConsultationAdapter;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.BeauticianService;
import com.android.pba.entity.HotQuestionType;
import com.android.pba.entity.KeFuType;
import com.android.pba.entity.Question2Entiy;
import com.android.pba.entity.QuestionListEntiy;
import com.android.pba.fragment.BannerFragment;
import com.android.pba.net.VolleyManager;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.customer.ConsultationHistory;
import com.android.pba.module.customer.QuestionAddActivity;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.TabLayoutIndicator;
import com.android.pba.util.AppUtils;
import com.android.pba.util.ViewFinder;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyConsultationV2Activity extends BaseActivity implements View.OnClickListener {

    private BlankView mBlankView;
    private LinearLayout mLoadLayout;
    private PullToRefreshListView mRefreshListView;
    private ListView mHotQuestionList;
    private LinearLayout mKeFuLayout;
    private ImageView mFreeImg, mProfessionalImg;
    private TextView mFreeTitle, mFreeDesc, mProfessionalTitle, mProfessionalDesc,
            mProfessionalInfo;
    private TabLayoutIndicator mTabLayoutIndicator, mTabLayoutIndicator2;
    private LinearLayout mMoreLayout;
    private LoadDialog mLoadDialog;


    /**
     * Null until the service-card reply arrives. It is replaced wholesale on each reply, not
     * merged.
     */
    private List<BeauticianService> mBeauticianServices;
    /**
     * The same list instance is handed to the adapter in initView. It is therefore only ever
     * refilled with clear and addAll, never reassigned, or the adapter would keep showing the old
     * list.
     */
    private List<Question2Entiy> mQuestions = new ArrayList<Question2Entiy>();
    private BeautyConsultationAdapter mQuestionAdapter;
    /**
     * Declared as an ArrayList so the whole list can go into an Intent as a single extra when an
     * advisor card is tapped.
     */
    private ArrayList<KeFuType> mKeFuTypes = new ArrayList<KeFuType>();
    private List<HotQuestionType> mHotQuestionTypes = new ArrayList<HotQuestionType>();
    /**
     * Caches question lists keyed by category index, using the clamped index doGetQuestion
     * actually requested. A tab with an entry here is shown without a new request. A refresh
     * overwrites only the entry for the current index.
     */
    private SparseArray<List<Question2Entiy>> mAllQuestion = new SparseArray<List<Question2Entiy>>();

    /**
     * Currently selected tab position. A refresh reloads questions for this tab rather than for
     * the first one.
     */
    private int index;
    private LinearLayout mTabLayout;
    /**
     * Scroll distance at which the pinned tab bar appears. It is refreshed from the header row on
     * every scroll event.
     */
    private float offsetY;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set and initView must run before getData. Every response callback
        // writes into views that initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_beautyconsultation_v3);
        initView();
        getData();
        setListener();
    }


    private void setListener() {
        mBlankView.setOnActionClickListener(listener);
        mBlankView.setOnBtnClickListener(listener);
        mTabLayoutIndicator.setOnTabReselectedListener(onTabReselectedListener);
        mTabLayoutIndicator2.setOnTabReselectedListener(onTabReselectedListener);
        // Shows the pinned tab bar once the list has scrolled past the header's tab row
        mRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Holds the last seen height and top of each list row, keyed by adapter position.
            // Scroll distance is rebuilt from these because a ListView does not report an absolute
            // scroll offset.
            private SparseArray<ItemInfo> itemInfos = new SparseArray<ItemInfo>(0);
            private int lastFirstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @SuppressLint("NewApi")
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Recorded for getScrolledY, which sums row heights only up to this position.
                this.lastFirstVisible = firstVisibleItem;
                View firstVisibleView = view.getChildAt(0);
                if (firstVisibleView != null) {
                    ItemInfo itemInfo = itemInfos.get(firstVisibleItem);
                    if (itemInfo == null)
                        itemInfo = new ItemInfo();
                    itemInfo.height = firstVisibleView.getHeight();
                    itemInfo.top = firstVisibleView.getTop();
                    // append on a SparseArray replaces any value already stored for the same key.
                    // Each row's entry is simply refreshed whenever that row is first on screen.
                    itemInfos.append(firstVisibleItem, itemInfo);
                }

                int scrollY = getScrolledY();
                // The header row's top is read on each scroll, because layout has not run in
                // onCreate and the header grows as its replies come.
                offsetY = mMoreLayout.getTop();
                if (scrollY >= offsetY)
                    mTabLayout.setVisibility(View.VISIBLE);
                else if (scrollY <= offsetY)
                    mTabLayout.setVisibility(View.GONE);
            }

            // Adds the stored heights of all rows above the first visible one, then subtracts that
            // row's top, which is zero or negative once it is partly scrolled off. Example: rows 0
            // and 1 recorded as 300 and 120 high, row 2 first visible with top -40, gives 420 + 40
            // = 460. Rows never seen as first visible add nothing, so a fast fling can make the
            // sum short.
            private int getScrolledY() {
                int y = 0;
                for (int i = 0; i < lastFirstVisible; i++) {
                    ItemInfo itemInfo = itemInfos.get(i);
                    if (itemInfo != null)
                        y += itemInfo.height;
                }
                ItemInfo itemInfo = itemInfos.get(lastFirstVisible);
                // If no entry exists, a blank one with top 0 is used, so the result is just the
                // summed heights.
                if (itemInfo == null)
                    itemInfo = new ItemInfo();
                return y - itemInfo.top;
            }

            class ItemInfo {
                int height = 0;
                int top = 0;
            }
        });
    }

    private void getData() {
        // The four loads are independent requests with no ordering between their replies. Both the
        // refresh listener and the blank view's buttons rerun this whole method.
        getBeautifulHome();
        getQuestionType();
        initBannerFragment();
        getKefuData();
    }

    private void initBannerFragment() {
        // Creates the banner with argument 2 and tags it with the same value. replace swaps out
        // any banner already in the container, so a refresh does not stack fragments.
        BannerFragment fragmrnt = BannerFragment.newInstance(String.valueOf(2));
        FragmentTransaction fo = getSupportFragmentManager().beginTransaction();
        fo.replace(R.id.fl_banner, fragmrnt, String.valueOf(2));
        fo.commit();
    }

    private void getQuestionType() {

        VolleyManager.getInstance().getSimple("http://app.consult.example/api/qa/getcategory/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // Each callback returns early once the activity is finishing, so late replies
                // never touch views of a closing screen.
                if (isFinishing())
                    return;
                mLoadLayout.setVisibility(View.GONE);
                if (VolleyManager.getInstance().isEmptyResponse(response)) {
                    // On an empty category list the refresh spinner is stopped here, because no
                    // question request follows to stop it.
                    mRefreshListView.onRefreshComplete();
                    mBlankView.setTipText("获取数据为空");
                    mBlankView.setVisibility(View.VISIBLE);
                } else {
                    mBlankView.setVisibility(View.GONE);
                    Type type = new TypeToken<List<HotQuestionType>>() {}.getType();
                    Gson gson = new Gson();
                    List<HotQuestionType> hotQuestionTypes = gson.fromJson(response, type);
                    // The same list object is refilled in place and handed to both indicators, so
                    // the header tabs and the pinned tabs always show the same categories.
                    mHotQuestionTypes.clear();
                    mHotQuestionTypes.addAll(hotQuestionTypes);
                    mTabLayoutIndicator.setHotQuestionTypes(mHotQuestionTypes);
                    mTabLayoutIndicator.notifyDataSetChanged();
                    mTabLayoutIndicator2.setHotQuestionTypes(mHotQuestionTypes);
                    mTabLayoutIndicator2.notifyDataSetChanged();
                    // Loads questions for the remembered tab. On first load index is 0, the first
                    // category.
                    doGetQuestion(index);
                }
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError e) {
                if (isFinishing())
                    return;
                mLoadLayout.setVisibility(View.GONE);
                String msg = "获取数据失败";
                // Prefers the server-supplied message and falls back to the generic text when it
                // is empty.
                if (!TextUtils.isEmpty(e.getErrMsg()))
                    msg = e.getErrMsg();
                mRefreshListView.onRefreshComplete();
                mBlankView.setTipText(msg);
                mBlankView.setVisibility(View.VISIBLE);
            }
        }, TAG);
    }

    private void getBeautifulHome() {
        VolleyManager.getInstance().getSimple("http://app.consult.example/api/qa/hometop/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (isFinishing())
                    return;
                // An empty reply leaves the service cards as initView left them.
                if (VolleyManager.getInstance().isEmptyResponse(response))
                    return;
                Gson gson = new Gson();
                Type type = new TypeToken<List<BeauticianService>>() {}.getType();
                mBeauticianServices = gson.fromJson(response, type);
                if (mBeauticianServices != null)
                    setBeautifulTop();
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError e) {
                if (isFinishing())
                    return;
                // A failure here only shows a toast built from the error number and message.
                // Unlike the category request, it does not show the blank view.
                ToastUtils.showShortToast(e.getErrNo() + ": " + e.getErrMsg());
            }

        }, TAG);

    }

    /**
     * Routes each service by its link value: the one whose link equals "995" fills the free card,
     * and any other fills the professional card. If several entries match neither, each overwrites
     * the professional card, so the last one wins.
     */
    protected void setBeautifulTop() {
        int mSize = mBeauticianServices.size();
        for (int i = 0; i < mSize; i++) {
            BeauticianService service = mBeauticianServices.get(i);
            if (service.getLink().equals("995")) {
                ImageLoader.getInstance().displayImage(this, service.getUrl(), mFreeImg);
                mFreeTitle.setText(service.getTitle());
                mFreeDesc.setText(service.getDesc());
            } else {
                ImageLoader.getInstance().displayImage(this, service.getUrl(), mProfessionalImg);
                mProfessionalTitle.setText(service.getTitle());
                mProfessionalDesc.setText(service.getDesc());
                mProfessionalInfo.setText(service.getShowtime());
            }
        }
    }

    private void initView() {
        TextView mHeaderName = (TextView) findViewById(R.id.header_name);
        mHeaderName.setText("Bella美容咨询");
        mHeaderName.setTextColor(getResources().getColor(R.color.white));
        // The back arrow is hidden, but the whole back area stays clickable and finishes the
        // activity.
        findViewById(R.id.back_btn).setVisibility(View.INVISIBLE);
        findViewById(R.id.back_layout).setOnClickListener(this);
        findViewById(R.id.header).setBackgroundResource(R.drawable.corner_main_shape);
        ((ImageView) findViewById(R.id.icon_hook)).setImageResource(R.drawable.icon_back_w);
        TextView mSureText = (TextView) findViewById(R.id.sure_text);
        mSureText.setOnClickListener(this);
        // The right-hand header button shows no text; its background icon alone marks it as the
        // history entry.
        mSureText.setText("");
        mSureText.setBackgroundResource(R.drawable.icon_history);
        mSureText.setTextColor(Color.WHITE);
        mBlankView = (BlankView) findViewById(R.id.bv_beaty);
        mBlankView.setTipText("抱歉，出现错误了哦！");
        mBlankView.setActionText("请点此刷新");
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // Headers, the footer and the adapter go onto the inner ListView. The pull-to-refresh
        // wrapper only handles the pull gesture.
        mHotQuestionList = mRefreshListView.getRefreshableView();
        mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLisnrtener();
        mQuestionAdapter = new BeautyConsultationAdapter(this, mQuestions);
        // Inflated with no parent, so the header's views are reachable only through
        // header.findViewById until it is added to the list.
        View header = getLayoutInflater().inflate(R.layout.header_beautyconsultation_list, null);

        mFreeImg = (ImageView) header.findViewById(R.id.iv_free_consultation);
        mFreeTitle = (TextView) header.findViewById(R.id.tv_title_free_consultation);
        mFreeDesc = (TextView) header.findViewById(R.id.tv_title_desc_free_consultation);
        mProfessionalImg = (ImageView) header.findViewById(R.id.iv_professional_consultation);
        mProfessionalTitle = (TextView) header
                .findViewById(R.id.tv_title_professional_consultation);
        mProfessionalDesc = (TextView) header.findViewById(R.id.tv_desc_professional_consultation);
        mProfessionalInfo = (TextView) header.findViewById(R.id.tv_professional_info);
        header.findViewById(R.id.tv_more_quesetion).setOnClickListener(this);
        // This runs before the header is added to the list, so the activity-level lookup finds the
        // copy of this view in the pinned tab bar, not the header's. Both copies open the same
        // screen.
        findViewById(R.id.tv_more_quesetion).setOnClickListener(this);
        header.findViewById(R.id.rl_free_consultation).setOnClickListener(this);
        header.findViewById(R.id.rl_professional_consultation).setOnClickListener(this);
        mTabLayoutIndicator = (TabLayoutIndicator) header.findViewById(R.id.indicator_beauty);
        // Same ordering reason: the header is not attached yet, so this id resolves to the pinned
        // indicator in the activity layout, while the line above got the header's.
        mTabLayoutIndicator2 = (TabLayoutIndicator) findViewById(R.id.indicator_beauty);
        mMoreLayout = (LinearLayout) header.findViewById(R.id.ll_more);
        // Header and footer are added before setAdapter.
        mHotQuestionList.addHeaderView(header);
        View footer = setFootView();
        mHotQuestionList.addFooterView(footer);
        mHotQuestionList.setAdapter(mQuestionAdapter);
        mLoadDialog = new LoadDialog(this, R.style.loading_dialog_themes);
        mTabLayout = (LinearLayout) findViewById(R.id.ll_tab_more);
    }

    private void doGetQuestion(final int mCategoryIndex1) {
        // Clamps the requested tab to the last category. For example, with 5 categories a request
        // for index 7 loads index 4.
        int mCategoryIndex = mCategoryIndex1;
        if (mCategoryIndex >= mHotQuestionTypes.size())
            mCategoryIndex = mHotQuestionTypes.size() - 1;
        Map<String, String> params = new HashMap<String, String>();
        params.put("order", "homehot");
        // Always requests page 1 with 5 items. The shown code never changes page or count, so each
        // tab shows only its first five questions.
        params.put("page", String.valueOf(page));
        params.put("count", String.valueOf(count));
        params.put("category_id", mHotQuestionTypes.get(mCategoryIndex).getId());
        // The clamped index is captured for the callback, so the cache entry is keyed by the
        // category that was actually requested.
        final int pos = mCategoryIndex;
        VolleyManager.getInstance().post("http://app.consult.example/api/qa/questionlist", params, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (isFinishing())
                    return;
                mLoadLayout.setVisibility(View.GONE);
                // The spinner and dialog are dismissed before the empty check, so an empty reply
                // still clears the loading state. It leaves the current list unchanged.
                mLoadDialog.cancel();
                mRefreshListView.onRefreshComplete();
                if (VolleyManager.getInstance().isEmptyResponse(response))
                    return;
                Gson gson = new Gson();
                QuestionListEntiy questionEntity = gson.fromJson(response, QuestionListEntiy.class);
                List<Question2Entiy> mQuestions = questionEntity.getListdata();
                // The list is stored in the cache before being copied into the adapter's list. A
                // later tab switch reads the cached list directly.
                mAllQuestion.put(pos, mQuestions);
                // The outer class name is needed because the local variable above shadows the
                // field of the same name.
                BeautyConsultationV2Activity.this.mQuestions.clear();
                BeautyConsultationV2Activity.this.mQuestions.addAll(mQuestions);
                mQuestionAdapter.notifyDataSetChanged();
            }
        }, new ErrorListener() {

            @Override
            public void onError(VolleyError e) {
                if (isFinishing())
                    return;
                mLoadDialog.cancel();
                mRefreshListView.onRefreshComplete();
            }
        }, TAG);

    }

    private int page = 1;
    private int count = 5;

    private View setFootView() {
        // The footer is inflated once. setKeFu later fills its inner container with one card per
        // advisor.
        View kefuView = getLayoutInflater().inflate(R.layout.kefu_horizontallist, null);
        mKeFuLayout = (LinearLayout) kefuView.findViewById(R.id.ll_kefu);
        return kefuView;
    }

    private void getKefuData() {
        // No error handler is given for this request, so the advisor row keeps whatever it showed
        // before.
        VolleyManager.getInstance().getSimple("http://app.consult.example/api/qa/beautylist/", new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                if (isFinishing())
                    return;
                if (VolleyManager.getInstance().isEmptyResponse(response))
                    return;
                Type type = new TypeToken<List<KeFuType>>() {}.getType();
                Gson gson = new Gson();
                List<KeFuType> kefuTypes = gson.fromJson(response, type);
                mKeFuTypes.clear();
                mKeFuTypes.addAll(kefuTypes);
                setKeFu();
            }
        }, null, TAG);
    }

    private void setKeFu() {
        // Clears the old cards first, so a refresh replaces the row instead of appending
        // duplicates.
        mKeFuLayout.removeAllViews();
        for (int i = 0; i < mKeFuTypes.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.kefu_item, null);
            // Each card is a quarter of the screen width, so four fit across and any more extend
            // the row.
            view.setLayoutParams(new LinearLayout.LayoutParams(UIApplication.ScreenWidth / 4, LinearLayout.LayoutParams.WRAP_CONTENT));
            mKeFuLayout.addView(view);
            // The loop index is copied into a final local so the click handler can capture it.
            final int position = i;
            ImageView kefuImage = (ImageView) ViewFinder.findViewCached(view, R.id.iv_kefu);
            TextView kefuName = (TextView) ViewFinder.findViewCached(view, R.id.tv_kefu_name);
            TextView kefuInfo = (TextView) ViewFinder.findViewCached(view, R.id.tv_kefu_desc);
            KeFuType kefuType = mKeFuTypes.get(i);
            ImageLoader.getInstance().displayCircleImage(BeautyConsultationV2Activity.this,
                    kefuType.getAvatar() + "!appavatar", kefuImage);
            // Shortens the nickname by replacing a fixed prefix. Names without the prefix are
            // shown unchanged.
            kefuName.setText(kefuType.getNickname().replace("Bella美容顾问-", "Bella"));
            kefuInfo.setText(kefuType.getDesc());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BeautyConsultationV2Activity.this,
                            BeauticianInfoActivity.class);
                    // Sends the tapped position together with the full advisor list, so the next
                    // screen can show the chosen advisor among all of them.
                    intent.putExtra("index", position);
                    intent.putExtra("advisor_id", mKeFuTypes);
                    startActivity(intent);
                }
            });
        }
    }

    protected void refreshLisnrtener() {
        // Only the pull-down callback does work. The pull-up callback calls the empty
        // loadMoreInfo, and the mode set in initView allows pulling from the start only.
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshInfo();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreInfo();
            }

        });

    }

    protected void loadMoreInfo() {}

    protected void refreshInfo() {
        // Posting defers the reload to a later pass of the UI thread's queue instead of running it
        // inside the refresh callback.
        mRefreshListView.post(new Runnable() {

            @Override
            public void run() {
                getData();
            }
        });
    }


    /**
     * Shared by both buttons of the blank view, so either one retries every load at once.
     */
    private View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            getData();
        }
    };

    private void startKefu(int type) {

        // Type 0 opens the screen for asking a new question. Any other value starts a chat through
        // the customer-service launcher with fixed arguments.
        switch (type) {
            case 0:
                startActivity(new Intent(BeautyConsultationV2Activity.this, QuestionAddActivity.class));
                break;
            default:
                com.taobao.openimui.CustomerServiceLauncher.getInstance().startBeauticianChat(this,
                        "random", 0);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_layout:
                finish();
                break;
            case R.id.sure_text:
                // Each tap is sent as an analytics event before the login check, so taps are
                // counted even when the user is not logged in.
                MobclickAgent.onEvent(this, "beauty_find_history");
                // The history screen opens only when the login check passes.
                if (AppUtils.checkLoggedIn(this))
                    startActivity(new Intent(this, ConsultationHistory.class));
                break;
            case R.id.tv_more_quesetion:
                MobclickAgent.onEvent(this, "beauty_find_more");
                Intent intent = new Intent(this, MoreQuestionActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_free_consultation:
                MobclickAgent.onEvent(this, "beauty_find_free");
                if (AppUtils.checkLoggedIn(this))
                    startKefu(0);
                break;
            case R.id.rl_professional_consultation:
                MobclickAgent.onEvent(this, "beauty_find_professional");
                if (AppUtils.checkLoggedIn(this))
                    startKefu(1);
                break;
            default:
                break;
        }
    }

    private TabLayoutIndicator.OnTabReselectedListener onTabReselectedListener = new TabLayoutIndicator.OnTabReselectedListener() {

        @Override
        public void onTabReselected(int position) {
            // Stored before anything else so a later refresh reloads this tab.
            index = position;
            List<Question2Entiy> mQuestions = mAllQuestion.get(position);
            // A cached list is shown at once. Otherwise the loading dialog appears and a request
            // is made, and doGetQuestion's callback fills the list and closes the dialog.
            if (mQuestions != null) {
                BeautyConsultationV2Activity.this.mQuestions.clear();
                BeautyConsultationV2Activity.this.mQuestions.addAll(mQuestions);
                mQuestionAdapter.notifyDataSetChanged();
            } else {
                mLoadDialog.show();
                doGetQuestion(position);
            }
            // Moves whichever indicator is not on screen to the new position: the pinned one while
            // the pinned bar is hidden, otherwise the header one. This keeps both tab rows in
            // step.
            if (mTabLayout.getVisibility() == View.GONE)
                mTabLayoutIndicator2.setCurrentItem(position);
            else
                mTabLayoutIndicator.setCurrentItem(position);
            // The analytics event name carries the tab position, so each category is counted
            // separately.
            MobclickAgent.onEvent(BeautyConsultationV2Activity.this,
                    "beauty_find_question_type_" + position);
        }
    };
}

/*
 * Shows an event page: it reads "special_id" from the launching intent, fetches that page's
 * content, and fills a pull-to-refresh list whose header holds a column of banner images and a
 * share button. Once content arrives, a second request fetches current flash-sale statuses and
 * patches them into the loaded entries before the list is redrawn. add2Car reserves one flash-sale
 * item and updates that item's button and the cart badge. A share popup built at creation offers
 * four platforms. A background loop, once started, reloads the page on a fixed cadence until
 * onDestroy clears its flag.
 */
package com.android.pba.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.adapter.AnnulAdapter;
import com.android.pba.adapter.AnualTopAdapter;
import com.android.pba.adapter.PlatformAdapter;
import com.android.pba.dialog.LoadDialog;
import com.android.pba.entity.AnnulEntity;
import com.android.pba.entity.AnnulGoodsEntity;
import com.android.pba.entity.AnnulSnapEntity;
import com.android.pba.entity.Mine;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.SnapEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.shopcart.ShopCartActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.share.ShareHelper;
import com.android.pba.util.AppConfig;
import com.android.pba.util.CartBadgeUtil;
import com.android.pba.util.Logger;
import com.android.pba.util.Navigator;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.pba.view.LoadMoreListView;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 精彩活动 */
public class AnnulActivity extends PBABaseActivity implements View.OnClickListener, LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener, Runnable {
    private static final String TAG = AnnulActivity.class.getSimpleName();
    /**
     * Interval in seconds; initTime aligns the first wait to a multiple of it.
     */
    private static final int REFRESH_TIME = 10;

    private LoadMoreListView mListView;
    private LinearLayout mLoadLayout, mHeaderLayout;
    private BlankView mBlankView;
    private AnnulAdapter adapter;
    private AnnulEntity mAnnulEntity;
    /**
     * This list is handed to AnnulAdapter at creation, so every load clears and refills it in
     * place rather than replacing it.
     */
    private List<AnnulGoodsEntity> ages = new ArrayList<AnnulGoodsEntity>();
    /**
     * Share-platform rows shown by the popup grid, filled once by initPlatForm and cleared in
     * onDestroy.
     */
    private List<MineListEntity> mles = new ArrayList<MineListEntity>();
    private String mSpecial_id;
    private View headerView, mShareLayout;

    private ImageButton mImageButton;
    private GridView mPlatformGridView;
    private PlatformAdapter mCollectAdapter;
    /**
     * Parallel to platformUrls: index i gives the label and icon of one entry, and the same index
     * is the grid position that platformListener switches on.
     */
    private final String[] platforms = new String[] { "微信好友",
            "朋友圈", "新浪微博", "QQ空间" };
    private final int[] platformUrls = new int[] { R.drawable.more_weixin, R.drawable.more_circlefriends, R.drawable.more_weibo, R.drawable.more_zone };
    private PopupWindow mPopupWindow;
    private LoadDialog mLoadDialog;

    private RelativeLayout mCartLayout, mListLayout;
    private TextView mTextView;
    /**
     * The next three fields drive the refresh loop: period is the first sleep in seconds and is
     * zeroed after use, and isRunning is read by run before each pass.
     */
    private Calendar mCalendar;
    private int second = 0;
    private int period = REFRESH_TIME;
    private boolean isRunning = false;
    /**
     * Toast text after a successful reservation; when it is empty, a default message is shown
     * instead.
     */
    String successMsg = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annul);
        // May be null if the extra is absent; the value is sent to the server unchanged.
        mSpecial_id = getIntent().getStringExtra("special_id");
        initView();

    }

    private void initView() {
        // 初始化标题栏
        initToolbar("精彩活动");
        mLoadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mListLayout = (RelativeLayout) findViewById(R.id.list_layout);

        mCartLayout = (RelativeLayout) findViewById(R.id.cart_layout);
        mImageButton = (ImageButton) findViewById(R.id.btn_layout);
        mTextView = (TextView) findViewById(R.id.mine_car_tv_count);
        mCartLayout.setOnClickListener(this);
        mImageButton.setOnClickListener(this);
        mTextView.setOnClickListener(this);

        mBlankView = (BlankView) findViewById(R.id.member_bv_view);
        mBlankView.setTipText("读取数据失败");
        mBlankView.setActionText("点我刷新");
        mBlankView.setOnActionClickListener(listener);
        mBlankView.setOnBtnClickListener(listener);

        mListView = (LoadMoreListView) findViewById(R.id.listView);
        mListView.setCanRefresh(true);
        mListView.setOnRefreshListener(this);
        adapter = new AnnulAdapter(this, ages);
        mListView.setAdapter(adapter);

        // Inflated once and reused; it is attached to the list only in getDataSuccess, after
        // content with banner images has arrived.
        headerView = LayoutInflater.from(this).inflate(R.layout.annul_header_layout, null);
        mHeaderLayout = (LinearLayout) headerView.findViewById(R.id.image_layout);
        mShareLayout = headerView.findViewById(R.id.share_layout);
        mShareLayout.setOnClickListener(this);

        initPopupWindow();
        // -1 marks a first or retry load, so neither callback ends a pull-to-refresh animation.
        doGetDatas(-1);
        // Used only by add2Car to block the screen while a reservation is pending.
        mLoadDialog = new LoadDialog(this);
    }

    /**初始化时间*/
    private void initTime() {
        mCalendar = Calendar.getInstance();
        second = mCalendar.get(Calendar.SECOND);
        Logger.logInfo(TAG, "当前秒数:" + second);
        int remainder = second % REFRESH_TIME;
        Logger.logInfo(TAG, "当前余数:" + remainder);
        period = REFRESH_TIME - remainder;
        Logger.logInfo(TAG, "第一次刷新的秒数:" + period);
        start();
    }

    /**
     * Each call starts a new thread that runs run() on this instance; isRunning is set first so
     * the loop is entered.
     */
    private void start() {
        this.isRunning = true;
        new Thread(this).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTextView != null) {
            // The badge count comes from the app-wide object map entry "mine". The badge is hidden
            // when that key is absent or maps to null.
            if (UIApplication.getInstance().getObjMap().containsKey("mine")) {
                Object object = UIApplication.getInstance().getObjMap().get("mine");
                if (object != null) {
                    Mine mine = (Mine) object;
                    CartBadgeUtil.setBadgeText(mTextView, mine.getCart_goods_total_num());
                } else {
                    mTextView.setVisibility(View.GONE);
                }

            } else {
                mTextView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The popup fills the screen. Both the cancel button and the transparent area route through
     * onClick to dismiss it. initPlatForm runs before the adapter is built so the grid has its
     * entries.
     */
    public void initPopupWindow() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share_platform, null);
        contentView.findViewById(R.id.popupwindow_cancle).setOnClickListener(this);
        contentView.findViewById(R.id.transparent_).setOnClickListener(this);
        initPlatForm();
        mPlatformGridView = (GridView) contentView.findViewById(R.id.platform_gridview);
        mCollectAdapter = new PlatformAdapter(AnnulActivity.this, mles);
        mPlatformGridView.setAdapter(mCollectAdapter);
        mPlatformGridView.setOnItemClickListener(platformListener);

        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setAnimationStyle(R.style.PopupWindow_share);
        mPopupWindow.update();
    }

    private void initPlatForm() {
        // Fills the list only while it is empty, so a repeated call adds no duplicate rows.
        if (mles == null || mles.size() <= 0) {
            int size = platforms.length;
            for (int i = 0; i < size; i++) {
                MineListEntity mp = new MineListEntity();
                mp.setId(String.valueOf(i));
                mp.setName(platforms[i]);
                mp.setUrl(platformUrls[i]);
                if (mp != null) {
                    mles.add(mp);
                }
            }
        }
    }

    /**
     * refreshType 1 marks a pull-to-refresh or timer reload, and only then does either callback
     * call onRefreshComplete.
     */
    private void doGetDatas(final int refreshType) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("special_id", mSpecial_id);
        VolleyManager.getInstance().getWithParams("https://app.shop.example/api/special/content/", map, new ResponseListener<String>() {

            @Override
            public void onResponse(String response) {
                // Skips all view changes once the activity is finishing.
                if (!isFinishing()) {
                    mLoadLayout.setVisibility(View.GONE);
                    if (refreshType == 1) {
                        mListView.onRefreshComplete();
                    }
                    // Restores the list area in case an earlier failure hid it behind the blank
                    // view.
                    if (mListLayout.getVisibility() == View.GONE)
                        mListLayout.setVisibility(View.VISIBLE);
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        getDataSuccess(response);
                    } else {
                        setBlankView("读取不到数据");
                    }
                }
            }

        }, new ErrorListener() {

            @Override
            public void onError(VolleyError volleyError) {
                if (!isFinishing()) {
                    mLoadLayout.setVisibility(View.GONE);
                    if (refreshType == 1) {
                        mListView.onRefreshComplete();
                    }
                    // Falls back to a default message when the error carries none.
                    String errMsg = TextUtils.isEmpty(volleyError.getErrMsg()) ? "获取数据失败" : volleyError.getErrMsg();
                    setBlankView(errMsg);
                }
            }
        }, "AnnulActivity_doGetDatas");
        addVolleyTag("AnnulActivity_doGetDatas");

    }

    /**
     * An empty message does nothing, leaving the current views as they are.
     */
    private void setBlankView(String str) {
        if (!TextUtils.isEmpty(str)) {
            mBlankView.setTipText(str);
            mBlankView.setVisibility(View.VISIBLE);
            mListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the goods are copied first, then, if flash sales exist, one synthetic entry
     * holding them is inserted at index 0. Example: 5 goods plus flash sales give 6 entries, with
     * the flash-sale block first.
     */
    private void getDataSuccess(String response) {
        Gson gson = new Gson();
        mAnnulEntity = gson.fromJson(response, AnnulEntity.class);
        if (mAnnulEntity != null) {
            ages.clear();
            if (mAnnulEntity.getGoods() != null && !mAnnulEntity.getGoods().isEmpty()) {
                ages.addAll(mAnnulEntity.getGoods());
            }
            if (mAnnulEntity.getSnap_ups() != null && !mAnnulEntity.getSnap_ups().isEmpty()) {
                AnnulGoodsEntity annulGoodsEntity = new AnnulGoodsEntity();
                annulGoodsEntity.setSnap_ups(mAnnulEntity.getSnap_ups());
                ages.add(0, annulGoodsEntity);
            }

            // The header is rebuilt only when the content list is non-empty; on a refresh with no
            // images, the previous header stays. Removing before re-adding keeps the header from
            // being attached twice.
            if (mAnnulEntity.getSpecial_content() != null && !mAnnulEntity.getSpecial_content().isEmpty()) {
                int size = mAnnulEntity.getSpecial_content().size();
                mListView.removeHeaderView(headerView);
                mHeaderLayout.removeAllViews();

                // Each entry is a string list. Element 0 goes to the image loader. When there are
                // exactly three elements, elements 1 and 2 are parsed as width and height.
                for (int i = 0; i < size; i++) {
                    ImageView imageView = new ImageView(this);
                    // On 400 dpi screens the width is ignored and the height is 1.5 times the
                    // listed value. Example: a listed height of 200 gives 300 px.
                    if (UIApplication.densityDpi == 400 && mAnnulEntity.getSpecial_content().get(i) != null
                            && mAnnulEntity.getSpecial_content().get(i).size() == 3) {
                        int width = Integer.parseInt(mAnnulEntity.getSpecial_content().get(i).get(1));
                        int height = Integer.parseInt(mAnnulEntity.getSpecial_content().get(i).get(2));

                        int top = 3 * height / 2;
                        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, top);
                        imageView.setLayoutParams(para);

                    } else if (mAnnulEntity.getSpecial_content().get(i) != null && mAnnulEntity.getSpecial_content().get(i).size() == 3) {
                        int width = Integer.parseInt(mAnnulEntity.getSpecial_content().get(i).get(1));
                        int height = Integer.parseInt(mAnnulEntity.getSpecial_content().get(i).get(2));

                        // Keeps the aspect ratio at full screen width, with truncating integer
                        // division. Example: screen 1080, width 750, height 500 gives 720. A width
                        // of 0 throws ArithmeticException, and non-numeric text throws
                        // NumberFormatException.
                        int top = UIApplication.ScreenWidth * height / width;
                        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, top);
                        imageView.setLayoutParams(para);

                    } else {
                        // Without size data the image height follows the loaded bitmap.
                        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        imageView.setLayoutParams(para);
                    }

                    // Stretches the bitmap to fill the computed box exactly.
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    List<List<String>> special_content = mAnnulEntity.getSpecial_content();
                    if (special_content != null && special_content.get(i) != null && !special_content.get(i).isEmpty()) {
                        ImageLoader.getInstance().displayImage(this, special_content.get(i).get(0), imageView);

                    }
                    mHeaderLayout.addView(imageView);

                }

                mListView.addHeaderView(headerView);
            }

            System.out.println("===长度===" + ages.size());
            adapter.notifyDataSetChanged();
            // Runs after mAnnulEntity is assigned, because the status request reads its flash-sale
            // list.
            doGetSnapsStates();
        }
    }

    /**获取秒杀商品的状态*/
    private void doGetSnapsStates() {
        // Joins the trimmed ids with commas. Example: "12 " and "15" become "12,15". The null
        // error listener means a failed request is ignored and the statuses from the content
        // response stay as they were.
        if (mAnnulEntity.getSnap_ups() != null && !mAnnulEntity.getSnap_ups().isEmpty()) {
            int size = mAnnulEntity.getSnap_ups().size();
            StringBuilder sb = new StringBuilder();// 此参数获取 snaps ids:
            for (int i = 0; i < size; i++) {
                sb.append(mAnnulEntity.getSnap_ups().get(i).getSnap_up_id().trim());
                if (i != size - 1) {
                    sb.append(",");
                }
            }
            Logger.logInfo(TAG, "去获取抢购商品的参数: " + sb.toString());
            // Only a single entry with a blank id yields an empty string, and then no request is
            // sent.
            if (sb.toString() == null || TextUtils.isEmpty(sb.toString())) {
                return;
            }
            Map<String, String> map = new HashMap<String, String>();
            map.put("snap_up_ids", sb.toString()); // 请求参数
            VolleyManager.getInstance().getWithParams("https://app.shop.example/api/snapup/content/", map, new ResponseListener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        // The response is parsed as a JSON array of SnapEntity.
                        Type type = new TypeToken<List<SnapEntity>>() {
                        }.getType();
                        List<SnapEntity> ses = new Gson().fromJson(response, type);
                        notifyShopStateChanged(ses);
                    }
                }

            }, null, "AnnulActivity_doGetSnapsStates");
            addVolleyTag("AnnulActivity_doGetSnapsStates");
        }
    }

    /**根据服务器返回商品状态 改变秒杀 商品状态*/
    private void notifyShopStateChanged(List<SnapEntity> ses) {
        // Pairs entries by index up to the shorter list and copies a status only when the ids at
        // that index match. Example: local A,B,C against server A,C updates A only, because B and
        // C differ at index 1 and index 2 is never reached.
        int size = mAnnulEntity.getSnap_ups().size();
        int compareSize = size > ses.size() ? ses.size() : size;
        for (int i = 0; i < compareSize; i++) {
            if (mAnnulEntity.getSnap_ups().get(i).getSnap_up_id().trim().equals(ses.get(i).getSnap_up_id().trim())) {
                mAnnulEntity.getSnap_ups().get(i).setStatus(ses.get(i).getStatus());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Retry handler for the blank view's action and button: it shows the loading layout, hides the
     * other views and reloads with -1.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLoadLayout.setVisibility(View.VISIBLE);
            mBlankView.setVisibility(View.GONE);
            mListLayout.setVisibility(View.GONE);
            doGetDatas(-1);
        }
    };

    /** 抢购礼包商品购买 */
    public void add2Car(final AnnulSnapEntity snapEntity, final Button view) {
        mLoadDialog.show();
        Map<String, String> map = new HashMap<String, String>();
        String snap_up_id = "";
        if (snapEntity != null && !TextUtils.isEmpty(snapEntity.getSnap_up_id())) {
            snap_up_id = snapEntity.getSnap_up_id();
        }
        map.put("snap_up_id", snap_up_id);
        VolleyManager.getInstance().getWithParams("https://app.shop.example/api/snapup/snapup/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isFinishing()) {
                    mLoadDialog.dismiss();

                    ToastUtils.showShortToast(TextUtils.isEmpty(successMsg) ? "抢购成功" : successMsg);
                    // Requests a fresh cart count before refreshing the badge on mTextView.
                    CartBadgeUtil.updateCartCount(null);
                    CartBadgeUtil.refreshCartBadge(mTextView);
                    // Status 35 is written on success; the error path writes 40 for sold out.
                    snapEntity.setStatus(String.valueOf(35));
                    view.setText("已抢购");
                    view.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                    view.setEnabled(false);
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError volleyError) {
                if (!isFinishing()) {
                    mLoadDialog.dismiss();
                    ToastUtils.showShortToast(TextUtils.isEmpty(volleyError.getErrMsg()) ? "加入购物车失败" : volleyError.getErrMsg());
                    // Only error number "150003" marks the item sold out and disables the button;
                    // other errors just show a toast.
                    if (!TextUtils.isEmpty(volleyError.getErrNo()) && volleyError.getErrNo().equals("150003")) {
                        snapEntity.setStatus(String.valueOf(40));
                        view.setText("全部售罄");
                        view.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                        view.setEnabled(false);
                    }
                }
            }
        }, "AnnulActivity_add2Car");
        addVolleyTag("AnnulActivity_add2Car");
    }

    @Override
    public void onClick(View v) {
        // Handles the header share button, the three toolbar cart views and both popup dismiss
        // targets.
        switch (v.getId()) {
        case R.id.share_layout:
            // Anchors the full-screen popup at the bottom of the root view R.id.main.
            mPopupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
            break;
        case R.id.cart_layout:
        case R.id.mine_car_tv_count:
        case R.id.btn_layout:
            Navigator.startActivity(AnnulActivity.this, ShopCartActivity.class);
            break;
        case R.id.popupwindow_cancle:
            mPopupWindow.dismiss();
            break;
        case R.id.transparent_:
            mPopupWindow.dismiss();
            break;

        }

    }

    /**
     * Sharing needs loaded content; before the first successful load it only shows a toast and
     * closes the popup. A new ShareHelper is built on each click, with the link path
     * "/zt/<special_id>/".
     */
    private AdapterView.OnItemClickListener platformListener = new AdapterView.OnItemClickListener() {

        private ShareHelper shareHelper;

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
            if (mAnnulEntity == null) {
                ToastUtils.showShortToast("获取数据失败,无法分享");
                mPopupWindow.dismiss();
                return;
            }
            String title = TextUtils.isEmpty(mAnnulEntity.getSpecial_title()) ? "" : mAnnulEntity.getSpecial_title();
            String text = TextUtils.isEmpty(mAnnulEntity.getSpecial_title()) ? "" : mAnnulEntity.getSpecial_title();
            String image = TextUtils.isEmpty(mAnnulEntity.getShare_picture()) ? "" : mAnnulEntity.getShare_picture();
            shareHelper = new ShareHelper(image, title, text, mAnnulEntity.getSpecial_id(), "/zt/" + mAnnulEntity.getSpecial_id() + "/", AnnulActivity.this);
            switch (position) {
            case 0:// 微信好友
                shareHelper.showShare(false, "Wechat", false);
                // Set only for the two WeChat targets.
                AppConfig.isUpdateChecked = true;
                break;
            case 1:// 微信朋友圈
                shareHelper.showShare(false, "WechatMoments", false);
                AppConfig.isUpdateChecked = true;
                break;
            case 2:// 新浪微博
                shareHelper.showShare(false, "SinaWeibo", false);
                break;
            case 3:// QQ空间
                shareHelper.showShare(false, "QZone", false);
                break;
            }
            mPopupWindow.dismiss();
        }
    };

    /**
     * No paging: the whole page is reloaded instead.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Type 1 makes the callbacks end the pull-to-refresh animation.
        doGetDatas(1);
    }

    @Override
    public void run() {
        // isRunning is checked only before each sleep, so a pass already sleeping when onDestroy
        // runs still issues one more request; its callbacks are guarded by isFinishing.
        while (isRunning) {
            int sleepTime;
            // 第一次按对齐后的秒数等待，之后每次10秒
            if (period > 0) {
                sleepTime = period;
                period = 0;
            } else {
                sleepTime = 10;
            }
            try {
                Thread.sleep(sleepTime * 1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            doGetDatas(1);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the reload loop at its next check, empties both lists, and cancels the countdown
        // timers held in the top adapter's two maps.
        this.isRunning = false;
        ages.clear();
        mles.clear();
        if (adapter != null) {
            AnualTopAdapter aTopAdapter = adapter.getAnualTopAdapter();
            if (aTopAdapter != null) {
                cancleTimers(aTopAdapter.getTaskTimer());
                cancleTimers(aTopAdapter.getEndTimer());
            }

        }
        super.onDestroy();
    }

    /**
     * Cancels each non-null timer; a null or empty map does nothing, and the map itself is not
     * cleared.
     */
    private void cancleTimers(HashMap<String, CountDownTimer> timers) {
        if (timers != null && !timers.isEmpty()) {
            for (String key : timers.keySet()) {
                CountDownTimer timer = timers.get(key);
                if (timer != null) {
                    timer.cancel();
                }
            }
        }
    }
}

/*
 * Shows a promotional special page. onCreate reads the special id and builds the views.
 * loadContent then fetches the special, and renderContent turns it into a goods list plus a header
 * of sized banner images. loadSnapUpStatus follows with a second request, whose statuses
 * updateSnapUpStatus writes back into the parsed entity. snapUp sends one flash-buy request from a
 * list button and updates that button, the entity status and the shared cart count. A share popup
 * maps grid positions to share targets, and every request is tagged with the activity so onDestroy
 * can cancel them along with the adapter's countdown timers.
 */
package com.android.pba;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.pba.dialog.LoadingDialog;
import com.android.pba.adapter.AnnulAdapterTimers;
import com.android.pba.adapter.AnnulGoodsAdapter;
import com.android.pba.adapter.SharePlatformAdapter;
import com.android.pba.share.ShareHelper;
import com.android.pba.entity.AnnulEntity;
import com.android.pba.entity.AnnulGoodsEntity;
import com.android.pba.entity.AnnulSnapEntity;
import com.android.pba.entity.MineListEntity;
import com.android.pba.entity.SnapEntity;
import com.android.pba.image.ImageOptions;
import com.android.pba.net.ApiRequest;
import com.android.pba.net.RequestManager;
import com.android.pba.util.Constants;
import com.android.pba.util.LogUtil;
import com.android.pba.util.ToastUtil;
import com.android.pba.view.BlankView;
import com.android.pba.view.ImageView;
import com.android.pba.view.LoadMoreListView;
import com.android.pba.wxapi.WXPayEntryActivity;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 专题活动页面
 */
public class AnnulActivity extends BaseFragmentActivity implements View.OnClickListener,
        LoadMoreListView.OnLoadMoreListener, LoadMoreListView.OnRefreshListener2, Runnable {

    /**
     * Log tag used for the snap-up id debug line in loadSnapUpStatus.
     */
    private final static String TAG = AnnulActivity.class.getSimpleName();
    /**
     * 活动ID
     */
    private String specialId;
    private LoadMoreListView listView;
    /**
     * Adapter over goodsList; the same list instance is cleared and refilled on every load, so the
     * field must not be reassigned.
     */
    private AnnulGoodsAdapter adapter;
    /**
     * 解析到列表中
     */
    private List<AnnulGoodsEntity> goodsList = new ArrayList<AnnulGoodsEntity>();
    /**
     * 显示头头部信息
     */
    private View headerView;
    private LinearLayout imageLayout;
    private LinearLayout shareLayout;
    private RequestQueue requestQueue;

    /**
     * Last parsed response; it stays null until the first successful load, and the share listener
     * checks for that before sharing.
     */
    private AnnulEntity annulEntity;

    /**
     * 分享
     */

    private SharePlatformAdapter shareAdapter;

    /** 分享弹出窗口 **/
    private PopupWindow sharePopup;

    /**
     * 分享选项
     */
    private GridView platformGrid;
    /**
     * Built once by initPlatforms; entry i here is grid position i, which shareItemClickListener
     * maps to a share target.
     */
    private List<MineListEntity> platformList = new ArrayList<MineListEntity>();
    /**
     * Parallel to platformIcons: index i supplies both the name and the icon of platform i.
     */
    private final String[] platformNames = {"微信好友", "朋友圈", "新浪微博", "QQ空间"};
    private final int[] platformIcons = {R.drawable.more_weixin, R.drawable.more_circlefriends,
            R.drawable.more_weibo, R.drawable.more_zone};
    /**
     * loadingLayout, listLayout and blankView are the loading, content and error states that the
     * load callbacks switch between.
     */
    private LinearLayout loadingLayout;
    private RelativeLayout listLayout;
    private BlankView blankView;

    private LoadingDialog loadingDialog;
    /**
     * 用于提示与抢购相关的信息
     */
    String resultMessage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_annul);
        // Read once; every content request sends it as the special_id parameter.
        specialId = getIntent().getStringExtra("special_id");
        // Shared Volley queue; every request in this activity is added here with the activity as
        // its tag.
        requestQueue = RequestManager.getInstance();
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.header_name)).setText("精彩活动");
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);

        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        listLayout = (RelativeLayout) findViewById(R.id.list_layout);
        // The cart container, its button and the count badge share one click branch that opens the
        // payment screen.
        cartLayout = (RelativeLayout) findViewById(R.id.cart_layout);
        btnLayout = (ImageButton)findViewById(R.id.btn_layout);
        cartCountView = (TextView) findViewById(R.id.mine_car_tv_count);
        cartLayout.setOnClickListener(this);
        btnLayout.setOnClickListener(this);
        cartCountView.setOnClickListener(this);
        
        blankView = (BlankView) findViewById(R.id.member_bv_view);
        blankView.setTipText("读取数据失败");
        blankView.setActionText("点我刷新");
        // Both the action text and the button of the blank view trigger the same full reload.
        blankView.setOnActionClickListener(retryListener);

        blankView.setOnBtnClickListener(retryListener);

        listView = (LoadMoreListView) findViewById(R.id.listView);
        // Pull-to-refresh calls onRefresh, which reloads with type 1 so the refresh indicator is
        // closed when the load ends.
        listView.setCanRefresh(true);
        listView.setOnRefreshListener(this);
        adapter = new AnnulGoodsAdapter(this, goodsList);
        listView.setAdapter(adapter);

        // Inflated without a parent; only renderContent attaches it to the list, and only once the
        // special has banner content.
        headerView = LayoutInflater.from(this).inflate(R.layout.annul_header_layout, null);
        imageLayout = (LinearLayout) headerView.findViewById(R.id.image_layout);

        shareLayout = (LinearLayout) headerView.findViewById(R.id.share_layout);
        shareLayout.setOnClickListener(this);
        // The popup must exist before any click on shareLayout, because that click shows it.
        initSharePopup();
        // The first load uses type -1, so no refresh indicator is closed; loadingLayout stays
        // visible until a response or an error arrives.
        loadContent(-1);
        
        // Shown for the duration of each snapUp request and dismissed in both of its callbacks.
        loadingDialog = new LoadingDialog(AnnulActivity.this); 
    }
    private RelativeLayout cartLayout;
    private ImageButton btnLayout;
    private TextView cartCountView;
    @Override
    protected void onResume() {
        // Re-reads the shared UIApplication.memoryCacheSize each time the activity resumes; a
        // count of zero or below is shown as 0.
        super.onResume();  
        if(cartCountView!=null){
        	if(UIApplication.memoryCacheSize>0){
        		cartCountView.setText(String.valueOf(UIApplication.memoryCacheSize));
        	}else{
        		cartCountView.setText(String.valueOf(0));
        	}
        }
    }

    /**
     * 初始化分享窗口
     */
    public void initSharePopup() {
        // The full-screen popup's transparent area and cancel button both route through onClick,
        // which dismisses it.
        View popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_share_platform, null);
        popupView.findViewById(R.id.popupwindow_cancle).setOnClickListener(this);
        popupView.findViewById(R.id.transparent_).setOnClickListener(this);

        // Must run before the adapter is created, so platformList already holds its four entries.
        initPlatforms();
        platformGrid = (GridView) popupView.findViewById(R.id.platform_gridview);
        shareAdapter = new SharePlatformAdapter(this, platformList);

        platformGrid.setAdapter(shareAdapter);
        platformGrid.setOnItemClickListener(shareItemClickListener);

        sharePopup = new PopupWindow(popupView, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        sharePopup.setFocusable(true);
        sharePopup.setOutsideTouchable(true);
        // A background drawable is what lets a PopupWindow react to outside touches and the back
        // key; with setOutsideTouchable, a tap outside closes it.
        sharePopup.setBackgroundDrawable(new BitmapDrawable());
        // 自定义的动画
        sharePopup.setAnimationStyle(R.style.PopupWindow_share);

        sharePopup.update();
    }

    /**
     * 准备分享平台
     */
    private void initPlatforms() {
        // Filled only when empty, so repeated calls do not duplicate entries.
        if (platformList == null || platformList.size() <= 0) {
            for (int i = 0, size = platformNames.length; i < size; i++) {
                MineListEntity entity = new MineListEntity();
                entity.setId(String.valueOf(i));
                entity.setName(platformNames[i]);
                entity.setUrl(platformIcons[i]);
                if (entity != null) {
                    platformList.add(entity);
                }
            }
        }

    }

    /**
     * 重试，刷新数据
     */
    View.OnClickListener retryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns to the loading state before reloading, hiding both the error view and the
            // list.
            loadingLayout.setVisibility(View.VISIBLE);
            blankView.setVisibility(View.GONE);
            listLayout.setVisibility(View.GONE);
            loadContent(-1);
        }
    };

    /**
     * 从服务器加载数据
     */
    private void loadContent(final int type) {
        // type is 1 for pull-to-refresh and for the loop in run, and -1 for the first load and for
        // retries; only type 1 ends the list's refresh animation.
        ApiRequest apiRequest = ApiRequest.newInstance();
        apiRequest.setUrl("https://api.store.example/api/special/content/");
        apiRequest.addParam("special_id", specialId);

        StringRequest request = new StringRequest(apiRequest.build(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loadingLayout.setVisibility(View.GONE);
                        if (type == 1) {
                            listView.onRefreshComplete();
                        }

                        // Makes the list visible again even if an earlier failure hid it through
                        // showTip.
                        if (listLayout.getVisibility() == View.GONE) {
                            listLayout.setVisibility(View.VISIBLE);
                        }
                        // A response that ApiRequest.isError flags shows the blank view instead of
                        // being rendered.
                        if (!ApiRequest.isError(response)) {
                            renderContent(response);
                        }else{
                            showTip("读取不到数据");
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loadingLayout.setVisibility(View.GONE);
                        if (type == 1) {
                            listView.onRefreshComplete();
                        }

                        // A non-empty string from b() on the error replaces the default message.
                        String msg = "获取数据失败";
                        if (!TextUtils.isEmpty(error.b())) {
                            msg = error.b();
                        }
                        showTip(msg);
                    }
                });

        // The tag lets onDestroy cancel this request through requestQueue.cancelAll(this).
        request.setTag(this);
        requestQueue.add(request);
    }

    /**
     * 当读取数据失败时，显示空视图和提示信息
     */
    private void showTip(String tipText) {
        // An empty tip is ignored, leaving the current view state unchanged.
        if (!TextUtils.isEmpty(tipText)) {
            blankView.setTipText(tipText);
            blankView.setVisibility(View.VISIBLE);
            listLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 解析内容
     */
    private void renderContent(String response) {
        // Gson returns null for an empty body; in that case nothing changes and the snap-up
        // request is not sent.
        annulEntity = (AnnulEntity) new Gson().fromJson(response, AnnulEntity.class);
        if (annulEntity != null) {
            // The list is rebuilt from scratch, so a refresh replaces rows rather than appending
            // them.
            goodsList.clear();

            if (annulEntity.getGoods() != null && !annulEntity.getGoods().isEmpty()) {
                goodsList.addAll(annulEntity.getGoods());
            }

            // All snap-ups are packed into one synthetic goods row at index 0, ahead of the
            // regular goods; for example, 5 goods and 2 snap-ups give 6 rows.
            if (annulEntity.getSnap_ups() != null && !annulEntity.getSnap_ups().isEmpty()) {
                AnnulGoodsEntity goods = new AnnulGoodsEntity();
                goods.setSnap_ups(annulEntity.getSnap_ups());
                goodsList.add(0, goods);
            }

            // The header is rebuilt only when special_content is non-empty; otherwise any header
            // from an earlier load stays attached.
            if (annulEntity.getSpecial_content() != null && !annulEntity.getSpecial_content().isEmpty()) {
                ImageView topImageView;
                int count = annulEntity.getSpecial_content().size();
                // Removing the header and its images first keeps repeated refreshes from stacking
                // duplicate headers or banners.
                listView.removeHeaderView(headerView);
                imageLayout.removeAllViews();
                
                for (int i = 0; i < count; i++) {
                    topImageView = new com.android.pba.view.ImageView(this);
                    // Each content entry is read as [image url, width, height]. Entries of exactly
                    // three items get a fixed height, and any other entry uses WRAP_CONTENT.
                    if ( UIApplication.screenDensity == 400
                            && annulEntity.getSpecial_content().get(i) != null
                            && annulEntity.getSpecial_content().get(i).size() == 3) {
                    	int width = Integer.parseInt(annulEntity.getSpecial_content().get(i).get(1));
                    	int height = Integer.parseInt(annulEntity.getSpecial_content().get(i).get(2));
                    	// When screenDensity is 400, the height is scaled by 3/2 in integer math,
                    	// so 200 becomes 300; width plays no part in this branch.
                    	int newHeight = height*3/2;
                    	 android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                                 LinearLayout.LayoutParams.MATCH_PARENT, newHeight);
                         topImageView.setLayoutParams(params);
        			}else if ( annulEntity.getSpecial_content().get(i) != null
                            && annulEntity.getSpecial_content().get(i).size() == 3) {

                    	int width = Integer.parseInt(annulEntity.getSpecial_content().get(i).get(1));
                    	int height = Integer.parseInt(annulEntity.getSpecial_content().get(i).get(2));
                    	// Scales the height to the screen width and keeps the aspect ratio;
                    	// multiplying before dividing keeps integer precision, e.g. 300 * 1080 /
                    	// 750 = 432. Width and height must parse as integers, and width must be
                    	// nonzero.
                    	height = height  * UIApplication.screenWidth / width;
                       
                    	android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, height);
                        topImageView.setLayoutParams(params);
                    } else {

                        android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        topImageView.setLayoutParams(params);

                    }
                    topImageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                    topImageView.setOptionType(2);
                    List<List<String>> contentImages = annulEntity.getSpecial_content();
                    // Only the first item of an entry is used as the image url; an empty entry
                    // still adds an image view with no picture.
                    if (contentImages != null && contentImages.get(i) != null && !contentImages.get(i).isEmpty()) {
                        UIApplication.imageLoader.displayImage(contentImages.get(i).get(0), topImageView,
                                UIApplication.cornerDisplayOptions, new ImageOptions());
                    }
                    imageLayout.addView(topImageView);
                }
                listView.addHeaderView(headerView);
            }

            System.out.println("===长度==="+goodsList.size());
            adapter.notifyDataSetChanged();
     
            // Chained after rendering because the status request needs the freshly parsed
            // snap_ups.
            loadSnapUpStatus();
        }
    }

    /**
     * 加载抢购商品
     */
    private void loadSnapUpStatus() {
        if (annulEntity.getSnap_ups() != null && !annulEntity.getSnap_ups().isEmpty()) {
            int size = annulEntity.getSnap_ups().size();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < size; i++) {
                // Ids are trimmed and joined with commas; for example, "12", " 15" and "20" give
                // "12,15,20".
                builder.append(annulEntity.getSnap_ups().get(i).getSnap_up_id().trim());
                if (i != size - 1) {
                    builder.append(",");
                }
            }
            LogUtil.debug(TAG, "去获取抢购商品的参数: " + builder.toString());

            // builder.toString() is never null; it is empty only for a single snap-up whose id
            // trims to nothing, and then no request is sent.
            if (builder.toString() == null || TextUtils.isEmpty(builder.toString())) {
                return;
            }

            ApiRequest apiRequest = ApiRequest.newInstance();
            apiRequest.setUrl("https://api.store.example/api/snapup/content/");
            apiRequest.addParam("snap_up_ids", builder.toString());

            StringRequest request = new StringRequest(apiRequest.build(),
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            if (!ApiRequest.isError(response)) {
                                // The body is parsed as a JSON array of SnapEntity; a failed
                                // request is ignored and the earlier statuses remain.
                                Type type = new TypeToken<List<SnapEntity>>() {
                                }.getType();
                                List<SnapEntity> entitys = new Gson().fromJson(response, type);
                                updateSnapUpStatus(entitys);
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
            request.setTag(this);
            requestQueue.add(request);
        }
    }

    /**
     * 更新抢购状态
     */
    private void updateSnapUpStatus(List<SnapEntity> entitys) {
        // Walks both lists in step up to the shorter length; for example, 3 local and 2 returned
        // snap-ups compare indexes 0 and 1 only.
        int srcCount = annulEntity.getSnap_ups().size();
        int count = 0;
        if (srcCount > entitys.size()) {
            count = entitys.size();
        } else {
            count = srcCount;
        }
        for (int i = 0; i < count; i++) {
            // A status is copied only when the ids at the same index match, so the response must
            // list snap-ups in the order they were requested.
            if (annulEntity.getSnap_ups().get(i).getSnap_up_id().trim()
                    .equals(entitys.get(i).getSnap_up_id().trim())) {
                annulEntity.getSnap_ups().get(i).setStatus(entitys.get(i).getStatus());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 抢购动作
     */
    public void snapUp(final AnnulSnapEntity snapEntity,final Button button) {
    	loadingDialog.show();
        ApiRequest apiRequest = ApiRequest.newInstance();
        apiRequest.setUrl("https://api.store.example/api/snapup/snapup/");

        // An empty id is sent when the entity or its id is missing.
        String id = "";
        if (snapEntity != null && !TextUtils.isEmpty(snapEntity.getSnap_up_id())) {
            id = snapEntity.getSnap_up_id();
        }
        apiRequest.addParam("snap_up_id", id);
        StringRequest request = new StringRequest(apiRequest.build(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    	loadingDialog.dismiss();
                        // Prefers resultMessage, which the callback registered through a() below
                        // fills; the field is shared by every snapUp call and not reset here.
                        ToastUtil.show(TextUtils.isEmpty(resultMessage) ? "抢购成功" : resultMessage);
                        // 当前购物车中的商品数量+1
                        UIApplication.memoryCacheSize++;
                        // Mirrors onResume: the badge shows the incremented shared count, or 0 for
                        // a count of zero or below.
                        if (UIApplication.memoryCacheSize > 0) {
                			cartCountView.setText(String.valueOf(UIApplication.memoryCacheSize));
                		} else {
                			cartCountView.setText(String.valueOf(0));
                		}
                        // Marks the entity with status "35" and disables the button, so that row's
                        // button no longer accepts taps.
                        snapEntity.setStatus(String.valueOf(35));
                        button.setText("已抢购");
                        button.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                        button.setEnabled(false);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	loadingDialog.dismiss();
                        ToastUtil.show(!TextUtils.isEmpty(error.b()) ? error.b() : "加入购物车失败");
                        // Only the code "150003" from a() also sets status "40" and shows the
                        // sold-out label; any other failure leaves the button enabled.
                        if (!TextUtils.isEmpty(error.a())) {
                            if (error.a().equals("150003")) {
                            	snapEntity.setStatus(String.valueOf(40));
                                button.setText("全部售罄");
                                button.setBackgroundResource(R.drawable.icon_without_pruduct_bg);
                                button.setEnabled(false);
                            }
                        }
                    }
                });
        // The callback stores the string it receives in resultMessage for the success toast.
        request.a(new StringRequest.a_2() {
            @Override
            public void a(String msg) {
                resultMessage = msg;
            }
        });
        request.setTag(this);
        requestQueue.add(request);
    }

    /**
     * Loop flag for run; onDestroy clears it to end the loop.
     */
    private boolean running = false;
    /**
     * Seconds to wait before the first reload in run; run uses it once, and every later wait is 10
     * seconds.
     */
    private int nextPeriodSec = 10;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_layout:
                sharePopup.showAtLocation(findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
                break;
            case R.id.cart_layout:
			case R.id.btn_layout:
			case R.id.mine_car_tv_count:
				// All three cart views open the payment screen with the weixinpay flag set to
				// true.
				Intent intent = new Intent(this, WXPayEntryActivity.class);
				intent.putExtra("weixinpay", true);
			   startActivity(intent);
			   break;
            case R.id.transparent_:
            case R.id.popupwindow_cancle:
                sharePopup.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing to page: loadContent always fetches the whole special.
     */
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        // Type 1 makes loadContent end the refresh animation.
        loadContent(1);
    }

    private int count = 0;

    private ShareHelper shareHelper;
    /**
     * 分享过程
     */
    private AdapterView.OnItemClickListener shareItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Before the first successful load there is nothing to share, so the popup just closes
            // with a toast.
            if (annulEntity == null) {
                ToastUtil.show("获取数据失败,无法分享");
                sharePopup.dismiss();
            } else {
                // Title and content both come from the special title, with "" when it is empty; a
                // special id of 88 gives the path "/zt/88/".
                String title = TextUtils.isEmpty(annulEntity.getSpecial_title()) ? "" : annulEntity
                        .getSpecial_title();
                String content = TextUtils.isEmpty(annulEntity.getSpecial_title()) ? "" : annulEntity
                        .getSpecial_title();
                String imgUrl = TextUtils.isEmpty(annulEntity.getShare_picture()) ? ""
                        : annulEntity.getShare_picture();
                shareHelper = new ShareHelper(imgUrl, title, content,annulEntity
                        .getSpecial_id(), "/zt/" + annulEntity.getSpecial_id() + "/",AnnulActivity.this);
                // position follows platformList order; only the first two targets set
                // Constants.shareFlag.
                switch (position) {
                    case 0:
                        shareHelper.share(false, "Wechat", false);
                        Constants.shareFlag = true;
                        break;
                    case 1:
                        shareHelper.share(false, "WechatMoments", false);
                        Constants.shareFlag = true;
                        break;
                    case 2:
                        shareHelper.share(false, "SinaWeibo", false);
                        break;
                    case 3:
                        shareHelper.share(false, "QZone", false);
                        break;
                    default:
                        break;
                }

                // Closes the popup after any choice, including an unknown position.
                sharePopup.dismiss();
            }
        }
    };
    @Override
    public void refreshViewAfterLogin() {
    	
    }
    @Override
    public void run() {
        // Sleeps, then reloads as a refresh, until running is false. With nextPeriodSec at 10, the
        // first wait is 10 s and the field is reset to 0; each later wait is the default 10 s.
        while(running){
            int sec;
            if (nextPeriodSec > 0) {
                sec = nextPeriodSec;
                nextPeriodSec = 0;
            } else {
                sec = 10;
            }
            try
            {
                // An interrupt only prints the trace; the reload still follows, and the loop goes
                // on while running is true.
                Thread.sleep(sec * 1000);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            loadContent(1);
        }
    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Ends the loop in run after its current sleep. cancelAll(this) drops every request tagged
        // with this activity, so their callbacks are not delivered to the destroyed views.
        running = false;
        requestQueue.cancelAll(this);
        goodsList.clear();
        platformList.clear();
        if(adapter!=null){
        	// The adapter's timer holder keeps two maps of countdown timers; both are cancelled so
        	// they stop ticking once the screen is gone.
        	AnnulAdapterTimers timer = adapter.getTimers();
        	if(timer!=null){
        		cancelTimers(timer.getTimers());
        		cancelTimers(timer.getSnapUpTimers());
        	}
        }
        System.gc();
    }
    
    private void cancelTimers(HashMap<String, CountDownTimer> timers)
    {
    	// Null or empty maps are skipped, as are null entries.
    	if(timers!=null && !timers.isEmpty())
    	{
    		Set<String> keys = timers.keySet();
    		for (String key : keys)
			{
    			CountDownTimer timer = timers.get(key);
    			if(timer!=null)
    			{
    				timer.cancel();
    			}
			}
    	}
    }
}

/*
 * Shows the detail of one try-out item: a header with image, name, counts, cost, rules and
 * application period, a list of description pictures below it, and an action button. The button's
 * label, background and click behaviour follow the item's numeric status. The item id comes from
 * the launching intent, and getTryGoodsData fetches the item with Volley. Its callbacks use the
 * refresh type to decide whether to hide the loading view, show the blank retry view or end the
 * pull-to-refresh, and a successful response replaces tryGoodsInfoEntity, rebinds the header in
 * setView and swaps the picture list. An EventBus event carrying the same id switches the button
 * to the in-progress state without fetching again.
 */
package com.android.pba.module.trycenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.TryApplyActivity;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.TryGoodsInfoEntity;
import com.android.pba.entity.event.TryCenterEvent;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.productinfo.ProductImageAdapter2;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.util.AppUtils;
import com.android.pba.util.SpanUtil;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import de.greenrobot.event.EventBus;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TryCenterDetailActivity extends PBABaseActivity {

    /**
     * These are the values parsed from the item's status string: 1 opens the apply screen, 2 opens
     * the schedule screen and 3 only shows an ended hint. Both setView and the button listener
     * branch on them.
     */
    public static final int FLAG_APPLY = 1, FLAG_LOOK = 2, FLAG_END = 3;
    /**
     * These are the intent extra keys for the apply and schedule screens; initView reads this
     * screen's own id with the same literal "tryId".
     */
    public static final String TRY_ID = "tryId", TRY_COST = "cost";

    private String tryId;
    private TryGoodsInfoEntity tryGoodsInfoEntity;
    private ArrayList<String> pictures;
    private ProductImageAdapter2 picAdapter;

    // view 
    private BlankView mBlankView;
    private PBAPtrFrameLayout mPtrFrame;
    private View mLoadView;
    private RecyclerView mRecyclerView;
    private ImageView tryGoodsImg;
    private TextView tryGoodsName, tryNum, applyNum, 
            costIntegtral, tryDescription, applyTime, tryApplyBtn;
    
    /**
     * The list is created here so that picAdapter, built in initView, and the response handler
     * share one instance; later code only replaces its contents.
     */
    public TryCenterDetailActivity(){
        pictures = new ArrayList<>();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_center_detail);

        // initView has to come first, because it reads tryId and finds every view that the request
        // callbacks and listeners touch.
        initView();
        // The -1 marks the first load, which ends either with the loading view hidden or with the
        // blank view shown.
        getTryGoodsData(-1);
        setListener();
        
        EventBus.getDefault().register(this);
    }

    /**
     * 获取数据
     */
    private void getTryGoodsData(int refreshType) {
        Map<String, String> params = new HashMap<>();
        params.put("try_id", tryId);
        VolleyManager.getInstance().getWithParams("http://app.beautyshop.example/api/trycenter/content/", params, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // A response that arrives after the activity began finishing is ignored, so the
                // views of a closing screen are not updated.
                if (!isFinishing()) {
                    // -2: pull to refresh, -1: first load
                    if (refreshType == -2) {
                        mPtrFrame.refreshComplete();
                    } else if (refreshType == -1) {
                        mLoadView.setVisibility(View.GONE);
                        mBlankView.setVisibility(View.GONE);
                    }

                    // An empty response still hides the loading indicators above, but it leaves
                    // the previous data and views unchanged.
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        tryGoodsInfoEntity = VolleyManager.getInstance().parseJson(response, TryGoodsInfoEntity.class);
                        setView();
                        // Clearing and refilling keeps the same list object that picAdapter was
                        // built with, so notifyDataSetChanged shows the new pictures.
                        pictures.clear();
                        pictures.addAll(tryGoodsInfoEntity.getGoods_desc());
                        picAdapter.notifyDataSetChanged();
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                // A failed first load shows the blank view, whose click listener retries the
                // request; a failed refresh only stops the refresh animation and keeps the data
                // already shown.
                if (!isFinishing() && refreshType == -1) {
                    mLoadView.setVisibility(View.GONE);
                    mBlankView.setVisibility(View.VISIBLE);
                } else if (!isFinishing() && refreshType == -2) {
                    mPtrFrame.refreshComplete();
                }
            }
        }, "TryCenterDetailActivity_getTryGoodsData");
        addVolleyTag("TryCenterDetailActivity_getTryGoodsData");
    }

    private void setView() {
        if (tryGoodsInfoEntity != null) {
            ImageLoader.getInstance().displayImage(this, tryGoodsInfoEntity.getGoods_picture(), tryGoodsImg);
            tryGoodsName.setText(getString(R.string.try_goods_name) + " " + tryGoodsInfoEntity.getGoods_name());
            tryNum.setText(String.format(getString(R.string.try_num), tryGoodsInfoEntity.getTry_num()));
            applyNum.setText(String.format(getString(R.string.apply_num), tryGoodsInfoEntity.getApply_num()));
            costIntegtral.setText(String.format(getString(R.string.cost_integral), tryGoodsInfoEntity.getCost_integral()));
            tryDescription.setText(tryGoodsInfoEntity.getRules());
            applyTime.setText(getString(R.string.apply_time) + " " +
                    TimeFormatUtil.formatDate(tryGoodsInfoEntity.getTry_start_time()) +
                    "-" +
                    TimeFormatUtil.formatDate(tryGoodsInfoEntity.getTry_end_time()));
            // Replaces the plain text with a colored copy in which the characters from offset 5 to
            // the end use the red color resource.
            applyTime.setText(SpanUtil.createColoredText(applyTime.getText().toString(), getResources().getColor(R.color.pba_color_red),
                    5, applyTime.getText().length()));

            String status = tryGoodsInfoEntity.getStatus();
            // The numeric check keeps Integer.valueOf from throwing on a non-numeric status, and a
            // number other than the three flags leaves the button as it was.
            if(AppUtils.isNumeric(status)){
                int flag = Integer.valueOf(status);
                if(flag == FLAG_APPLY){
                    tryApplyBtn.setText(R.string.try_detail_apply);
                    tryApplyBtn.setBackgroundResource(R.drawable.pink_bg_selector);
                }else if(flag == FLAG_LOOK){
                    tryApplyBtn.setText(R.string.try_detail_process);
                    tryApplyBtn.setBackgroundResource(R.drawable.green_selector);
                }else if(flag == FLAG_END){
                    tryApplyBtn.setText(R.string.try_detail_end);
                    tryApplyBtn.setBackgroundResource(R.color.content_gray);
                }
            }
        }
    }

    private void setListener() {
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getTryGoodsData(-2);
            }
        });


        mBlankView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadView.setVisibility(View.VISIBLE);
                mBlankView.setVisibility(View.GONE);
                getTryGoodsData(-1);
            }
        });

        tryApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tryGoodsInfoEntity stays null until the first successful response, so taps
                // before then do nothing.
                if(tryGoodsInfoEntity != null){
                    String status = tryGoodsInfoEntity.getStatus();
                    if(AppUtils.isNumeric(status)){
                        int flag = Integer.valueOf(status);
                        if(flag == FLAG_APPLY){
                            Intent tryIntent = new Intent(TryCenterDetailActivity.this, TryApplyActivity.class);
                            tryIntent.putExtra(TRY_ID, tryId);
                            tryIntent.putExtra(TRY_COST, tryGoodsInfoEntity.getCost_integral());
                            startActivity(tryIntent);
                        }else if(flag == FLAG_LOOK){
                            Intent scheduleIntent = new Intent(TryCenterDetailActivity.this, TryScheduleActivity.class);
                            scheduleIntent.putExtra(TRY_ID, tryId);
                            startActivity(scheduleIntent);
                        }else if(flag == FLAG_END){
                            ToastUtils.showShortToast(getString(R.string.apply_end_hint));
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Sizes the image to the full screen width at a 640:300 ratio; for a width of 1080 the
        // height is 1080 * 300 / 640 = 506 after integer division. This runs on every focus
        // change, not only the first one.
        int width = UIApplication.ScreenWidth;
        int height = width * 300 / 640;
        ViewGroup.LayoutParams params = tryGoodsImg.getLayoutParams();
        params.width = width;
        params.height = height;
        tryGoodsImg.setLayoutParams(params);
    }

    private void initView() {
        tryId = getIntent().getStringExtra("tryId");
        initToolbar(getResources().getString(R.string.try_center));

        tryApplyBtn = (TextView) findViewById(R.id.tv_try_apply);
        mLoadView = findViewById(R.id.loading_layout);
        mBlankView = (BlankView) findViewById(R.id.bv_try_center);
        mPtrFrame = (PBAPtrFrameLayout) findViewById(R.id.pba_ptr_frame);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view_try_center_detail);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The wrapper places the inflated header above the picture rows, so the header widgets
        // below are looked up on the header view and not through the activity's findViewById.
        HeaderAndFooterRecyclerViewAdapter mAdapter = new HeaderAndFooterRecyclerViewAdapter();
        View header = LayoutInflater.from(this).inflate(R.layout.header_try_center_detail, null);

        tryGoodsImg = (ImageView) header.findViewById(R.id.iv_try_goods_img);
        tryGoodsName = (TextView) header.findViewById(R.id.tv_try_goods_name);
        applyTime = (TextView) header.findViewById(R.id.tv_apply_time);
        tryNum = (TextView) header.findViewById(R.id.tv_try_num);
        applyNum = (TextView) header.findViewById(R.id.tv_apply_num);
        costIntegtral = (TextView) header.findViewById(R.id.tv_cost_integral);
        tryDescription = (TextView) header.findViewById(R.id.tv_try_description_content);

        mAdapter.addHeaderView(header);
        picAdapter = new ProductImageAdapter2(this, pictures);
        mAdapter.setAdapter(picAdapter);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Only events whose message equals this screen's id are handled. The status becomes "2", and
     * the button gets the same text and background that setView uses for FLAG_LOOK, so the next
     * tap opens the schedule screen.
     */
    public void onEventMainThread(TryCenterEvent tryCenterEvent){
        if(tryCenterEvent != null && !isFinishing() && !TextUtils.isEmpty(tryCenterEvent.getMsg()) &&
                tryCenterEvent.getMsg().equals(tryId)){

            tryGoodsInfoEntity.setStatus("2");
            tryApplyBtn.setText(R.string.try_detail_process);
            tryApplyBtn.setBackgroundResource(R.drawable.green_selector);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}

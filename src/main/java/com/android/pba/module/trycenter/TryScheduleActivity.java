/*
 * Shows the review progress of one try application, named by the tryId extra: goods picture, name,
 * apply time, review status, tips and, once approved, a share button. onCreate binds the views,
 * fires the first request with type -1, then installs the pull-to-refresh handler that repeats it
 * with type -2. Both the response and the error callback use the type to decide whether to clear
 * the loading views or end the refresh, and do nothing once the activity is finishing. A parsed
 * TryScheduleEntity flows into setView, which hands approved applications to setShareStatus.
 */
package com.android.pba.module.trycenter;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.activity.UpLoadActivity;
import com.android.pba.util.AppUtils;
import com.android.pba.util.TimeFormatUtil;
import com.android.pba.util.ToastUtils;
import com.android.pba.entity.ShareCategory;
import com.android.pba.entity.TryScheduleEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.net.ErrorListener;
import com.android.pba.net.ResponseListener;
import com.android.pba.net.VolleyManager;
import com.android.pba.view.BlankView;
import com.android.volley.VolleyError;

import in.srain.cube.views.ptr.PBAPtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 查看进度
 * 
 */
public class TryScheduleActivity extends PBABaseActivity {
    private View mLoadView;
    private BlankView mBlankView;
    private ImageView mTryGoodsImg;
    private TextView reviewStatus, reviewContent, mTryGoodsName, mTryTime, mShareBtn;
    private String tryId;
    private PBAPtrFrameLayout mPtrFrame;//刷新

    /**
     * Values of the status field as read by setView; 2 and 3 are shown the same way.
     */
    public static final int FLAG_WAIT = 0, FLAG_NOT_THROUGH = 1, FLAG_THROUGH = 2, FLAG_THROUGH_AND_SEED = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_try_schedule);
        // Sent as try_id on every request, refreshes included.
        tryId = getIntent().getStringExtra("tryId");
        initView();
        // Runs before setListener, so the first load is already in flight when the refresh handler
        // is installed.
        getScheduleStatus(-1);
        setListener();
    }

    private void setListener() {
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getScheduleStatus(-2);
            }
        });
    }

    /**
     * 获取试用审核状态
     * @param type -1 首次 -2 刷新
     */
    private void getScheduleStatus(final int type) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("try_id", tryId);
        VolleyManager.getInstance().getWithParams("http://api.trycenter.example/api/trycenter/schedule/", map, new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                // Checked so callbacks arriving after the activity starts finishing do not touch
                // its views.
                if (!isFinishing()) {
                    // First load hides both the loading and blank views; a refresh only needs the
                    // pull header closed.
                    if (type == -1) {
                        mLoadView.setVisibility(View.GONE);
                        mBlankView.setVisibility(View.GONE);
                    } else {
                        mPtrFrame.refreshComplete();
                    }
                    // An empty body leaves the previous content in place.
                    if (!VolleyManager.getInstance().isEmptyResponse(response)) {
                        TryScheduleEntity result = VolleyManager.getInstance().parseJson(response, TryScheduleEntity.class);
                        setView(result);
                    }
                }
            }
        }, new ErrorListener() {
            @Override
            public void onError(VolleyError error) {
                if (!isFinishing()) {
                    if (type == -1) {
                        mLoadView.setVisibility(View.GONE);
                        // Only a failed first load shows the blank view; a failed refresh keeps
                        // what is already displayed.
                        mBlankView.setVisibility(View.VISIBLE);
                    } else {
                        mPtrFrame.refreshComplete();
                    }
                    // A null error yields an empty toast message.
                    ToastUtils.showShortToast(error == null ? "" : error.getErrMsg());
                }
            }
        }, "TryScheduleActivity_getScheduleStatus");
        addVolleyTag("TryScheduleActivity_getScheduleStatus");
    }

    /**
     * 设置界面数据
     * @param result
     */
    private void setView(final TryScheduleEntity result) {
        if (result != null) {
            ImageLoader.getInstance().displayImage(this, result.getGoods_picture(), mTryGoodsImg);
            // Status is parsed as an integer: 0 is pending, 1 rejected, 2 and 3 approved, and any
            // other number is unknown with the share button hidden.
            switch (Integer.valueOf(result.getStatus())) {
                case FLAG_NOT_THROUGH:
                    reviewStatus.setText("我的审核状态：审核未通过");
                    mShareBtn.setVisibility(View.GONE);
                    break;
                case FLAG_WAIT:
                    reviewStatus.setText("我的审核状态：待审核");
                    mShareBtn.setVisibility(View.GONE);
                    break;
                case FLAG_THROUGH:
                case FLAG_THROUGH_AND_SEED:
                    reviewStatus.setText("我的审核状态：审核通过");
                    // Only approved states reach setShareStatus, which alone decides how the share
                    // button looks.
                    setShareStatus(result);
                    break;
                default:
                    reviewStatus.setText("我的审核状态：未知");
                    mShareBtn.setVisibility(View.GONE);
                    break;
            }
            reviewContent.setText(result.getTips());
            mTryTime.setText("申请时间：" + TimeFormatUtil.formatDateTimeDash(result.getApply_time()));
            mTryGoodsName.setText("试用商品：" + result.getGoods_name());
        }
    }

    /**
     * 设置分享状态
     * @param result
     */
    private void setShareStatus(final TryScheduleEntity result) {
        // A non-numeric is_share returns here and leaves the share button as it was.
        if (!AppUtils.isNumeric(result.getIs_share())) {
            return;
        }
        // is_share 1 means a share was already submitted, so the button stays visible but grayed
        // and not clickable; 0 makes it an active button; other values hide it.
        switch (Integer.valueOf(result.getIs_share())) {
            case 1:
                mShareBtn.setText("已提交试用分享");
                mShareBtn.setClickable(false);
                mShareBtn.setBackgroundColor(getResources().getColor(R.color.content_gray));
                mShareBtn.setVisibility(View.VISIBLE);
                break;
            case 0:
                mShareBtn.setText("提交试用分享");
                mShareBtn.setBackgroundResource(R.drawable.pink_bg_selector);
                mShareBtn.setVisibility(View.VISIBLE);
                // Clickable is restored here because an earlier load may have returned is_share 1
                // and disabled this same button.
                mShareBtn.setClickable(true);
                mShareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到UpLoadActivity
                        Intent intent = new Intent(TryScheduleActivity.this, UpLoadActivity.class);
                        // The schedule's share category id and name are packed into a serializable
                        // ShareCategory under "category", with isAbleSelect set to false, for
                        // UpLoadActivity to read.
                        ShareCategory category = new ShareCategory();
                        category.setCategory_id(result.getShare_category_id());
                        category.setCategory_name(result.getShare_category_name());
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("category", category);
                        intent.putExtra("isAbleSelect", false);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                break;
            default:
                mShareBtn.setVisibility(View.GONE);
                break;
        }
    }

    private void initView() {
        initToolbar(getResources().getString(R.string.see_schedule));
        mLoadView = findViewById(R.id.loading_layout);
        mBlankView = (BlankView) findViewById(R.id.bv_try_center);
        mTryGoodsImg = (ImageView) findViewById(R.id.iv_try_goods_img);
        reviewStatus = (TextView) findViewById(R.id.tv_review_status);
        reviewContent = (TextView) findViewById(R.id.tv_review_content);
        mTryGoodsName = (TextView) findViewById(R.id.tv_try_goods_name);
        mTryTime = (TextView) findViewById(R.id.tv_apply_time);
        mShareBtn = (TextView) findViewById(R.id.tv_share_try_goods);
        mPtrFrame = (PBAPtrFrameLayout) findViewById(R.id.pba_ptr_frame);
    }
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Resizes the goods image to full screen width at the 640:300 ratio used by the list
		// cards; it reruns on every focus change, each time with the same size.
		super.onWindowFocusChanged(hasFocus);
		// 试用图片
		int imageWidth = UIApplication.ScreenWidth;
		int imageHeight = imageWidth * 300 / 640;
		ViewGroup.LayoutParams params = mTryGoodsImg.getLayoutParams();
		params.width = imageWidth;
		params.height = imageHeight;
		mTryGoodsImg.setLayoutParams(params);
	}
}

/*
 * Shows the order-success screen with the award text from the DivideEntity intent extra, a share
 * dialog offering two WeChat targets, and a button that leaves the page. initShare fills the
 * platform names, then initShowPlatm pairs them by index with the platformUrls icons, builds the
 * dialog and sets its share data; a selection in the dialog sets isCircle and calls share.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.DivideEntity;
import com.android.pba.entity.MineListEntity;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.module.order.OrderDetailActivity;
import com.android.pba.share.ShareManager;
import com.android.pba.util.Navigator;
import com.android.pba.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

public class DivideActivity extends PBABaseActivity implements View.OnClickListener {
    /**
     * Icons paired by index with the names in plats; the loop runs over this array's length, so
     * plats needs at least as many entries.
     */
    private final int[] platformUrls = {
            R.drawable.more_weixin, R.drawable.more_circlefriends
    };
    private ShareDialog mPopupWindow; //分享窗口
    private DivideEntity mDivideEntity;
    private final List<String> plats = new ArrayList<>();
    /**
     * Chosen WeChat target: false for friends (position 0), true for moments (position 1); other
     * positions keep the previous value.
     */
    private boolean isCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_divite);

        // Null if the extra is absent; every use of it below checks for that.
        mDivideEntity = (DivideEntity) getIntent().getSerializableExtra("DivideEntity_Data");

        initView();
    }

    private void initView() {
        initToolbar("下单成功");

        TextView mTipTextView = (TextView) findViewById(R.id.divide_tip);
        findViewById(R.id.divide_weixin).setOnClickListener(this);
        findViewById(R.id.divide_order).setOnClickListener(this);
        if (mDivideEntity != null) {
            // A null award description is shown as empty text.
            mTipTextView.setText(mDivideEntity.getAward_desc() == null ? "" : mDivideEntity.getAward_desc());
        }
        initShare();
    }

    private void initShare() {
        plats.add("微信好友");
        plats.add("朋友圈");

        initShowPlatm();
    }

    private void initShowPlatm() {
        List<MineListEntity> mineMshareEntities = new ArrayList<>();
        mineMshareEntities.clear();
        for (int i = 0; i < platformUrls.length; i++) {
            MineListEntity mEntities = new MineListEntity();
            // Each entry's id is its index as a string.
            mEntities.setId(String.valueOf(i));
            mEntities.setName(plats.get(i));
            mEntities.setUrl(platformUrls[i]);
            mineMshareEntities.add(mEntities);
        }
        mPopupWindow = new ShareDialog(this, mineMshareEntities);

        mPopupWindow.setColumnCount(2);
        // Without an entity the dialog is built with no share data.
        if (mDivideEntity != null) {
            mPopupWindow.setShareData(mDivideEntity.getShare_pic(), mDivideEntity.getShare_title(), mDivideEntity.getShare_desc(), mDivideEntity.getShare_url());
        }
        mPopupWindow.setShareTypeListener(new ShareDialog.ShareTypeListener() {

            @Override
            public void onShareTypeSelected(int position) {
                //微信
                switch (position) {
                    case 0:
                        isCircle = false;
                        break;
                    case 1:
                        isCircle = true;
                        break;
                    default:
                        break;
                }
                share();
            }
        });
    }

    private void share() {
        // The share helper comes from the dialog; a null helper means nothing is shared.
        ShareManager shareService = mPopupWindow.createShareHelper();
        if (shareService != null) {
            shareService.shareWechat(isCircle);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.divide_weixin:

                //显示分享窗口
                mPopupWindow.showDimmedPopup(findViewById(R.id.main));
                break;
            case R.id.divide_order:
                // When there is no entity or isPresll() returns 3 the page only closes. Any other
                // value opens the order detail first.
                if (mDivideEntity == null || mDivideEntity.isPresll() == 3) {
                    finish();
                } else {
                    Navigator.startActivityIfNetworkAvailable(this, OrderDetailActivity.class, "order_id", mDivideEntity.getOrder_id());
                    finish();
                }
                break;
            default:
                break;
        }
    }
}

/*
 * Shows the user's points screen. onCreate inflates the layout, builds an IntegralLogic bound to
 * this activity, looks up the header and content views, then passes the unusable and usable total
 * text views, the record list and the loading layout to IntegralLogic.loadIntegral. All the work
 * of loading and showing the data is left to that logic object.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.logic.IntegralLogic;

/**
 * 我的积分
 */
public class IntegralActivity extends BaseActivity {

    private IntegralLogic logic;
    private LinearLayout mLoadingLayout;
    private ListView mListView;
    private TextView mUnuseableTextView;
    private TextView mTipTextView;
    private TextView mUseableTextView;

    @SuppressWarnings("unused")
    private LinearLayout mTestLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral);
        logic = new IntegralLogic(this);
        initView();
        // initData must come after initView, because the fields it passes to loadIntegral are only
        // assigned there and would otherwise be null.
        initData();
    }

    private void initData() {
        logic.loadIntegral(mUnuseableTextView,
                mUseableTextView,
                mListView,
                mLoadingLayout);
    }

    private void initView() {
        TextView titleText = (TextView) findViewById(R.id.header_name);
        titleText.setText("我的积分");
        TextView txt = (TextView) findViewById(R.id.sure_text);
        txt.setText("积分规则");
        // The rules label is given its text but then hidden, so the header shows no rules button.
        txt.setVisibility(View.GONE);// 积分规则隐藏
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);

        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mUseableTextView = (TextView) findViewById(R.id.integral_tv_useable);
        mUnuseableTextView = (TextView) findViewById(R.id.integral_tv_unuseable);
        mTipTextView = (TextView) findViewById(R.id.integral_tv_tip);
        mListView = (ListView) findViewById(R.id.integral_list_record);
        mTestLayout = (LinearLayout) findViewById(R.id.test);
    }

}

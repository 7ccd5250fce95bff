/*
 * Confirms a completed payment by showing the order number, amount and payment method passed in as
 * string extras; its check button moves on to AccountInfoActivity for that order.
 */
package com.android.pba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;

/**
 * 成功支付页面
 */
public class SuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 订单号
     */
    private String order_no;

    /**
     * 支付金额
     */
    private String order_money;

    /**
     * 支付方式
     */
    private String order_method;

    private TextView mNoTextView;
    private TextView mMoneyTextView;
    private TextView mMethodTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        // All three extras are read before init, which formats them into the text views.
        order_no = getIntent().getStringExtra("order_no");
        order_money = getIntent().getStringExtra("order_money");
        order_method = getIntent().getStringExtra("order_method");
        init();
    }

    private void init(){
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.header_name)).setText("我的订单");
        findViewById(R.id.check).setOnClickListener(this);
        mNoTextView = (TextView) findViewById(R.id.order_num);
        mMoneyTextView = (TextView) findViewById(R.id.order_money_num);
        mMethodTextView = (TextView) findViewById(R.id.order_method);
        mNoTextView.setText("订单编号：" + order_no);
        mMoneyTextView.setText("￥" + order_money);
        mMethodTextView.setText("支付方式：" + order_method);
    }

    @Override
    public void onClick(View v) {
        // Only the check button has this listener; it passes order_no and an after_pay flag of
        // true, and finishing removes this page so that back does not return to it.
        Intent intent = new Intent(this,AccountInfoActivity.class);
        intent.putExtra("order_no",order_no);
        intent.putExtra("after_pay",true);
        this.startActivity(intent);
        this.finish();
    }

}

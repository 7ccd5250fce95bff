/*
 * Payment success page: it shows the order number, amount and payment method passed in the intent.
 * The check button opens AccountInfoActivity for that order and closes this page.
 */
package com.android.pba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * 支付成功页面
 */
public class SuccessActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private TextView orderNumText;
    private TextView orderMoneyText;
    private TextView orderMethodText;

    private String orderNo;
    private String orderMoney;
    private String orderMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        // getStringExtra returns null for a missing extra, and string concatenation then shows the
        // text null in the label.
        orderNo = getIntent().getStringExtra("order_no");
        orderMoney = getIntent().getStringExtra("order_money");
        orderMethod = getIntent().getStringExtra("order_method");
        initViews();
    }

    private void initViews() {
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.header_name)).setText("我的订单");
        findViewById(R.id.check).setOnClickListener(this);
        orderNumText = (TextView) findViewById(R.id.order_num);
        orderMoneyText = (TextView) findViewById(R.id.order_money_num);
        orderMethodText = (TextView) findViewById(R.id.order_method);

        orderNumText.setText("订单编号：" + orderNo);
        orderMoneyText.setText("￥" + orderMoney);
        orderMethodText.setText("支付方式：" + orderMethod);
    }

    @Override
    public void onClick(View v) {
        // Passes only the order number, plus after_pay set to true, and finishes so Back skips
        // this page.
        Intent intent = new Intent(this, AccountInfoActivity.class);
        intent.putExtra("order_no", orderNo);
        intent.putExtra("after_pay", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void refreshViewAfterLogin() {

    }

}

/*
 * Guide screen for the fat scale that sends the user to its product page. The back label closes
 * it, and the next row opens ProductInfoActivity.
 */
package com.jalsaria.ble.balance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.module.productinfo.ProductInfoActivity;
import com.android.pba.R;

/**
 * 设备引导页，跳转到商品详情
 */
@Deprecated
public class BalanceGuideActivity extends BaseFragmentActivity_ implements View.OnClickListener{

    /**
     * The title and both click listeners are set after setContentView, so the views already exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_guide);
        findViewById(R.id.txt_back).setOnClickListener(this);
        findViewById(R.id.layout_next).setOnClickListener(this);
        ((TextView) findViewById(R.id.txt_title)).setText("轻羽智能脂肪秤");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_back:
                finish();
                break;
            case R.id.layout_next:
                Intent intent=new Intent(this, ProductInfoActivity.class);
                // The product id is a fixed string passed as the goods_id extra.
                intent.putExtra("goods_id", "153");
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}

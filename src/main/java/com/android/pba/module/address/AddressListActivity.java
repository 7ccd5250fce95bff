/*
 * Hosts AddressListFragment in the R.id.frame_content_makeup container and connects it to an
 * AddressListLoader through a new ListPresenter. Two boolean extras are read once in onCreate and
 * exposed through getters. The adapter and fragment use them to decide whether to close after a
 * choice and whether to tag the cart flow.
 */
package com.android.pba.module.address;

import android.content.Intent;
import android.os.Bundle;

import com.android.pba.R;
import com.android.pba.module.base.ListPresenter;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.util.Navigator;

public class AddressListActivity extends PBABaseActivity {

    public static String IS_NEED_FINISH = "isNeedFinish";
    /**
     * This value is also used as a plain key by AddressAdapter, so the two must stay the same.
     */
    public static String IS_FROM_CART = "isCar";
    private boolean isNeedFinish;//选择地址后是否关闭此页面
    private boolean isFromCart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeup);
        //初始化数据
        Intent intent = getIntent();
        isNeedFinish = intent.getBooleanExtra(IS_NEED_FINISH, false);
        isFromCart = intent.getBooleanExtra(IS_FROM_CART, false);

        // After recreation the fragment manager already holds the fragment, so it is reused rather
        // than added a second time.
        AddressListFragment fragment = (AddressListFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frame_content_makeup);
        if (fragment == null) {
            fragment = AddressListFragment.newInstance();
            Navigator.addFragment(getSupportFragmentManager(), fragment, R.id.frame_content_makeup);
        }
        // The presenter is not stored here. A new one is created on every onCreate, including
        // after recreation.
        new ListPresenter(this, fragment, new AddressListLoader());
    }

    public boolean isNeedFinish() {
        return isNeedFinish;
    }

    public boolean isFromCart() {
        return isFromCart;
    }
}

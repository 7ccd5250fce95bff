/*
 * Shows the user's saved items: it sets the title and places one MineShareCollectFragment, created
 * with id "1", in the layout's container under that tag.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.android.pba.R;
import com.android.pba.fragment.MineShareCollectFragment;
import com.android.pba.module.base.PBABaseActivity;

public class MineCollectActivity extends PBABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        init();
    }
    private void init() {
        initToolbar("我的收藏");
        String fragmentId = String.valueOf(1);
        showFragmentById(fragmentId);
    }

    //显示碎片
    private void showFragmentById(String viewFlag){
        FragmentManager fragmentManager = getSupportFragmentManager();
        // If a fragment with this tag already exists, for example one restored after recreation,
        // it is kept and no duplicate is added.
        if (fragmentManager.findFragmentByTag(viewFlag) != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String tag = viewFlag;
        transaction.add(R.id.mine_fragment_layout, MineShareCollectFragment.newInstance(viewFlag),tag);
        transaction.commit();
    }
}

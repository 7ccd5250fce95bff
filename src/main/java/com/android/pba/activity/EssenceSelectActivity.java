/*
 * Shows the activity_essence_select layout under a toolbar titled 社区版块, with no logic of its own.
 */
package com.android.pba.activity;

import android.os.Bundle;

import com.android.pba.R;
import com.android.pba.module.base.PBABaseActivity;

/**
 * 精华选择界面
 */
public class EssenceSelectActivity extends PBABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_essence_select);
        initToolbar("社区版块");

    }
}

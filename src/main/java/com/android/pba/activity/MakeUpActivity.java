/*
 * Hosts the daily makeup screen. It sets the header title, hides the header's confirm text and, on
 * first creation only, adds a DayMakeUpFragment built with argument "1" into main_layout.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.fragment.DayMakeUpFragment;

public class MakeUpActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_up);
        // 每日一妆
        TextView titleText = (TextView) findViewById(R.id.header_name);
        titleText.setText("每日一妆");
        findViewById(R.id.sure_text).setVisibility(View.GONE);
        // On recreation the fragment manager restores the fragment added earlier, so returning
        // here keeps a second copy from being stacked on top.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.main_layout, DayMakeUpFragment.newInstance("1"));
        // Commits even if the activity state has already been saved, accepting that this
        // transaction may then be lost.
        transaction.commitAllowingStateLoss();
    }
}

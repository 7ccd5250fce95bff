/*
 * Shows the daily make-up screen: sets the header title, hides the header's sure_text view, and
 * hosts a DayMakeUpFragment created with argument "1" in main_layout.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.pba.fragment.DayMakeUpFragment;

public class MakeUpActivity extends BaseFragmentActivity_ {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_up);

        ((TextView) findViewById(R.id.header_name)).setText("每日一妆");
        findViewById(R.id.sure_text).setVisibility(View.GONE);

        if (savedInstanceState != null) {
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Only adds the fragment on a fresh start; a recreated activity keeps its restored
        // DayMakeUpFragment in main_layout.
        DayMakeUpFragment fragment = DayMakeUpFragment.newInstance("1");
        ft.add(R.id.main_layout, fragment);
        // commitAllowingStateLoss does not throw if the state was already saved, but the addition
        // may then be lost on restore.
        ft.commitAllowingStateLoss();
    }
}

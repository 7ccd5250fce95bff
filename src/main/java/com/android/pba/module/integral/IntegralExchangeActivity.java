/*
 * Opens the exchange detail for the id passed in the intent under POINT_ID, and sets up only the
 * toolbar when that id is empty. It reuses a fragment already restored in the container or adds a
 * new one. In either case it then builds a fresh presenter for it, because the presenter lives
 * outside the fragment and is not restored with it.
 */
package com.android.pba.module.integral;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.pba.R;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.util.Navigator;

public class IntegralExchangeActivity extends PBABaseActivity {

    public static final String POINT_ID = "point_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_eventintegeral);
        initToolbar("");

        String pointId = getIntent().getStringExtra(POINT_ID);
        if (!TextUtils.isEmpty(pointId)) {
            IntegralExchangeFragment fragment = (IntegralExchangeFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.event_integeral_layout);
            if (fragment == null) {
                fragment = IntegralExchangeFragment.newInstance(pointId);
                Navigator.addFragment(getSupportFragmentManager(), fragment, R.id.event_integeral_layout);
            }

            new IntegralExchangePresenter(this, fragment);
        }
    }
}

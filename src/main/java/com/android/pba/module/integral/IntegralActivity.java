/*
 * Hosts the points mall screen by adding an IntegralMallFragment under the tag "intetral" into
 * frame_content_makeup on first creation only; after re-creation the fragment manager restores
 * that fragment itself.
 */
package com.android.pba.module.integral;

import android.os.Bundle;

import com.android.pba.R;
import com.android.pba.fragment.IntegralMallFragment;
import com.android.pba.module.base.PBABaseActivity;

public class IntegralActivity extends PBABaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeup);

        if (savedInstanceState == null) {
            IntegralMallFragment fragment = IntegralMallFragment.newInstance("intetral");
            getSupportFragmentManager().beginTransaction().add(R.id.frame_content_makeup, fragment, "intetral").commit();
        }
    }
}

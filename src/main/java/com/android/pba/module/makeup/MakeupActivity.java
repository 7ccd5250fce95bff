/*
 * Hosts the makeup screen: reuses the fragment already in the content frame or adds a new one,
 * then creates a presenter over it. Back presses close the fragment's search layout before
 * leaving.
 */
package com.android.pba.module.makeup;

import android.os.Bundle;

import com.android.pba.R;
import com.android.pba.module.base.PBABaseActivity;
import com.android.pba.util.Navigator;

public class MakeupActivity extends PBABaseActivity {

    private MakeupFragment makeupFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_makeup);

        // Looking the fragment up first means an instance the fragment manager already holds is
        // reused rather than added a second time.
        makeupFragment = (MakeupFragment) getSupportFragmentManager().findFragmentById(R.id.frame_content_makeup);
        if (makeupFragment == null) {
            makeupFragment = MakeupFragment.newInstance("");
            Navigator.addFragment(getSupportFragmentManager(), makeupFragment, R.id.frame_content_makeup);
        }

        new MakeupPresenter(this, makeupFragment);
    }

    @Override
    public void onBackPressed() {
        // Relies on makeupFragment having been set in onCreate.
        if (makeupFragment.isSearchShowing()) {
            makeupFragment.hideSearchLayout();
        } else {
            super.onBackPressed();
        }
    }
}

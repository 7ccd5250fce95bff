/*
 * Hosts share list fragments under a header titled for shares, switching between tagged fragments
 * by tab id. Each fragment is cached in a map and, failing that, recovered from the fragment
 * manager by tag, so each tab id keeps one instance that is attached or detached rather than
 * recreated. The back button returns from the collections title to tab 0, or otherwise closes the
 * screen.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.pba.fragment.MineShareCollectFragment;
import com.android.pba.view.BackButton;

import java.util.HashMap;

public class MineActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = MineActivity.class
            .getSimpleName();
    private TextView headerTitle;
    private BackButton backButton;
    MineActivity activity;

    private MineShareCollectFragment currentFragment;
    /**
     * Cache from tab id to its fragment; the same string serves as the fragment manager tag.
     */
    private HashMap<String, MineShareCollectFragment> fragments =
            new HashMap<String, MineShareCollectFragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine);
        activity = this;

        initViews();
    }

    private void initViews() {
        headerTitle = (TextView) findViewById(R.id.header_name);
        backButton = (BackButton) findViewById(R.id.back_btn);
        headerTitle.setText("我的分享");
        backButton.setOnClickListener(this);

        switchFragment(String.valueOf(0));
    }

    private void switchFragment(String tabId) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Falls back to the manager's tag lookup, which finds fragments the manager restored after
        // the activity was recreated but that the new map does not yet hold.
        MineShareCollectFragment mineShareCollectFragment = fragments.get(tabId);
        if (mineShareCollectFragment == null) {
            mineShareCollectFragment = (MineShareCollectFragment) getSupportFragmentManager()
                    .findFragmentByTag(tabId);
            if (mineShareCollectFragment != null) {
                fragments.put(tabId, mineShareCollectFragment);
            }
        }

        if (currentFragment != null) {
            // Detaching keeps the old fragment in the manager so it can be reattached later with
            // its state.
            ft.detach(currentFragment);
        }
        if (mineShareCollectFragment == null) {
            mineShareCollectFragment = MineShareCollectFragment.newInstance(tabId);
            ft.add(R.id.mine_fragment_layout, mineShareCollectFragment, tabId);
            fragments.put(tabId, mineShareCollectFragment);
        } else {
            ft.attach(mineShareCollectFragment);
        }

        currentFragment = mineShareCollectFragment;
        // Commit is asynchronous; the swap takes effect when the fragment manager executes the
        // transaction.
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                // Only the collections title switches back to tab 0 and resets the title; any
                // other title finishes the activity.
                if (headerTitle.getText().toString().trim().equals("我的收藏")) {
                    headerTitle.setText("我的分享");
                    switchFragment(String.valueOf(0));
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void refreshViewAfterLogin() {

    }
}

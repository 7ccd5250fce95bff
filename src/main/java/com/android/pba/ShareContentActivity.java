/*
 * Shows a single share-content screen. onCreate inflates the layout, hides the write button and
 * sets the header text. It then places one NewShareContentFragment into the content container and
 * passes it the goods id from the launching intent.
 */
package com.android.pba;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.pba.fragment.NewShareContentFragment;

/**
 * 达人分享
 */
public class ShareContentActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_content);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        TextView headerName = (TextView) findViewById(R.id.header_name);
        headerName.setText("达人分享");
        loadShareFragment();
    }

    private void loadShareFragment() {
        String mPostID = getIntent().getStringExtra("goods_id");
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The fragment is built with String.valueOf(4), which is "4", and receives the goods id
        // afterwards through setGoodsId. A missing "goods_id" extra leaves mPostID null.
        NewShareContentFragment newShareContentFragment = NewShareContentFragment.newInstance(String.valueOf(4));
        newShareContentFragment.setGoodsId(mPostID);
        transaction.replace(R.id.share_content_layout, newShareContentFragment);
        transaction.commit();
    }

    @Override
    public void refreshViewAfterLogin() {
        // NOTHING TO DO
    }
}

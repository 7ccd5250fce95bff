/*
 * Hosts the share-content list for one product: it hides the write button, sets the header and
 * places a NewShareContentFragment into share_content_layout.
 */
package com.android.pba.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.fragment.NewShareContentFragment;

public class ShareContentActivity extends BaseFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_content);
        
        init();
    }
    
    private void init(){
        findViewById(R.id.write_share_btn).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.header_name)).setText("达人分享");
        initShareContentFragment();
    }
    
    private void initShareContentFragment(){
        String goods_id = getIntent().getStringExtra("goods_id");
       FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
       // The fragment is built with the fixed argument "4" and then given the goods_id extra;
       // setGoodsId runs before commit, so the id is set before the transaction executes.
       NewShareContentFragment contetfragment = NewShareContentFragment.newInstance(String.valueOf(4));
       contetfragment.setGoodsId(goods_id);
       tran.replace(R.id.share_content_layout,contetfragment);
       tran.commit();
    }
    
}

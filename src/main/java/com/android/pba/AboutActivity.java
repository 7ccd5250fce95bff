/*
 * Shows a static about screen: a fixed header title, the confirm button hidden, and a list built
 * from the about_array string resource, where each string becomes one AboutEntity handed to
 * AboutAdapter in resource order.
 */
package com.android.pba;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.pba.adapter.AboutAdapter;
import com.android.pba.entity.AboutEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 关于页面
 *
 */
public class AboutActivity extends BaseFragmentActivity_ {

    /** 列表 */
    private ListView listView;

    /**
     * Filled once in initViews in the same order as the string array, then passed to AboutAdapter.
     */
    private List<AboutEntity> aboutEntities = new ArrayList<AboutEntity>();
    private String [] aboutItems;
    AboutAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.header_name)).setText("关于Bloom");
        findViewById(R.id.sure_text).setVisibility(View.GONE);
        listView = (ListView) findViewById(R.id.about_list);

        aboutItems = this.getResources().getStringArray(R.array.about_array);
        int len = aboutItems.length;
        // For a four-item array the types come out 0, 1, 0, 2; a one-item array gives just type 2,
        // since the last-item check runs before the parity check.
        for(int i = 0; i < len ; i++){
            AboutEntity entity = null;
            // 最后一项用类型2，其余按奇偶交替用类型0和1
            if (i == len - 1) {
                entity = new AboutEntity(aboutItems[i], 2);
            } else if (i%2 == 0) {
                entity = new AboutEntity(aboutItems[i], 0);
            } else {
                entity = new AboutEntity(aboutItems[i], 1);
            }
            if (entity != null) {
                aboutEntities.add(entity);
            }
        }
        adapter = new AboutAdapter(this,aboutEntities);
        listView.setAdapter(adapter);
    }
}

/*
 * Shows a fixed list of tips on balance parameters, where each row pairs a title with an info
 * string taken from two string-array resources. onCreate wires the back button, binds a
 * SimpleAdapter to the list field, then fills that list and refreshes the adapter.
 */
package com.jalsaria.ble.balance;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.pba.BaseFragmentActivity_;
import com.android.pba.R;
import com.android.pba.view.LoadMoreListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BalanceParamsTipsActivity extends BaseFragmentActivity_ {
    private LoadMoreListView listView;
    private SimpleAdapter adapter;
    private List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_tips);
        // initView must run before initData, because initData calls notifyDataSetChanged on the
        // adapter that initView creates.
        initTitle();
        initView();
        initData();
    }

    private void initTitle() {
        TextView titleView = (TextView) findViewById(R.id.txt_title);
        // The title text is left blank on this screen.
        titleView.setText("");
        findViewById(R.id.txt_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        listView = (LoadMoreListView) findViewById(R.id.listView);
        // The from-keys "title" and "info" must match the map keys written in initData, or the
        // rows show no text.
        adapter = new SimpleAdapter(this, list, R.layout.adapter_balance_tips,
                new String[]{"title", "info"}, new int[]{R.id.txt_tips_title, R.id.txt_tips_info});
        listView.setAdapter(adapter);
        // A transparent selector means touched rows show no highlight.
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initData() {
        String[] tips_title = getResources().getStringArray(R.array.balance_params_tips_title);
        String[] tips_info = getResources().getStringArray(R.array.balance_params_tips_info);
        // The loop runs over tips_info, so tips_title needs at least as many entries, or indexing
        // it throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < tips_info.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("title", tips_title[i]);
            map.put("info", tips_info[i]);
            list.add(map);
        }
        // The adapter reads this same list instance, so adding rows and then notifying is enough
        // to display them.
        adapter.notifyDataSetChanged();
    }
}

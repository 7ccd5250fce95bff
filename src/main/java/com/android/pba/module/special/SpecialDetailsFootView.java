/*
 * Footer view placed under the special content, holding a two-column grid of past-issue covers and
 * a back-home control. Both constructors run initView, which inflates the layout into this view
 * and attaches a HistoryAdapter. refreshView hands new history entries to that adapter. The
 * context must be an Activity for the back-home path, and a SpecialDetailsActivity for cover taps
 * to work.
 */
package com.android.pba.module.special;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.MainActivity;
import com.android.pba.entity.SpecialDetailBean;

import java.util.List;

public class SpecialDetailsFootView extends LinearLayout {
    private Context mContext;
    private HistoryAdapter mAdapter;

    public SpecialDetailsFootView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public SpecialDetailsFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        inflate(mContext, R.layout.layout_special_details_footview, this);
        // Match-parent width lets the footer span the full list row, which the cover sizing in
        // HistoryAdapter assumes.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);

        RecyclerView mRecycleView = (RecyclerView) findViewById(R.id.id_recycle);
        // Two columns here are why HistoryAdapter sizes each cover to half the usable width.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        mRecycleView.setLayoutManager(gridLayoutManager);

        mAdapter = new HistoryAdapter(mContext);

        mRecycleView.setAdapter(mAdapter);

        findViewById(R.id.tv_back_home).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                intentMainActivity();
            }
        });
    }

    /**
     * Opens MainActivity and then finishes the current activity, so back navigation does not
     * return to this page.
     */
    private void intentMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        mContext.startActivity(intent);
        ((Activity) mContext).finish();
    }

    public void refreshView(List<SpecialDetailBean.HistoryList> historyLists) {
        mAdapter.setHistoryList(historyLists);
    }
}

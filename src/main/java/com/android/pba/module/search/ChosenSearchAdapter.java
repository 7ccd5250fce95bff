/*
 * Lists essence search results as title-only rows in a RecyclerView. Each title shows the current
 * search keyword in red, and tapping a row opens ShareInfoActivity for that item's share id. Rows
 * are inflated from the category layout and wrapped by SearchRows.holder. addChosen is the only
 * method that changes the list: it replaces the list or appends to it, then redraws the whole
 * list.
 */
package com.android.pba.module.search;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShareInfoActivity;
import com.android.pba.entity.SearchChosen;
import com.android.pba.util.SpanUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Chosen (essence) results: one title row each, opening the post.
 */
public class ChosenSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Owned by this adapter and changed only by addChosen; getItemCount and onBindViewHolder read
     * it by position.
     */
    private List<SearchChosen> chosens = new ArrayList<>();

    public ChosenSearchAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SearchRows.holder(LayoutInflater.from(context).inflate(R.layout.adapter_category, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SearchChosen chosen = chosens.get(position);
        TextView titleText = (TextView) holder.itemView.findViewById(R.id.category_type);
        // A null title is bound as an empty string, so highlightKeyword always gets text.
        String title = chosen.getShare_title() == null ? "" : chosen.getShare_title();
        // The keyword is read from the hosting HomeSearchActivity on every bind, so rows bound
        // after a new search highlight the new keyword. Any other host gives an empty keyword and
        // nothing is highlighted.
        titleText.setText(SpanUtil.highlightKeyword(title, context.getResources().getColor(R.color.pba_color_red),
                SearchRows.keyword(context)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShareInfoActivity.class);
                // A null or empty id is sent as an empty string.
                intent.putExtra("share_id", TextUtils.isEmpty(chosen.getShare_id()) ? "" : chosen.getShare_id());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return chosens.size();
    }

    /**
     * Type -1 replaces the chosen items, 0 appends a page.
     */
    public void addChosen(int type, List<SearchChosen> data) {
        // A null or empty page is ignored even for type -1, so the previous results stay on
        // screen.
        if (data == null || data.isEmpty()) {
            return;
        }
        // Any type other than -1 appends; for example, type 0 with 10 items after 10 rows gives 20
        // rows.
        if (type == -1) {
            chosens.clear();
        }
        chosens.addAll(data);
        notifyDataSetChanged();
    }
}

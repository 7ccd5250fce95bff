package com.android.pba.module.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * What the result adapters share: the row holder and the keyword of the hosting search screen.
 */
class SearchRows {

    static RecyclerView.ViewHolder holder(View itemView) {
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new RecyclerView.ViewHolder(itemView) {
        };
    }

    static String keyword(Context context) {
        return context instanceof HomeSearchActivity ? ((HomeSearchActivity) context).getKeyWord() : "";
    }
}

/*
 * Adapts the list-style SearchGoodAdapter to a RecyclerView. Both adapters share one goods list:
 * the inner adapter builds and fills each row view, while this class supplies holders and the item
 * count. addGoods replaces the list on type -1 and appends otherwise.
 */
package com.android.pba.module.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.android.pba.adapter.SearchGoodAdapter;
import com.android.pba.entity.GoodsList;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods results; each row is bound by SearchGoodAdapter, with the keyword highlighted.
 */
public class GoodsSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GoodsList> goods = new ArrayList<>();
    private SearchGoodAdapter goodAdapter;

    public GoodsSearchAdapter(Context context) {
        this.context = context;
        // Handing over the same list instance lets addGoods change what SearchGoodAdapter binds
        // without keeping a second copy.
        goodAdapter = new SearchGoodAdapter(context, goods);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        goodAdapter.setKey(SearchRows.keyword(context));
        // RecyclerView asks for holders only while getItemCount is above zero, so position 0
        // exists here. The row is bound again for its real position in onBindViewHolder.
        return SearchRows.holder(goodAdapter.getView(0, null, parent));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        goodAdapter.setKey(SearchRows.keyword(context));
        // The holder's view is passed as the convert view, so the inner adapter refills that view
        // in place for this position.
        goodAdapter.getView(position, holder.itemView, null);
    }

    @Override
    public int getItemCount() {
        return goods.size();
    }

    /**
     * Type -1 replaces the goods, 0 appends a page.
     */
    public void addGoods(int type, List<GoodsList> data) {
        // An empty page changes nothing, even for type -1.
        if (data == null || data.isEmpty()) {
            return;
        }
        if (type == -1) {
            goods.clear();
        }
        goods.addAll(data);
        notifyDataSetChanged();
    }
}

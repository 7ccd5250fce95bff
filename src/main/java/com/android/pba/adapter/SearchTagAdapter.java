/*
 * Builds the shop search list: a hot-search title, one row holding the hot tag group, a history
 * title with a clear button, then one row per search record. A tap on a hot tag or a history entry
 * opens ShopTagDetailActivity, records the term through ShopSearchActivity.addRecord and sends an
 * analytics event. Those handlers cast the context to ShopSearchActivity, so any other context
 * makes them throw ClassCastException. Both lists are kept by reference and read again at click
 * time.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.ShopSearchActivity;
import com.android.pba.activity.ShopTagDetailActivity;
import com.android.pba.entity.SearchRecordEntity;
import com.android.pba.entity.ShopTagEntity;
import com.android.pba.module.analytics.ZhugeAnalytics;
import com.android.pba.util.ToastUtils;
import com.android.pba.view.ITagGroup;

import java.util.List;

public class SearchTagAdapter extends RecyclerView.Adapter<SearchTagAdapter.SearchViewHolder> {
    private Context context;
    private List<SearchRecordEntity> records;
    private List<ShopTagEntity> tags;

    public SearchTagAdapter(Context context, List<SearchRecordEntity> srs, List<ShopTagEntity> stag) {
        this.context = context;
        this.records = srs;
        this.tags = stag;
    }


    // rows 0-2: hot search title, hot tags, history title; the rest are search records
    @Override
    public int getItemViewType(int position) {
        // Positions 3 and up keep the default type 3, which is the record row.
        int viewType = 3;

        if (position == 0) {
            viewType = 0;
        } else if (position == 1) {
            viewType = 1;
        } else if (position == 2) {
            viewType = 2;
        }
        return viewType;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        // Types 0 and 2 share the title layout. SearchViewHolder looks up views by the same type
        // numbers, so the two branch sets must stay in step.
        if (viewType == 0 || viewType == 2) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_shop_title_tag, viewGroup, false);
        } else if (viewType == 1) {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_shop_tag, viewGroup, false);
        } else {
            itemView = LayoutInflater.from(context).inflate(R.layout.item_shop_search_history, viewGroup, false);
        }

        return new SearchViewHolder(itemView, viewType);
    }


    @Override
    public void onBindViewHolder(SearchViewHolder holder, final int position) {
        // Recomputed from position, which matches the holder's type because the type depends only
        // on position.
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            holder.tagImage.setImageResource(R.drawable.icon_hot_search);
            holder.tagName.setText(R.string.hot_search);
            // Only the hot title hides its clear button. Types 0 and 2 never share a holder, so
            // the history title keeps its button visible.
            holder.clearButton.setVisibility(View.GONE);
        } else if (viewType == 2) {
            holder.tagImage.setImageResource(R.drawable.icon_hot_search);
            holder.tagName.setText(R.string.search_history);
            holder.clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no records the clear button only shows a toast. Otherwise it asks the
                    // activity to clear, guarded by instanceof so that another context is ignored.
                    if (records.size() == 0) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.
                                no_search_record));
                    } else {
                        if (context instanceof ShopSearchActivity)
                            ((ShopSearchActivity) context).clearRecord();
                    }
                }
            });
        } else if (viewType == 1) {
            // An empty tag list hides the group, but the row still occupies position 1.
            if (tags.size() == 0) {
                holder.tagGroup.setVisibility(View.GONE);
            } else {
                holder.tagGroup.setVisibility(View.VISIBLE);
                holder.tagGroup.setTagsByShop(tags);
                holder.tagGroup.setOnTagClickListener(new ITagGroup.OnTagClickListener() {
                    @Override
                    public void onTagClick(String tagName) {
                        Intent intent = new Intent(context, ShopTagDetailActivity.class);
                        // Uses the first tag whose name equals the clicked text, so duplicate
                        // names resolve to the earliest entry and a text with no match does
                        // nothing.
                        for (int j = 0, l = tags.size(); j < l; j++) {
                            if (tags.get(j).getName().equals(tagName)) {
                                ShopTagEntity stag = tags.get(j);
                                if (stag != null) {
                                    intent.putExtra("shopTag", stag);
                                    // Passing 0,0 right after starting the activity switches off
                                    // the transition animation.
                                    context.startActivity(intent);
                                    ((ShopSearchActivity) context).overridePendingTransition(0,0);
                                    ((ShopSearchActivity) context).addRecord(tags.get(j).getName());
                                    ZhugeAnalytics.trackEventWithProps(R.string.zhuge_search_goods, "", tags.get(j).getName());
                                }
                                break;
                            }
                        }
                    }
                });
            }
        } else {
            // Records start after the three header rows, so position 5 reads records.get(2).
            final int position2 = position - 3;
            String name = records.get(position2).getRecordName();
            holder.historyName.setText(name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ShopTagDetailActivity.class);
                    // Reads the record again at click time by the captured index. A list changed
                    // without notifying the adapter can therefore yield another record or an
                    // IndexOutOfBoundsException.
                    SearchRecordEntity srEnitiy = records.get(position2);
                    if (srEnitiy != null) {
                        intent.putExtra("shopTagName", srEnitiy.getRecordName());
                        context.startActivity(intent);
                        ((ShopSearchActivity) context).addRecord(srEnitiy.getRecordName());
                        ((ShopSearchActivity) context).overridePendingTransition(0, 0);
                        ZhugeAnalytics.trackEventWithProps(R.string.zhuge_search_goods, "", srEnitiy.getRecordName());
                    }
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // Three fixed rows plus one per record, so an empty history still gives 3.
        return records.size() + 3;
    }


    /**
     * Looks up only the views of its own type; the rest stay null.
     */
    static class SearchViewHolder extends RecyclerView.ViewHolder {
        ImageView tagImage;
        TextView tagName;
        ITagGroup tagGroup;
        TextView historyName;
        TextView clearButton;

        public SearchViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0 || viewType == 2) {
                tagImage = (ImageView) itemView.findViewById(R.id.iv_search_tag_img);
                tagName = (TextView) itemView.findViewById(R.id.tv_search_tag_name);
                clearButton = (TextView) itemView.findViewById(R.id.tv_search_tag_clear);
            } else if (viewType == 1) {
                tagGroup = (ITagGroup) itemView.findViewById(R.id.tg_shop);
            } else {
                historyName = (TextView) itemView.findViewById(R.id.tv_shop_search_history);
            }
        }
    }
}

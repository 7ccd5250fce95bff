/*
 * Shows search history in a RecyclerView. Row 0 is a fixed header with a clear action, and the
 * rows after it are the records, so an adapter position is the record index plus one. The owner
 * changes the records through setRecords, addRecord, removeItem and clearRecords, and each of them
 * sends the matching change notice. Header and row clicks are passed on to the listener given to
 * setListener.
 */
package com.android.pba.module.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.SearchRecordEntity;
import com.android.pba.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder> {
    private Context context;
    /**
     * This is the adapter's own list. setRecords copies the caller's items into it and does not
     * keep the caller's list.
     */
    private List<SearchRecordEntity> records = new ArrayList<>();
    private OnHistoryListener listener;

    public SearchHistoryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public SearchHistoryAdapter.HistoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.item_shop_title_tag, viewGroup, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_shop_search_history, viewGroup, false);
        }
        HistoryViewHolder viewHolder = new HistoryViewHolder(view, viewType);
        return viewHolder;
    }

    /**
     * Each position becomes its own view type. So only position 0 gets the header layout and
     * header holder fields, and every other value takes the record layout.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(SearchHistoryAdapter.HistoryViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            holder.tagImage.setImageResource(R.drawable.icon_hot_search);
            holder.tagName.setText(R.string.search_history);
            holder.tagClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no records a toast is shown and the listener is not called.
                    if (records.size() == 0) {
                        ToastUtils.showToast(context, context.getResources().getString(R.string.no_search_record));
                    } else {
                        if (listener != null) {
                            listener.onClearHistory();
                        }
                    }
                }
            });
        } else {
            // Positions are shifted by one for the header, so position 1 shows records.get(0).
            final String recordName = records.get(position - 1).getRecordName();
            holder.historyText.setText(recordName);
            // The name is captured at bind time, so a row must be rebound after the records shift
            // for its click to report the right name.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onRecordClick(recordName);
                    }
                }
            });
        }
    }

    /**
     * The extra row is the header, which is shown even when there are no records.
     */
    @Override
    public int getItemCount() {
        return records.size() + 1;
    }

    /**
     * Only the fields for the holder's own view type are looked up; the others stay null.
     */
    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView tagImage;
        private TextView tagName;
        private TextView historyText;
        private TextView tagClear;

        public HistoryViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 0) {
                tagImage = (ImageView) itemView.findViewById(R.id.iv_search_tag_img);
                tagName = (TextView) itemView.findViewById(R.id.tv_search_tag_name);
                tagClear = (TextView) itemView.findViewById(R.id.tv_search_tag_clear);
            } else {
                historyText = (TextView) itemView.findViewById(R.id.tv_shop_search_history);
            }
        }
    }

    /**
     * A null list is ignored and the current records stay in place.
     */
    public void setRecords(List<SearchRecordEntity> records) {
        if (records != null) {
            this.records.clear();
            this.records.addAll(records);
            notifyDataSetChanged();
        }
    }

    public void clearRecords() {
        this.records.clear();
        notifyDataSetChanged();
    }

    /**
     * p is a record index. With 5 records and p = 1, adapter row 2 is removed, and then rows 2 to
     * 4 (the 3 records that followed it) are rebound. When p was the last record, nothing follows
     * it and no range is sent.
     */
    public void removeItem(int p) {
        records.remove(p);
        notifyItemRemoved(p + 1);
        if (p != records.size()) {
            notifyItemRangeChanged(p + 1, records.size() - p);
        }
    }

    /**
     * The new record goes first, which is adapter row 1, just under the header.
     */
    public void addRecord(SearchRecordEntity entity) {
        records.add(0, entity);
        notifyItemInserted(1);
    }

    public interface OnHistoryListener {

        void onClearHistory();

        void onRecordClick(String recordName);
    }

    public void setListener(OnHistoryListener listener) {
        this.listener = listener;
    }

}

/*
 * Feeds a RecyclerView with past-issue entries, each shown as a single cover image. The cover
 * keeps its own aspect ratio and is sized to half of the screen width left after a 15dp margin.
 * setHistoryList replaces the entries and redraws, and binding loads each cover URL and resizes
 * its view. Tapping a cover passes that entry's id to the hosting SpecialDetailsActivity, which
 * reloads the page for that issue, so the context given to the constructor must be that activity.
 */
package com.android.pba.module.special;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.SpecialDetailBean;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 往期专题界面的RecycleView的Adapter
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    /**
     * Filled only by copying in setHistoryList; its indexes are the adapter positions used by both
     * binding and click handling.
     */
    protected List<SpecialDetailBean.HistoryList> historyList = new ArrayList<>();
    private Context context;

    public HistoryAdapter(Context context) {
        this.context = context;
    }

    public void setHistoryList(List<SpecialDetailBean.HistoryList> list) {
        // A null or empty list is ignored, so the entries already shown stay on screen instead of
        // being cleared.
        if (list != null && list.size() > 0) {
            historyList.clear();
            historyList.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HistoryViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_special_details_foot, parent, false));
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, final int position) {
        // Assumes every entry carries a non-null share cover; the image is requested before the
        // view is resized.
        ImageLoader.getInstance().displayImageWithDefaults(context, historyList.get(position).getShare_cover().getUrl(), holder.picView);
        // Divides by 2 to match the two-column GridLayoutManager that SpecialDetailsFootView sets
        // on this list.
        resizeImage(2, holder.picView, historyList.get(position).getShare_cover().getWidth(), historyList.get(position).getShare_cover().getHeight());
    }

    @Override
    public int getItemCount() {
        return historyList.size();
    }

    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView picView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            picView = (ImageView) itemView.findViewById(R.id.iv_special_pic);
            picView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION while the item is being removed or
                    // laid out, so such taps are dropped rather than indexing the list with -1.
                    if (position == RecyclerView.NO_POSITION) return;
                    int id = historyList.get(position).getId();
                    ((SpecialDetailsActivity) context).switchIssueSpecial(String.valueOf(id));
                }
            });
        }
    }

    /**
     * Width is (ScreenWidth - 15dp in px) / imageNumber and height keeps the cover ratio: at
     * 1080px wide and 15dp = 45px, (1080-45)/2 = 517, and a 600x800 cover gives 517*800/600 = 689
     * after integer division.
     */
    private void resizeImage(int imageNumber, ImageView imageView, String width, String height) {
        if (TextUtils.isEmpty(width) || TextUtils.isEmpty(height))
            return;
        // Non-numeric strings make Integer.valueOf throw NumberFormatException; only empty strings
        // are screened out above.
        int widthInt = Integer.valueOf(width);
        int heightInt = Integer.valueOf(height);
        // A zero width would divide by zero below, so the layout params are left as they are.
        if (widthInt == 0) return;

        // The cast requires the ImageView's parent in the item layout to be a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
        params.width = (UIApplication.ScreenWidth - ViewUtil.dpToPx(context, 15.0F)) / imageNumber;
        // Multiplying before dividing keeps integer precision; dividing heightInt / widthInt first
        // would truncate to 0 or 1.
        params.height = params.width * heightInt / widthInt;
        imageView.setLayoutParams(params);
    }
}

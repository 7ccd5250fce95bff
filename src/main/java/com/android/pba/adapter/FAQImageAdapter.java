/*
 * Shows FAQ pictures one per row at full screen width, less padding, scaled to each picture's
 * stored aspect ratio. Each item is a list with the url at index 0 and the width and height at
 * indexes 2 and 3. FAQContentAdapter creates this adapter and calls setNewImages to swap pictures
 * into a reused row.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.util.ViewUtil;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;

import java.util.List;

/**
 * FAQImage
 * 
 */
public class FAQImageAdapter extends BaseAdapter {

    private List<List<String>> images;
    
    private Context context;
    
    /**
     * Replaces the list and refreshes the views; calling notifyDataSetChanged here saves callers
     * from doing it.
     */
    public void setNewImages(List<List<String>> images) {
        this.images = images;
        notifyDataSetChanged();
    }

    public FAQImageAdapter(Context context, List<List<String>> images) {
        super();
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so only getView reads the picture data.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FAQImageViewHolder fAQImageViewHolder = null;
        if (convertView == null) {
            fAQImageViewHolder = new FAQImageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_faq_image, null);
            fAQImageViewHolder.image = (ImageView) convertView.findViewById(R.id.image);
            fAQImageViewHolder.image.setOptionType(2);
            convertView.setTag(fAQImageViewHolder);
        } else {
            fAQImageViewHolder = (FAQImageViewHolder) convertView.getTag();
        }
        List<String> url_w_h = images.get(position);
        // A null or empty entry hides the row's image. A non-empty entry must have at least four
        // elements, because indexes 2 and 3 are read.
        if (url_w_h!= null && !url_w_h.isEmpty()) {
            fAQImageViewHolder.image.setVisibility(View.VISIBLE);
            // Resizes only when both width and height are given. For example, a screen width of
            // 1080 with 60px padding gives 1020; a 510x300 picture then gets a height of 1020 *
            // 300 / 510 = 600. The width must not be 0.
            if (!TextUtils.isEmpty(url_w_h.get(2)) && !TextUtils.isEmpty(url_w_h.get(3))) {
                android.widget.LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) fAQImageViewHolder.image.getLayoutParams();
                int w = Integer.parseInt(url_w_h.get(2));
                int h = Integer.parseInt(url_w_h.get(3));
                int padding = ViewUtil.dpToPx(context, 20);
                lp.width =UIApplication.ScreenWidth - padding;
                lp.height = (UIApplication.ScreenWidth - padding) * h / w;
                fAQImageViewHolder.image.setLayoutParams(lp);
            }
            // Loads the url even when no size is given, in which case the view keeps its current
            // layout params.
            ImageLoader.getInstance().displayImage(context, url_w_h.get(0), fAQImageViewHolder.image);
        } else {
            fAQImageViewHolder.image.setVisibility(View.GONE);
        }
        return convertView;
    }

    class FAQImageViewHolder {
        ImageView image;
    }
}

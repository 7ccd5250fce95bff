/*
 * Supplies thumbnail cells for a dynamic post in one of two sizing modes chosen at construction.
 * In detail mode each cell's height is a third of the screen width less 34 dp, centred. Otherwise
 * the cell takes the share_image2_height dimension, rescaled on a 1080x1800 screen. Both modes
 * load index 0 of an item's string list with a small-size suffix, or show a grey fill when it is
 * empty.
 */
package com.android.pba.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.DynomicListEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.ViewUtil;

import java.util.List;

public class DynamicInfoImageAdapter extends BaseAdapter {
    private Context context;
    private List<List<String>> images;
    private DynomicListEntity share;
    /**
     * Stays false unless the four-argument constructor sets it, and it picks the sizing branch in
     * getView.
     */
    private boolean isDynamicInfo = false;

    public DynamicInfoImageAdapter(Context context, List<List<String>> images, DynomicListEntity share) {
        this.context = context;
        this.images = images;
        this.share = share;
    }
    public DynamicInfoImageAdapter(Context context, List<List<String>> images, DynomicListEntity share, boolean isDynamicInfo) {
        this.context = context;
        this.images = images;
        this.share = share;
        this.isDynamicInfo = isDynamicInfo;
    }
    /**
     * Replaces the data without calling notifyDataSetChanged, so the caller must refresh the view.
     */
    public void updateData(List<List<String>> images, DynomicListEntity share) {
        this.images = images;
        this.share = share;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public List<String> getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DynamicImageViewHolder holder;
        if (convertView == null) {
            holder = new DynamicImageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_dynamic_info_iamges, null);
            holder.shareImageView = (ImageView) convertView.findViewById(R.id.image_share);
            convertView.setTag(holder);
        } else {
            holder = (DynamicImageViewHolder) convertView.getTag();
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.shareImageView.getLayoutParams();
        if (isDynamicInfo) {
            int height = (int) context.getResources().getDimension(R.dimen.share_image2_height);
            lp.weight = -1;
            // Dividing by 3 fits three cells across. With ScreenWidth 1080 and 34 dp at 102 px,
            // each height is (1080-102)/3 = 326 px.
            lp.height = (UIApplication.ScreenWidth - ViewUtil.dpToPx(context, 34.0F)) / 3;
            lp.gravity = Gravity.CENTER;
            holder.shareImageView.setLayoutParams(lp);
            // A null item or an empty URL falls back to a grey fill, which also replaces the image
            // that a reused cell still holds.
            if (images.get(position) != null && !TextUtils.isEmpty(images.get(position).get(0))) {
                String url = images.get(position).get(0) + "!appsharesmall";
                ImageLoader.getInstance().displayImage(context, url, holder.shareImageView);
            } else {
                holder.shareImageView.setImageResource(R.color.pba_color_bg_gray);
            }
        } else {
            int height = (int) context.getResources().getDimension(R.dimen.share_image2_height);
            if (UIApplication.ScreenHeight == 1800 && UIApplication.ScreenWidth == 1080) {
                // At 480 dpi, a 200 px dimension becomes 200*480/320 = 300 px; other screens use
                // the dimension unchanged.
                lp.height = height * UIApplication.densityDpi / 320;
            } else {
                lp.height = height;
            }
            holder.shareImageView.setLayoutParams(lp);
            if (images.get(position) != null && !TextUtils.isEmpty(images.get(position).get(0))) {
                String url = images.get(position).get(0) + "!appsharesmall";
                ImageLoader.getInstance().displayImage(context, url, holder.shareImageView);
            } else {
                holder.shareImageView.setImageResource(R.color.pba_color_bg_gray);
            }
        }
        return convertView;
    }

    final class DynamicImageViewHolder {
        ImageView shareImageView;
    }

    public String getTag() {
        return share.getDynamic_id();
    }
}

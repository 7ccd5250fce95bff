/*
 * Supplies the thumbnails of one dynamic post. Each item is a list of strings read by index: 0 is
 * the image URL, 2 its width and 3 its height. getView sizes the image view from the screen size
 * and the number of images, then loads a small variant of the URL or shows a grey fill.
 */
package com.android.pba.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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

public class DynamicImageAdapter extends BaseAdapter {
    private Context context;
    private List<List<String>> images;
    private DynomicListEntity share;

    public DynamicImageAdapter(Context context, List<List<String>> images, DynomicListEntity share) {
        this.context = context;
        this.images = images;
        this.share = share;
    }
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
        final ShareImageViewHolder holder;
        if (convertView == null) {
            holder = new ShareImageViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_share_iamges, null);
            holder.shareImageView = (ImageView) convertView.findViewById(R.id.image_share);
            convertView.setTag(holder);
        } else {
            holder = (ShareImageViewHolder) convertView.getTag();
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.shareImageView.getLayoutParams();
        int height = (int) context.getResources().getDimension(R.dimen.share_image2_height);
        // On a 1080x1800 screen the dimension is rescaled by densityDpi/320, so at 480 dpi a 200
        // px dimension becomes 300 px.
        if (UIApplication.ScreenHeight == 1800 && UIApplication.ScreenWidth == 1080) {
            lp.height = height * UIApplication.densityDpi / 320;
        } else {
            lp.height = height;
        }
        int width = Integer.valueOf(images.get(position).get(2));
        int heightReal = Integer.valueOf(images.get(position).get(3));
        // A single image takes half the screen width and keeps its aspect ratio against half the
        // width less 20 dp. With ScreenWidth 1080 and 20 dp at 60 px, an 800x600 image gets height
        // 600*480/800 = 360 and width 540. A stored width of 0 throws ArithmeticException here.
        if (images.size() == 1) {
            lp.height = heightReal * (UIApplication.ScreenWidth/2 - ViewUtil.dpToPx(context, 20.0F)) / width;
            lp.width = UIApplication.ScreenWidth / 2;
        } else if (images.size() == 2) {
            lp.height = heightReal * (UIApplication.ScreenWidth/2 - ViewUtil.dpToPx(context, 20.0F)) / width;
            lp.width = UIApplication.ScreenWidth / 3;
            if (lp.height > lp.width + 30) {
                lp.height = lp.width;
            }
        }


        holder.shareImageView.setLayoutParams(lp);

        // A null item or an empty URL falls back to a grey fill, which also replaces the image
        // that a reused cell still holds.
        if (images.get(position) != null && !TextUtils.isEmpty(images.get(position).get(0))) {
            String url = images.get(position).get(0) + "!appsharesmall";
            ImageLoader.getInstance().displayImage(context, url, holder.shareImageView);
        } else {
            holder.shareImageView.setImageResource(R.color.pba_color_bg_gray);
        }
        return convertView;
    }

    static final class ShareImageViewHolder {
        ImageView shareImageView;
    }

    public String getTag() {
        return share.getDynamic_id();
    }
}

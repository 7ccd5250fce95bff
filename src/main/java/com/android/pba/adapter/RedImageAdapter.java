/*
 * Lists advertisement images one per row, sizing each to span the screen width with its height
 * kept in the ad's aspect ratio. getView inflates a row once and records the image view's layout
 * width and height in ImageViewHolder as fallbacks. On every bind it either scales to
 * UIApplication.ScreenWidth or restores those defaults, then loads the image URL.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.Advertiste;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class RedImageAdapter extends BaseAdapter {
    private static final String TAG = RedImageAdapter.class.getSimpleName();
    private Context context;
    List<Advertiste> ads;

    public RedImageAdapter(Context context,List<Advertiste> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    /**
     * Holds the row's image view plus the size it had when inflated; the layout params are
     * overwritten on every bind, so the original size would otherwise be lost.
     */
    private static class ImageViewHolder{
        ImageView imageView;
        int defaultWidth;
        int defaultHeight;
    }
    @Override
    public View getView(int position, View parentview, ViewGroup parent) {
        ImageViewHolder viewHolder;
        if (parentview == null){
            parentview = LayoutInflater.from(context).inflate(R.layout.adapter_red_iamge,null);
            viewHolder = new ImageViewHolder();
            viewHolder.imageView = (ImageView) parentview.findViewById(R.id.image_view);
            // Captured before any bind changes the params.
            viewHolder.defaultWidth = viewHolder.imageView.getLayoutParams().width;
            viewHolder.defaultHeight = viewHolder.imageView.getLayoutParams().height;
            parentview.setTag(viewHolder);
        } else {
            viewHolder = (ImageViewHolder) parentview.getTag();
        }
        Advertiste advertiste = ads.get(position);
        // The cast requires image_view to sit inside a LinearLayout; the same params object is
        // edited and then set back.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) viewHolder.imageView.getLayoutParams(); //取控件imageView当前的布局参数
        //按屏幕宽度等比缩放图片高度
        if (advertiste.getWidth() != 0 && advertiste.getHeight() != 0){
            linearParams.width =  UIApplication.ScreenWidth;
            // Multiplying before the integer division keeps precision: ScreenWidth 1080 and an ad
            // of 750 by 300 give 1080*300/750 = 432.
            linearParams.height = UIApplication.ScreenWidth*advertiste.getHeight()/advertiste.getWidth();
        } else {
            linearParams.width = viewHolder.defaultWidth;
            linearParams.height = viewHolder.defaultHeight;
        }
        viewHolder.imageView.setLayoutParams(linearParams);
        ImageLoader.getInstance().displayImage(context,advertiste.getImage_url(),viewHolder.imageView);
        return parentview;
    }
}

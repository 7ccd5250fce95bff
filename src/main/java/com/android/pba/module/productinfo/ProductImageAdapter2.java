/*
 * Shows a list of image URLs in a RecyclerView, one ImageView row per URL, with loading done
 * through the shared ImageLoader. Each holder resizes its ImageView when it is created, so every
 * row has the same full-width banner shape based on the screen width.
 */
package com.android.pba.module.productinfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.image.ImageLoader;

import java.util.ArrayList;

public class ProductImageAdapter2 extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<String> imageUrls;
    /**
     * The URL list is kept by reference, so getItemCount reflects later changes once the adapter
     * is notified.
     */
    public ProductImageAdapter2(Context context, ArrayList<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    @Override
    public ProductImageViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        // Only one layout exists, so the view type is ignored.
        return createImageHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ProductImageViewHolder)holder, position);
    }

    public ProductImageViewHolder createImageHolder(ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(context).inflate(
                R.layout.product_content_layout, parent, false);
        return new ProductImageViewHolder(layout);
    }

    public void bindImage(ProductImageViewHolder holder, int position) {
        ImageLoader.getInstance().displayImage(
                context,
                imageUrls.get(position), holder.image
        );
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    static class ProductImageViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        /**
         * Height keeps a 640:240 ratio to the screen width using integer math, e.g. a 1080 screen
         * gives 1080*240/640 = 405 px; it is computed when each holder is created.
         */
        private int imageWidth = ViewGroup.LayoutParams.MATCH_PARENT, imageHeight = UIApplication.ScreenWidth * 240 / 640; //图片的宽高
        public ProductImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.priduct_img);
            // The inflated layout's params are changed in place and then set back so the new width
            // and height take effect.
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.width = imageWidth;
            params.height = imageHeight;
            image.setLayoutParams(params);
        }
    }
}

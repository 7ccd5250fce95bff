/*
 * Shows a list of Photo items, one rounded image per row, loading each from the file path returned
 * by get_data. A view holder stored as the row tag keeps the image view, so the layout is inflated
 * and searched only once per recycled row.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.android.pba.R;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageLoader;
import com.android.pba.view.ImageView;

import java.util.List;

/**
 * 单张图片
 */
@Deprecated
public class SingleImageAdapter extends BaseAdapter {
    private Context mContext;
    List<Photo> mList;

    public SingleImageAdapter(Context mContext, List<Photo> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SingleImageViewHolder holder;
        // Inflate and build the holder only when there is no recycled view. A recycled view
        // already carries its holder as the tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_single_image, null);
            holder = new SingleImageViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(holder);
        } else {
            holder = (SingleImageViewHolder) convertView.getTag();
        }
        // Loads from a local file path, not a URL, with a rounding value of 1f. The image is
        // requested again on every bind, including for recycled rows.
        ImageLoader.getInstance().displayRoundedFile(mContext, mList.get(position).get_data(), holder.image, 1f);
        return convertView;
    }

    /**
     * Not static, so every holder also holds an implicit reference to its adapter.
     */
    class SingleImageViewHolder {
        private ImageView image;
    }
}

/*
 * Shows small images from one of two sources, picked by the constructor: local Photo entries drawn
 * rounded from their file path, or lists of strings whose first entry is an image address. mType
 * records the source, and baseList points at whichever list was given, so getCount and getItem
 * work for both.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.entity.Photo;
import com.android.pba.image.ImageLoader;

import java.util.List;

public class SmallImageAdapter extends BaseAdapter {

    private static final int TYPE_STR = 0; //string
    private static final int TYPE_PHO = 1; //photo路径

    /**
     * Set only by the constructors; getView uses it to choose both the list to read and the loader
     * call.
     */
    private int mType = TYPE_STR;
    List<List<String>> mStringList;
    List<Photo> mPhoList;
    private Context mContext;
    List baseList;

    public SmallImageAdapter(Context context, List<Photo> phoList) {
        mContext = context;
        mType = TYPE_PHO;
        mPhoList = phoList;
        baseList = phoList;
    }

    /**
     * Selects TYPE_STR. Each inner list must have at least one element, since getView reads index
     * 0.
     */
    public SmallImageAdapter(Context context, List<List<String>> stringList1, int type) {
        mContext = context;
        mType = TYPE_STR;
        mStringList = stringList1;
        baseList = stringList1;
    }


    @Override
    public int getCount() {
        return baseList.size();
    }

    @Override
    public Object getItem(final int position) {
        return baseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImageViewHolder viewHolder;
        if (null == convertView) {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_single_image, null);
            viewHolder = new ImageViewHolder();
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ImageViewHolder) convertView.getTag();
        }

        if (mType == TYPE_PHO) {
            // get_data supplies the Photo's path, which is loaded with displayRoundedFile instead
            // of displayImage.
            final String imageUrl = mPhoList.get(position).get_data();
            ImageLoader.getInstance().displayRoundedFile(mContext, imageUrl, viewHolder.imageView, 1.0f);
        } else if (mType == TYPE_STR) {
            // The fixed "!appsharesmall" suffix is appended to the first string of the inner list
            // before loading.
            final String imageUrl = mStringList.get(position).get(0) + "!appsharesmall";
            ImageLoader.getInstance().displayImage(mContext, imageUrl, viewHolder.imageView);
        }
        return convertView;
    }

    class ImageViewHolder {
        private ImageView imageView;
    }
}

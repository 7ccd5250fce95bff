package com.ecould.pulltozoomview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Stand-in for the pull-to-zoom list's adapter base (com.ecould.pulltozoomview; no registry serves
 * it), written from the app's calls: the first row (view type 0) holds the zoom header picture,
 * and the subclass's rows follow it.
 */
public abstract class RecyclerViewHeaderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public static final int TYPE_ZOOM_HEADER = 0;

    private final View zoomView;

    public RecyclerViewHeaderAdapter(Context context) {
        ImageView picture = new ImageView(context);
        picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
        zoomView = picture;
    }

    /** The number of the subclass's rows. */
    public abstract int getCount();

    /** The view type of the subclass's row; 0 is the zoom header's. */
    public abstract int getViewType(int position);

    /** Makes a row of the given type; the zoom header's row is to hold zoomView. */
    public abstract VH onCreateView(ViewGroup parent, int viewType, View zoomView);

    public abstract void onBindView(VH holder, int position);

    @Override
    public int getItemCount() {
        return getCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_ZOOM_HEADER : getViewType(position - 1);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ZOOM_HEADER && zoomView.getParent() instanceof ViewGroup) {
            ((ViewGroup) zoomView.getParent()).removeView(zoomView);
        }
        return onCreateView(parent, viewType, zoomView);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (position > 0) {
            onBindView(holder, position - 1);
        }
    }
}

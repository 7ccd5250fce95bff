/*
 * Pages through makeup posts, showing each post's first picture in a pinch-zoomable image view.
 * Each page is sized from that picture's stored width and height, each clamped to the screen size,
 * and the image is loaded as a thumbnail plus a full-size URL. A tap on any page flips one
 * selected flag shared by all pages and reports it, and primary-page changes are forwarded, both
 * through PageListener.
 */
package com.android.pba.module.makeup;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.pba.R;
import com.android.pba.activity.UIApplication;
import com.android.pba.entity.DailyMakeUpEntity;
import com.android.pba.image.ImageLoader;
import com.pinchview.PinchImageView;

import java.util.List;

public class MakeupPagerAdapter extends PagerAdapter {

    /**
     * Shared across calls and set from each instantiated item that has pictures, so an item with
     * no pictures reuses the previous item's URL.
     */
    private String currentImageUrl;
    private List<DailyMakeUpEntity> entities;
    private Context context;

    /**
     * One flag for the whole adapter: a tap on any page flips it, regardless of which page was
     * tapped before.
     */
    private boolean selected = false;
    /**
     * Checked by position in instantiateItem; a view found here is reused as-is, skipping the size
     * step.
     */
    private SparseArray<PinchImageView> viewCache = new SparseArray<>();
    private PageListener listener;

    public MakeupPagerAdapter(Context context, List<DailyMakeUpEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, so identity comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DailyMakeUpEntity item = entities.get(position);
        PinchImageView cache = viewCache.get(position);
        if (null == cache) {
            cache = (PinchImageView) LayoutInflater.from(context).inflate(R.layout.makeup_viewpager_img, null);
            ViewGroup.LayoutParams params = cache.getLayoutParams();
            if (null != params) {
                // 图片信息: 0 地址, 2 宽, 3 高
                int width = ((!item.getMakeup_pics().get(0).isEmpty()) && !TextUtils.isEmpty(item.getMakeup_pics().get(0).get(2))) ? Integer.parseInt(item.getMakeup_pics().get(0).get(2)) : params.width;
                int height = (!item.getMakeup_pics().get(0).isEmpty()) && !TextUtils.isEmpty(item.getMakeup_pics().get(0).get(3)) ? Integer.parseInt(item.getMakeup_pics().get(0).get(3)) : params.height;
                params.width = width > UIApplication.ScreenWidth ? UIApplication.ScreenWidth : width;
                params.height = height > UIApplication.ScreenHeight ? UIApplication.ScreenHeight : height;
                cache.setLayoutParams(params);
            }
        } else {
            viewCache.put(position, cache);
        }

        container.addView(cache);
        if(item.getMakeup_pics() != null && !item.getMakeup_pics().isEmpty()){
            currentImageUrl = item.getMakeup_pics().get(0).get(0);
        }
        // The thumbnail URL is the full URL with a fixed suffix appended.
        ImageLoader.getInstance().displayThumbnail(context, currentImageUrl+"!appsharelist", currentImageUrl, cache);
        cache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    // The flag only changes when a listener is set, so taps before setListener do
                    // not toggle it.
                    selected = !selected;
                    listener.onSelectedChanged(selected);
                }
            }
        });
        return cache;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        if (null != listener) {
            // Forwarded on every call; ViewPager can call this repeatedly for the same position,
            // so listeners should expect repeats.
            listener.onPrimaryItemChanged(container, position, object);
        }
    }

    public void setListener(PageListener listener) {
        this.listener = listener;
    }

    public interface PageListener {
        void onPrimaryItemChanged(ViewGroup container, int position, Object object);

        void onSelectedChanged(boolean showOptionsVisibility);
    }

}

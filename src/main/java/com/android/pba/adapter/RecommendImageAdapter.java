/*
 * Supplies the home page's recommended-image pager, where each page takes half the pager width so
 * two images show at once. instantiateItem inflates one page per position and keeps it in
 * viewCache. On each call it reloads the icon, sets its click to open the entity's link, and fixes
 * its height and right spacing. destroyItem only detaches a page, so revisiting a position re-adds
 * the cached view, and POSITION_NONE makes the pager rebuild every page after a data change.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.entity.HomeEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.AppUtils;
import com.android.pba.util.ViewFinder;
import com.android.pba.util.ViewUtil;

import java.util.List;

/**
 * 首页推荐的图片适配器
 */
public class RecommendImageAdapter extends PagerAdapter {

    private Context context;
    /**
     * Page views keyed by position; entries survive destroyItem, so each position's view is
     * inflated at most once for this adapter.
     */
    private SparseArray<View> viewCache;
    private List<HomeEntity.InsideEntity> items;

    public RecommendImageAdapter(Context context, List<HomeEntity.InsideEntity> items) {
        this.context = context;
        this.items = items;
        this.viewCache = new SparseArray<View>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are the inflated views themselves, so an identity check matches what
        // instantiateItem returns.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View parentView = viewCache.get(position);
        if (parentView == null) {
            parentView = LayoutInflater.from(context).inflate(
                    R.layout.home_pager_img, container, false);
            viewCache.put(position, parentView);
        }
        ImageView imageView = ViewFinder.findViewCached(parentView,
                R.id.pager_imgview);
        final HomeEntity.InsideEntity entity = items.get(position);
        // A null entry still gets the sizing below but has no image or click handler.
        if (entity != null) {
            String icon = entity.getIcon();

            ImageLoader.getInstance().displayImage(context, icon, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.startLinkActivity(context, entity.getLink(),
                            entity.getType(), entity.getName(), entity.getRefresh_url());
                }
            });
        }
        ViewGroup.LayoutParams iParam = imageView.getLayoutParams();
        // Fixed 110dp height whatever the image's own size; FIT_XY below stretches the image to
        // fill it.
        iParam.height = ViewUtil.dpToPx(context,110);
        imageView.setLayoutParams(iParam);
        //设置右侧间距，最后一张不留间距
        imageView.setPadding(0, 0, (position == getCount() - 1 ? 0 : (int) context.getResources().getDimension(R.dimen.margin_padding_ten)), 0);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(parentView);
        return parentView;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page is half the pager's width.
        return 0.5f;
    }

}

/*
 * Pages banner images in a ViewPager and, with more than one entry, lets them loop by reporting a
 * huge page count and mapping each page back to an entity by modulo. Each page is inflated, added
 * to the container and returned as its own key. Tapping an image opens the entity's link and logs
 * an analytics event tagged with the banner's fromPosition and the entity type. Pages are rebuilt
 * whenever the data set changes.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.pba.R;
import com.android.pba.entity.FindEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 焦点图适配器
 */
public class MyBannerAdapter extends PagerAdapter {
    private Context context;
    private List<FindEntity> entities;
    /**
     * Only used to build the analytics event id in the click handler.
     */
    private int fromPosition;

    public MyBannerAdapter(Context context, List<FindEntity> entities, int fromPosition) {
        this.context = context;
        this.entities = entities;
        this.fromPosition = fromPosition;
    }

    @Override
    public int getCount() {
        // With 3 entities the pager reports Integer.MAX_VALUE pages, and page 7 shows entity 7 % 3
        // = 1. One entity gives a single non-looping page, and an empty list gives 0 pages, so
        // instantiateItem never divides by zero.
        return entities.size() > 1 ? Integer.MAX_VALUE : entities.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.home_pager_img, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.pager_imgview);
        // The inflated view is both added here and returned as the page key, which is why
        // isViewFromObject compares by identity and destroyItem casts the key back to a View.
        container.addView(view);

        final FindEntity entity = entities.get(position % entities.size());
        ImageLoader.getInstance().displayImage(context, entity.getIcon(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = entity.getLink();
                int type = entity.getType();
                String name = entity.getName();
                String refresh_url = entity.getRefresh_url();
                AppUtils.startLinkActivity(context, link, type, name, refresh_url);

                // With fromPosition 2 and type 5 the event id is "banner_from_2_type_5".
                MobclickAgent.onEvent(context, "banner_from_" + fromPosition + "_type_" + type);
            }
        });
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page instead
        // of keeping old ones.
        return POSITION_NONE;
    }
}

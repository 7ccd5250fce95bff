/*
 * Pages a nested list of HomeEntity.InsideEntity items. Each outer element becomes one ViewPager
 * page holding a non-scrolling grid. Each inner element becomes a grid cell with an icon, a name,
 * an optional badge and a click that goes to KeyboardUtil.handleLink. Page views are cached by
 * position and reused when the pager recreates a page, and a page's GridItemAdapter is refilled
 * rather than replaced. Because getItemPosition answers POSITION_NONE for every page,
 * notifyDataSetChanged makes the pager destroy and recreate each page, and each page then reads
 * the current inner list for its position.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.entity.HomeEntity;
import com.android.pba.image.ImageLoader;
import com.android.pba.util.KeyboardUtil;
import com.android.pba.util.ViewFinder;
import com.android.pba.view.UnScrollGridView;
import com.third.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

public class FindPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Entries are only put, never removed, so each position's page is inflated once for the
     * adapter's life; destroyItem only detaches it from the container.
     */
    private SparseArray<View> viewCache = new SparseArray<View>();
    private List<List<HomeEntity.InsideEntity>> pageData;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // createPage adds the view to the container itself, so nothing more is needed here.
        View view = createPage(container, position);
        return view;
    }

    public FindPagerAdapter(Context context, List<List<HomeEntity.InsideEntity>> pageData) {
        this.context = context;
        this.pageData = pageData;
    }

    public View createPage(ViewGroup container, int position) {
        // A cached view is reused, so its grid still holds the GridItemAdapter set on an earlier
        // visit.
        View view = viewCache.get(position);
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.item_find_class, null);
            viewCache.put(position, view);
        }
        UnScrollGridView gridView = (UnScrollGridView) ViewFinder.find(view,R.id.grid_view_find);
        // The outer list is read on every creation, so a changed inner list appears when the page
        // is recreated; position must be below pageData.size().
        List<HomeEntity.InsideEntity> homePageData = pageData.get(position);
        final GridItemAdapter gridAdapter = (FindPagerAdapter.GridItemAdapter) gridView.getAdapter();
        // On the first visit to a page, a new adapter is made from a copy of its items. On later
        // visits, the new list is copied into the existing adapter and notifyDataSetChanged is
        // posted to the grid, so it runs after this call returns.
        if (null == gridAdapter) {
            gridView.setAdapter(new GridItemAdapter(homePageData));
        } else {
            gridAdapter.setItems(homePageData);
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridAdapter.notifyDataSetChanged();
                }
            });
        }
        // A cached view must have no parent when it is added again; destroyItem ensures this by
        // removing it when the page goes away.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public int getCount() {
        return pageData.size();
    }



    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Pages are matched by identity, since instantiateItem returns the page view itself as the
        // key object.
        return view == o;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    class GridItemAdapter extends BaseAdapter {
        /**
         * The adapter keeps its own copy, filled in the constructor and by setItems, so edits to
         * the caller's list don't show until setItems runs.
         */
        private List<HomeEntity.InsideEntity> items = new ArrayList<HomeEntity.InsideEntity>();

        public GridItemAdapter(List<HomeEntity.InsideEntity> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntity(position);
        }

        @Override
        public long getItemId(int position) {
            // Every cell reports id 0, so ids do not tell cells apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled without a holder, so ViewFinder looks up the three child views on
            // every bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(FindPagerAdapter.this.context).inflate(
                        R.layout.item_find_viewpager_adapter, null);
            }
            ImageView iconView = (ImageView) ViewFinder.find(convertView,R.id.image);
            TextView nameView = (TextView) ViewFinder.find(convertView,R.id.name);
            BadgeView badgeView= (BadgeView) ViewFinder.find(convertView,R.id.tip);
            final HomeEntity.InsideEntity entity = items.get(position);
            bindItem(entity, iconView, nameView, badgeView);
            bindClick(entity, convertView);
            return convertView;
        }

        public HomeEntity.InsideEntity getEntity(int position) {
            return items.get(position);
        }

        public void setItems(List<HomeEntity.InsideEntity> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        private void bindItem(HomeEntity.InsideEntity entity, ImageView iconView, TextView nameView, BadgeView badgeView) {
            ImageLoader.getInstance().displayImage(FindPagerAdapter.this.context, entity.getIcon(), iconView);
            nameView.setText(entity.getName());
            // The extension is read through Integer.valueOf; a positive value shows the badge with
            // the extension as its text. INVISIBLE, unlike GONE, keeps the badge's space in the
            // cell.
            if (Integer.valueOf(entity.getExtension())> 0)
            {
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setBadgeBackgroundColor(FindPagerAdapter.this.context.getResources().getColor(R.color.pba_color_badge));
                badgeView.setText(entity.getExtension());
            }
            else
            {
                badgeView.setVisibility(View.INVISIBLE);
            }
        }

        private void bindClick(final HomeEntity.InsideEntity entity, View convertView) {
            // The listener is replaced on every bind, so a recycled cell acts on the entity it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String link = entity.getLink();
                    // The type goes through Integer.valueOf before it is passed to handleLink and
                    // put into the "find_type_<type>_link_<link>" string.
                    int type=Integer.valueOf(entity.getType());
                    String name = entity.getName();
                    String share_url = entity.getRefresh_url();
                    KeyboardUtil.handleLink(context,link,type,name,share_url);
                    com.umeng.analytics.b_2.b(context, "find_type_" + type + "_link_" + link);
                }
            });
        }
    }

}

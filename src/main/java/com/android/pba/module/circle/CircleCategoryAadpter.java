/*
 * Shows share categories as grid cells with an icon, name, description and daily topic count.
 * Tapping a cell opens SharePlateDetailsActivity for that category. Cells are reused through a
 * view holder kept in each view's tag, so every bind resets the divider and the name color instead
 * of setting them only at inflate time. The adapter keeps the list it is given, so the owner edits
 * that list in place and then calls notifyDataSetChanged.
 */
package com.android.pba.module.circle;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.SharePlateDetailsActivity;
import com.android.pba.entity.ShareCategory;
import com.android.pba.image.ImageLoader;

import java.io.Serializable;
import java.util.List;

public class CircleCategoryAadpter extends BaseAdapter {
    /**
     * The caller's list, stored as given. getCount treats a null list as empty.
     */
    private List<ShareCategory> categories;

    public CircleCategoryAadpter(List<ShareCategory> categoriesList) {
        categories = categoriesList;
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // getItem always returns null and getItemId always returns 0. getView and the click
        // listener read categories by position directly, so neither depends on these two methods.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        CategoryViewHolder holder;

        // Inflate and look up child views only for a new cell. A reused cell brings its holder
        // back from the tag and skips the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_circle_category, null);
            holder = new CategoryViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CategoryViewHolder) convertView.getTag();
        }

        // Position parity controls the right divider: positions 0, 2 and 4 show it, and 1, 3 and 5
        // hide it. Both branches set it because a reused cell may still hold the other state.
        if (position % 2 == 0) {
            holder.rightLine.setVisibility(View.VISIBLE);
        } else {
            holder.rightLine.setVisibility(View.GONE);
        }

        // 前四个分类名称使用不同的文字颜色
        switch (position){
            case 0:
                holder.categoryName.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.myzp));
                break;
            case 1:
                holder.categoryName.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.mzxd));
                break;
            case 2:
                holder.categoryName.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.bgzt));
                break;
            case 3:
                holder.categoryName.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.kfzx));
                break;
            // Positions 4 and above get back the colors the layout had at inflate time. Without
            // this, a reused cell that had shown one of the first four names would keep that
            // custom color.
            default:
                holder.categoryName.setTextColor(holder.defaultNameColors);
                break;
        }

        // The icon is requested again on every bind, so a reused cell gets the image for its new
        // position.
        ImageLoader.getInstance().
                displayImage(parent.getContext(), categories.get(position).getCategory_icon(), holder.categoryIcon);
        holder.categoryName.setText(categories.get(position).getCategory_name());
        holder.categoryDesc.setText(categories.get(position).getCategory_desc());
        holder.topicCountView.setText(categories.get(position).getTopic_day_count());

        // A new listener is set on each bind and captures this position. The category is passed as
        // a Serializable, so the cast needs ShareCategory to implement Serializable at run time.
        // Its id is also passed under "plateid".
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(parent.getContext(), SharePlateDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("category", (Serializable) categories
                        .get(position));
                bundle.putString("plateid", categories
                        .get(position).getCategory_id());
                intent.putExtras(bundle);
                parent.getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the child views of one cell so a reused cell skips the lookups.
     */
    public static class CategoryViewHolder {
        View bottomLine;
        View rightLine;
        ImageView categoryIcon;
        TextView categoryName;
        TextView categoryDesc;
        TextView topicCountView;
        ColorStateList defaultNameColors;

        public CategoryViewHolder(View itemView) {
            bottomLine = itemView.findViewById(R.id.bottom_line);
            rightLine = itemView.findViewById(R.id.right_line);
            categoryIcon = (ImageView) itemView.findViewById(R.id.category_icon);
            categoryName = (TextView) itemView.findViewById(R.id.category_name);
            // Read before any setTextColor call, so this holds the layout's own color list that
            // the default case restores.
            defaultNameColors = categoryName.getTextColors();
            categoryDesc = (TextView) itemView.findViewById(R.id.category_desc);
            topicCountView = (TextView) itemView.findViewById(R.id.tv_number);
        }
    }
}

/*
 * Drives a two-level expandable FAQ list: groups are categories, and their children are FAQ titles
 * from each category's faq_list. Group and child rows share one layout and a single-TextView
 * holder. Group rows are pink, and tapping a child title opens FAQInfoActivity with that FAQ's id.
 * The getters for groups, children and ids return placeholders, so the list works only from counts
 * and the view methods.
 */
package com.android.pba.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.android.pba.R;
import com.android.pba.activity.FAQInfoActivity;
import com.android.pba.entity.FAQEntity;
import com.android.pba.entity.FAQInfoEntity;

import java.util.List;

/**
 * 普通FAQ列表，包括一级分类，二级分类
 * 
 */
public class FAQExpandAdapter extends BaseExpandableListAdapter {

    private List<FAQEntity> faqs;
    private Context context;
    public FAQExpandAdapter(Context context, List<FAQEntity> faqs) {
        super();
        this.context = context;
        this.faqs = faqs;
    }
    
    @Override
    public int getGroupCount() {
        return faqs.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Assumes every category has a non-null faq_list; an empty list gives a group that expands
        // to nothing.
        return faqs.get(groupPosition).getFaq_list().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null for groups and children and 0 for every id, together with hasStableIds
        // false, so the list cannot tell items apart by id.
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        FAQExpandViewHolder fAQExpandViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_faq_customer, null);
            fAQExpandViewHolder = new FAQExpandViewHolder();
            fAQExpandViewHolder.faqTextView = (TextView) convertView.findViewById(R.id.faq_textview);
            convertView.setTag(fAQExpandViewHolder);
        } else {
            fAQExpandViewHolder = (FAQExpandViewHolder) convertView.getTag();
        }
        // Only group rows set the pink text color; child rows keep whatever color the layout gives
        // them.
        fAQExpandViewHolder.faqTextView.setTextColor(context.getResources().getColor(R.color.pba_color_pink));
        fAQExpandViewHolder.faqTextView.setText(faqs.get(groupPosition).getCategory_name());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        FAQExpandViewHolder fAQExpandViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_faq_customer, null);
            fAQExpandViewHolder = new FAQExpandViewHolder();
            fAQExpandViewHolder.faqTextView = (TextView) convertView.findViewById(R.id.faq_textview);
            convertView.setTag(fAQExpandViewHolder);
        } else {
            fAQExpandViewHolder = (FAQExpandViewHolder) convertView.getTag();
        }
        // The entity is final so the click listener can read its faq_id when tapped, not when
        // bound.
        final FAQInfoEntity faqInfo = faqs.get(groupPosition).getFaq_list().get(childPosition);
        fAQExpandViewHolder.faqTextView.setText(faqInfo.getFaq_title());
        // The listener sits on the TextView rather than going through the list's child-click
        // callback, and it is replaced on every bind so a recycled row opens its current FAQ.
        fAQExpandViewHolder.faqTextView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FAQInfoActivity.class);
                intent.putExtra("faq_id", faqInfo.getFaq_id());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class FAQExpandViewHolder {

        TextView faqTextView;

    }

}
